/*
 * Lets the user set two GS1 DataBar options kept in the local Gs1DataBar register: Bit2, driven by
 * the convert checkbox, and FieldAt0, driven by the security-level spinner. Except on scanner type
 * 3, onCreate asks the reader for the register under a progress dialog, and the broadcast receiver
 * hands the "ok,<hex>" reply to _applyCallback, which stores it and updates both views. Checkbox
 * clicks and spinner picks change only the local register; the back key or title button sends the
 * whole register, and a plain "ok" reply then closes the screen. A shared Handler posts a 5-second
 * timeout that _stopWaiting cancels, and exitFlag decides whether a finished wait or the failure
 * alert also closes the screen.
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

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Gs1DataBar;

public class ScannerConfig_Symbol_Config_GS1Databar_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * This string is both the reply target and the broadcast action the receiver listens on, so
     * replies for this screen arrive here.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_GS1Databar_Activity";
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
    CheckBox convertCheckBox;
    Spinner securityLevelSpinner;

    /**
     * Must run after setContentView so the views exist; the type checks at the end lock controls
     * whose settings this screen does not change.
     */
    private void _setViews(){

        titleImageButton = this.findViewById(R.id.imageButton_symbol_config_gs1databar_title);
        if (titleImageButton != null) {
            titleImageButton.setOnClickListener(this);
        }
        convertCheckBox = this.findViewById(R.id.checkBox_symbol_config_gs1databar_convert);
        if (convertCheckBox != null) {
            // This is a click listener, not a change listener, so setChecked in _refresh does not
            // write to Gs1DataBar.
            convertCheckBox.setOnClickListener(this);
        }
        securityLevelSpinner = this.findViewById(R.id.spinner_symbol_config_gs1databar_security);
        if (securityLevelSpinner != null) {
            // Spinner positions 0 to 3 map one to one onto FieldAt0 values, as _refresh and
            // onItemSelected assume.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.level1to4List));
            securityLevelSpinner.setAdapter(adapter);
            securityLevelSpinner.setOnItemSelectedListener(this);
        }

        // models 1 and 3 cannot change the security level; model 3 not the conversion either
        if (ScannerType.get() == 1 ||
            ScannerType.get() == 3){
            // Type 1 still loads and sends the register, so its Bit2 can change while the security
            // level stays as loaded.
            securityLevelSpinner.setEnabled(false);
            if (ScannerType.get() == 3) {
                convertCheckBox.setEnabled(false);
            }
        }

    }

    /**
     * Asks for the current register; onReceive routes a reply containing "ok" and a comma to
     * _applyCallback. With Bluetooth inactive nothing is sent and the dialog from onCreate ends by
     * its timeout.
     */
    private void _sendParam(){
        if(BluetoothState.isActive()) {
            reader.sendCustom("sc.param", "14");
        }
    }

    private void _refresh(){
        convertCheckBox.setChecked(Gs1DataBar.Bit2.isSet());
        // Spinner index equals the field value, e.g. FieldAt0 of 2 selects the third entry of
        // level1to4List.
        securityLevelSpinner.setSelection(Gs1DataBar.FieldAt0.get());
    }

    /**
     * Sends the whole Gs1DataBar register with no scanner-type check here; type 3 never reaches it
     * because onBackPressed closes first.
     */
    private void _sendSetting(){
        if(BluetoothState.isActive()){
            //Send update
                RfidReader rfidReader = new RfidReader();
                // Integer.toHexString gives lowercase hex with no prefix, e.g. a value of 5 goes
                // out as "5".
                rfidReader.sendCustom("14", Integer.toHexString(Gs1DataBar.getValue()));
        }
    }

    private void _closeActivity(){
        unregisterReceiver(receiver);
        // Nulled so onDestroy sees the receiver is gone and skips a second unregisterReceiver,
        // which Android rejects with IllegalArgumentException.
        receiver = null;
        this.finish();
    }

    //onClick: Event Listeners
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox_symbol_config_gs1databar_convert:
                // The click arrives after the box toggles, so isChecked already holds the new
                // state written to Bit2.
                if (convertCheckBox.isChecked()) {
                    Gs1DataBar.Bit2.set();
                } else {
                    Gs1DataBar.Bit2.clear();
                }
                break;
            // The title button reuses the back path, so it also saves before closing.
            case R.id.imageButton_symbol_config_gs1databar_title:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    //onItemSelected: Event Listener
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if(adapterView.getId() == R.id.spinner_symbol_config_gs1databar_security) {
            // A position above 3 matches no case and leaves FieldAt0 unchanged.
            switch (position) {
                case 0:
                    Gs1DataBar.FieldAt0.setTo0();
                    break;
                case 1:
                    Gs1DataBar.FieldAt0.setTo1();
                    break;
                case 2:
                    Gs1DataBar.FieldAt0.setTo2();
                    break;
                case 3:
                    Gs1DataBar.FieldAt0.setTo3();
                    break;
            }
        }
    }
    //onNothingSelected: Event Listener
    public void onNothingSelected(AdapterView<?> parent) {
        //do nothing
    }

    /**
     * replaceAll removes every "ok," and "0x", not only a leading one.
     */
    private void _applyCallback(String data){
        // e.g. "ok,0x05" becomes "05", which parses as hex to 5. Any other text left over fails
        // the wait.
        data = data.replaceAll("ok,", "");
        data = data.replaceAll("0x", "");
        int value;
        try {
            value = Integer.parseInt(data.trim(), 16);
        } catch (NumberFormatException e) {
            _stopWaiting(false);
            return;
        }
        // Reached only after a clean parse, so a bad reply leaves the register as it was.
        Gs1DataBar.setValue(value);

        // Both views are updated before the wait ends, so they already show the device value if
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
                _showAlert("GS1 Databar","Communication failure, please check the device.");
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
        progress = ProgressDialog.show(this, "GS1 Databar", "Please wait.");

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
        // Type 3 neither loads nor saves, so it closes at once without a dialog.
        if(ScannerType.get() == 3){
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
        setContentView(R.layout.activity_scan_symbol_config_gs1databar);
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

                // "ok" with a comma is a value reply, "ok" alone acknowledges a write, text
                // containing "$>" is skipped without ending the wait, and any other text fails it;
                // null data is ignored.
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

        // Type 3 skips loading, so no dialog is shown and the controls keep their layout defaults.
        if (ScannerType.get() != 3) {
            _sendParam();
            _showProgress();
        }
    }

    //onDestroy: Lifecycle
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
