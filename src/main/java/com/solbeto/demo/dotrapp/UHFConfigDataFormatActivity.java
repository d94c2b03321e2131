/*
 * Edits the reader's RFID data format: a data spinner, a fixed-data spinner, and numeric prefix,
 * suffix1 and suffix2 codes. On creation it registers a receiver for broadcasts whose action is
 * this screen's name and, with Bluetooth active, schedules five queries through the handler. Each
 * reply is parsed in handleResponse, stored in DeviceSettings and shown in its view. Leaving the
 * screen validates the codes and sends the five values one at a time, each acknowledgement
 * triggering the next send until the last one closes the screen. pendingKey is the shared state
 * that ties every query or send to its reply.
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
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class UHFConfigDataFormatActivity
        extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Action the receiver filters on; the same name is handed to ReplyTarget in onCreate and
     * onWindowFocusChanged.
     */
    final String activityName = "com.solbeto.demo.dotrapp.UHFConfigDataFormatActivity";
    /**
     * Extra key holding the reply text in each broadcast.
     */
    final String dataKey = "DATA";
    BroadcastReceiver receiver;
    ProgressDialog progressDialog;
    ImageButton backButton;
    Spinner dataSpinner;
    Spinner fixDataSpinner;
    EditText prefixEdit;
    EditText suffix1Edit;
    EditText suffix2Edit;
    RfidReader reader = new RfidReader();
    Handler handler;
    /**
     * Key of the query or send awaiting its reply. handleResponse clears it to "", and
     * MessageCallback holds later queries while it is non-empty. It starts null, which
     * MessageCallback also treats as free.
     */
    String pendingKey;
    /**
     * Matches the five queries in scheduleQueries; reaching it closes the progress dialog.
     */
    final int totalSteps = 5;
    int completedSteps = 0;
    /**
     * False while the initial queries load, so a failure only shows a toast. submitConfig sets it,
     * so a failure while sending also closes the screen.
     */
    boolean finishOnFailure = false;

    public UHFConfigDataFormatActivity() {
        // The handler hands the 401 to 405 query messages to MessageCallback.
        handler = new Handler(new MessageCallback());
    }

    private void handleResponse(String raw) {
        // Strips the acknowledgement so only the value remains, e.g. "ok,3" becomes "3", which
        // parseInt then reads.
        String cleaned = raw.replaceAll("ok,", "");

        // Uses pendingKey at arrival time. The next query waits for this reply, so it is filed
        // under its own key.
        switch (pendingKey) {
            case "Rf.data":
                DeviceSettings.Config.Rfid.DataFormat.Data.set(Integer.parseInt(cleaned));
                // The stored value is used as the spinner position, the same index onItemSelected
                // writes back. setSelection may fire onItemSelected with that same position.
                dataSpinner.setSelection(DeviceSettings.Config.Rfid.DataFormat.Data.get());
                break;
            case "Rf.fixdata":
                DeviceSettings.Config.Rfid.DataFormat.FixData.set(Integer.parseInt(cleaned));
                fixDataSpinner.setSelection(DeviceSettings.Config.Rfid.DataFormat.FixData.get());
                break;
            case "Rf.prefix":
                DeviceSettings.Config.Rfid.DataFormat.Prefix.set(Integer.parseInt(cleaned));
                // Numeric codes are shown as decimal text in the edit fields.
                prefixEdit.setText(String.valueOf(DeviceSettings.Config.Rfid.DataFormat.Prefix.get()));
                break;
            case "Rf.suffix1":
                DeviceSettings.Config.Rfid.DataFormat.Suffix1.set(Integer.parseInt(cleaned));
                suffix1Edit.setText(String.valueOf(DeviceSettings.Config.Rfid.DataFormat.Suffix1.get()));
                break;
            case "Rf.suffix2":
                DeviceSettings.Config.Rfid.DataFormat.Suffix2.set(Integer.parseInt(cleaned));
                suffix2Edit.setText(String.valueOf(DeviceSettings.Config.Rfid.DataFormat.Suffix2.get()));
                break;
        }

        // Every reply counts toward totalSteps, even one whose key matched no case.
        completedSteps++;
        // Clearing the key releases the next query held back in MessageCallback.
        pendingKey = "";
        if (completedSteps >= totalSteps) {
            dismissProgress();
        }
    }

    /**
     * Sends one value only when Bluetooth is active. Otherwise nothing is sent, no ack arrives and
     * the chain stops, leaving the progress dialog to its 5 second timeout. pendingKey is set
     * before the send so the ack, a bare "ok", can be routed by sendNextParam.
     */
    private void sendParam(String key, int value) {
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            switch (key) {
                case "Rf.data":
                    pendingKey = "Rf.data";
                    reader.setRfData(value);
                    break;
                case "Rf.fixdata":
                    pendingKey = "Rf.fixdata";
                    reader.setFixData(value);
                    break;
                case "Rf.prefix":
                    pendingKey = "Rf.prefix";
                    reader.setPrefix(value);
                    break;
                case "Rf.suffix1":
                    pendingKey = "Rf.suffix1";
                    reader.setSuffix1(value);
                    break;
                case "Rf.suffix2":
                    pendingKey = "Rf.suffix2";
                    reader.setSuffix2(value);
                    break;
            }
        }
    }

    private void showAlert(String title, String message) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Queries one setting by sending its key with the argument "0". The reply comes back as "ok,"
     * plus the value and is filed by handleResponse under this key.
     */
    private void queryParam(String key) {
        pendingKey = key;
        reader.sendCustom(key, "0");
    }

    // After a parameter is acknowledged, send the next one in the chain
    private void sendNextParam() {
        // pendingKey still holds the key sent last by sendParam, so the order is data, fixdata,
        // prefix, suffix1, suffix2, and the ack for suffix2 ends the chain and closes the screen.
        // The text fields are re-read here, after submitConfig checked them.
        switch (pendingKey) {
            case "Rf.data":
                sendParam("Rf.fixdata", fixDataSpinner.getSelectedItemPosition());
                break;
            case "Rf.fixdata":
                sendParam("Rf.prefix", Integer.valueOf(prefixEdit.getText().toString()));
                break;
            case "Rf.prefix":
                sendParam("Rf.suffix1", Integer.valueOf(suffix1Edit.getText().toString()));
                break;
            case "Rf.suffix1":
                sendParam("Rf.suffix2", Integer.valueOf(suffix2Edit.getText().toString()));
                break;
            case "Rf.suffix2":
                dismissProgress();
                closeScreen();
                break;
        }
    }

    /**
     * Closing the screen runs through here, where the receiver is unregistered, or through
     * onDestroy when the system closes it.
     */
    private void closeScreen() {
        // receiver is set to null so onDestroy does not unregister it a second time.
        unregisterReceiver(receiver);
        receiver = null;
        finish();
    }

    private void scheduleQueries() {
        // With Bluetooth inactive no queries are scheduled and the fields keep their layout
        // defaults.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showProgress();
            // The five queries are spaced 200 ms apart, from 400 ms to 1200 ms, because each one
            // overwrites pendingKey. One still awaiting its reply holds the next back.
            handler.sendMessageDelayed(handler.obtainMessage(401, 0, 0, null), 400L);
            handler.sendMessageDelayed(handler.obtainMessage(402, 0, 0, null), 600L);
            handler.sendMessageDelayed(handler.obtainMessage(403, 0, 0, null), 800L);
            handler.sendMessageDelayed(handler.obtainMessage(404, 0, 0, null), 1000L);
            handler.sendMessageDelayed(handler.obtainMessage(405, 0, 0, null), 1200L);
        }
    }

    /**
     * Each call opens a new dialog and posts its own 5 second timeout that dismisses it if replies
     * stop coming.
     */
    private void showProgress() {
        Handler timeoutHandler = new Handler();
        progressDialog = ProgressDialog.show(this, "Data Format Config", "Please wait.");
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 5000L);
    }

    /**
     * Expects showProgress to have run first, since progressDialog starts out null. Checking
     * isShowing lets both the timeout and a final reply call this.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks, in this order, that all three code fields are filled, then for each code that it
     * lies in 0 to 126 and is not 10 or 13. The first failure shows an alert and nothing is sent.
     * For example, a prefix of 13 passes the range check but gets the prefix-specific message.
     */
    void submitConfig() {
        if (prefixEdit.getText().toString().isEmpty() ||
                suffix1Edit.getText().toString().isEmpty() ||
                suffix2Edit.getText().toString().isEmpty()) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error));
            return;
        }

        int prefixVal = Integer.parseInt(prefixEdit.getText().toString());
        if (prefixVal < 0 || prefixVal > 126) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error));
            return;
        }
        if (prefixVal == 10 || prefixVal == 13) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error_prefix));
            return;
        }

        int suf1Val = Integer.parseInt(suffix1Edit.getText().toString());
        if (suf1Val < 0 || suf1Val > 126) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error));
            return;
        }
        if (suf1Val == 10 || suf1Val == 13) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error_suffix));
            return;
        }

        int suf2Val = Integer.parseInt(suffix2Edit.getText().toString());
        if (suf2Val < 0 || suf2Val > 126) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error));
            return;
        }
        if (suf2Val == 10 || suf2Val == 13) {
            showAlert(getResources().getString(R.string.string_rfid_data_format_title),
                    getResources().getString(R.string.string_uhf_dataformat_code_error_suffix));
            return;
        }

        // From here a communication failure closes the screen instead of leaving it open.
        finishOnFailure = true;
        showProgress();
        // Starts the chain; each later send is triggered by the previous ack through
        // sendNextParam.
        sendParam("Rf.data", dataSpinner.getSelectedItemPosition());
    }

    @Override
    public void onBackPressed() {
        // Back submits, and closing waits for the last ack. With Bluetooth inactive nothing can
        // be sent, so back closes at once.
        if (!DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            closeScreen();
            return;
        }
        // If validation fails an alert is shown and the screen stays open.
        submitConfig();
    }

    @Override
    public void onClick(View v) {
        // The title image button acts as back, so it also submits.
        if (v.getId() == R.id.imageButton_uhf_config_dataformat_title) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig_dataformat);
        // Points the shared reply target at this screen; the receiver below filters on the same
        // name.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigDataFormatActivity");

        backButton = findViewById(R.id.imageButton_uhf_config_dataformat_title);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        dataSpinner = findViewById(R.id.spinner_uhf_config_dataformat);
        if (dataSpinner != null) {
            // Spinner positions index into this string array and are the values sent for data and
            // fixdata.
            ArrayAdapter adapter = new ArrayAdapter(this,
                    R.layout.support_simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.rfidDataFormatList));
            dataSpinner.setAdapter(adapter);
            dataSpinner.setOnItemSelectedListener(this);
        }

        fixDataSpinner = findViewById(R.id.spinner_uhf_config_fixdataformat);
        if (fixDataSpinner != null) {
            ArrayAdapter adapter = new ArrayAdapter(this,
                    R.layout.support_simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.rfidFixDataFormatList));
            fixDataSpinner.setAdapter(adapter);
            fixDataSpinner.setOnItemSelectedListener(this);
        }

        prefixEdit = findViewById(R.id.editText_uhf_config_dataformat_prefix);
        if (prefixEdit != null) {
            prefixEdit.setRawInputType(0x00080002);
        }

        suffix1Edit = findViewById(R.id.editText_uhf_config_dataformat_suffix1);
        if (suffix1Edit != null) {
            suffix1Edit.setRawInputType(0x00080002);
        }

        suffix2Edit = findViewById(R.id.editText_uhf_config_dataformat_suffix2);
        if (suffix2Edit != null) {
            suffix2Edit.setRawInputType(0x00080002);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the reply text under dataKey; a broadcast without it is
                // ignored.
                String data = intent.getExtras().getString(dataKey);
                if (data == null) {
                    return;
                }
                // An "ok" with a comma is a query reply carrying a value, and a bare "ok"
                // acknowledges a send and moves the chain on. Text containing "$" is ignored, and
                // anything else counts as a failure.
                if (data.contains("ok")) {
                    if (data.contains(",")) {
                        handleResponse(data);
                    } else {
                        sendNextParam();
                    }
                } else if (!data.contains("$>") && !data.contains("$")) {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(),
                            "Communication failure, please check the device.",
                            Toast.LENGTH_SHORT).show();
                    if (finishOnFailure) {
                        closeScreen();
                    }
                }
            }
        };
        // Registered before scheduleQueries, so a listener exists when the first reply arrives at
        // 400 ms or later.
        registerReceiver(receiver, filter);
        scheduleQueries();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the system closes the screen, drops the queries still queued
        // and closes a wait left open.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner choices go into DeviceSettings at once; the reader gets them only through
        // submitConfig.
        switch (parent.getId()) {
            case R.id.spinner_uhf_config_dataformat:
                DeviceSettings.Config.Rfid.DataFormat.Data.set(position);
                break;
            case R.id.spinner_uhf_config_fixdataformat:
                DeviceSettings.Config.Rfid.DataFormat.FixData.set(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or another screen, points the reply target
        // back at this screen.
        if (hasFocus) {
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigDataFormatActivity");
        }
    }

    /**
     * Runs the query messages one at a time. A message arriving while pendingKey is set is
     * re-posted 200 ms later with the same code, so it may then run after messages queued behind
     * it.
     */
    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply still awaited would be filed under this query's key, so the query waits.
            if (pendingKey != null && !pendingKey.isEmpty()) {
                handler.sendMessageDelayed(handler.obtainMessage(msg.what, 0, 0, null), 200L);
                return true;
            }
            // Codes 401 to 405 map to data, fixdata, prefix, suffix1 and suffix2; any other code
            // is consumed without effect.
            switch (msg.what) {
                case 401:
                    queryParam("Rf.data");
                    return true;
                case 402:
                    queryParam("Rf.fixdata");
                    return true;
                case 403:
                    queryParam("Rf.prefix");
                    return true;
                case 404:
                    queryParam("Rf.suffix1");
                    return true;
                case 405:
                    queryParam("Rf.suffix2");
                    return true;
            }
            return true;
        }
    }
}
