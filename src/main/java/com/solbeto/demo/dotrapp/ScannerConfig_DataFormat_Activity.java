/*
 * Edits the scanner's data format block: a prefix and two suffix character codes typed as decimal
 * numbers, plus two list choices. On open it sends "sc.param" "21" and waits, and an "ok,<hex>"
 * reply is parsed into DeviceSettings.Scanner.DataFormat and copied into the views. The spinners
 * write their field as soon as a choice is made, while the text fields are read only when the user
 * leaves. Leaving validates the input and sends the packed value in hex. exitAfterSave then
 * decides whether a later success, or the OK on a failure message, closes the screen.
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
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * Reads parameter block "21" from the scanner on open and writes the edited values back when the
 * user leaves. Replies arrive as broadcasts with the action activityName.
 */
public class ScannerConfig_DataFormat_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Used both as the reply target given to DeviceSettings and as the only action the receiver
     * accepts.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_DataFormat_Activity";
    final String dataExtraKey = "DATA";
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    EditText suffix2Edit;
    EditText suffix1Edit;
    EditText prefixEdit;
    Spinner codeIdSpinner;
    Spinner dataFormatSpinner;
    /**
     * True only after saveSettings has sent the new value. While false, a success or a failure
     * leaves the screen open.
     */
    boolean exitAfterSave = false;
    ImageButton titleBackButton;
    Handler handler = new Handler();
    ProgressDialog progressDialog;

    /**
     * Reads a decimal character code. Empty text, text that is not a decimal integer or a value
     * outside 0..126 gives 0, so "200" becomes 0.
     */
    private int readCharCode(EditText editText) {
        String code = editText.getText().toString();
        if (code.isEmpty())
            return 0;
        int charCode;
        try {
            charCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
        return charCode <= 126 && charCode >= 0 ? charCode : 0;
    }

    /**
     * Strips "ok," and "0x", trims and parses the rest as hex, so "ok,0x1A" stores 26. Leftover
     * text such as "1A,2B" fails to parse and is reported as a communication failure.
     */
    private void applyResponse(String response) {
        int value;
        try {
            value = Integer.parseInt(response.replaceAll("ok,", "").replaceAll("0x", "").trim(), 16);
        } catch (NumberFormatException e) {
            finishWait(false);
            return;
        }
        DeviceSettings.Scanner.DataFormat.setValue(value);
        // The views are refreshed from the parsed value before finishWait ends the wait, and
        // finishWait also closes the screen when exitAfterSave is set.
        loadSettings();
        finishWait(true);
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Lets a failed save still leave the screen once the user confirms. A rejected
                // input leaves exitAfterSave false and keeps the screen open for editing.
                if (exitAfterSave)
                    closeScreen();
            }
        });
        builder.show();
    }

    private void finishWait(boolean success) {
        // Without a showing dialog this returns at once, so the first of reply or timeout decides
        // the outcome. A late reply can still update the values in applyResponse but no longer
        // closes the screen or warns.
        if (progressDialog == null || !progressDialog.isShowing())
            return;
        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        if (!success)
            showMessage("Data Format", "Communication failure, please check the device.");
        else if (exitAfterSave)
            closeScreen();
    }

    /**
     * A bare "ok" with no comma carries no value, so the block is read again while the wait dialog
     * and its timeout keep running.
     */
    private void retryRequest() {
        requestParams();
    }

    /**
     * The 5000 ms timeout ends the wait as a failure if no reply has arrived.
     */
    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, getString(R.string.string_scanner_dataformat_title), "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWait(false);
            }
        }, 5000);
    }

    private void requestParams() {
        reader.sendCustom("sc.param", "21");
    }

    /**
     * Fields are checked in the order suffix 2, suffix 1, prefix, and checking stops at the first
     * line feed (10) or carriage return (13). Fields checked before the error are already written
     * to DataFormat and stay written. readCharCode turns out-of-range or non-numeric text into 0,
     * so only 10 and 13 are rejected.
     */
    private boolean saveSettings() {
        String errorMessage = null;
        int newCode;
        // line feed and carriage return are not accepted as prefix or suffix
        if ((newCode = readCharCode(suffix2Edit)) == 10 || newCode == 13)
            errorMessage = getResources().getString(R.string.string_uhf_dataformat_code_error_suffix);
        else
            DeviceSettings.Scanner.DataFormat.FieldAt19.set(newCode);

        if (errorMessage == null) {
            if ((newCode = readCharCode(suffix1Edit)) == 10 || newCode == 13)
                errorMessage = getResources().getString(R.string.string_uhf_dataformat_code_error_suffix);
            else
                DeviceSettings.Scanner.DataFormat.FieldAt12.set(newCode);
        }

        if (errorMessage == null) {
            if ((newCode = readCharCode(prefixEdit)) == 10 || newCode == 13)
                errorMessage = getResources().getString(R.string.string_uhf_dataformat_code_error_prefix);
            else
                DeviceSettings.Scanner.DataFormat.FieldAt5.set(newCode);
        }

        if (errorMessage != null) {
            showMessage("Data Format", errorMessage);
            return false;
        }

        // The dialog is shown before sending so the timeout covers the write. For example, a
        // packed value of 255 goes out as "ff".
        showWaitDialog();
        reader.sendCustom("21", Integer.toHexString(DeviceSettings.Scanner.DataFormat.getValue()));
        return true;
    }

    private void loadSettings() {
        suffix2Edit.setText(String.valueOf(DeviceSettings.Scanner.DataFormat.FieldAt19.get()));
        suffix1Edit.setText(String.valueOf(DeviceSettings.Scanner.DataFormat.FieldAt12.get()));
        prefixEdit.setText(String.valueOf(DeviceSettings.Scanner.DataFormat.FieldAt5.get()));
        // A position change here goes through onItemSelected, which stores the same index back
        // into the field.
        codeIdSpinner.setSelection(DeviceSettings.Scanner.DataFormat.FieldAt0.get());
        dataFormatSpinner.setSelection(DeviceSettings.Scanner.DataFormat.FieldAt2.get());
    }

    private void closeScreen() {
        // The screen's own exits release the receiver here; onDestroy releases it on any other.
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // saveSettings returns false on rejected input, so the screen stays open for correction.
        // True means a write was sent, and the screen closes on its outcome.
        exitAfterSave = saveSettings();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.imageButton_symbol_config_dataformat_title:
                // The title image button acts as back, so it also saves before leaving.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_config_dataformat);
        reader = new RfidReader();
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        suffix2Edit = findViewById(R.id.editText_symbol_config_dataformat_suffix2);
        if (suffix2Edit != null)
            suffix2Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        suffix1Edit = findViewById(R.id.editText_symbol_config_dataformat_suffix1);
        if (suffix1Edit != null)
            suffix1Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        prefixEdit = findViewById(R.id.editText_symbol_config_dataformat_prefix);
        if (prefixEdit != null)
            prefixEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        codeIdSpinner = findViewById(R.id.spinner_scanner_dataformat_codeid);
        if (codeIdSpinner != null) {
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.scannerDataFormatIDCharacterList));
            codeIdSpinner.setAdapter(adapter);
            codeIdSpinner.setOnItemSelectedListener(this);
        }
        dataFormatSpinner = findViewById(R.id.spinner_scanner_dataformat_dataformat);
        if (dataFormatSpinner != null) {
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.scannerDataFormatTransmissionFormatList));
            dataFormatSpinner.setAdapter(adapter);
            dataFormatSpinner.setOnItemSelectedListener(this);
        }

        titleBackButton = findViewById(R.id.imageButton_symbol_config_dataformat_title);
        if (titleBackButton != null)
            titleBackButton.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                String data = bundle.getString(dataExtraKey);
                if (data != null) {
                    // "ok" anywhere in the text counts, with or without a comma. Text containing
                    // "$>" is ignored, and anything else ends a running wait as a failure.
                    if (data.contains("ok")) {
                        if (data.contains(","))
                            applyResponse(data);
                        else
                            retryRequest();
                    } else if (!data.contains("$>")) {
                        finishWait(false);
                    }
                }
            }
        };
        registerReceiver(resultReceiver, intentFilter);
        requestParams();
        showWaitDialog();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.spinner_scanner_dataformat_codeid:
                // The spinner position is stored unchanged as the field value, and loadSettings
                // uses the field value as a position in the same way.
                DeviceSettings.Scanner.DataFormat.FieldAt0.set(i);
                break;
            case R.id.spinner_scanner_dataformat_dataformat:
                DeviceSettings.Scanner.DataFormat.FieldAt2.set(i);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through closeScreen, and drops a
        // pending timeout.
        if (resultReceiver != null)
            unregisterReceiver(resultReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
