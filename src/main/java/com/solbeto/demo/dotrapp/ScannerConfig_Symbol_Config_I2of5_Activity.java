/*
 * Edits the scanner's Interleaved 2 of 5 settings word held in DeviceSettings. On create it
 * registers a receiver for replies addressed to this screen, asks the device for the word over
 * Bluetooth and waits behind a dialog; a reply of the form "ok,0x<hex>" is parsed into the
 * register and pushed into the spinners and check boxes. User edits change fields of the register
 * in memory, and leaving the screen writes the whole word back and waits for an "ok"
 * acknowledgement before finishing. The progress dialog, the 5 second timeout posted on handler
 * and the exitRequested flag together decide whether a reply counts, whether a failure message
 * appears and whether the screen closes.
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

public class ScannerConfig_Symbol_Config_I2of5_Activity extends android.support.v7.app.AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Looked up in initViews; each control mirrors one field of the I2of5 register word and writes
     * its changes back to that field from the listeners.
     */
    Spinner length1Spinner, length2Spinner, securitySpinner, checkDigitSpinner;
    CheckBox reduceCheckBox, toEan13CheckBox;
    ImageButton titleButton;

    String[] lengthValues;
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    /**
     * Showing only while a reply is awaited; handleResult ignores any outcome that arrives when it
     * is not showing, so a reply after the timeout has no effect.
     */
    ProgressDialog progressDialog;

    /**
     * This string is both the broadcast action the receiver listens on and the name passed to
     * setActivityName, so the two always match. Here it is the simple class name.
     */
    final String activityName = ScannerConfig_Symbol_Config_I2of5_Activity.class.getSimpleName();
    /**
     * Extras key under which each broadcast carries the reply text.
     */
    final String dataKey = "DATA";
    /**
     * Set when the user leaves; it makes a successful write, or OK on the failure message, finish
     * the screen instead of leaving it open for editing.
     */
    boolean exitRequested = false;
    /**
     * Created on the main thread, so the timeout callback runs there too; handleResult clears all
     * of its callbacks once an outcome is handled.
     */
    Handler handler = new Handler();

    /**
     * Example: "ok,0x1A" becomes "1A" and is stored as 26. A remainder that is not hex ends the
     * wait as a communication failure. The controls are refreshed before the wait dialog is closed.
     */
    private void applyResponse(String result) {
        // The reply carries the settings as "ok,0x<hex>"
        String hexValue = result.replaceAll("ok,", "").replaceAll("0x", "");
        // The remainder is trimmed and parsed as base 16, so trailing whitespace or a newline in
        // the reply does not count as a failure. The parsed number replaces the whole register
        // word.
        try {
            DeviceSettings.Scanner.Registers.Extended.Words.I2of5.setValue(Integer.parseInt(hexValue.trim(), 16));
        } catch (NumberFormatException e) {
            handleResult(false);
            return;
        }

        loadSettings();
        handleResult(true);
    }

    private void showMessage(String title, String content) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ScannerConfig_Symbol_Config_I2of5_Activity.this);
        builder.setTitle(title);
        builder.setMessage(content);
        // OK closes the screen when the user had asked to leave, so a failed write still lets the
        // user exit.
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
        // Acts only on the first outcome while the dialog is up: an acknowledgement, a parsed
        // reply, an error reply or the timeout. Anything arriving later finds the dialog gone and
        // is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cancels the pending timeout so it cannot report a failure after this outcome.
            handler.removeCallbacksAndMessages(null);

            // Success during the initial read just leaves the screen open for editing; success
            // after a back press closes it. Failure shows the message in either case.
            if (success) {
                if (exitRequested)
                    unregisterAndFinish();
            } else
                showMessage("Interleaved 2 of 5", "Communication failure, please check the device.");
        }
    }

    private void initViews() {
        // Either branch fills 56 labels "0" to "55", so a length spinner's position equals the
        // length it shows: position 12 means a length of 12.
        if(DeviceSettings.Scanner.ScannerType.get() == 3) {
            lengthValues = new String[56];
            for(int ii=0 ; ii<56 ; ii++) {
                lengthValues[ii] = String.valueOf(ii);
            }
        }
        else {
            lengthValues = new String[56];
            for (int ii = 0; ii < 56; ii++) {
                lengthValues[ii] = String.valueOf(ii);
            }
        }
        // Both length spinners share the same label array and register this activity as listener,
        // so a selection is written into the register at once.
        length1Spinner = findViewById(R.id.spinner_symbol_config_i2of5_length1);
        if (length1Spinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, lengthValues);
            length1Spinner.setAdapter(adapter);
            length1Spinner.setOnItemSelectedListener(this);
        }

        length2Spinner = findViewById(R.id.spinner_symbol_config_i2of5_length2);
        if (length2Spinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, lengthValues);
            length2Spinner.setAdapter(adapter);
            length2Spinner.setOnItemSelectedListener(this);
        }

        securitySpinner = findViewById(R.id.spinner_symbol_config_i2of5_security);
        if (securitySpinner != null) {
            // The security list is matched by position to setTo0 to setTo3 in onItemSelected.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.level0to3List));
            securitySpinner.setAdapter(adapter);
            securitySpinner.setOnItemSelectedListener(this);
        }

        checkDigitSpinner = findViewById(R.id.spinner_symbol_config_i2of5_checkdigit);
        if (checkDigitSpinner != null) {
            ArrayAdapter<String> adapter;
            // Level 3 uses a different check digit list. Its order must still match setTo0 to
            // setTo4 in onItemSelected.
            if(DeviceSettings.Scanner.ScannerType.get() == 3) {
                adapter = new ArrayAdapter<>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.i2of5CheckDigitList_EM3296));
            }
            else {
                adapter = new ArrayAdapter<>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.i2of5CheckDigitList));
            }
            checkDigitSpinner.setAdapter(adapter);
            checkDigitSpinner.setOnItemSelectedListener(this);
        }

        reduceCheckBox = findViewById(R.id.checkBox_symbol_config_i2of5_reduece);
        if (reduceCheckBox != null)
            reduceCheckBox.setOnClickListener(this);

        toEan13CheckBox = findViewById(R.id.checkBox_symbol_config_i2of5_toean13);
        if (toEan13CheckBox != null)
            toEan13CheckBox.setOnClickListener(this);

        titleButton = findViewById(R.id.imageButton_symbol_config_i2of5_title);
        if (titleButton != null)
            titleButton.setOnClickListener(this);

        // Scanner types 1 and 3 lock the reduce box and the security spinner; type 3 also locks
        // the EAN-13 box. loadSettings still sets the locked controls from the device's word.
        if(DeviceSettings.Scanner.ScannerType.get() == 3 || DeviceSettings.Scanner.ScannerType.get() == 1) {
            reduceCheckBox.setEnabled(false);
            securitySpinner.setEnabled(false);

            if(DeviceSettings.Scanner.ScannerType.get() == 3) {
                toEan13CheckBox.setEnabled(false);
            }
        }
    }

    /**
     * An "ok" reply without a comma is taken as the acknowledgement of a write.
     */
    private void onAckReceived() {
        handleResult(true);
    }

    /**
     * The device gets 5 seconds to answer, counted from when the wait dialog is shown. On
     * timeout, handleResult(false) shows the failure message.
     */
    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "Interleaved 2 of 5", "Please wait.");
        // Posted on handler so handleResult can cancel it by clearing that handler's queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleResult(false);
            }
        }, 5 * 1000);
    }

    private void sendScanParam() {
        // The read request goes out only with Bluetooth active; otherwise nothing answers and the
        // timeout reports a failure.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive())
            reader.sendCustom("sc.param", "9");
    }


    private void loadSettings() {
        // Length 1 is the word's low byte and length 2 its high byte, used directly as spinner
        // positions: a low byte of 10 selects "10".
        length1Spinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bytes.getLow());
        length2Spinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bytes.getHigh());

        // Bit 22 drives the reduce box and bit 19 the EAN-13 box.
        reduceCheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bit22.isSet());
        toEan13CheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bit19.isSet());

        // Both fields are used as positions in their lists, the same positions onItemSelected
        // writes back.
        securitySpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt20.get());

        checkDigitSpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt16.get());
    }

    private void sendConfig() {
        // Without an active Bluetooth link nothing is sent, so the wait ends through the timeout;
        // the failure message then closes the screen on OK because exitRequested is set.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            RfidReader rfidReader = new RfidReader();
            // Sends the whole word, not just changed fields, as lowercase hex without prefix: a
            // value of 26 goes out as "1a". The code "9" is the same one sendScanParam uses for
            // the read.
            rfidReader.sendCustom("9", Integer.toHexString(DeviceSettings.Scanner.Registers.Extended.Words.I2of5.getValue()));
        }
    }

    /**
     * The screen's own exit paths unregister the receiver here, each exactly once; onDestroy
     * releases it on any other close.
     */
    private void unregisterAndFinish() {
        unregisterReceiver(resultReceiver);
        // The null tells onDestroy the receiver is already released.
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly: it writes the settings and waits, and
        // handleResult or OK on the failure message finishes it.
        exitRequested = true;

        // The dialog must be showing for the acknowledgement to count in handleResult.
        showWaitDialog();
        sendConfig();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkBox_symbol_config_i2of5_reduece:
                // The box's state after the click sets or clears bit 22 in memory; nothing reaches
                // the device until the user leaves.
                if (reduceCheckBox.isChecked())
                    DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bit22.set();
                else
                    DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bit22.clear();
                break;

            case R.id.checkBox_symbol_config_i2of5_toean13:
                // Same pattern for bit 19.
                if (toEan13CheckBox.isChecked())
                    DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bit19.set();
                else
                    DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bit19.clear();
                break;

            case R.id.imageButton_symbol_config_i2of5_title:
                // The title button takes the same save-and-wait path as the back key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_i2of5);

        reader = new RfidReader();

        // Set before the read request goes out so the reply is addressed to this screen.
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
        // Registered before the read request; as onReceive runs on the main thread, no reply can
        // be handled before showWaitDialog below has run.
        registerReceiver(resultReceiver, filter);

        sendScanParam();
        showWaitDialog();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
        switch (parent.getId()) {
            case R.id.spinner_symbol_config_i2of5_length1:
                // The position is stored as the length: position 8 puts 8 in the low byte.
                DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bytes.setLow(index);
                break;

            case R.id.spinner_symbol_config_i2of5_length2:
                DeviceSettings.Scanner.Registers.Extended.Words.I2of5.Bytes.setHigh(index);
                break;

            case R.id.spinner_symbol_config_i2of5_security:
                // Positions 0 to 3 set the field to the same number; any other position leaves it
                // unchanged.
                switch (index) {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt20.setTo0();
                        return;

                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt20.setTo1();
                        return;

                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt20.setTo2();
                        return;

                    case 3:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt20.setTo3();
                        return;
                }
                break;

            case R.id.spinner_symbol_config_i2of5_checkdigit:
                // Positions 0 to 4 set the field to the same number; any other position leaves it
                // unchanged.
                switch (index) {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt16.setTo0();
                        return;

                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt16.setTo1();
                        return;

                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt16.setTo2();
                        return;

                    case 3:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt16.setTo3();
                        return;

                    case 4:
                        DeviceSettings.Scanner.Registers.Extended.Words.I2of5.FieldAt16.setTo4();
                        return;
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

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
