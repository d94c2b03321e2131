/*
 * Reads, edits and writes back the scanner's MSI settings word, held in the shared DeviceSettings
 * entry Msi. Start-up requests parameter 12 and waits behind a progress dialog. The broadcast
 * receiver routes an "ok,<hex>" reply into the word, then refreshes the two length spinners, the
 * check-digit spinner and the transmit box. Control listeners change single fields of the shared
 * word. Back or the title button writes the full word to the device and finishes after a bare
 * "ok". Replies, failure text and a five-second timer all converge on onCommunicationResult, which
 * resolves each wait once.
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

public class ScannerConfig_Symbol_Config_MSI_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    //region Class Objects
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_MSI_Activity";

    /**
     * onCommunicationResult checks this dialog before doing anything. Only a showing dialog counts
     * as an open wait, so results arriving outside one are dropped.
     */
    ProgressDialog progressDialog;
    BroadcastReceiver resultReceiver;
    com.solbeto.demo.dotrlib.RfidReader reader;

    final String dataExtraKey = "DATA";
    /**
     * Strings "0" through "55", shared by both length spinners, so spinner index and length are
     * the same number.
     */
    String[] lengthValues;
    ImageButton titleButton;
    Spinner length1Spinner, length2Spinner, checkDigitSpinner;

    CheckBox transmitCheckBox;
    /**
     * Marks that the screen should close when the current wait ends, whether by acknowledgement or
     * after the user dismisses a failure.
     */
    boolean exitPending = false;
    /**
     * Carries the timeout callback. removeCallbacksAndMessages(null) clears it when a wait
     * resolves or the screen is destroyed.
     */
    Handler handler = new Handler();
    //endregion

    //region Activity Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_msi);
        reader = new com.solbeto.demo.dotrlib.RfidReader();
        // The receiver below filters on this same activityName string as its action, so both uses
        // must stay in step.
        com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The reply text comes in the DATA extra. A broadcast without it is ignored.
                String message = intent.getExtras().getString(dataExtraKey);
                if(message == null) return;

                // "ok" with a comma is a read reply carrying data, and "ok" alone confirms a
                // write. Anything else fails the wait unless it contains "$>", which is skipped
                // without ending the wait.
                if (message.contains("ok")) {
                    if (message.contains(",")) {
                        applyResponse(message);
                    } else {
                        onAckReceived();
                    }
                } else {
                    if (!message.contains("$>")) {
                        onCommunicationResult(false);
                    }
                }
            }
        };
        // Unregistered either in closeActivity or in onDestroy, whichever comes first.
        this.registerReceiver(resultReceiver, intentFilter);

        // With Bluetooth inactive no request goes out. The waiting dialog then times out and
        // reports a failure.
        sendParamRequest();
        showWaitingDialog();
    }

    @Override
    public void onBackPressed() {
        // The waiting dialog opens before the write is sent so the acknowledgement has an open
        // wait to resolve. Closing happens later, not here.
        exitPending = true;
        showWaitingDialog();
        saveConfig();
    }
    //endregion

    //region Private Implementation
    private void applyResponse(String response) {
        // Strips the prefixes so only hex digits remain, e.g. "ok,0x2F" becomes "2F" and parses to
        // 47. Any other leftover text fails the wait.
        response = response.replaceAll("ok,", "");
        response = response.replaceAll("0x", "");

        int value;
        try {
            value = Integer.parseInt(response.trim(), 16);
        } catch (NumberFormatException e) {
            onCommunicationResult(false);
            return;
        }
        // Reached only after a successful parse, so a malformed reply leaves the previous word
        // untouched.
        com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.setValue(value);
        // Controls are updated only after setValue so they read the newly stored value.
        refreshSelections();
        onCommunicationResult(true);
    }

    private void showDialog(String title, String message) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // When leaving, OK on the failure dialog still closes the screen. During the initial read
        // it stays open with the word's existing contents.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitPending) {
                    closeActivity();
                }
            }
        });
        builder.show();
    }

    private void onCommunicationResult(boolean success) {
        // Returns early when no wait is open, such as a reply arriving after the timeout already
        // fired.
        if (progressDialog == null) return;
        if (!progressDialog.isShowing()) return;

        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null); // Disable timeout

        if (!success) {
            showDialog("MSI", "Communication failure, please check the device.");
        } else {
            if (exitPending) {
                closeActivity();
            }
        }
    }

    private void initViews() {

        // Fills the list for both length spinners; entry i is the text of i.
        if (com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3) {
            lengthValues = new String[56];
            for (int i = 0; i < 56; i++) lengthValues[i] = String.valueOf(i);
        } else {
            lengthValues = new String[56];
            for (int i = 0; i < 56; i++) lengthValues[i] = String.valueOf(i);
        }

        // region Length1

        length1Spinner = findViewById(R.id.spinner_symbol_config_msi_length1);
        if (length1Spinner != null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthValues);
            length1Spinner.setAdapter(spinnerArrayAdapter);
            length1Spinner.setOnItemSelectedListener(this);
        }

        // endregion

        // region Length2

        length2Spinner = findViewById(R.id.spinner_symbol_config_msi_length2);
        if (length2Spinner != null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthValues);
            length2Spinner.setAdapter(spinnerArrayAdapter);
            length2Spinner.setOnItemSelectedListener(this);
        }

        // endregion

        // region CheckDigit

        checkDigitSpinner = findViewById(R.id.spinner_symbol_config_msi_checkdigit);
        if (checkDigitSpinner != null) {
            // The order of this array must match setTo0 to setTo2 in onItemSelected and
            // the index returned by FieldAt16.get().
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.msiCheckDigit));
            checkDigitSpinner.setAdapter(spinnerArrayAdapter);
            checkDigitSpinner.setOnItemSelectedListener(this);
        }

        // endregion

        // region Transmit

        transmitCheckBox = findViewById(R.id.checkBox_symbol_config_msi_transmit);
        // Unlike the redundancy box on the Matrix 2 of 5 screen, this box is left enabled for
        // every scanner type.
        if (transmitCheckBox != null) {
            transmitCheckBox.setOnClickListener(this);
        }

        // endregion

        // region titleButton

        titleButton = findViewById(R.id.imageButton_symbol_config_msi_title);
        if (titleButton != null)
            titleButton.setOnClickListener(this);

        // endregion

    }

    private void onAckReceived() {
        onCommunicationResult(true);
    }

    private void showWaitingDialog() {
        progressDialog = ProgressDialog.show(this, "MSI", "Please wait.");

        // Timeout
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCommunicationResult(false);
            }
        }, 5000);
    }

    private void sendParamRequest() {
        // Skips the request when the Bluetooth link is not active.
        if(!com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState.isActive()) return;
        reader.sendCustom("sc.param","12");
    }

    private void refreshSelections() {
        // getLow and getHigh must lie in 0 to 55 to match a spinner entry. Setting a
        // selection from code can fire onItemSelected, which writes the same value back.
        length1Spinner.setSelection(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bytes.getLow());
        length2Spinner.setSelection(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bytes.getHigh());
        checkDigitSpinner.setSelection(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.FieldAt16.get());
        // The transmit box mirrors bit 18 of the word.
        transmitCheckBox.setChecked(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bit18.isSet());
    }

    private void saveConfig() {
        if(!com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState.isActive()) return;
        // Sends the word as lower-case hex with no prefix under code 12, for example 47 becomes
        // "2f". This is the form applyResponse parses once "ok," and "0x" are stripped.
        com.solbeto.demo.dotrlib.RfidReader rfidReader = new com.solbeto.demo.dotrlib.RfidReader();
        // Uses the same code as the request in sendParamRequest. A bare "ok" reply ends the wait
        // through onAckReceived.
        rfidReader.sendCustom("12", Integer.toHexString(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.getValue()));
    }

    private void closeActivity() {
        // Nulling the field afterwards stops onDestroy from unregistering again, which would throw
        // IllegalArgumentException.
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }
    //endregion

    //region View Overrides (Event handler)
    @Override
    public void onClick(View sender) {

        switch (sender.getId()) {
            case R.id.checkBox_symbol_config_msi_transmit:
                // isChecked already reflects the toggle when the click is delivered. The bit
                // changes only locally until the exit save.
                if (transmitCheckBox.isChecked()) {
                    com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bit18.set();
                } else {
                    com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bit18.clear();
                }
                break;

            case R.id.imageButton_symbol_config_msi_title:
                // Same exit path as the back key: save first, close on confirmation.
                onBackPressed();
                break;
        }
    }
    //endregion

    //region Listener Overrides
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            //region length1
            case R.id.spinner_symbol_config_msi_length1:
                // The selected position is stored directly as the length, for example index 4
                // writes 4 into the low byte.
                com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bytes.setLow(position);
                break;
            //endregion

            //region length2
            case R.id.spinner_symbol_config_msi_length2:
                // The high byte of the same word takes length 2.
                com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.Bytes.setHigh(position);
                break;
            //endregion

            //region checkDigit
            case R.id.spinner_symbol_config_msi_checkdigit:
                // Only positions 0, 1 and 2 change the field. Any other index leaves it as it is.
                switch (position) {
                    case 0:
                        com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.FieldAt16.setTo0();
                        break;
                    case 1:
                        com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.FieldAt16.setTo1();
                        break;
                    case 2:
                        com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Msi.FieldAt16.setTo2();
                        break;
                }
                break;
            //endregion

        }
    }

    /**
     * Left empty: with no selection the word keeps its current contents.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    //endregion

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through closeActivity, and drops
        // a pending timeout.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
        // Stops a pending timeout from calling back into a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
