/*
 * Shows four inventory settings in a grid. Mode and timeout are kept in DeviceSettings and saved
 * to preferences, while the time and RSSI report flags live on the reader. On creation it reads
 * the saved mode and timeout and, with Bluetooth active, queries "Ireport" under a 5 second wait
 * dialog. Tapping a report flag sends both flags with one flipped; the bare "ok" ack triggers a
 * fresh "Ireport" query whose reply updates DeviceSettings and ends the wait. The timeout is
 * edited in UHFConfigInventoryTimeoutActivity and returned through onActivityResult.
 */
package com.solbeto.demo.dotrapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class UHFConfigInventoryConfigActivity extends AppCompatActivity {

    final String activityName = "com.solbeto.demo.dotrapp.UHFConfigInventoryConfigActivity";
    final String dataKey = "DATA";
    /**
     * Request code matched in onActivityResult for the timeout picker.
     */
    final int timeoutRequestCode = 101;
    BroadcastReceiver receiver;
    ProgressDialog progressDialog;
    ImageButton backButton;
    GridView gridView;
    ConfigGridAdapter3 gridAdapter;
    RfidReader reader = new RfidReader();
    /**
     * Runs the wait dialog's timeout; onWaitFinished clears it.
     */
    Handler handler = new Handler();
    /**
     * One reply ends a wait. completedSteps is never reset, so after the first reply each later
     * one also ends the wait.
     */
    final int requiredSteps = 1;
    int completedSteps = 0;
    /**
     * Command awaiting a reply. handleResponse clears it, and a bare ack re-queries whatever it
     * holds.
     */
    String pendingCommand;

    private void handleResponse(String raw) {
        // For example, "ok,1,0" becomes "1,0", which applyReportFlags reads as time on and RSSI
        // off.
        String cleaned = raw.replaceAll("ok,", "");
        // Only "Ireport" updates the flags; any other pending command updates
        // nothing but still counts as a step.
        if (pendingCommand.equals("Ireport")) {
            applyReportFlags(cleaned);
        }
        completedSteps++;
        pendingCommand = "";
        if (completedSteps >= requiredSteps) {
            onWaitFinished(true);
        }
    }

    private void showAlert(String title, String message) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private void sendCommand(String cmd) {
        pendingCommand = cmd;
        reader.sendCustom(pendingCommand, "0");
    }

    /**
     * Acts only while the dialog shows, so the timeout and a late reply cannot both end the same
     * wait. Removing the handler's callbacks cancels the pending timeout. A success of false shows
     * the failure alert.
     */
    private void onWaitFinished(boolean success) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            handler.removeCallbacksAndMessages(null);
            if (!success) {
                showAlert("Inventory Config", "Communication failure, please check the device.");
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    // Response holds the two report flags as "first,second"
    private void applyReportFlags(String response) {
        // Any non-zero first field enables time reporting and zero disables it; the second field
        // does the same for RSSI. A response with fewer than two fields throws.
        if (Integer.parseInt(response.split(",")[0]) == 0) {
            DeviceSettings.Config.Rfid.Inventory.Report.Time.disable();
        } else {
            DeviceSettings.Config.Rfid.Inventory.Report.Time.enable();
        }
        if (Integer.parseInt(response.split(",")[1]) == 0) {
            DeviceSettings.Config.Rfid.Inventory.Report.Rssi.disable();
        } else {
            DeviceSettings.Config.Rfid.Inventory.Report.Rssi.enable();
        }
    }

    private void loadSettings() {
        PrefsHelper prefs = new PrefsHelper(this);
        // Defaults of 0 apply when nothing has been saved.
        DeviceSettings.Config.Rfid.Inventory.Mode.set(prefs.getIntPref("RFIDInventoryMode", 0));
        DeviceSettings.Config.Rfid.Inventory.Timeout.set(prefs.getIntPref("RFIDInventoryTimeout", 0));
        // The reader is queried only with Bluetooth active; otherwise the grid shows the stored
        // flags without a wait.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            sendCommand("Ireport");
        }
    }

    /**
     * Called on a bare "ok" ack. A toggle leaves pendingCommand at "Ireport", so the flags are
     * read back from the reader; other commands are not re-sent.
     */
    private void resendPending() {
        switch (pendingCommand) {
            case "Ireport":
                sendCommand("Ireport");
                break;
        }
    }

    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "Inventory Config", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onWaitFinished(false);
            }
        }, 5000L);
    }

    private void openTimeoutPicker() {
        // The current timeout goes out as an int extra and comes back as a String under the same
        // key.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigInventoryTimeoutActivity.class);
        intent.putExtra("INTENT_UHF_INVENTORYTIMEOUT", DeviceSettings.Config.Rfid.Inventory.Timeout.get());
        startActivityForResult(intent, timeoutRequestCode);
    }

    private void toggleMode() {
        PrefsHelper prefs = new PrefsHelper(this);
        // Flips between the two modes and saves the choice; nothing is sent to the reader.
        if (DeviceSettings.Config.Rfid.Inventory.Mode.get() == 0) {
            DeviceSettings.Config.Rfid.Inventory.Mode.setSingle();
        } else {
            DeviceSettings.Config.Rfid.Inventory.Mode.setContinuous();
        }
        prefs.putIntPref("RFIDInventoryMode", DeviceSettings.Config.Rfid.Inventory.Mode.get());
        gridAdapter.notifyDataSetChanged();
    }

    // Sends the report flags with the first one toggled
    private void toggleTimeReport() {
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            // Set before the send so the ack is answered by an "Ireport" read-back through
            // resendPending.
            pendingCommand = "Ireport";
            // For example, with time on and RSSI off this sends (0, 0). DeviceSettings changes
            // only when the read-back arrives.
            int timeReport = !DeviceSettings.Config.Rfid.Inventory.Report.Time.isEnabled() ? 1 : 0;
            int rssiReport = DeviceSettings.Config.Rfid.Inventory.Report.Rssi.isEnabled() ? 1 : 0;
            reader.setInventoryReport(timeReport, rssiReport);
        }
    }

    // Sends the report flags with the second one toggled
    private void toggleRssiReport() {
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Ireport";
            int timeReport = DeviceSettings.Config.Rfid.Inventory.Report.Time.isEnabled() ? 1 : 0;
            int rssiReport = !DeviceSettings.Config.Rfid.Inventory.Report.Rssi.isEnabled() ? 1 : 0;
            reader.setInventoryReport(timeReport, rssiReport);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the timeout as a String, parsed here.
        if (requestCode != timeoutRequestCode || resultCode != RESULT_OK) {
            return;
        }
        DeviceSettings.Config.Rfid.Inventory.Timeout.set(Integer.parseInt(data.getExtras().getString("INTENT_UHF_INVENTORYTIMEOUT")));
        PrefsHelper prefs = new PrefsHelper(this);
        prefs.putIntPref("RFIDInventoryTimeout", DeviceSettings.Config.Rfid.Inventory.Timeout.get());
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_inventory);
        gridView = findViewById(R.id.gridView_config_uhf_inventory);
        gridAdapter = new ConfigGridAdapter3(getApplicationContext());
        gridView.setAdapter(gridAdapter);
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigInventoryConfigActivity");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are fixed: 0 mode, 1 timeout, 2 time report, 3 RSSI report.
                switch (position) {
                    case 0:
                        toggleMode();
                        break;
                    case 1:
                        openTimeoutPicker();
                        break;
                    case 2:
                        toggleTimeReport();
                        break;
                    case 3:
                        toggleRssiReport();
                        break;
                }
            }
        });

        backButton = findViewById(R.id.imageButton_config_uhf_inventory_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A reply with "ok" and a comma carries the flags, and a bare "ok" is an ack that
                // triggers the read-back. "$>" is ignored, and any other text ends the wait as a
                // failure.
                String data = intent.getExtras().getString(dataKey);
                if (data != null) {
                    if (data.contains("ok")) {
                        if (data.contains(",")) {
                            handleResponse(data);
                        } else {
                            resendPending();
                        }
                    } else if (!data.contains("$>")) {
                        onWaitFinished(false);
                    }
                }
                // The grid is refreshed after every broadcast, including ones without data.
                gridAdapter.notifyDataSetChanged();
            }
        };
        registerReceiver(receiver, filter);
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Drops the timeout and closes a wait left open.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Points the reply target back here when focus returns, as after the timeout picker
        // closes.
        if (hasFocus) {
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigInventoryConfigActivity");
        }
    }


}
