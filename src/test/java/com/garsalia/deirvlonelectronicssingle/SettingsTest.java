/*
 * Checks the welcome screen's timed reveal, the settings form's loading, refusals and saving, and
 * that a saved language changes the strings that later screens show. The settings live in
 * SharedPreferences under "name", "count", "general" and "lng". pref() reads them back as strings,
 * so int and string values are compared the same way.
 */
package com.garsalia.deirvlonelectronicssingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The first-run welcome, the settings screen and the UI language. */
public class SettingsTest extends AppTestBase
{
    static int shown(Welcome w, int id)
    {
        return w.findViewById(id).getVisibility();
    }

    @Test
    public void welcomeRevealsStepByStepStoresTheLanguageAndOpensSettings()
    {
        Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, shown(w, R.id.tvWelcome));
        assertEquals(View.GONE, shown(w, R.id.ivDnews));
        // Each two-second step of the looper clock runs the next delayed reveal: the logo first,
        // then the language row.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, shown(w, R.id.ivDnews));
        assertEquals(View.GONE, shown(w, R.id.llLanguage));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, shown(w, R.id.llLanguage));
        ((Spinner) w.findViewById(R.id.spinner)).setSelection(2);
        idle();
        assertEquals("ru", pref("lng"));
        assertEquals(View.VISIBLE, shown(w, R.id.btnStart));
        click(w, R.id.btnStart);
        assertEquals(Settings.class.getName(), next(w));
        assertTrue(w.isFinishing());
    }

    @Test
    public void settingsShowsAndSavesTheValuesButNotWithABlankField()
    {
        prefs().putString("name", "Lamp").putInt("count", 3).putInt("general", 1).putString("lng", "en").commit();
        TimeTable t = Robolectric.buildActivity(TimeTable.class).setup().get();
        click(t, R.id.btnSettings);
        assertEquals(Settings.class.getName(), next(t));
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        EditText name = s.findViewById(R.id.etDeviceName), count = s.findViewById(R.id.etDeviceCount);
        CheckBox general = s.findViewById(R.id.cbGeneral);
        assertEquals("Lamp", name.getText().toString());
        assertEquals("3", count.getText().toString());
        assertTrue(general.isChecked());
        // The stored "en" selects position 0.
        assertEquals(0, ((Spinner) s.findViewById(R.id.spinner)).getSelectedItemPosition());

        // A blank name refuses the save. The old values stay and the screen stays open.
        name.setText("");
        click(s, R.id.btnSave);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Lamp", pref("name"));
        assertFalse(s.isFinishing());
        name.setText("Pump");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647). It is refused with the same
        // message, and nothing is stored.
        count.setText("99999999999");
        click(s, R.id.btnSave);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Lamp", pref("name"));
        assertEquals("3", pref("count"));
        assertFalse(s.isFinishing());

        count.setText("5");
        // Unchecking stores general as 0, and position 1 stores "az".
        general.setChecked(false);
        ((Spinner) s.findViewById(R.id.spinner)).setSelection(1);
        click(s, R.id.btnSave);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Pump", pref("name"));
        assertEquals("5", pref("count"));
        assertEquals("0", pref("general"));
        assertEquals("az", pref("lng"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void russianChosenInSettingsShowsOnTheListScreen()
    {
        prefs().putString("name", "Lamp").putInt("count", 1).commit();
        store(new int[]{0, 3600, 60});
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        ((Spinner) s.findViewById(R.id.spinner)).setSelection(2);
        click(s, R.id.btnSave);
        assertEquals("ru", pref("lng"));
        // Saving applies the locale to this activity's resources at once.
        assertEquals("Настройки", s.getString(R.string.settings));
        TimeTable t = Robolectric.buildActivity(TimeTable.class).setup().get();
        assertEquals("Добавить", ((Button) t.findViewById(R.id.btnAdd)).getText().toString());
        // 3600 s shows as 01:00:00 after the Russian "Starts" label.
        assertTrue(text(row(t, 0), R.id.tvInfo).startsWith("Начало: 01:00:00"));
    }
}
