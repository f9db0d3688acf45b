/*
 * Adds one schedule entry from a form: a device chosen in a spinner, plus a start time and a
 * duration picked as hours, minutes and seconds. The spinner's labels come from the "name" and
 * "count" values that Settings stores in the shared preferences file. add() turns both picker
 * groups into seconds and writes one TimesContact through TimesDatabaseHandler. It then closes the
 * handler and finishes, which returns to the previous screen. The start is stored as seconds since
 * midnight and the duration as a plain number of seconds.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;
import com.garsalia.deirvlonelectronicssingle.Database.TimesDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class AddTime extends AppCompatActivity
{
    Spinner spinner_device;
    NumberPicker np_start_hh, np_start_mm, np_start_ss;
    NumberPicker np_time_hh, np_time_mm, np_time_ss;
    NumberPicker np_times, np_times_hh, np_times_mm, np_times_ss;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_add));
        spinner_device = findViewById(R.id.spinner_device);
        np_start_hh = findViewById(R.id.np_start_hh);
        np_start_mm = findViewById(R.id.np_start_mm);
        np_start_ss = findViewById(R.id.np_start_ss);
        np_time_hh = findViewById(R.id.np_time_hh);
        np_time_mm = findViewById(R.id.np_time_mm);
        np_time_ss = findViewById(R.id.np_time_ss);
        np_times = findViewById(R.id.np_times);
        np_times_hh = findViewById(R.id.np_times_hh);
        np_times_mm = findViewById(R.id.np_times_mm);
        np_times_ss = findViewById(R.id.np_times_ss);
        // The adapter is filled once here, so a device count changed later in Settings shows only
        // when this screen is created again.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getStringList());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_device.setAdapter(dataAdapter);
        // NumberPicker's minimum defaults to 0, so hours span 0–23 and minutes and seconds 0–59.
        // The largest start that can be picked is 86399 seconds, one second before midnight.
        np_start_hh.setMaxValue(23);
        np_time_hh.setMaxValue(23);
        np_times_hh.setMaxValue(23);
        np_start_mm.setMaxValue(59);
        np_time_mm.setMaxValue(59);
        np_times_mm.setMaxValue(59);
        np_start_ss.setMaxValue(59);
        np_time_ss.setMaxValue(59);
        np_times_ss.setMaxValue(59);
        np_times.setMinValue(1);
        np_times.setMaxValue(30);
    }

    public void add(View v)
    {
        int device, start, time;
        TimesDatabaseHandler db = new TimesDatabaseHandler(this);
        // The position is zero-based, so the label "name - 1" is stored as device 0.
        device = spinner_device.getSelectedItemPosition();
        // With no device count saved the spinner is empty and nothing is selected, so nothing is
        // stored.
        if (device == Spinner.INVALID_POSITION)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fill_all_blanks), Toast.LENGTH_LONG).show();
            return;
        }
        // Seconds since midnight, for example 01:02:03 gives 3600 + 120 + 3 = 3723.
        start = np_start_hh.getValue() * 60 * 60 + np_start_mm.getValue() * 60 + np_start_ss.getValue();
        time = np_time_hh.getValue() * 60 * 60 + np_time_mm.getValue() * 60 + np_time_ss.getValue();
        TimesContact contact = new TimesContact();
        contact.setDevice(device);
        contact.setStart(start);
        contact.setTime(time);
        db.addContact(contact);
        // The handler is closed only on this path; the early return above never opens a write.
        db.close();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_add), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    public List<String> getStringList()
    {
        int count;
        List<String> stringList = new ArrayList<String>();
        // getLocalDataInt is called again on every pass of the loop. A missing count reads as 0,
        // which gives an empty list.
        for (count = 0; count < getLocalDataInt("count"); count++)
            stringList.add(getLocalDataString("name") + " - " + (count + 1));
        return stringList;
    }

    public int getLocalDataInt(String name)
    {
        return getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).getInt(name, 0);
    }

    public String getLocalDataString(String name)
    {
        SharedPreferences settings = getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // When no name has been saved, the label falls back to the device string resource.
        return settings.getString(name, getResources().getString(R.string.device));
    }
}
