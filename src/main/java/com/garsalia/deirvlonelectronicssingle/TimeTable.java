/*
 * Main screen that lists the stored time entries from TimesDatabaseHandler in a ListView through
 * TimesAdapter. Each refresh reassigns the db handle and the liss list from a fresh database read
 * and then rebuilds the adapter. Refresh runs in both onCreate and onResume, so returning from
 * another screen shows current data. The saved language is applied to the resources before the
 * layout is set and again on resume. Deleting one entry by long-press, or all entries, goes
 * through a dialog and then calls refresh; the other buttons start AddTime, Settings, DeviceList
 * or Tekrar.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garsalia.deirvlonelectronicssingle.Adapter.TimesAdapter;
import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;
import com.garsalia.deirvlonelectronicssingle.Database.TimesDatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeTable extends AppCompatActivity {

    TimesDatabaseHandler db;
    List<TimesContact> liss;
    TimesAdapter adp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is set before setContentView so the layout's strings are inflated in the
        // saved language.
        setApplicationLocale(getLocalData("lng"));
        setContentView(R.layout.activity_time_table);
        int count = getLocalDataInt("count");
        // -1 is getLocalDataInt's default, so an absent count opens Welcome; this activity still
        // goes on to build its list.
        if (count == -1) {
            Intent i = new Intent(this, Welcome.class);
            startActivity(i);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        refresh();
        setupList();

    }

    @Override
    public void onResume() {
        super.onResume();

        setApplicationLocale(getLocalData("lng"));
        refresh();
    }

    private void setApplicationLocale(String lng) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(lng.toLowerCase()));
        } else {
            config.locale = new Locale(lng.toLowerCase());
        }
        // Applies the change to this context's Resources, which later getString calls read.
        resources.updateConfiguration(config, dm);
    }

    public String getLocalData(String name) {
        SharedPreferences save = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // English is the fallback when no language has been saved.
        return save.getString(name, "en");
    }

    public void refresh() {

        // Each call opens a new handler and reassigns db, which the delete dialogs then use.
        db = new TimesDatabaseHandler(this);

        liss = db.getAllContacts();
        downloadConfig();
        setupList();

        RelativeLayout rlPlaceHolder = findViewById(R.id.rlPlaceHolder);

        // The placeholder shows only when the database returned no entries.
        if (liss.size() == 0) {
            rlPlaceHolder.setVisibility(View.VISIBLE);

        } else {
            rlPlaceHolder.setVisibility(View.GONE);
        }


    }

    public void refreshList(View v) {
        refresh();
    }

    public void settings(View v) {
        Intent i = new Intent(this, Settings.class);
        startActivity(i);
    }

    public void deleteAll(View v) {

        String[] options = new String[]{getResources().getString(R.string.delete), getResources().getString(R.string.cancel)};

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.all_delete));
        ad.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 1 is Cancel; any other choice deletes.
                if (i != 1) {
                    // Deletes every entry held in liss, then refresh reloads from the database so
                    // the list and placeholder reflect the result.
                    for (int k = 0; k < liss.size(); k++) {
                        db.deleteContact(liss.get(k));
                    }
                    refresh();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_all_delete), Toast.LENGTH_LONG).show();
                } else {
                    dialogInterface.dismiss();
                }
            }
        });
        ad.show();
    }

    public void setupList() {

        ListView lv = findViewById(R.id.timelist);

        // Builds a new adapter over the current liss each time, replacing the previous one.
        adp = new TimesAdapter(liss, this);

        lv.setAdapter(adp);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                menu(position);
                // Returning true consumes the long-press so no normal click follows.
                return true;
            }
        });

        Log.d("INFII =", "" + liss.size());
    }

    public void menu(final int pos) {
        String[] menus = new String[]{"Sil"};

        AlertDialog.Builder ad = new AlertDialog.Builder(TimeTable.this);
        ad.setTitle("Menyu");
        ad.setItems(menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {

                    // pos is the long-pressed position in liss, the same list the adapter
                    // displays.
                    db.deleteContact(liss.get(pos));

                    refresh();
                }
            }

        });
        ad.show();
    }

    public void add(View v) {
        Intent i = new Intent(this, AddTime.class);
        startActivity(i);
    }

    public void connect(View v) {
        // The handle is closed before leaving; the refresh in onResume opens a new one on return.
        db.close();
        Intent i2 = new Intent(this, DeviceList.class);
        startActivity(i2);
    }

    public void downloadConfig() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        String[] saat = formattedDate.split(":");

        // current time as HHmmss followed by seconds since midnight
        String message = saat[0] + saat[1] + saat[2] + "?>~" + ((Integer.parseInt(saat[0])) * 60 * 60 + (Integer.parseInt(saat[1])) * 60 + (Integer.parseInt(saat[2]))) + ">";

        // The message is only logged; at 13:05:09 it reads 130509?>~47109>.
        Log.d("Message - ", message);
    }

    public void repeat(View v) {
        Intent ii = new Intent(this, Tekrar.class);
        startActivity(ii);
    }

    public String getSave() {
        SharedPreferences save = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        return save.getString("saat", "0");
    }

    public int getLocalDataInt(String name) {
        SharedPreferences save = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // Returns -1 when the key is absent, which onCreate uses to send the user to Welcome.
        return save.getInt(name, -1);
    }

}
