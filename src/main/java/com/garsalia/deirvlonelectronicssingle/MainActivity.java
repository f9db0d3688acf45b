/*
 * Connects to a Bluetooth device over an RFCOMM socket and uploads the stored schedule to it as
 * text frames. onCreate takes the address from the intent and starts ConnectBT, which creates
 * btSocket off the UI thread. downloadConfig estimates the payload size and, if it is under the
 * limit, starts downloadConfigX on a worker thread one second later. That method writes a header,
 * one frame per entry and a trailer, then calls Disconnect on the UI thread. btSocket is shared by
 * the connect task, the reader thread, the upload thread and Disconnect. Disconnect closes the
 * socket and opens TimeTable.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garsalia.deirvlonelectronicssingle.Database.TimesContact;
import com.garsalia.deirvlonelectronicssingle.Database.TimesDatabaseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
{
    Button download, btnDis;
    TextView info;
    /**
     * The address comes from the intent extras, and ConnectBT connects to it; namex is only shown
     * in tvBleName.
     */
    String address = null;
    String namex = null;
    private ProgressDialog progress;
    BluetoothAdapter myBluetooth = null;
    /**
     * This stays null until ConnectBT creates it, which is why every writer checks it for null
     * first.
     */
    BluetoothSocket btSocket = null;
    /**
     * This is set true only in onPostExecute after a successful connect, so a second ConnectBT run
     * skips reconnecting.
     */
    private boolean isBtConnected = false;
    static final UUID myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        Intent newint = getIntent();
        address = newint.getStringExtra(DeviceList.EXTRA_ADDRESS);
        namex = newint.getStringExtra(DeviceList.EXTRA_NAME);
        setContentView(R.layout.activity_main);
        info = findViewById(R.id.tvPercentage);
        TextView bluename = findViewById(R.id.tvBleName);
        bluename.setText(namex);
        // The blocking connect runs in the AsyncTask; the dialog shown in onPreExecute is
        // dismissed in onPostExecute.
        new ConnectBT().execute();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Because Disconnect also starts TimeTable, destroying this activity for any reason opens
        // that screen.
        Disconnect();
    }

    public void readData(View v) throws IOException
    {
        // The read loop blocks until the stream ends, so it runs off the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    receiveData();
                }
                catch (IOException e)
                {
                    msg("Error");
                }
            }
        }).start();
    }

    public void receiveData() throws IOException
    {
        // Reads chunks of up to 256 bytes and shows each as a toast until the stream ends or throws.
        InputStream socketInputStream = btSocket.getInputStream();
        byte[] buffer = new byte[256];
        while (true)
        {
            try
            {
                // read() returns -1 once the stream has ended; an IOException, for example from a
                // closed socket, also ends the loop.
                int bytes = socketInputStream.read(buffer);
                if (bytes == -1)
                    break;
                // Only the bytes filled on this pass are decoded, using the platform default
                // charset, so old data in the buffer is never shown.
                String readMessage = new String(buffer, 0, bytes);
                msgsaat(readMessage);
            }
            catch (IOException e)
            {
                break;
            }
        }
    }

    public String openFileToString(byte[] buffer)
    {
        String s = "";
        // Each byte is cast straight to a char, with no charset decoding.
        for (int i = 0; i < buffer.length; i++)
            s = s + (char) buffer[i];
        return s;
    }

    private class ConnectBT extends AsyncTask<Void, Void, Void>
    {
        private boolean ConnectSuccess = true;

        @Override
        protected void onPreExecute()
        {
            progress = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.connecting), getResources().getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... devices)
        {
            try
            {
                if (btSocket == null || !isBtConnected)
                {
                    myBluetooth = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice dispositivo = myBluetooth.getRemoteDevice(address);
                    btSocket = dispositivo.createInsecureRfcommSocketToServiceRecord(myUUID);
                    // Discovery is stopped before connect(), because an active discovery slows
                    // down Bluetooth connections.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    // connect() blocks until it succeeds or throws; an IOException leaves
                    // ConnectSuccess false for onPostExecute.
                    btSocket.connect();
                }
            }
            catch (IOException e)
            {
                ConnectSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (!ConnectSuccess)
            {
                msg(getResources().getString(R.string.connection_failed));
                // On a failed connection, finish() leads to onDestroy, which calls Disconnect and
                // so opens TimeTable.
                finish();
            }
            else
            {
                msg(getResources().getString(R.string.connected));
                isBtConnected = true;
            }
            progress.dismiss();
        }
    }

    private void Disconnect()
    {
        if (btSocket != null)
        {
            try
            {
                btSocket.close();
            }
            catch (IOException e)
            {
                msg("Error");
            }
        }
        // This runs even when btSocket is null or close() failed.
        startActivity(new Intent(MainActivity.this, TimeTable.class));
    }

    private void turnOffLed()
    {
        if (btSocket != null)
        {
            try
            {
                btSocket.getOutputStream().write("TF".getBytes());
            }
            catch (IOException e)
            {
                msg("Error");
            }
        }
    }

    private void turnOnLed()
    {
        if (btSocket != null)
        {
            try
            {
                btSocket.getOutputStream().write("TO".getBytes());
            }
            catch (IOException e)
            {
                msg("Error");
            }
        }
    }

    private void msg(final String s)
    {
        // The read and upload threads call this too, so the toast is shown on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void msgsaat(String s)
    {
        msg(s);
    }

    public void downloadConfig(View v)
    {
        // The estimate starts at 10 and adds 3 plus the base-221 digit counts of start and time
        // for each entry. For example, start 3723 (2 digits) and time 60 (1 digit) add 6.
        int startDigits = 0;
        int timeDigits;
        int totalSize = 10;
        TimesDatabaseHandler db = new TimesDatabaseHandler(this);
        List<TimesContact> contacts = db.getAllContacts();
        db.close();
        for (int i = 0; i < contacts.size(); i++)
        {
            startDigits = countBase221Digits(contacts.get(i).getStart());
            timeDigits = countBase221Digits(contacts.get(i).getTime());
            totalSize += 3 + startDigits + timeDigits;
        }
        // Usage is shown as a percentage of 1024, so a totalSize of 512 shows "50 %". The duration
        // is entries × 0.7 s, matching the 700 ms pause per frame; 15 entries give 105/10 = 10,
        // shown as "00:00:10".
        info.setText(getResources().getString(R.string.upload_info) + Math.round((totalSize / 1024.0f) * 100) + " %" + "\n\n" + getResources().getString(R.string.order) + ": " + contacts.size() + "\n" + converter(contacts.size() * 7 / 10));
        // Below 1008 the upload goes ahead; the pressed view is hidden, so it cannot start a
        // second upload.
        if (totalSize < 1008)
        {
            v.setVisibility(View.GONE);
            // The Handler is created on the UI thread and runs the Runnable on the main looper
            // 1000 ms later; that Runnable only starts the worker.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The upload sleeps between frames, so it runs off the UI thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            downloadConfigX();
                        }
                    }).start();
                }
            }, 1000);
        }
        else
        {
            // Over the limit, the message depends on the entry count: it differs for 120 entries
            // or fewer and for more than 120.
            if (contacts.size() <= 120)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_attempt), Toast.LENGTH_LONG).show();
                info.setText(getResources().getString(R.string.failed_limits));
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_limits_memory), Toast.LENGTH_LONG).show();
                info.setText(getResources().getString(R.string.failed_limits_memory_toast));
            }
        }
    }

    /**
     * Send order is "?>" first, then one "<device|start|time>" frame per entry, then a trailer. A
     * failed write shows a toast and the sequence continues, but the completed message is then not
     * shown. Runs off the UI thread, so views change through runOnUiThread.
     */
    public void downloadConfigX()
    {
        // sent is false from the start when there is no socket, and any failed write below clears
        // it. The completion toast shows only if every write went through.
        boolean sent = btSocket != null;
        if (btSocket != null)
        {
            try
            {
                btSocket.getOutputStream().write("?>".getBytes());
            }
            catch (IOException e)
            {
                msg("Error1");
                sent = false;
            }
        }
        // The entries are read again here rather than reused from downloadConfig, so the frames
        // reflect the database at upload time.
        TimesDatabaseHandler db = new TimesDatabaseHandler(this);
        List<TimesContact> contacts = db.getAllContacts();
        db.close();
        for (int i = 0; i < contacts.size(); i++)
        {
            // Values are written in decimal, for example device 1, start 3723 and time 60 become
            // "<1|3723|60>".
            String s = "<" + contacts.get(i).getDevice() + "|" + contacts.get(i).getStart() + "|" + contacts.get(i).getTime() + ">";
            if (btSocket != null)
            {
                try
                {
                    btSocket.getOutputStream().write(s.getBytes());
                }
                catch (IOException e)
                {
                    msg("Error2");
                    sent = false;
                }
            }
            try
            {
                // A 700 ms pause follows each frame, whether or not the write succeeded.
                Thread.sleep(700);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // One entry alone is 100% at once, not 0 / 0.
            final String percent = ((contacts.size() > 1 ? i / (contacts.size() - 1.0f) : 1) * 100) + "%";
            // For 5 entries, i = 2 gives 2 / 4 × 100, and the float is written as "50.0%"; the
            // first frame shows "0.0%".
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    info.setText(percent);
                }
            });
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = dateFormat.format(calendar.getTime());
        String[] hms = date.split(":");
        // This is the phone's local time in seconds since midnight, for example 01:02:03 gives
        // 3723.
        int time = Integer.parseInt(hms[0]) * 60 * 60 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        // With time 3723, count 4 and general 1, the trailer is "~3723>=>$4>*1>". Missing
        // preference values are sent as 0.
        String s = "~" + time + ">=>" + "$" + getLocalDataInt("count") + ">" + "*" + getLocalDataInt("general") + ">";
        if (btSocket != null)
        {
            try
            {
                btSocket.getOutputStream().write(s.getBytes());
            }
            catch (IOException e)
            {
                msg("Error3");
                sent = false;
            }
        }
        // A final copy is needed for the inner Runnable to read it.
        final boolean completed = sent;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (completed)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_compleated), Toast.LENGTH_LONG).show();
                // The socket is closed and TimeTable opened after every upload, even one with
                // failed writes.
                Disconnect();
            }
        });
    }

    public void setSave(String keyName, String data)
    {
        // This writes into the same preferences file that the getters read.
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, data);
        editor.apply();
    }

    public int getLocalDataInt(String name)
    {
        return getApplicationContext().getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE).getInt(name, 0);
    }

    public String converter(int time)
    {
        // Input is seconds, for example 3725 gives 1 hour, 2 minutes and 5 seconds, which is
        // "01:02:05". Hours wrap at 24 and values below 10 get a leading zero.
        int second = time % 60;
        int min = (time / 60) % 60;
        int hour = (time / 60 / 60) % 24;
        String secondd, minn, hourr;
        if (second / 10 >= 1)
            secondd = "" + second;
        else
            secondd = "0" + second;
        if (min / 10 >= 1)
            minn = "" + min;
        else
            minn = "0" + min;
        if (hour / 10 >= 1)
            hourr = "" + hour;
        else
            hourr = "0" + hour;
        return hourr + ":" + minn + ":" + secondd;
    }

    public int countBase221Digits(int a)
    {
        // The method counts how many divisions by 221 reach zero, for example 221 → 1 → 0 is 2
        // digits and 220 is 1 digit. A zero input returns 0, and a negative input also ends the
        // loop because integer division moves toward zero.
        int length = 0;
        while (a != 0)
        {
            a = a / 221;
            length += 1;
        }
        return length;
    }

    /**
     * Declares stream access, connection, naming and close operations together with access to the
     * underlying BluetoothSocket.
     */
    public interface BluetoothSocketWrapper
    {
        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        String getRemoteDeviceName();

        void connect() throws IOException;

        String getRemoteDeviceAddress();

        void close() throws IOException;

        BluetoothSocket getUnderlyingSocket();
    }
}
