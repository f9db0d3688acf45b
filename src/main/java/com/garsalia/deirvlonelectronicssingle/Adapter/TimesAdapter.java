/*
 * Binds a list of TimesContact entries to ListView rows, inflating one list_item per position.
 * getView fills each row with a device label and number, the entry's duration, its start and
 * finish clock times and a per-device colour. It tints the row when the current time falls inside
 * the entry's window. Each row's trash button opens a confirm dialog that deletes the entry at
 * that position from the database and from the shared list, then calls notifyDataSetChanged so the
 * ListView redraws. Times are seconds since midnight and are formatted by converter.
 */
package com.garsalia.deirvlonelectronicssingle.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garsalia.deirvlonelectronicssingle.Const;
import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;
import com.garsalia.deirvlonelectronicssingle.Database.TimesDatabaseHandler;
import com.garsalia.deirvlonelectronicssingle.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class TimesAdapter extends BaseAdapter {


    /**
     * These row views are fields reassigned on every getView call, so they point only at the most
     * recently built row; the trash listener captures the position and label instead.
     */
    ImageButton ibTrash;
    TextView tvName,tvInfo,tvNumber;
    /**
     * Same list object the activity passed in; the trash dialog removes entries from it directly.
     */
    List<TimesContact> list;
    Activity activity;
    /**
     * One colour per device index: 42 entries, so getDevice() must be 0 to 41 or the lookup in
     * getView throws ArrayIndexOutOfBoundsException.
     */
    String[] colors = {"#ff8c00","#e81123","#ec008c",
                "#00188f", "#00bcf2","#00b294",
                "#009e49","#bad80a","#7a7acc",
                "#4b23a0", "#900fdf","#d687ec",
                "#efcccf","#d04f0e","#4a7db7",
                "#dfdf9f", "#45b983","#84243f",
                "#605cd1","#6cad98","#8cb3ec",
                "#cbc9f2", "#cbe898","#da74c5",
                "#f3348c","#fda8b4","#964dd6",
                "#07847a", "#cc6ab1","#a92faf",
                "#962bfd","#8cca63","#fdfeec",
                "#b81831", "#e0e55e","#80c2e8",
                "#3a96b1","#c5d6dd","#b9fcd5",
                "#13d0e5", "#bc6945","#68217a"};

    RelativeLayout rlItemBack;
    ImageView ivOval;


    public TimesAdapter(List<TimesContact> l, Activity c) {
        this.list = l;
        this.activity = c;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TimesContact getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int a, View convertView, ViewGroup viewGroup) {

        final TimesContact c = getItem(a);

        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own views and its own listener.
        convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);
        tvName = convertView.findViewById(R.id.tvName);
        tvInfo = convertView.findViewById(R.id.tvInfo);
        tvNumber = convertView.findViewById(R.id.tvNumber);
        ivOval = convertView.findViewById(R.id.ivOval);
        ibTrash = convertView.findViewById(R.id.ibTrash);
        rlItemBack = convertView.findViewById(R.id.rlItemBack);



        // Device index is shown 1-based, e.g. device 0 with time 5400 reads as name, then 1, then
        // 01:30:00.
        tvName.setText(getLocalDataString("name") + " " + (c.getDevice() + 1) + " : " + converter(c.getTime()));
        // Finish is start plus duration passed through converter, so a window crossing midnight
        // shows a wrapped hour: start 82800 plus 7200 is 90000, shown as 01:00:00.
        tvInfo.setText(activity.getResources().getString(R.string.started)+": " + converter(c.getStart()) + " - "+activity.getResources().getString(R.string.finishes)+": " + converter(c.getTime() + c.getStart()));

        tvNumber.setText("" + (c.getDevice() + 1));

        ivOval.getBackground().setColorFilter(Color.parseColor(colors[c.getDevice()]),PorterDuff.Mode.SRC_ATOP);

        // highlight entries whose time window contains the current time
        if (getSaat() >= c.getStart()&& getSaat() <c.getStart() + c.getTime()) {

            // The window is half-open: with start 3600 and time 600, seconds 3600 through 4199
            // match and 4200 does not; since getSaat never exceeds 86399, only the part of a
            // window before midnight can match.
            rlItemBack.getBackground().setColorFilter(Color.parseColor("#82eefd"),PorterDuff.Mode.SRC_ATOP);
        }
        else{
            rlItemBack.getBackground().setColorFilter(Color.parseColor("#ffffff"),PorterDuff.Mode.SRC_ATOP);
        }


        OnClickTrash(ibTrash, a, tvName.getText().toString());
        return convertView;
    }



    /**
     * Returns a value from min to max inclusive; max - min + 1 must be positive or Random.nextInt
     * throws IllegalArgumentException.
     */
    public int genRand(int min, int max) {
        Random rand = new Random();

        return rand.nextInt((max - min) + 1) + min;
    }

    // formats a count of seconds as HH:mm:ss, wrapping hours at 24
    public String converter(int saat2) {
        int sc = 0;
        int mn = 0;
        int hr = 0;
        // Splits by repeated mod and divide: 3725 gives sc 5, then 62 gives mn 2, then 1 gives hr
        // 1, returned as 01:02:05.
        sc = saat2 % 60;
        saat2 /= 60;
        mn = saat2 % 60;
        saat2 /= 60;
        hr = saat2 % 24;

        return ((hr / 10 >= 1) ? hr : "0" + hr) + ":" + ((mn / 10 >= 1) ? mn : "0" + mn) + ":" + ((sc / 10 >= 1) ? sc : "0" + sc);
    }

    // seconds since midnight
    public int getSaat() {
        Calendar c = Calendar.getInstance();
        // Uses 24-hour HH, so 13:05:09 gives 13*3600 + 5*60 + 9 = 47109.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        String[] saat = formattedDate.split(":");

        return (Integer.parseInt(saat[0])) * 60 * 60 + (Integer.parseInt(saat[1])) * 60 + (Integer.parseInt(saat[2]));
    }

    public void OnClickTrash(ImageButton ibTrash, final int a, final String name) {
        ibTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] options = new String[]{activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.cancel)};

                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                ad.setTitle("\"" + name + "\" "+activity.getResources().getString(R.string.delete_ques));
                ad.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Index 1 is Cancel and index 0 is Delete, matching the order of options.
                        if (i == 1) {
                            dialogInterface.dismiss();
                        } else {

                            TimesDatabaseHandler db = new TimesDatabaseHandler(activity);

                            // Picks the database row by adapter position, so this relies on
                            // getAllContacts returning entries in the same order as the adapter's
                            // list.
                            TimesContact c = db.getAllContacts().get(a);

                            db.deleteContact(c);
                            db.close();
                            list.remove(a);
                            notifyDataSetChanged();

                            Toast.makeText(activity, activity.getResources().getString(R.string.deleted), Toast.LENGTH_LONG).show();
                        }
                    }

                });
                ad.show();
            }
        });
    }



    public String getLocalDataString(String name) {
        SharedPreferences save = activity.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to the R.string.device text when no name is saved under the key.
        return save.getString(name, activity.getResources().getString(R.string.device));
    }
}
