/*
 * Edits two one-byte length settings for Discrete 2 of 5 through two spinners and exchanges them
 * with the reader as one hex value held in D2of5. Start-up registers a receiver for broadcasts
 * whose action is this class name, requests the value when Bluetooth is active and shows a wait
 * dialog that fails after 5 seconds. A reply of "ok," plus a hex number fills D2of5 and moves both
 * spinners to its low and high bytes. Spinner picks write the chosen number into the matching
 * byte. Back sends the value and closes after the reader acknowledges or the user confirms the
 * failure message.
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
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.D2of5;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;

public class ScannerConfig_Symbol_Config_D2of5_Activity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Used as the string given to ReplyTarget and as the action the receiver filters on, so both
     * always match.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_D2of5_Activity";
    final String dataExtraKey = "DATA";
    RfidReader reader;
    Spinner lengthSpinner1, lengthSpinner2;
    String[] lengthValues;
    BroadcastReceiver resultReceiver;
    ProgressDialog waitDialog;
    /**
     * Set only by onBackPressed; it turns a successful finishWait, or OK on the failure dialog,
     * into closing the screen.
     */
    boolean exitRequested = false;
    /**
     * Built on the main thread with the activity, so its timeout runs on the receiver's thread and
     * never overlaps it.
     */
    Handler timeoutHandler = new Handler();
    ImageButton titleButton;

    /**
     * Value replies look like "ok,0x1A". Both prefixes are stripped and the rest is parsed as hex,
     * giving 26. Any other leftover text ends the wait as a communication failure.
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
        D2of5.setValue(value);
        restoreSelections();
        finishWait(true);
    }

    private void showMessage(String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScannerConfig_Symbol_Config_D2of5_Activity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When no exit is pending, a failed load leaves the screen open with the
                        // spinners unchanged.
                        if (exitRequested) {
                            closeActivity();
                        }
                    }
                });

        alertDialogBuilder.show();

    }

    private void finishWait(boolean commSuccess) {
        // Ends each wait once: whichever of ack, value reply, failure reply or timeout arrives
        // first acts, and later calls find no dialog showing.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            // Cancels the pending timeout so it cannot report a failure after success.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!commSuccess) {
                showMessage("Discrete 2 of 5", "Communication failure, please check the device.");
            } else if (exitRequested) {
                closeActivity();
            }

        }
    }

    private void initViews() {
        // Either branch yields labels "0" to "55", so spinner position and chosen length are the
        // same number; position 8 is length 8.
        if (ScannerType.get() == 3) {
            lengthValues = new String[56];
            for (int i = 0; i < 56; i++) {
                lengthValues[i] = String.valueOf(i);
            }

        } else {
            lengthValues = new String[56];
            for (int i = 0; i < 56; i++) {
                lengthValues[i] = String.valueOf(i);
            }
        }

        lengthSpinner1 = findViewById(R.id.spinner_symbol_config_d2of5_length1);
        if (lengthSpinner1 != null) {
            ArrayAdapter lengthAdapter = new ArrayAdapter(this,
                    R.layout.support_simple_spinner_dropdown_item, lengthValues);
            lengthSpinner1.setAdapter(lengthAdapter);
            // Android reports the initial position 0 to onItemSelected after layout, so the low
            // byte can hold 0 until handleResult replaces it from the reply.
            lengthSpinner1.setOnItemSelectedListener(this);
        }

        lengthSpinner2 = findViewById(R.id.spinner_symbol_config_d2of5_length2);
        if (lengthSpinner2 != null) {
            ArrayAdapter lengthAdapter = new ArrayAdapter(this,
                    R.layout.support_simple_spinner_dropdown_item, lengthValues);
            lengthSpinner2.setAdapter(lengthAdapter);
            lengthSpinner2.setOnItemSelectedListener(this);
        }

        titleButton = findViewById(R.id.imageButton_symbol_config_d2of5_title);
        if (titleButton != null) {
            titleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Follows the same write-and-close path as the system back button.
                    onBackPressed();
                }
            });
        }
    }

    private void onAckReceived() {
        // An "ok" reply without a comma carries no value and ends the wait as a success, which
        // closes the screen after a back press.
        finishWait(true);
    }

    private void showWaitDialog() {
        waitDialog = ProgressDialog.show(
                this,
                "Discrete 2 of 5",
                "Please wait.");

        // Reports a communication failure when no reply settles the wait within 5 seconds,
        // including when nothing was sent.
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                finishWait(false);
            }
        }, 5000); // 5000 milliseconds
    }

    private void sendScanParam() {
        if (BluetoothState.isActive()) {
            // Sent only while Bluetooth is active; otherwise the wait dialog started next ends in
            // its timeout and failure message.
            reader.sendCustom("sc.param", "10");
        }
    }

    private void restoreSelections() {
        // setSelection fires onItemSelected with the same position, so restoring writes identical
        // bytes back into D2of5.
        lengthSpinner1.setSelection(D2of5.Bytes.getLow());
        lengthSpinner2.setSelection(D2of5.Bytes.getHigh());
    }

    private void sendSettings() {

        if (BluetoothState.isActive()) {
            RfidReader rfidReader = new RfidReader();
            // Sent as lowercase hex without "0x", so 26 becomes "1a", under the same "10" that
            // sendScanParam passes.
            rfidReader.sendCustom("10", Integer.toHexString(D2of5.getValue()));
        }
    }

    private void closeActivity() {
        unregisterReceiver(resultReceiver);
        // Nulling the field lets onDestroy skip a second unregisterReceiver, which would throw
        // IllegalArgumentException.
        resultReceiver = null;
        finish();
    }

    /**
     * Back never calls super; the screen closes only through closeActivity, after a successful
     * reply or a confirmed failure message.
     */
    @Override
    public void onBackPressed() {
        exitRequested = true;
        // The dialog must be showing before the write, since finishWait ignores replies that
        // arrive with no dialog up.
        showWaitDialog();
        sendSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_d2of5);
        reader = new RfidReader();
        ReplyTarget.setActivityName(activityName);
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataExtraKey);
                if (data != null) {
                    // "ok" with a comma is a value to parse, "ok" alone is a success, text with
                    // "$>" is ignored and keeps waiting, and any other text is a failure.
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

        // Registered before the request; the receiver runs on the main thread only after onCreate
        // returns, when the wait dialog is already showing.
        registerReceiver(resultReceiver, filter);

        sendScanParam();
        showWaitDialog();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_symbol_config_d2of5_length1:
                // Position equals the length, so picking "20" stores 20 in the low byte; the
                // second spinner does the same for the high byte.
                D2of5.Bytes.setLow(position);
                break;
            case R.id.spinner_symbol_config_d2of5_length2:
                D2of5.Bytes.setHigh(position);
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
