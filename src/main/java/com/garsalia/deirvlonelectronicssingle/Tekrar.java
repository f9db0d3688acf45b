/*
 * Repeats the existing schedule: it appends copies of the stored entries after the latest one, as
 * many times as the picker says, with a chosen gap before each round. The gap picker gives seconds
 * and the count picker gives 1–30 rounds. Each round rereads the database, finds the entry with
 * the greatest start and lays out copies of the first original entries back to back after it.
 * Starts wrap past midnight at 86400.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;
import com.garsalia.deirvlonelectronicssingle.Database.TimesDatabaseHandler;

import java.util.List;

public class Tekrar extends AppCompatActivity
{
    NumberPicker np_times, np_times_hh, np_times_mm, np_times_ss;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tekrar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_repeat));
        np_times = findViewById(R.id.np_times);
        np_times_hh = findViewById(R.id.np_times_hh);
        np_times_mm = findViewById(R.id.np_times_mm);
        np_times_ss = findViewById(R.id.np_times_ss);
        np_times_hh.setMaxValue(23);
        np_times_mm.setMaxValue(59);
        np_times_ss.setMaxValue(59);
        np_times.setMinValue(1);
        np_times.setMaxValue(30);
    }

    public void add(View v)
    {
        TimesDatabaseHandler db = new TimesDatabaseHandler(this);
        List<TimesContact> contacts = db.getAllContacts();
        // The original count is fixed before any insert, so each round copies that many entries
        // even though the table grows.
        int contactSize = contacts.size();
        int time;
        time = np_times_hh.getValue() * 60 * 60 + np_times_mm.getValue() * 60 + np_times_ss.getValue();
        for (int j = 0; j < np_times.getValue(); j++)
        {
            // The database is read again so that each round starts after the copies added in the
            // previous round.
            contacts = db.getAllContacts();
            int stime = 0, ttime = 0;
            // Only a strictly greater start wins, so on ties the first one listed is used; if no
            // start is above 0, stime and ttime stay 0. An empty table adds nothing.
            for (int i = 0; i < contacts.size(); i++)
                if (contacts.get(i).getStart() > stime)
                {
                    stime = contacts.get(i).getStart();
                    ttime = contacts.get(i).getTime();
                }
            for (int i = 0; i < contactSize; i++)
            {
                int device = contacts.get(i).getDevice();
                // Example: entries (start 3600, time 60) and (start 3700, time 120), with a 10 s
                // gap. Then stime = 3700 and ttime = 120, so the copies start at 3830 and then
                // 3760 + 130 = 3890.
                int start = (stime + time + ttime) % 86400;
                // stime moves on by each copied entry's duration, while ttime keeps the latest
                // entry's duration for the whole round.
                stime += contacts.get(i).getTime();
                int times = contacts.get(i).getTime();
                TimesContact contact = new TimesContact();
                contact.setDevice(device);
                contact.setStart(start);
                contact.setTime(times);
                db.addContact(contact);
            }
        }
        // The handler stays open for every round and is closed once after all inserts.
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
}
