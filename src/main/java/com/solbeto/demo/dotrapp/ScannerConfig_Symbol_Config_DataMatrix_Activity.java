/*
 * Lets the user pick the DataMatrix mirror-image decode mode, kept in the local DataMatrix
 * register's FieldAt0. Except on scanner type 1, onCreate asks the reader for the register under a
 * progress dialog, and the broadcast receiver hands the "ok,<hex>" reply to _applyCallback, which
 * stores it and reloads the spinner. Spinner picks change only the local register; the back key or
 * title button sends the whole register, and a plain "ok" reply then closes the screen. A shared
 * Handler posts a 5-second timeout that _stopWaiting cancels, and exitFlag decides whether a
 * finished wait or the failure alert also closes the screen.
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
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Small.DataMatrix;

public class ScannerConfig_Symbol_Config_DataMatrix_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * This string is both the reply target and the broadcast action the receiver listens on, so the
     * two always match.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_DataMatrix_Activity";
    /**
     * Key of the intent extra that carries the reader's reply text into onReceive.
     */
    final String extraKey = "DATA";

    /**
     * Dialog for the current wait; _stopWaiting acts only while it is showing, so whichever of
     * reply or timeout comes second does nothing.
     */
    ProgressDialog progress;

    /**
     * Used for the initial query only; _sendSetting creates its own RfidReader.
     */
    RfidReader reader;
    BroadcastReceiver receiver;
    /**
     * Stays false until onBackPressed, so a failed initial load shows the alert but keeps the
     * screen open, while a finished save or the alert's OK after a save closes it.
     */
    boolean exitFlag = false;

    /**
     * Created with the activity, so the timeout runnable runs on the UI thread and may dismiss the
     * dialog there.
     */
    Handler handler = new Handler();

    //Specific
    ImageButton titleImageButton;
    Spinner mirrorSpinner;

    /**
     * Spinner labels, chosen by scanner type in _setViews; _refresh and onItemSelected translate
     * between its indices and FieldAt0 values.
     */
    String[] mirrorOptionsList;

    /**
     * Must run after setContentView so the views exist; the option list is picked first because
     * the adapter is built from it.
     */
    private void _setViews(){

        // model 3 offers a reduced mirror option list
        if(ScannerType.get() == 3) {
            mirrorOptionsList = getResources().getStringArray(R.array.dataMatrixDecodeMirrorImagesList_em3296);
        }else{
            mirrorOptionsList = getResources().getStringArray(R.array.dataMatrixDecodeMirrorImagesList);
        }

        titleImageButton = this.findViewById(R.id.imageButton_symbol_config_datamatrix_title);
        if (titleImageButton != null) {
            titleImageButton.setOnClickListener(this);
        }
        mirrorSpinner = this.findViewById(R.id.spinner_symbol_config_datamatrix_mirror);
        if (mirrorSpinner != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, mirrorOptionsList);
            mirrorSpinner.setAdapter(adapter);
            mirrorSpinner.setOnItemSelectedListener(this);
        }

        // Type 1 neither loads nor sends the register (see onCreate and onBackPressed), so its
        // spinner is locked.
        if(ScannerType.get() == 1){
            mirrorSpinner.setEnabled(false);
        }

    }


    /**
     * Maps FieldAt0 to a spinner index: type 3 with field 2 gives index 1, while type 2 with field
     * 2 gives index 2.
     */
    private void _refresh(){
        if(ScannerType.get() == 3) {
            // model 3 has no entry for mode 1, so mode 2 sits at index 1
            int selection = DataMatrix.FieldAt0.get();
            if(selection == 2){
                selection -= 1;
            }
            mirrorSpinner.setSelection(selection);
        }else {
            mirrorSpinner.setSelection(DataMatrix.FieldAt0.get());
        }
    }

    /**
     * Sends the whole DataMatrix register, not only the mirror field, and only for scanner types 2
     * and 3; other types send nothing here.
     */
    private void _sendSetting(){
        if(BluetoothState.isActive()){
            if(ScannerType.get() == 2 || ScannerType.get() == 3) {
                RfidReader rfidReader = new RfidReader();
                // Integer.toHexString gives lowercase hex with no prefix, e.g. a value of 26 goes
                // out as "1a".
                rfidReader.sendCustom("19", Integer.toHexString(DataMatrix.getValue()));
            }
        }
    }

    private void _closeActivity(){
        // The screen's own close paths go through here, so the receiver registered in onCreate is
        // removed before finishing. onDestroy removes it on any other close.
        unregisterReceiver(receiver);
        // Nulled so onDestroy sees the receiver is gone and skips a second unregisterReceiver,
        // which Android rejects with IllegalArgumentException.
        receiver = null;
        this.finish();
    }

    //onClick: Event Listeners
    public void onClick(View v) {
        // The title button reuses the back path, so it also saves before closing.
        switch (v.getId()) {
            case R.id.imageButton_symbol_config_datamatrix_title:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the current register; onReceive routes a reply containing "ok" and a comma to
     * _applyCallback. With Bluetooth inactive nothing is sent and the dialog from onCreate ends by
     * its timeout.
     */
    private void _sendParam(){
        if(BluetoothState.isActive()) {
            reader.sendCustom("sc.param", "19");
        }
    }

    //onItemSelected: Event Listener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Example: on type 3, position 1 becomes selection 2 and calls setTo2; on other types
        // position 1 calls setTo1.
        int selection = position;

        if(adapterView.getId() == R.id.spinner_symbol_config_datamatrix_mirror) {
            // model 3 lists no mode 1, so index 1 means mode 2
            if(ScannerType.get() == 3 && position == 1) {
                selection = position + 1;
            }
            // A selection above 2 matches no case and leaves FieldAt0 unchanged.
            switch (selection) {
                case 0:
                    DataMatrix.FieldAt0.setTo0();
                    break;
                case 1:
                    DataMatrix.FieldAt0.setTo1();
                    break;
                case 2:
                    DataMatrix.FieldAt0.setTo2();
                    break;
            }
        }
    }
    //onNothingSelected: Event Listener
    public void onNothingSelected(AdapterView<?> parent) {
        //do nothing
    }


    /**
     * parseInt throws before setValue runs, so a bad reply leaves the register as it was;
     * replaceAll removes every "ok," and "0x", not only a leading one.
     */
    private void _applyCallback(String data){
            // e.g. "ok,0x1A" becomes "1A", which parses as hex to 26. Any other text left over
            // ends the wait as a communication failure.
            data = data.replaceAll("ok,", "");
        data = data.replaceAll("0x", "");
        try {
            DataMatrix.setValue(Integer.parseInt(data.trim(), 16));
        } catch (NumberFormatException e) {
            _stopWaiting(false);
            return;
        }

        // The spinner is reloaded before the wait ends, so it already shows the device value if
        // the screen stays open.
        _refresh();
        _stopWaiting(true);
    }

    private void _showAlert(String title, String message){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitFlag) {
                    _closeActivity();
                }
            }
        });
        builder.show();
    }

    /**
     * Shared end point for replies, failures and the timeout; the isShowing guard lets only the
     * first of them act.
     */
    private void _stopWaiting(boolean ok){
        if(progress != null && progress.isShowing()) {
            progress.dismiss();

            // cancel the pending timeout.
            handler.removeCallbacksAndMessages(null);

            if (!ok) {
                _showAlert("DataMatrix","Communication failure, please check the device.");
            }else{
                if(exitFlag) {
                    _closeActivity();
                }
            }
        }
    }

    /**
     * Each call replaces progress and posts its own 5000 ms timeout, which _stopWaiting cancels.
     */
    private void _showProgress(){
        progress = ProgressDialog.show(this, "DataMatrix", "Please wait.");

        // dialog timeout
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _stopWaiting(false);
            }
        }, 5000);

    }

    private void _onSuccess(){
        _stopWaiting(true);
    }

    /**
     * Does not call super, so the screen closes only through _closeActivity once the save finishes
     * or fails.
     */
    public void onBackPressed() {
        exitFlag = true;
        if(ScannerType.get() == 1){
            _closeActivity();
        }else {
            _showProgress();
            _sendSetting();
        }
    }

    //onCreate: Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_datamatrix);
        reader = new RfidReader();

        // Set before _sendParam below so the reply is addressed to this screen's broadcast action.
        ReplyTarget.setActivityName(activityName);

        _setViews();

        /* Broadcast Receiver */
        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String data = extras.getString(extraKey);

                if (data != null) {
                    if (data.contains("ok")) {
                        if (data.contains(",")) {
                            _applyCallback(data);
                        } else {
                            _onSuccess();
                        }
                    } else {
                        if (!data.contains("$>")) {
                            _stopWaiting(false);
                        }
                    }
                }
            }
        };
        // Registered before the query is sent so its reply has a listener.
        registerReceiver(receiver, filter);

        // Type 1 skips loading, so no dialog is shown and the spinner keeps its default first
        // entry.
        if (ScannerType.get() != 1) {
            _sendParam();
            _showProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through _closeActivity, and
        // drops a pending timeout.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
