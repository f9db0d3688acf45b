package com.garsalia.deirvlonelectronicssingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;
import com.garsalia.deirvlonelectronicssingle.Database.TimesDatabaseHandler;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the saved settings, the schedule table, clicks and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    final Context app = RuntimeEnvironment.getApplication();

    SharedPreferences.Editor prefs()
    {
        return app.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    String pref(String name)
    {
        return String.valueOf(app.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).getAll().get(name));
    }

    /** Stores entries given as {device, start, time}. */
    void store(int[]... rows)
    {
        TimesDatabaseHandler db = new TimesDatabaseHandler(app);
        for (int[] row : rows)
        {
            TimesContact c = new TimesContact();
            c.setDevice(row[0]);
            c.setStart(row[1]);
            c.setTime(row[2]);
            db.addContact(c);
        }
        db.close();
    }

    List<TimesContact> stored()
    {
        return new TimesDatabaseHandler(app).getAllContacts();
    }

    /** The class name of the activity that a started next. */
    static String next(Activity a)
    {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Row i of TimeTable's list, as its adapter binds it. */
    static View row(TimeTable t, int i)
    {
        ListView list = t.findViewById(R.id.timelist);
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id)
    {
        a.findViewById(id).performClick();
        idle();
    }

    /** Picks item i of the latest dialog's list. */
    static void pick(int i)
    {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(i);
        idle();
    }

    static void idle()
    {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (up to 10 s), for work that another thread posts to it. */
    static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
