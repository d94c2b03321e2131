/*
 * Edits the scanner's ISBT word in DeviceSettings through one check box and two spinners. On
 * create it registers a receiver for replies addressed to this screen and, unless the scanner type
 * is 3, requests the word and waits behind a dialog with a 5 second timeout; an "ok,0x<hex>" reply
 * is stored and shown in the controls. Control changes update the word in memory, and leaving
 * writes it back and waits for an "ok" acknowledgement before finishing. For scanner type 3 the
 * controls are disabled and the screen neither reads nor writes the word.
 */
package com.solbeto.demo.dotrapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_ISBT_Activity extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    CheckBox tableCheckBox;
    Spinner redundancySpinner, concatenationSpinner;
    ImageButton titleButton;

    /**
     * Holds whichever string array was loaded last; each adapter keeps the array it was given, so
     * reloading the field for the second spinner leaves the first spinner's list intact.
     */
    String[] values;
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    ProgressDialog progressDialog;

    /**
     * This string is both the broadcast action and the reply target, so the two match.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_ISBT_Activity";
    final String dataKey = "DATA";
    /**
     * Set when leaving, so a successful write or OK on the failure message finishes the screen.
     */
    boolean exitRequested = false;
    /**
     * Runs the timeout on the main thread; handleResult clears its queue once an outcome is
     * handled.
     */
    Handler handler = new Handler();

    /**
     * Example: "ok,0x2A" becomes "2A" and is stored as 42. A non-hex remainder ends the wait as a
     * communication failure. The controls are refreshed before the wait dialog closes.
     */
    private void applyResponse(String result) {
        // The reply carries the settings as "ok,0x<hex>"
        String hexValue = result.replaceAll("ok,", "").replaceAll("0x", "");
        try {
            // The remainder is trimmed and parsed as base 16 and replaces the whole word.
            DeviceSettings.Scanner.Registers.Extended.Words.Isbt.setValue(Integer.parseInt(hexValue.trim(), 16));
        } catch (NumberFormatException e) {
            handleResult(false);
            return;
        }

        loadSettings();
        handleResult(true);
    }

    private void showMessage(String title, String content) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ScannerConfig_Symbol_Config_ISBT_Activity.this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitRequested)
                    unregisterAndFinish();
            }
        });
        builder.show();
    }

    private void handleResult(boolean success) {
        // Only the first outcome while the dialog is showing is handled; anything after the
        // timeout or another outcome is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cancels the pending timeout so it cannot report a failure after this outcome.
            handler.removeCallbacksAndMessages(null);

            // Success during the initial read keeps the screen open; success after a back press
            // closes it.
            if (success) {
                if (exitRequested)
                    unregisterAndFinish();
            } else
                showMessage("ISBT", "Communication failure, please check the device.");
        }
    }

    private void initViews() {
        tableCheckBox = findViewById(R.id.checkBox_symbol_config_isbt_table);
        if (tableCheckBox != null)
            tableCheckBox.setOnClickListener(this);

        titleButton = findViewById(R.id.imageButton_symbol_config_isbt_title);
        if (titleButton != null)
            titleButton.setOnClickListener(this);

        values = getResources().getStringArray(R.array.redundancyList);
        redundancySpinner = findViewById(R.id.spinner_symbol_config_isbt_redundancy);
        if (redundancySpinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, values);
            redundancySpinner.setAdapter(adapter);
            redundancySpinner.setOnItemSelectedListener(this);
        }

        values = getResources().getStringArray(R.array.isbtConcatenation);
        concatenationSpinner = findViewById(R.id.spinner_symbol_config_isbt_concatenation);
        if (concatenationSpinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, values);
            concatenationSpinner.setAdapter(adapter);
            concatenationSpinner.setOnItemSelectedListener(this);
        }

        // Scanner type 3 disables all three controls; onCreate and onBackPressed skip the read and
        // the write for the same type.
        if(DeviceSettings.Scanner.ScannerType.get() == 3) {
            tableCheckBox.setEnabled(false);
            redundancySpinner.setEnabled(false);
            concatenationSpinner.setEnabled(false);
        }
    }

    private void onAckReceived() {
        handleResult(true);
    }

    /**
     * The timeout is 5000 ms.
     */
    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "ISBT", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleResult(false);
            }
        }, 5000);
    }

    private void sendScanParam() {
        // Sent only with Bluetooth active; otherwise the wait ends through the timeout.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive())
            reader.sendCustom("sc.param", "5");
    }


    /**
     * Spinner index equals redundancy level minus 2: level 2 is index 0 and level 4 is index 2.
     * FieldAt3.set(index + 2) in onItemSelected is the inverse.
     */
    private void loadSettings() {
        // Bit 2 drives the table box.
        tableCheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.Isbt.Bit2.isSet());
        // The redundancy list starts at level 2
        redundancySpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.Isbt.FieldAt3.get() - 2);
        // The concatenation field is used directly as the spinner position.
        concatenationSpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.Isbt.FieldAt0.get());
    }

    private void sendConfig() {
        // Without an active Bluetooth link nothing is sent, so the timeout ends the wait with the
        // failure message, which closes the screen on OK.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            RfidReader rfidReader = new RfidReader();
            // Sends the whole word as lowercase hex without prefix: 42 goes out as "2a". The code
            // "5" is the same one the read request uses.
            rfidReader.sendCustom("5", Integer.toHexString(DeviceSettings.Scanner.Registers.Extended.Words.Isbt.getValue()));
        }
    }

    /**
     * The screen's own exit paths unregister the receiver here, each exactly once; onDestroy
     * releases it on any other close.
     */
    private void unregisterAndFinish() {
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        exitRequested = true;
        // For scanner type 3 nothing was read from the device, so the screen closes at once
        // without a write or a wait.
        if(DeviceSettings.Scanner.ScannerType.get() == 3) {
            unregisterAndFinish();
        }
        else {
            showWaitDialog();
            sendConfig();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkBox_symbol_config_isbt_table:
                // The box's state after the click sets or clears bit 2 in memory; the device sees
                // it only when the screen is left.
                if (tableCheckBox.isChecked())
                    DeviceSettings.Scanner.Registers.Extended.Words.Isbt.Bit2.set();
                else
                    DeviceSettings.Scanner.Registers.Extended.Words.Isbt.Bit2.clear();
                break;

            case R.id.imageButton_symbol_config_isbt_title:
                // The title button takes the same path as the back key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_isbt);

        reader = new RfidReader();

        // Set before any request so replies are addressed to this screen.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataKey);
                // Replies are sorted by text: "ok" with a comma carries the word, "ok" alone
                // acknowledges a write, text containing "$>" without "ok" is ignored, and anything
                // else is a failure.
                if (data != null) {
                    if (data.contains("ok")) {
                        if (data.contains(",")) {
                            applyResponse(data);
                        } else {
                            onAckReceived();
                        }
                    } else if (!data.contains("$>")) {
                        handleResult(false);
                    }
                }
            }
        };
        // Registered before the read request; as onReceive runs on the main thread, the reply is
        // handled only after showWaitDialog has run.
        registerReceiver(resultReceiver, filter);

        // With scanner type 3 no request is sent and no dialog or timeout starts, so the controls
        // keep their initial states.
        if(DeviceSettings.Scanner.ScannerType.get() != 3) {
            sendScanParam();
            showWaitDialog();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        switch (parent.getId()) {
            case R.id.spinner_symbol_config_isbt_redundancy:
                // Stores the level, not the position, so the field never holds a value below 2
                // from this spinner.
                DeviceSettings.Scanner.Registers.Extended.Words.Isbt.FieldAt3.set(index + 2);
                break;

            case R.id.spinner_symbol_config_isbt_concatenation:
                // Positions 0 to 2 map to setTo0 to setTo2, in the order of
                // isbtConcatenation.
                switch (index) {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.Isbt.FieldAt0.setTo0();
                        return;

                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.Isbt.FieldAt0.setTo1();
                        return;

                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.Isbt.FieldAt0.setTo2();
                        return;
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through unregisterAndFinish, and
        // drops a pending timeout.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
