/*
 * Edits the device name, device count, "general" flag and UI language, all kept in the shared
 * preferences file named in Const. onCreate loads the stored values into the fields and passes the
 * stored language code to LocaleHelper. save() checks the input, writes name and flag, maps the
 * spinner's display text to a language code, then applies that code and finishes. The name is
 * stored as a string and the count and flag as ints, matching how AddTime and MainActivity read
 * them back.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity
{
    CheckBox cbGeneral;
    EditText etDeviceName, etDeviceCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The locale is applied from the stored code, which falls back to "en" when none is saved.
        LocaleHelper.setLocale(this, getLocalData("lng"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));
        etDeviceName = findViewById(R.id.etDeviceName);
        etDeviceCount = findViewById(R.id.etDeviceCount);
        cbGeneral = findViewById(R.id.cbGeneral);
        etDeviceName.setText(getLocalDataString("name"));
        etDeviceCount.setText(getLocalDataInt("count") + "");
        // The flag is stored as 1 or 0, so only 1 checks the box.
        cbGeneral.setChecked(getLocalDataInt("general") == 1);
        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.languages, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Codes map to spinner positions 0, 1 and 2, which assumes the languages array lists
        // English, Azerbaijani and Russian in that order. Any other code leaves the spinner's
        // default selection.
        String lng = getLocalData("lng");
        if (lng.equals("en"))
            spinner.setSelection(0);
        else if (lng.equals("az"))
            spinner.setSelection(1);
        else if (lng.equals("ru"))
            spinner.setSelection(2);
    }

    public void saveLocalData(String keyName, String data)
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, data);
        editor.apply();
    }

    /**
     * Only the default differs from getLocalDataString: this one returns "en" when the key is
     * missing.
     */
    public String getLocalData(String name)
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(name, "en");
    }

    public void saveLocalDataString(String keyName, String data)
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, data);
        editor.apply();
    }

    public void saveLocalDataInt(String keyName, int data)
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(keyName, data);
        editor.apply();
    }

    public int getLocalDataInt(String name)
    {
        return getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).getInt(name, 0);
    }

    public String getLocalDataString(String name)
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // When no name is saved, the device string resource is used, the same fallback as in
        // AddTime.
        return settings.getString(name, getResources().getString(R.string.device));
    }

    public void save(View v)
    {
        // Both fields must be non-empty; the flag and language need no check.
        if (etDeviceName.getText().length() > 0 && etDeviceCount.getText().length() > 0)
        {
            int count;
            try
            {
                // The count is parsed before any write, so bad input leaves every stored value
                // unchanged.
                count = Integer.parseInt(etDeviceCount.getText().toString());
            }
            catch (NumberFormatException e)
            {
                // A count too large for an int is rejected before anything is stored.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.fill_all_blanks), Toast.LENGTH_LONG).show();
                return;
            }
            saveLocalDataString("name", etDeviceName.getText().toString());
            // The count is saved with putInt because AddTime and MainActivity read it back with
            // getInt.
            saveLocalDataInt("count", count);
            saveLocalDataInt("general", cbGeneral.isChecked() ? 1 : 0);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_save), Toast.LENGTH_LONG).show();
            Spinner spinner = findViewById(R.id.spinner);
            // The language is chosen by the item's display text, not its position. A label that
            // matches none of the three leaves the stored code as it was.
            Object item = spinner.getItemAtPosition(spinner.getSelectedItemPosition());
            String lng = item.toString();
            if (lng.equals("English"))
                saveLocalData("lng", "en");
            else if (lng.equals("Azərbaycanca"))
                saveLocalData("lng", "az");
            else if (lng.equals("Русский"))
                saveLocalData("lng", "ru");
            // The code is read back after apply(), which updates the in-memory preferences at
            // once, so the new choice takes effect here.
            LocaleHelper.setLocale(this, getLocalData("lng"));
            finish();
        }
        else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fill_all_blanks), Toast.LENGTH_LONG).show();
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
