/*
 * Edits the scanner's ISBN word in DeviceSettings through two radio buttons, format 10 and format
 * 13. On create it registers a receiver for replies addressed to this screen, sends a read request
 * and waits behind a dialog with a 5 second timeout; an "ok,0x<hex>" reply is stored and reflected
 * in the buttons. Clicking a button changes the word in memory, and leaving writes the whole word
 * back and waits for an "ok" acknowledgement before finishing. The dialog, the timeout on handler
 * and exitRequested decide which outcome counts and whether the screen closes.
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
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_ISBN_Activity extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener {
    RadioButton format10Button, format13Button;
    ImageButton titleButton;

    RfidReader reader;
    BroadcastReceiver resultReceiver;
    ProgressDialog progressDialog;

    /**
     * This string is both the broadcast action and the reply target, so the two match.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_ISBN_Activity";
    final String dataKey = "DATA";
    /**
     * Set when leaving, so a successful write or OK on the failure message finishes the screen.
     */
    boolean exitRequested = false;
    Handler handler = new Handler();

    /**
     * Example: "ok,0x1" becomes "1" and is stored as 1. A non-hex remainder ends the wait as a
     * communication failure. The radio buttons update before the wait dialog closes.
     */
    private void applyResponse(String result) {
        // The reply carries the settings as "ok,0x<hex>"
        String hexValue = result.replaceAll("ok,", "").replaceAll("0x", "");
        // The remainder is trimmed and parsed as base 16 and replaces the whole word.
        try {
            DeviceSettings.Scanner.Registers.Extended.Words.Isbn.setValue(Integer.parseInt(hexValue.trim(), 16));
        } catch (NumberFormatException e) {
            handleResult(false);
            return;
        }

        selectFormat();
        handleResult(true);
    }

    private void showMessage(String title, String content) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ScannerConfig_Symbol_Config_ISBN_Activity.this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A failed write still lets the user leave through OK.
                if (exitRequested)
                    unregisterAndFinish();
            }
        });
        builder.show();
    }

    private void handleResult(boolean success) {
        // Only the first outcome while the dialog is showing is handled; replies after the
        // timeout, or after another outcome, are ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Drops the pending timeout so it cannot later report a failure.
            handler.removeCallbacksAndMessages(null);

            // Success during the initial read keeps the screen open; success after a back press
            // closes it.
            if (success) {
                if (exitRequested)
                    unregisterAndFinish();
            } else
                showMessage("ISBN", "Communication failure, please check the device.");
        }
    }

    private void onAckReceived() {
        handleResult(true);
    }

    /**
     * The timeout is 5000 ms.
     */
    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "ISBN", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleResult(false);
            }
        }, 5000);
    }

    private void sendScanParam() {
        // The code "3" is the same one sendConfig writes with.
        reader.sendCustom("sc.param", "3");
    }

    private void selectFormat() {
        RadioButton target;
        // State 0 checks the format 10 button and 1 the format 13 button; any other state leaves
        // both buttons as they are.
        switch (DeviceSettings.Scanner.Registers.Extended.Words.Isbn.getState()) {
            case 0:
                target = format10Button;
                break;

            case 1:
                target = format13Button;
                break;

            default:
                return;
        }
        target.setChecked(true);
    }

    private void sendConfig() {
        // Without an active Bluetooth link nothing is sent, and the wait ends through the timeout
        // and the failure message.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            RfidReader rfidReader = new RfidReader();
            // The whole word goes out as lowercase hex without prefix: a value of 1 is sent as
            // "1".
            rfidReader.sendCustom("3", Integer.toHexString(DeviceSettings.Scanner.Registers.Extended.Words.Isbn.getValue()));
        }
    }

    private void unregisterAndFinish() {
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        exitRequested = true;

        showWaitDialog();
        sendConfig();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radioButton_symbol_config_isbn_format_10:
                // Only the in-memory word changes here; it reaches the device when the screen is
                // left.
                DeviceSettings.Scanner.Registers.Extended.Words.Isbn.turnOff();
                break;

            case R.id.radioButton_symbol_config_isbn_format_13:
                DeviceSettings.Scanner.Registers.Extended.Words.Isbn.turnOn();
                break;

            case R.id.imageButton_symbol_config_isbn_title:
                // The title button takes the same save-and-wait path as back.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_isbn);

        reader = new RfidReader();

        // Set before the read request so the reply is addressed to this screen.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        format10Button = findViewById(R.id.radioButton_symbol_config_isbn_format_10);
        if (format10Button != null)
            format10Button.setOnClickListener(this);

        format13Button = findViewById(R.id.radioButton_symbol_config_isbn_format_13);
        if (format13Button != null)
            format13Button.setOnClickListener(this);

        titleButton = findViewById(R.id.imageButton_symbol_config_isbn_title);
        if (titleButton != null)
            titleButton.setOnClickListener(this);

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

        sendScanParam();
        showWaitDialog();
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
