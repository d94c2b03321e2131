/*
 * Edits two GS1 Composite options, a checkbox bit and a three-way mode, and exchanges them with
 * the reader as one hex value held in Gs1Composite. When ScannerType is 1 or 3 the controls are
 * disabled, nothing is requested, and back closes the screen at once. Otherwise start-up registers
 * a receiver for broadcasts named after this class, requests the value over Bluetooth and shows a
 * wait dialog with a 5-second timeout. An "ok," reply loads the value and updates both controls,
 * and user changes write single bits or the field back into Gs1Composite. Back sends the value,
 * only when ScannerType is 2, and closes after an acknowledgment or a confirmed failure message.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Small.Gs1Composite;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;

public class ScannerConfig_Symbol_Config_Composite_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Serves both as the string handed to ReplyTarget and as the receiver's broadcast action.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_Composite_Activity";
    final String dataExtraKey = "DATA";
    RfidReader reader;
    Spinner modeSpinner;
    CheckBox gs1128Box;
    BroadcastReceiver resultReceiver;
    ProgressDialog waitDialog;
    /**
     * Set only by onBackPressed; it turns a successful finishWait, or the OK on the failure
     * dialog, into closing the screen.
     */
    boolean exitRequested = false;
    /**
     * Built on the main thread with the activity, so the timeout and the receiver run on one
     * thread and never overlap.
     */
    Handler timeoutHandler = new Handler();
    ImageButton titleButton;

    /**
     * Value replies look like "ok,0x1A". Both prefixes are stripped and the rest is parsed as hex,
     * giving 26. Any other leftover text fails the wait.
     */
    private void handleResult(String data) {
        data = data.replaceAll("ok,", "");
        data = data.replaceAll("0x", "");
        int value;
        try {
            value = Integer.parseInt(data.trim(), 16);
        } catch (NumberFormatException e) {
            finishWait(false);
            return;
        }
        // Stored before restoreSelections, which reads bit 2 and the mode field back out of this
        // new value.
        Gs1Composite.setValue(value);
        restoreSelections();
        finishWait(true);
    }

    private void showMessage(String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScannerConfig_Symbol_Config_Composite_Activity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a pending exit, a failed load leaves the screen open with the
                        // controls as they were.
                        if (exitRequested) {
                            closeActivity();
                        }
                    }
                });

        alertDialogBuilder.show();

    }

    private void finishWait(boolean commSuccess) {
        // Only the first of ack, value reply, failure reply or timeout acts on a wait; the guard
        // makes later calls do nothing.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            // Drops the 5-second timeout so it cannot report a failure after a success.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!commSuccess) {
                showMessage("Composite", "Communication failure, please check the device.");
            } else if (exitRequested) {
                closeActivity();
            }

        }
    }

    private void initViews() {


        gs1128Box = findViewById(R.id.checkBox_symbol_config_composite_gs1128);
        if (gs1128Box != null) {
            // The checkbox and the title button share this activity's onClick, which tells them
            // apart by view id.
            gs1128Box.setOnClickListener(this);
        }

        titleButton = findViewById(R.id.imageButton_symbol_config_composite_title);
        if (titleButton != null) {
            titleButton.setOnClickListener(this);
        }

        modeSpinner = findViewById(R.id.spinner_symbol_config_composite_mode);
        if (modeSpinner != null) {
            ArrayAdapter modeAdapter = new ArrayAdapter(this,
                    R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.compositeUPCModeList));
            modeSpinner.setAdapter(modeAdapter);
            modeSpinner.setOnItemSelectedListener(this);
        }

        // composite settings are not editable on device models 1 and 3
        if ((ScannerType.get() == 1) || (ScannerType.get() == 3)) {
            gs1128Box.setEnabled(false);
            modeSpinner.setEnabled(false);
        }

    }

    private void onAckReceived() {
        // An "ok" without a comma has no value to parse and ends the wait as a success, closing
        // the screen after a back press.
        finishWait(true);
    }

    private void showWaitDialog() {
        waitDialog = ProgressDialog.show(
                this,
                "Composite",
                "Please wait.");

        // Reports a communication failure if no reply settles the wait within 5 seconds.
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                finishWait(false);
            }
        }, 5000); // 5000 milliseconds
    }

    private void sendScanParam() {
        if (BluetoothState.isActive()) {
            // Sent only while Bluetooth is active; otherwise the wait dialog started next ends in
            // its timeout.
            reader.sendCustom("sc.param", "16");
        }
    }

    private void restoreSelections() {
        // setChecked does not fire the click listener, so bit 2 is not rewritten here;
        // setSelection does reach onItemSelected, which stores the same position again.
        gs1128Box.setChecked(Gs1Composite.Bit2.isSet());
        modeSpinner.setSelection(Gs1Composite.FieldAt0.get());
    }

    private void sendSettings() {

        // For any type other than 1, 2 or 3, onBackPressed still shows the wait dialog but nothing
        // is sent, so the timeout shows the failure message and its OK closes the screen.
        if (BluetoothState.isActive() && ScannerType.get() == 2) {
            RfidReader rfidReader = new RfidReader();
            // Sent as lowercase hex without "0x", so 26 becomes "1a", under the same "16" that
            // sendScanParam passes.
            rfidReader.sendCustom("16", Integer.toHexString(Gs1Composite.getValue()));
        }
    }

    private void closeActivity() {
        unregisterReceiver(resultReceiver);
        // Nulling the field stops onDestroy from unregistering a second time, which would throw
        // IllegalArgumentException.
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        exitRequested = true;
        // For types 1 and 3 the screen closes at once with no wait and no write, matching a
        // start-up that sent no request; back never calls super.
        if (ScannerType.get() == 3 || ScannerType.get() == 1) {
            closeActivity();
        } else {
            showWaitDialog();
            sendSettings();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox_symbol_config_composite_gs1128:
                // The box has already toggled when the click arrives, so isChecked gives the new
                // state to store.
                if (gs1128Box.isChecked()) {
                    Gs1Composite.Bit2.set();
                } else {
                    Gs1Composite.Bit2.clear();
                }
                break;
            case R.id.imageButton_symbol_config_composite_title:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_composite);
        reader = new RfidReader();
        ReplyTarget.setActivityName(activityName);
        initViews();

        IntentFilter filter = new IntentFilter();
        // The same name was given to ReplyTarget just above.
        filter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataExtraKey);
                if (data != null) {
                    if (data.contains("ok")) {
                        if (data.contains(",")) {
                            handleResult(data);
                        } else {
                            onAckReceived();
                        }
                    } else if (!data.contains("$>")) {
                        finishWait(false);
                    }
                }
            }
        };

        // Registered before any request; the receiver runs on the main thread only after onCreate
        // returns, by then the wait dialog is up.
        registerReceiver(resultReceiver, filter);

        // Types 1 and 3 send no request and show no dialog, so the controls are never loaded from
        // the reader.
        if (ScannerType.get() == 3 || ScannerType.get() == 1) {
            //do nothing
        } else {
            sendScanParam();
            showWaitDialog();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_symbol_config_composite_mode:
                // Only positions 0 to 2 change the field, so picking the second entry stores 1,
                // and any other position leaves Gs1Composite untouched.
                switch (position) {
                    case 0:
                        Gs1Composite.FieldAt0.setTo0();
                        break;
                    case 1:
                        Gs1Composite.FieldAt0.setTo1();
                        break;
                    case 2:
                        Gs1Composite.FieldAt0.setTo2();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through closeActivity, and drops
        // a pending timeout.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
