/*
 * First-run screen that reveals its content in timed steps and lets the user pick an app language.
 * onCreate posts rLogo at once. rLogo shows the welcome text and posts rWelcome two seconds later;
 * rWelcome shows the image and posts rLanguage two seconds after that, which shows the language
 * picker. The spinner choice is stored as a language code under lng in the shared preferences that
 * TimeTable reads, with en written first as the default. finishWelcome moves on to Settings and
 * closes this screen.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Welcome extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private TextView[] dots;
    private int[] layouts;
    private Button btnSkip, btnNext;
    private LinearLayout dotsLayout;
    Button btnStart;
    /**
     * Gates the immediate LocaleHelper call in onItemSelected; it starts false.
     */
    boolean langAc = false;
    TextView tvWelcome,tvDnews;
    LinearLayout llLanguage;
    ImageView ivDnews;
    /**
     * Created with the activity on the UI thread, so the posted runnables run there and can touch
     * views.
     */
    Handler handler = new Handler();
    Runnable rLogo = new Runnable() {
        @Override
        public void run() {
            tvWelcome.setVisibility(View.VISIBLE);
            handler.postDelayed(rWelcome, 2000);
        }
    };

    Runnable rWelcome = new Runnable() {
        @Override
        public void run() {
            ivDnews.setVisibility(View.VISIBLE);
            handler.postDelayed(rLanguage, 2000);
        }
    };

    Runnable rLanguage = new Runnable() {
        @Override
        public void run() {
            llLanguage.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        Spinner spinner = findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.languages,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_layout_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setSelection(0);
        // Writes en up front so lng has a value even before the spinner reports a selection.
        saveLocalData("lng", "en");

        tvWelcome=findViewById(R.id.tvWelcome);
        tvDnews=findViewById(R.id.tvDnews);
        btnStart=findViewById(R.id.btnStart);
        llLanguage=findViewById(R.id.llLanguage);
        ivDnews=findViewById(R.id.ivDnews);

        // Posted only after the views above are looked up, because the runnable chain reads those
        // fields.
        handler.postDelayed(rLogo,0);
    }

    public void finishWelcome(View v) {
        Intent mainActivity = new Intent(this, Settings.class);
        startActivity(mainActivity);
        // finish removes this screen from the back stack, so Back from Settings does not return
        // here.
        finish();

    }

    public void saveLocalData(String name, String data) {
        SharedPreferences save = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = save.edit();
        ed.putString(name, data);
        ed.apply();
    }

    public String getLocalData(String name) {
        SharedPreferences save = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when the key is absent, unlike the en default in TimeTable.
        return save.getString(name, "");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String lng = adapterView.getItemAtPosition(i).toString();
        // Maps the displayed language name to its code; a name not listed here leaves the
        // previously saved code unchanged.
        if (lng.equals("Azərbaycanca")) {
            saveLocalData("lng", "az");
        } else if (lng.equals("Türkçe")) {
            saveLocalData("lng", "tr");
        } else if (lng.equals("English")) {
            saveLocalData("lng", "en");
        } else if (lng.equals("Русский")) {
            saveLocalData("lng", "ru");
        } else if (lng.equals("বাংলা")) {
            saveLocalData("lng", "bn");
        } else if (lng.equals("हिंदी")) {
            saveLocalData("lng", "hi");
        }
        if (langAc) {
            LocaleHelper.setLocale(this, getLocalData("lng"));
        }

     // The start button appears after any selection, whichever language it is.
     btnStart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
