/*
 * Lists nearby Bluetooth readers found by discovery and lets the user connect, disconnect or
 * switch readers by tapping a row. onCreate registers one receiver for found and finished
 * broadcasts, builds the list, then checks coarse location permission; discovery starts either at
 * once or from the permission result, and a 15 s runnable on handler cancels it. The receiver
 * filters advertised names against the reader name fields and passes matches to addDevice, which
 * appends rows to devices, the list behind the SimpleAdapter. Row taps read BluetoothState to pick
 * a dialog, and delayed runnables update the row summary once the connection state has had time to
 * settle.
 */
package com.solbeto.demo.dotrapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigSearchReaderActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    // Reader search and connect functions

    final int permissionRequestCode = 1;
    /*
     * Only devices with the following names are shown.
     */
    final String readerNameHq      = "HQ_UHF_READER";
    final String readerNameOberon  = "OBERON";
    final String readerNameDotr800 = "DOTR800";
    final String readerNameDotr2000 = "DOTR2000";
    final String readerNameDotr2100 = "DOTR2100";
    final String readerNameDotr2200 = "DOTR2200";
    final String readerNameTss2     = "TSS2";
    final String readerNameTss9     = "TSS9";
    final String readerNameDotr3    = "DOTR3";
    final String readerNameTss3     = "TSS3";
    /**
     * The receiver tests contains on lowercased names, so this value matches any advertised name
     * with rf anywhere in it, in either case.
     */
    final String readerNameRf       = "RF";
    final String readerNameRpt      = "RPT";

    ListView deviceListView;
    /**
     * One map per listed reader, keyed by the key fields below. It is created in setupListView, so
     * addDevice and clearDevices depend on that having run first.
     */
    ArrayList<HashMap<String, String>> devices;
    /**
     * Backed directly by devices, so each change to the list needs notifyDataSetChanged before the
     * rows redraw.
     */
    BaseAdapter deviceAdapter;

    /*
     * HashMap keys for use with the ListView adapter.
     * These keys can only exist within this class.
     */
    final String nameKey		= "name";
    final String summaryKey = "summary";
    final String addressKey	= "address";
    final String statusKey	= "status";

    /**
     * The search dialog, replaced on each startDiscovery call. The timeout and the Stop button act
     * only while it is showing.
     */
    ProgressDialog progressDialog;
    TextView deviceCountView;
    ImageButton rescanButton;
    ImageButton backButton;

    /**
     * Created in onCreate and shared by the discovery timeout and the delayed connect and
     * disconnect checks. removeCallbacksAndMessages(null) drops all of them at once, not just the
     * timeout.
     */
    Handler handler;

    boolean discoveryFinished;
    MainActivity mainActivity = new MainActivity(); // used for the device connect and disconnect calls


    /*
     * Add a scanned device to the ListView unless a device with the same address is already listed.
     */
    public void addDevice(BluetoothDevice device) {
        HashMap<String, String> deviceInfo = new HashMap<String, String>();

        // Rows are matched by address, ignoring case, so a second reader with the same name but a
        // different address is listed too.
        for(int i = 0; i < devices.size(); i++) {
            String value = devices.get(i).get(addressKey);
            if(device.getAddress().equalsIgnoreCase(value)) {return;}
        }

        // The summary is the address alone, or the address followed by " - Connected" when
        // BluetoothState is active and holds this same address, ignoring case.
        deviceInfo.put(nameKey, device.getName());
        deviceInfo.put(summaryKey, (BluetoothState.isActive() &&
                BluetoothState.getAddress().equalsIgnoreCase(device.getAddress()))? device.getAddress()+ " - Connected" : device.getAddress());
        deviceInfo.put(addressKey, device.getAddress());
        deviceInfo.put(statusKey, "");

        devices.add(deviceInfo);
        // Updates the counter text and notifies the adapter, so the new row appears.
        refreshDeviceCount();
    }

    /*
     * Bluetooth scanned device receiver.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String deviceName;
            String action = intent.getAction();

            if(BluetoothDevice.ACTION_FOUND.equals(action)) {

                // The found device travels in the broadcast extra, not in the intent data.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                /*
                 * Only display devices whose name contains one of the reader names above.
                 */

                if(device.getName() == null) return; // ignore null pointer exception

                deviceName = device.getName().toLowerCase(); // ignore upper case

                // A name that is present but empty is dropped as well.
                if(deviceName.isEmpty()) return;

                // A name is kept if it contains any of the twelve names as a substring. For
                // example, "My DOTR2000" lowercases to "my dotr2000" and matches through the
                // dotr2000 entry.
                if(deviceName.contains(readerNameHq.toLowerCase()) || deviceName.contains(readerNameDotr3.toLowerCase()) || deviceName.contains(readerNameRf.toLowerCase()) || deviceName.contains(readerNameTss3.toLowerCase())
                        || deviceName.contains(readerNameRpt.toLowerCase()) || deviceName.contains(readerNameOberon.toLowerCase()) ||
                        deviceName.contains(readerNameDotr800.toLowerCase()) || deviceName.contains(readerNameDotr2000.toLowerCase())
                        || deviceName.contains(readerNameDotr2100.toLowerCase()) || deviceName.contains(readerNameDotr2200.toLowerCase())
                        || deviceName.contains(readerNameTss2.toLowerCase()) || deviceName.contains(readerNameTss9.toLowerCase())) {
                    // Discovery can report the same device more than once, and the address check
                    // in addDevice keeps it to one row.
                    addDevice(device);
                }
            }

            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discoveryFinished = true;
            }

        }

    };

    /*
     * A thread that runs after starting discovery, and stops discovery after a defined peroid of time.
     */
    private Runnable discoveryTimeout = new Runnable() {

        @Override
        public void run() {
            // Checking that the dialog is still showing makes the timeout do nothing when Stop has
            // already ended the search.
            if(progressDialog != null && progressDialog.isShowing()) {
                MainActivity.bluetoothAdapter.cancelDiscovery();
                progressDialog.dismiss();
            }
        }

    };

    /*
     * User event handlers.
     */
    @Override
    public void onClick(View v) {
        // The two buttons share this activity as listener, so they are told apart by view id.
        switch(v.getId()) {
            case R.id.imageButton_device_search_title:
                onBackPressed();
                break;
            case R.id.imageButton_device_search_rescan:
                // Clearing before the new scan matters because addDevice skips readers already
                // listed, and a stale list would hide rediscovered readers.
                clearDevices();
                // Goes through the permission check again rather than straight to discovery, so a
                // permission that has been withdrawn is asked for before the scan.
                requestLocationPermission();
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes devices directly, because the adapter is built on that list.
            HashMap<String, String> device = devices.get(position);

            if (device==null) return;

            final String address = device.get(addressKey);
            final String name = device.get(nameKey);

            if (address == null)
                return;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ConfigSearchReaderActivity.this);
            // Three cases: active with this row's address opens the disconnect dialog; active with
            // another address opens a switch dialog; not active opens a plain connect dialog.
            if (BluetoothState.isActive()) {

                if (BluetoothState.getAddress().equalsIgnoreCase(address)) {
                    //Disconnect to device.
                    alertBuilder.setTitle("Disconnect to device")
                            .setMessage("Do you want to disconnect to the device ? \n(MAC : " + address + " )")
                            .setCancelable(false)
                            .setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // BluetoothState is cleared and the names set to "-" straight
                                    // after the disconnect call, without waiting to see whether it
                                    // worked.
                                    mainActivity.disconnectDevice();

                                    BluetoothState.deactivate();
                                    BluetoothState.setNames("-","-");

                                    final ProgressDialog syncProgress = ProgressDialog.show(ConfigSearchReaderActivity.this, "Device Disconnect : " + address, "Please wait.");
                                    // After 3000 ms the row's summary goes back to the bare
                                    // address, but only if the state is still inactive. The
                                    // progress dialog closes in either case.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!BluetoothState.isActive()) {
                                                device.put(summaryKey,address);
                                                deviceAdapter.notifyDataSetChanged();
                                            }
                                            syncProgress.dismiss();
                                        }
                                    }, 3000);

                                }
                            }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                } else {

                    //Alter existing.
                    // Disconnect device and connect to new device.
                    alertBuilder.setTitle("Connect to Device")
                            .setMessage("Do you want to connect to the device ? \n(MAC : " + address + " )")
                            .setCancelable(false)
                            .setPositiveButton("Connect", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    // Before switching, the row of the reader currently connected
                                    // loses its " - Connected" suffix. Its summary is set to the
                                    // state's address, which equals the row address apart from
                                    // case.
                                    for (int i=0;i<devices.size();i++) {
                                        HashMap<String,String> row =  devices.get(i);
                                        String rowAddress = row.get(addressKey);
                                        if (BluetoothState.getAddress().equalsIgnoreCase(rowAddress)) {
                                            row.put(summaryKey, BluetoothState.getAddress());
                                        }
                                    }

                                    // The current link is dropped only once the user confirms, so
                                    // Cancel keeps it.
                                    final String oldAddress = BluetoothState.getAddress();
                                    mainActivity.disconnectDevice();
                                    BluetoothState.deactivate();
                                    BluetoothState.setNames("-","-");
                                    final ProgressDialog syncProgress = ProgressDialog.show(ConfigSearchReaderActivity.this, "Device Disconnect : " + oldAddress, "Please wait.");
                                    // The connect call below follows at once, without waiting for
                                    // this 3000 ms runnable, so the disconnect and connect
                                    // progress dialogs overlap and the connect one stays 2 s
                                    // longer.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!BluetoothState.isActive())
                                                deviceAdapter.notifyDataSetChanged();
                                            syncProgress.dismiss();
                                        }
                                    }, 3000);

                                    mainActivity.connectDevice(address, name);

                                    // The title reads BluetoothState right after connectDevice
                                    // returns, so it shows whatever address the state holds at
                                    // that moment.
                                    final ProgressDialog progress = ProgressDialog.show(ConfigSearchReaderActivity.this, "Device Connect : " + BluetoothState.getAddress(), "Please wait.");
                                    // After 5000 ms the tapped row is marked connected only if
                                    // BluetoothState is active by then. Otherwise the row is left
                                    // as it was and only the dialog closes.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (BluetoothState.isActive()) {
                                                device.put(summaryKey, BluetoothState.getAddress() + " - Connected");
                                                deviceAdapter.notifyDataSetChanged();
                                            }
                                            progress.dismiss();
                                        }
                                    }, 5000);

                                }
                            }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                }
            } else {
                //Connect to device.
                alertBuilder.setTitle("Connect to Device")
                        .setMessage("Do you want to connect to the device ? \n(MAC : " + address + " )")
                        .setCancelable(false)
                        .setPositiveButton("Connect", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // With no existing link, connecting needs no disconnect step and
                                // shows only the 5 s connect wait.
                                mainActivity.connectDevice(address, name);
                                final ProgressDialog connectProgress = ProgressDialog.show(ConfigSearchReaderActivity.this, "Device Connect : " + BluetoothState.getAddress(), "Please wait.");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (BluetoothState.isActive()) {
                                            device.put(summaryKey,BluetoothState.getAddress() + " - Connected");
                                            deviceAdapter.notifyDataSetChanged();
                                        }
                                        connectProgress.dismiss();
                                    }
                                }, 5000);
                            }

                        }).setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

            }
            // Each branch fills the same builder. setCancelable(false) means only the dialog's own
            // buttons close it.
            AlertDialog alert = alertBuilder.create();
            alert.show();

        }

    };

    /*
     * Bluetooth permission check.
     */
    void requestLocationPermission() {

        // If permission is already granted, discovery starts now. If not, the request is sent, and
        // onRequestPermissionsResult starts discovery when it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startDiscovery();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
    }

    /*
     * Start Bluetooth device discovery.
     */
    void startDiscovery() {
        // Discovery starts before the dialog is built, and each call makes a new progressDialog
        // that replaces the previous reference.
        MainActivity.bluetoothAdapter.startDiscovery();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Searching for devices. Please wait.");
        progressDialog.setCancelable(false);
        // Stop ends discovery, closes the dialog and clears every callback on handler. This also
        // drops the pending timeout and any connect or disconnect checks still waiting.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (progressDialog != null && progressDialog.isShowing()) {

                    MainActivity.bluetoothAdapter.cancelDiscovery();
                    progressDialog.dismiss();
                    dialog.cancel();
                    handler.removeCallbacksAndMessages(null);
                    Toast.makeText(ConfigSearchReaderActivity.this, R.string.string_device_search_cancel, Toast.LENGTH_SHORT).show();

                }
            }
        });

        // setCancelable(false) blocks cancelling with the back key, so this listener is reached
        // through cancel() calls such as the one in the Stop handler.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                MainActivity.bluetoothAdapter.cancelDiscovery();
                handler.removeCallbacksAndMessages(null);
                Toast.makeText(getApplicationContext(), R.string.string_device_search_cancel, Toast.LENGTH_SHORT).show();
            }
        });

        progressDialog.show();

        // After 15000 ms discoveryTimeout cancels the scan if the dialog is still up.
        handler.postDelayed(discoveryTimeout, 15000);
    }


    /*
     * Initialize the ListView.
     */
    protected boolean setupListView() {

        deviceListView = findViewById(R.id.listView_btlist);

        if(deviceListView != null) {

            // devices and deviceAdapter are created only here, and only when the list view exists
            // in the layout.
            devices = new ArrayList<HashMap<String,String>>();

            // SimpleAdapter pairs from-keys with view ids by index up to the number of ids. Name
            // goes to text1 and summary to text2, while address and status are stored but not
            // displayed.
            deviceAdapter = new SimpleAdapter(
                    this,
                    devices,
                    android.R.layout.simple_list_item_2,
                    new String[] {nameKey, summaryKey, addressKey, statusKey},
                    new int[] {android.R.id.text1, android.R.id.text2}
            );

            deviceListView.setAdapter(deviceAdapter);
            deviceListView.setOnItemClickListener(itemClickListener);

        }

        // Reports whether the list view was found; onCreate does not use the result.
        return (deviceListView == null) ? false : true;
    }

    /*
     * Refresh the number of displayed devices in TextView by ListView size.
     */
    void refreshDeviceCount() {
        // With three rows, for example, the text is the search-devices string followed by "3 ea".
        deviceCountView.setText(getString(R.string.string_device_search_searchdevices) + devices.size() + " ea");
        deviceAdapter.notifyDataSetChanged();
    }

    /*
     * Clear all discovered devices in the list and refresh the display
     */
    void clearDevices() {
        devices.clear();
        refreshDeviceCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment_config_searchreader);
        // Created on the main thread, so all delayed runnables run there and can touch views.
        handler = new Handler();

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        (ConfigSearchReaderActivity.this).registerReceiver(discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        (ConfigSearchReaderActivity.this).registerReceiver(discoveryReceiver, filter);

        deviceCountView = (TextView) (findViewById(R.id.textView_search_device_num));

        rescanButton = findViewById(R.id.imageButton_device_search_rescan);
        // The buttons are wired only if present in the layout.
        if(rescanButton != null) rescanButton.setOnClickListener(this);

        backButton = findViewById(R.id.imageButton_device_search_title);
        if(backButton != null) backButton.setOnClickListener(this);

        // The list must exist before discovery can start, because every found device goes through
        // addDevice.
        setupListView();

        requestLocationPermission();
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered twice with two filters; a single unregister removes both
        // registrations.
        unregisterReceiver(discoveryReceiver);
        // Stops a search still running, drops the pending timeouts and closes the search dialog.
        MainActivity.bluetoothAdapter.cancelDiscovery();
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {

            case permissionRequestCode:

                // Discovery starts only when there is exactly one result and it is granted. An
                // empty result array, as from an interrupted request, counts as denied.
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startDiscovery();
                else Toast.makeText(this, R.string.string_device_search_permission_denied, Toast.LENGTH_LONG).show();
                break;
        }
    }

}
