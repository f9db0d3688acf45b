/*
 * Shows the adapter's bonded devices in a list and hands the tapped one's address and name to
 * MainActivity as intent extras. The bonded set is copied into one list in onCreate, and both the
 * displayed labels and the click handler use that list, so a row's position is the device's index.
 * With no Bluetooth adapter it shows a message and gives the list no adapter.
 */
package com.garsalia.deirvlonelectronicssingle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. Tapping one opens MainActivity with its address and name.
 */
public class DeviceList extends AppCompatActivity
{
    /**
     * These are the extra keys for the chosen device's address and name. The receiving side must
     * read the same constants, as BluetoothTest does.
     */
    public static final String EXTRA_ADDRESS = "device_address";
    public static final String EXTRA_NAME = "device_name";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        BluetoothAdapter myBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (myBluetooth == null)
        {
            msg(getResources().getString(R.string.bluetooth_unavailable));
            // Returning here leaves the ListView without an adapter, so it has nothing to show or
            // tap.
            return;
        }
        // Copying the set into a list fixes one iteration order. Position N in the view is then
        // devices.get(N) in the click handler.
        final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(myBluetooth.getBondedDevices());
        if (devices.isEmpty())
            msg(getResources().getString(R.string.no_paired_devices));
        List<String> list = new ArrayList<String>();
        for (BluetoothDevice bt : devices)
            list.add(bt.getName() + "\n" + bt.getAddress());
        ListView devicelist = findViewById(R.id.devicelist);
        devicelist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
        devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(DeviceList.this, MainActivity.class);
                i.putExtra(EXTRA_ADDRESS, devices.get(position).getAddress());
                i.putExtra(EXTRA_NAME, devices.get(position).getName());
                // DeviceList is not finished, so it stays on the back stack below MainActivity.
                startActivity(i);
            }
        });
    }

    private void msg(String s)
    {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }
}
