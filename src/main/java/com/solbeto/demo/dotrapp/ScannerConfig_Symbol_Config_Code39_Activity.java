/*
 * Edits the scanner's Code 39 register word through five checkboxes, two length spinners and a
 * check-digit spinner. On create it registers a broadcast receiver, asks the reader for the word
 * when Bluetooth is active, and shows a progress dialog with a 5000 ms timeout. A hex reply
 * replaces the shared Code39 word and is copied into the views. Edits change single bits, bytes or
 * a field of that word, and leaving sends the whole word back. The reply and the timeout both end
 * the wait through onWaitDone, and while leaving the activity closes only after that wait ends.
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

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Code39;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_Code39_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Used both as the name given to ReplyTarget and as the only broadcast action the receiver
     * listens for.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_Code39_Activity";
    /**
     * Extra key under which each broadcast carries the reader's reply text.
     */
    final String dataKey = "DATA";

    CheckBox reducedCheckBox;
    CheckBox bufferingCheckBox;
    CheckBox asciiCheckBox;
    CheckBox code32PrefixCheckBox;
    CheckBox toCode32CheckBox;

    Spinner length1Spinner;
    Spinner length2Spinner;
    Spinner checkDigitSpinner;

    ImageButton titleButton;

    /**
     * Length labels "0" to "55"; each label equals its index, so a spinner position is used
     * directly as a length value.
     */
    String [] lengthOptions;

    int timeoutMillis = 2000;

    BroadcastReceiver receiver;
    ProgressDialog progressDialog;
    Handler handler;
    /**
     * Set once the user leaves, so that the end of the save wait, or the failure dialog's OK,
     * closes the activity.
     */
    boolean exiting = false;

    RfidReader reader;

    /**
     * Creates the timeout handler when the activity object is built, binding it to the thread that
     * constructs the activity.
     */
    public ScannerConfig_Symbol_Config_Code39_Activity(){
        super();
        handler = new Handler();
    }

    /**
     * Parses a reply such as "ok,0x00370A": removing "ok," and "0x" leaves "00370A", read as base
     * 16 to 14090, which replaces the whole Code39 word before the views are refreshed.
     */
    private void handleResponse(String message){
        int value;

        try {
            value = Integer.parseInt(message.replaceAll("ok,", "").replaceAll("0x", "").trim(),16);
        } catch (NumberFormatException e) {
            // A reply that is not hex ends the wait as a communication failure.
            onWaitDone(false);
            return;
        }

        Code39.setValue(value);

        // The views are filled before the wait ends, so they already show the values read from the
        // device.
        loadSettings();
        onWaitDone(true);
    }

    /**
     * Shows a one-button dialog; while leaving, its OK is what closes the activity after a failed
     * wait.
     */
    private void showMessage(String title, String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(exiting){
                    closeActivity();
                }
            }
        });
        builder.show();
    }

    /**
     * Ends a wait at most once: it acts only while the dialog is showing, so a late timeout after
     * a reply, or a late reply after the timeout, does nothing. Removing the handler callbacks
     * cancels the pending timeout.
     */
    private void onWaitDone(boolean successful){

        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                handler.removeCallbacksAndMessages(null);
                if(successful){
                    // A successful wait closes the screen only when leaving; after the initial
                    // read the screen stays open.
                    if(exiting){
                        closeActivity();
                    }
                }
                else{
                    showMessage("Code 39", "Communication failure, please check the device.");
                }
            }
        }
    }

    /**
     * A bare "ok" reply without a comma carries no value and counts as success.
     */
    private void acknowledge(){
        onWaitDone(true);
    }

    /**
     * Shows the progress dialog and schedules a failure after 5000 ms; onWaitDone cancels that
     * timeout when a reply comes first.
     */
    private void startWaiting(){
        progressDialog = ProgressDialog.show(this,"Code 39", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onWaitDone(false);
            }
        },5000);
    }

    /**
     * Sends "sc.param" with "6" only when Bluetooth is active. Otherwise nothing is sent, the wait
     * started in onCreate runs out after 5000 ms and the failure dialog appears.
     */
    private void requestParameters(){
        if(BluetoothState.isActive()){
            reader.sendCustom("sc.param", "6");
        }
    }

    /**
     * Sends the word as lowercase hex without a prefix, so 14090 goes out as "370a", with "6" as
     * the command name. When Bluetooth is inactive nothing is sent, the back wait times out, and
     * OK on the failure dialog closes the screen.
     */
    private void saveSettings(){
        if(BluetoothState.isActive()){
            new RfidReader().sendCustom("6", Integer.toHexString(Code39.getValue()));
        }
    }

    /**
     * Copies the Code39 word into the views. setChecked does not fire click listeners, so the bits
     * are not written back here.
     */
    private void loadSettings(){
        reducedCheckBox.setChecked(Code39.Bit22.isSet());

        bufferingCheckBox.setChecked(Code39.Bit21.isSet());

        asciiCheckBox.setChecked(Code39.Bit20.isSet());

        code32PrefixCheckBox.setChecked(Code39.Bit1.isSet());

        toCode32CheckBox.setChecked(Code39.Bit0.isSet());

        // Low byte maps to the first length spinner and high byte to the second; positions match
        // the byte only for values 0 to 55.
        length1Spinner.setSelection(Code39.BytesAt2.getLow());

        length2Spinner.setSelection(Code39.BytesAt2.getHigh());

        // The field's value is used directly as the check-digit position, the reverse of the three
        // setTo calls in onItemSelected.
        checkDigitSpinner.setSelection(Code39.FieldAt18.get());
    }

    /**
     * Unregisters before finishing and clears the field so onDestroy does not unregister a second
     * time.
     */
    private void closeActivity(){
        unregisterReceiver(receiver);
        receiver = null;
        finish();
    }

    /**
     * Looks up each view and attaches this activity as its listener. lengthOptions is built first
     * because both length spinner adapters read it.
     */
    void initViews(){

          if (ScannerType.get() == 3) {
              lengthOptions = new String[56];
              for (int i = 0; i < 56; i++) {
                  lengthOptions[i] = String.valueOf(i);
              }
          }else{
            lengthOptions = new String[56];
              for (int i = 0; i < 56; i++) {
                 lengthOptions[i] = String.valueOf(i);
              }
         }

        length1Spinner = this.findViewById(R.id.spinner_symbol_config_code39_length1);
        if(length1Spinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthOptions);
            length1Spinner.setAdapter(spinnerAdapter);
            length1Spinner.setOnItemSelectedListener(this);
        }

        length2Spinner = this.findViewById(R.id.spinner_symbol_config_code39_length2);
        if(length2Spinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthOptions);
            length2Spinner.setAdapter(spinnerAdapter);
            length2Spinner.setOnItemSelectedListener(this);
        }

        checkDigitSpinner = this.findViewById(R.id.spinner_symbol_config_code39_checkdigit);
        if(checkDigitSpinner != null){
            // Check-digit labels come from a resource array; their order must match the field
            // values 0 to 2 that onItemSelected writes.
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.code39CheckDigitList));
            checkDigitSpinner.setAdapter(spinnerAdapter);
            checkDigitSpinner.setOnItemSelectedListener(this);
        }

        reducedCheckBox = this.findViewById(R.id.checkBox_symbol_config_code39_reduced);
        if(reducedCheckBox != null){
            reducedCheckBox.setOnClickListener(this);
        }

        bufferingCheckBox = this.findViewById(R.id.checkBox_symbol_config_code39_buffering);
        if(bufferingCheckBox != null){
            bufferingCheckBox.setOnClickListener(this);
        }

        asciiCheckBox = this.findViewById(R.id.checkBox_symbol_config_code39_ascii);
        if(asciiCheckBox != null){
            asciiCheckBox.setOnClickListener(this);
        }

        code32PrefixCheckBox = this.findViewById(R.id.checkBox_symbol_config_code39_code32prefix);
        if(code32PrefixCheckBox != null){
            code32PrefixCheckBox.setOnClickListener(this);
        }

        toCode32CheckBox = this.findViewById(R.id.checkBox_symbol_config_code39_tocode32);
        if(toCode32CheckBox != null){
            toCode32CheckBox.setOnClickListener(this);
        }

        titleButton = this.findViewById(R.id.imageButton_symbol_config_code39_title);
        if(titleButton != null){
            titleButton.setOnClickListener(this);
        }

        // Types 3 and 1 lock the reduced and buffering boxes, and type 3 also locks both Code 32
        // boxes; locked boxes still show the bits the device reported.
        if(ScannerType.get() == 3 || ScannerType.get() == 1) {
            reducedCheckBox.setEnabled(false);
            bufferingCheckBox.setEnabled(false);

            if(ScannerType.get() == 3) {
                code32PrefixCheckBox.setEnabled(false);
                toCode32CheckBox.setEnabled(false);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // exiting is set before the wait starts, so any end of that wait knows the user is
        // leaving.
        exiting = true;
        startWaiting();
        saveSettings();
    }

    /**
     * The title button acts like back. Each checkbox sets or clears its own bit from its new
     * checked state, changing only the local word until it is sent.
     */
    @Override
    public void onClick(View view) {
        CheckBox currentBox;

        switch(view.getId()){
            case R.id.imageButton_symbol_config_code39_title:
                onBackPressed();
                break;
            case R.id.checkBox_symbol_config_code39_reduced:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Bit22.set();
                }
                else{
                    Code39.Bit22.clear();
                }
                break;
            case R.id.checkBox_symbol_config_code39_buffering:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Bit21.set();
                }
                else{
                    Code39.Bit21.clear();
                }
                break;
            case R.id.checkBox_symbol_config_code39_ascii:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Bit20.set();
                }
                else{
                    Code39.Bit20.clear();
                }
                break;
            case R.id.checkBox_symbol_config_code39_code32prefix:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Bit1.set();
                }
                else{
                    Code39.Bit1.clear();
                }
                break;
            case R.id.checkBox_symbol_config_code39_tocode32:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Bit0.set();
                }
                else{
                    Code39.Bit0.clear();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_code39);
        reader = new RfidReader();
        // Replies are addressed by this name, the same string the receiver's intent filter
        // matches.
        ReplyTarget.setActivityName(activityName);

        // Views must exist before any reply is handled, since handleResponse fills them.
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(activityName);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle intentExtras = intent.getExtras();
                String text = intentExtras.getString(dataKey);
                if(text != null){
                    if(text.contains("ok")){
                        if(text.contains(",")){
                            handleResponse(text);
                        }
                        else{
                            acknowledge();
                        }
                    }
                    else if(!text.contains("$>")){
                        onWaitDone(false);
                    }
                }
            }
        };

        // Registered before the request goes out, so the reply has a listener; it runs on the main
        // thread, so no reply is handled before onCreate returns and the dialog exists.
        registerReceiver(receiver, intentFilter);

        requestParameters();
        startWaiting();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // The length position is the length itself: the first spinner sets the word's low byte,
        // the second its high byte.
        switch(adapterView.getId()){
            case R.id.spinner_symbol_config_code39_length1:
                Code39.BytesAt2.setLow(position);
                break;
            case R.id.spinner_symbol_config_code39_length2:
                Code39.BytesAt2.setHigh(position);
                break;
            case R.id.spinner_symbol_config_code39_checkdigit:
                // Positions 0 to 2 each write one field value; any other position leaves the field
                // unchanged.
                switch(position){
                    case 0:
                        Code39.FieldAt18.setTo0();
                        break;
                    case 1:
                        Code39.FieldAt18.setTo1();
                        break;
                    case 2:
                        Code39.FieldAt18.setTo2();
                        break;
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //nothing
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through closeActivity, and drops
        // a pending timeout.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
