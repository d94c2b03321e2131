/*
 * Edits the scanner's delimiter block with the same read, edit and write cycle as the data format
 * screen, using block "23". Two decimal character codes go into FieldAt2 and FieldAt9, and a
 * four-entry list sets FieldAt0 through setTo0 to setTo3. Leaving always sends the current values
 * with no input checks and sets exitAfterSave first. The screen therefore closes after a
 * successful write and also after the user confirms a failure message. With ScannerType 3 the
 * inputs are disabled.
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

public class ScannerConfig_Delimiter_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Delimiter_Activity";
    final String dataExtraKey = "DATA";
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    EditText delimiter2Edit;
    EditText delimiter1Edit;
    Spinner formatSpinner;
    /**
     * Set before saving, so any end of the save wait, success or failure, leads to closeScreen.
     */
    boolean exitAfterSave = false;
    ImageButton backButton;
    Handler handler = new Handler();
    ProgressDialog progressDialog;

    /**
     * Empty text, text that is not a number or a value outside 0..126 gives 0, so "300" becomes 0.
     * Unlike the data format screen, line feed and carriage return are accepted here.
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
     * Parses the reply as hex after removing "ok," and "0x", so "ok,0x2c0d" gives 11277. Text that
     * cannot be parsed is shown as a communication failure.
     */
    private void applyResponse(String response) {
        int value;
        try {
            value = Integer.parseInt(response.replaceAll("ok,", "").replaceAll("0x", "").trim(), 16);
        } catch (NumberFormatException e) {
            finishWait(false);
            return;
        }
        DeviceSettings.Scanner.Delimiter.setValue(value);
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
                // exitAfterSave is true after any back press here, so confirming a failed save
                // closes the screen without retrying.
                if (exitAfterSave)
                    closeScreen();
            }
        });
        builder.show();
    }

    private void finishWait(boolean success) {
        // Returns at once when no dialog is showing, so only the first of reply or timeout shows a
        // message or closes the screen.
        if (progressDialog == null || !progressDialog.isShowing())
            return;
        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        if (!success)
            showMessage("Delimiter", "Communication failure, please check the device.");
        else if (exitAfterSave)
            closeScreen();
    }

    private void initViews() {
        backButton = findViewById(R.id.imageButton_scan_config_delimiter_back);
        if (backButton != null)
            backButton.setOnClickListener(this);

        delimiter1Edit = findViewById(R.id.editText_scan_config_delimiter_delimiter1);
        if (delimiter1Edit != null)
            delimiter1Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        delimiter2Edit = findViewById(R.id.editText_scan_config_delimiter_delimiter2);
        if (delimiter2Edit != null)
            delimiter2Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        formatSpinner = findViewById(R.id.spinner_scan_config_delimiter_format);
        if (formatSpinner != null) {
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.delimiterSpinnerList));
            formatSpinner.setAdapter(adapter);
            formatSpinner.setOnItemSelectedListener(this);
        }

        // ScannerConfigActivity's menu does not open this screen for type 3. Here the inputs stay
        // readable but locked, and a back press still sends their current values.
        if (DeviceSettings.Scanner.ScannerType.get() == 3) {
            delimiter1Edit.setEnabled(false);
            delimiter2Edit.setEnabled(false);
            formatSpinner.setEnabled(false);
        }
    }

    /**
     * A bare "ok" carries no value, so block 23 is read again while the wait already running
     * continues.
     */
    private void retryRequest() {
        requestParams();
    }

    /**
     * After 5000 ms without a reply the wait ends as a failure.
     */
    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "Delimiter", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWait(false);
            }
        }, 5000);
    }

    private void requestParams() {
        reader.sendCustom("sc.param", "23");
    }

    /**
     * Unlike the data format screen, nothing is rejected here: readCharCode turns bad text into 0,
     * and 10 or 13 pass. The write is sent through a new RfidReader made here rather than through
     * the reader field.
     */
    private void saveSettings() {
        // The dialog is shown first so the timeout is already running when the packed value goes
        // out as hex, for example 44 as "2c".
        showWaitDialog();
        RfidReader rfidReader = new RfidReader();
        DeviceSettings.Scanner.Delimiter.FieldAt9.set(readCharCode(delimiter2Edit));
        DeviceSettings.Scanner.Delimiter.FieldAt2.set(readCharCode(delimiter1Edit));
        rfidReader.sendCustom("23", Integer.toHexString(DeviceSettings.Scanner.Delimiter.getValue()));
    }

    private void loadSettings() {
        // Called only from applyResponse, after the device's value has been stored in Delimiter.
        delimiter2Edit.setText(String.valueOf(DeviceSettings.Scanner.Delimiter.FieldAt9.get()));
        delimiter1Edit.setText(String.valueOf(DeviceSettings.Scanner.Delimiter.FieldAt2.get()));
        // FieldAt0.get() must return a position within the four entries of delimiterSpinnerList.
        formatSpinner.setSelection(DeviceSettings.Scanner.Delimiter.FieldAt0.get());
    }

    /**
     * Releases the receiver before finish and sets the field to null, which tells onDestroy the
     * receiver is already released.
     */
    private void closeScreen() {
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before saving because saveSettings returns nothing.
        exitAfterSave = true;
        saveSettings();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.imageButton_scan_config_delimiter_back:
                // The back image button takes the same save-then-close path as the system back.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_config_delimiter);
        reader = new RfidReader();
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                String data = bundle.getString(dataExtraKey);
                if (data != null) {
                    // "ok" followed by a comma brings values, and a bare "ok" starts a fresh read.
                    // Text containing "$>" is ignored, and any other text ends a running wait as a
                    // failure.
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
        // The first read and its wait start here, and the views keep their layout contents until a
        // reply fills them.
        requestParams();
        showWaitDialog();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions 0..3 map to setTo0..setTo3 in the order of delimiterSpinnerList. Other
        // positions change nothing.
        switch (i) {
            default:
                break;
            case 0:
                DeviceSettings.Scanner.Delimiter.FieldAt0.setTo0();
                break;
            case 1:
                DeviceSettings.Scanner.Delimiter.FieldAt0.setTo1();
                break;
            case 2:
                DeviceSettings.Scanner.Delimiter.FieldAt0.setTo2();
                break;
            case 3:
                DeviceSettings.Scanner.Delimiter.FieldAt0.setTo3();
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
