/*
 * Runs TimeTable, AddTime and Tekrar against SharedPreferences and the schedule table through
 * AppTestBase's helpers. A started activity is only checked by class name via next and is then
 * built separately, because Robolectric does not launch it. Results are read back from the table
 * with stored() and from list rows bound through the adapter.
 */
package com.garsalia.deirvlonelectronicssingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The list screen, adding, deleting and repeating entries. */
public class ScheduleTest extends AppTestBase
{
    TimeTable timeTable()
    {
        // Each call builds a new TimeTable, which loads the list from the table as it stands now.
        return Robolectric.buildActivity(TimeTable.class).setup().get();
    }

    @Test
    public void launcherOpensTimeTableAndWelcomeOnlyOnFirstRun()
    {
        // The manifest's launcher is TimeTable. It opens Welcome only while no "count" setting is
        // stored.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TimeTable.class.getName(), launch.getComponent().getClassName());
        TimeTable first = Robolectric.buildActivity(TimeTable.class, launch).setup().get();
        assertEquals(Welcome.class.getName(), next(first));
        prefs().putInt("count", 2).commit();
        TimeTable later = Robolectric.buildActivity(TimeTable.class, launch).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void addStoresTheChosenDeviceStartAndDuration()
    {
        // A count of 3 with the name "Lamp" gives three spinner items, "Lamp - 1" to "Lamp - 3".
        prefs().putInt("count", 3).putString("name", "Lamp").commit();
        TimeTable t = timeTable();
        click(t, R.id.btnAdd);
        assertEquals(AddTime.class.getName(), next(t));
        AddTime a = Robolectric.buildActivity(AddTime.class).setup().get();
        Spinner devices = a.findViewById(R.id.spinner_device);
        assertEquals(3, devices.getCount());
        assertEquals("Lamp - 1", devices.getItemAtPosition(0));
        assertEquals("Lamp - 3", devices.getItemAtPosition(2));
        // Position 1 is "Lamp - 2", and the stored device is the zero-based position, 1.
        devices.setSelection(1);
        ((NumberPicker) a.findViewById(R.id.np_start_hh)).setValue(1);
        ((NumberPicker) a.findViewById(R.id.np_start_mm)).setValue(2);
        ((NumberPicker) a.findViewById(R.id.np_start_ss)).setValue(3);
        ((NumberPicker) a.findViewById(R.id.np_time_mm)).setValue(30);
        // The start is 1 h 2 min 3 s = 3600 + 120 + 3 = 3723 s, and the duration is 30 min = 1800
        // s.
        click(a, R.id.btnAdd);
        TimesContact c = stored().get(0);
        assertEquals(1, c.getDevice());
        assertEquals(3723, c.getStart());
        assertEquals(1800, c.getTime());
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The row label adds 1 to the device index and shows the duration as hh:mm:ss.
        assertEquals("Lamp 2 : 00:30:00", text(row(timeTable(), 0), R.id.tvName));

        // With count removed the spinner has no devices, so adding is refused and the table keeps
        // its one entry.
        prefs().remove("count").commit();
        AddTime none = Robolectric.buildActivity(AddTime.class).setup().get();
        click(none, R.id.btnAdd);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void listShowsOneRowPerEntryOrThePlaceholder()
    {
        assertEquals(View.VISIBLE, timeTable().findViewById(R.id.rlPlaceHolder).getVisibility());
        prefs().putString("name", "Lamp").commit();
        // These are edge values: start 86399 (23:59:59) with a duration of 0, and start 0 with a
        // full day of 86400 s.
        store(new int[]{0, 86399, 0}, new int[]{1, 0, 86400});
        TimeTable t = timeTable();
        assertEquals(View.GONE, t.findViewById(R.id.rlPlaceHolder).getVisibility());
        assertEquals(2, ((ListView) t.findViewById(R.id.timelist)).getAdapter().getCount());
        View idle = row(t, 0), running = row(t, 1);
        assertEquals("Lamp 1 : 00:00:00", text(idle, R.id.tvName));
        // 86399 + 0 gives the same start and finish time, 23:59:59.
        assertEquals("Starts: 23:59:59 - Finishes: 23:59:59", text(idle, R.id.tvInfo));
        // The number column is one-based: row index 1 shows "2".
        assertEquals("2", text(running, R.id.tvNumber));
        // The second entry covers every second of the day, so it gets the light-blue background
        // whatever the clock reads, while row 0 keeps white.
        assertEquals(tint("#ff8c00"), idle.findViewById(R.id.ivOval).getBackground().getColorFilter());
        assertEquals(tint("#ffffff"), idle.findViewById(R.id.rlItemBack).getBackground().getColorFilter());
        assertEquals(tint("#82eefd"), running.findViewById(R.id.rlItemBack).getBackground().getColorFilter());
    }

    static PorterDuffColorFilter tint(String color)
    {
        // assertEquals compares filters, so the color and mode must be the same as those the
        // adapter sets.
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void trashAndLongPressDeleteOneEntryAndCancelKeepsIt()
    {
        store(new int[]{0, 100, 10}, new int[]{1, 200, 20}, new int[]{2, 300, 30});
        TimeTable t = timeTable();
        ListView list = t.findViewById(R.id.timelist);
        // Trash opens a confirmation list: item 1 cancels and keeps the entry, item 0 deletes it.
        row(t, 0).findViewById(R.id.ibTrash).performClick();
        pick(1);
        assertEquals(3, stored().size());
        row(t, 0).findViewById(R.id.ibTrash).performClick();
        pick(0);
        List<TimesContact> left = stored();
        assertEquals(2, left.size());
        assertEquals(200, left.get(0).getStart());
        assertEquals(2, list.getAdapter().getCount());
        // A long press on position 1 (start 300) and a confirm remove that entry. The adapter
        // count drops too, so the list updates in place.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        pick(0);
        assertEquals(200, stored().get(0).getStart());
        assertEquals(1, stored().size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deleteAllEmptiesTheScheduleAndCancelKeepsIt()
    {
        store(new int[]{0, 100, 10}, new int[]{1, 200, 20});
        TimeTable t = timeTable();
        // Delete-all uses the same item order in its confirmation: 1 cancels, 0 deletes.
        click(t, R.id.btnDeleteAll);
        pick(1);
        assertEquals(2, stored().size());
        click(t, R.id.btnDeleteAll);
        pick(0);
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, t.findViewById(R.id.rlPlaceHolder).getVisibility());
        assertEquals("All entries deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatAppendsRoundsAfterTheLatestEntry()
    {
        // The schedule spans 3600 to 4500 s. With a 5-minute gap, each round shifts every original
        // start by 900 + 300 = 1200 s: round one gives 4800 and 5400, round two gives 6000 and
        // 6600, and devices keep their order 0, 1.
        store(new int[]{0, 3600, 600}, new int[]{1, 4200, 300});
        TimeTable t = timeTable();
        click(t, R.id.btnRepeat);
        assertEquals(Tekrar.class.getName(), next(t));
        Tekrar r = Robolectric.buildActivity(Tekrar.class).setup().get();
        ((NumberPicker) r.findViewById(R.id.np_times)).setValue(2);
        ((NumberPicker) r.findViewById(R.id.np_times_mm)).setValue(5);
        click(r, R.id.btnAdd);
        List<TimesContact> all = stored();
        assertEquals(6, all.size());
        int[] starts = {4800, 5400, 6000, 6600};
        for (int i = 0; i < 4; i++)
        {
            assertEquals(starts[i], all.get(i + 2).getStart());
            assertEquals(i % 2, all.get(i + 2).getDevice());
        }
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }
}
