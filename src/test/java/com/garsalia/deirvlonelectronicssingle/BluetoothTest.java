/*
 * Drives DeviceList and MainActivity against Robolectric's Bluetooth shadows: bonded devices are
 * faked, and the socket's output can be read back while its input can be fed. Before each test the
 * adapter is enabled and AsyncTask work runs inline. Each test seeds entries and settings through
 * AppTestBase and opens MainActivity with connect. It then checks toasts, view texts and the exact
 * bytes written. The upload's completion toast only arrives after real time passes, so those tests
 * poll with await.
 */
package com.garsalia.deirvlonelectronicssingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Picking the controller, connecting, uploading and reading over RFCOMM. */
public class BluetoothTest extends AppTestBase
{
    /**
     * connect looks this address up and passes it in the extra, so the socket under test belongs
     * to this device.
     */
    static final String MAC = "00:11:22:33:44:55";
    BluetoothAdapter adapter;

    @Before
    public void controller()
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Makes AsyncTask background work run on the calling thread instead of a pool thread, so a
        // connection attempt has finished once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    BluetoothDevice device(String mac, String name)
    {
        // The name and bonded state are set on the shadow so that the device looks paired under
        // that name.
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        return d;
    }

    /**
     * Starts MainActivity with the same extras that DeviceList would put, then idles so the posted
     * connect work completes.
     */
    MainActivity connect()
    {
        device(MAC, "Timer");
        Intent i = new Intent(app, MainActivity.class)
                .putExtra(DeviceList.EXTRA_ADDRESS, MAC).putExtra(DeviceList.EXTRA_NAME, "Timer");
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return m;
    }

    @Test
    public void deviceListOpensTheControllerScreenForTheTappedDevice()
    {
        // The assertions take row 1's label from the adapter itself, so they hold whichever order
        // getBondedDevices returns.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device(MAC, "Timer"), device("66:77:88:99:AA:BB", "Other"))));
        TimeTable t = Robolectric.buildActivity(TimeTable.class).setup().get();
        click(t, R.id.btnConnect);
        // Robolectric only records started activities, so a fresh DeviceList is built here to
        // stand for the one TimeTable asked for.
        assertEquals(DeviceList.class.getName(), next(t));
        DeviceList d = Robolectric.buildActivity(DeviceList.class).setup().get();
        ListView list = d.findViewById(R.id.devicelist);
        assertEquals(2, list.getAdapter().getCount());
        String row = list.getAdapter().getItem(1).toString();
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Rebuilding name + "\n" + address from the extras proves that the tapped row and the
        // device sent to MainActivity are the same.
        assertEquals(row, started.getStringExtra(DeviceList.EXTRA_NAME) + "\n" + started.getStringExtra(DeviceList.EXTRA_ADDRESS));

        // An empty bonded set must give the no-devices toast.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>());
        Robolectric.buildActivity(DeviceList.class).setup();
        assertEquals("No paired Bluetooth devices found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectShowsProgressThenTheNameOrFailsAndCloses()
    {
        MainActivity m = connect();
        // A progress dialog was shown while connecting, and it is dismissed by the time connect
        // returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertEquals("Timer", ((TextView) m.findViewById(R.id.tvBleName)).getText().toString());
        assertTrue(m.btSocket.isConnected());

        // With the adapter disabled the connection attempt fails, and the activity toasts and
        // finishes itself.
        shadowOf(adapter).setEnabled(false);
        MainActivity failed = connect();
        assertEquals("Connection failed. Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void uploadWritesTheFramesAndTrailerThenReturnsToTheList() throws Exception
    {
        // 3723 s is 01:02:03 with a 60 s duration, and 7200 s is 02:00:00 with 1800 s.
        store(new int[]{0, 3723, 60}, new int[]{1, 7200, 1800});
        // These values come back in the trailer as "$3" and "*1".
        prefs().putInt("count", 3).putInt("general", 1).commit();
        MainActivity m = connect();
        click(m, R.id.btnUpload);
        assertTrue(((TextView) m.findViewById(R.id.tvPercentage)).getText().toString().startsWith("Size: 2 %\n\nEntries: 2\n00:00:01"));
        assertEquals(View.GONE, m.findViewById(R.id.btnUpload).getVisibility());
        // One simulated second is not enough for the completion toast, so await must let real time
        // pass.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowToast.showedToast("Upload completed"));
        await(() -> ShadowToast.showedToast("Upload completed"));
        InputStream sink = shadowOf(m.btSocket).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        // The expected stream is "?>", then one "<device|start|time>" frame per stored entry in
        // order, then "~" with the current second of the day, then "=>", "$count>" and
        // "*general>". The group captures the clock value.
        Matcher frames = Pattern.compile("\\?><0\\|3723\\|60><1\\|7200\\|1800>~(\\d+)>=>\\$3>\\*1>").matcher(new String(sent));
        assertTrue(new String(sent), frames.matches());
        int drift = Math.abs(LocalTime.now().toSecondOfDay() - Integer.parseInt(frames.group(1)));
        // The check allows up to 10 s between sending and checking, and a difference near 86400 in
        // case midnight passes in between.
        assertTrue(drift < 10 || drift > 86390);
        assertEquals(TimeTable.class.getName(), next(m));
    }

    @Test
    public void tooLargeScheduleShowsTheLimitsAndSendsNothing() throws Exception
    {
        // Arrays.fill puts the same array in all 120 slots, so there are 120 entries that each
        // start at 50000 s and last 50000 s.
        int[][] rows = new int[120][];
        Arrays.fill(rows, new int[]{0, 50000, 50000});
        store(rows);
        MainActivity m = connect();
        click(m, R.id.btnUpload);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) m.findViewById(R.id.tvPercentage)).getText().toString().startsWith("The schedule is too large"));
        // The refused upload wrote no bytes to the socket.
        assertEquals(0, shadowOf(m.btSocket).getOutputStreamSink().available());
        // A 121st entry gives a different refusal toast, "Too many entries".
        store(new int[]{0, 3600, 60});
        click(m, R.id.btnUpload);
        assertEquals("Too many entries", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readShowsWhatTheControllerSends() throws Exception
    {
        MainActivity m = connect();
        // Bytes written to the feeder become the socket's input. Closing it ends that stream after
        // "T=42".
        OutputStream controller = shadowOf(m.btSocket).getInputStreamFeeder();
        controller.write("T=42".getBytes());
        controller.close();
        click(m, R.id.btnRead);
        await(() -> ShadowToast.showedToast("T=42"));
    }
}
