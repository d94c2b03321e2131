/*
 * Edits the scanner's Code 128 register word through two checkboxes and two length spinners. On
 * create it registers a broadcast receiver, asks the reader for the word and shows a progress
 * dialog with a 5000 ms timeout. The hex reply replaces the shared Code128 word and is copied into
 * the views. User edits change bits and bytes of that word directly, and back or the title button
 * sends the whole word as hex. Both the timeout and each reply end the wait through onWaitDone, so
 * whichever comes first decides the result.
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

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words.Code128;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_Code128_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
    /**
     * Used both as the name given to ReplyTarget and as the only broadcast action the receiver
     * listens for.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_Code128_Activity";
    /**
     * Extra key under which each broadcast carries the reader's reply text.
     */
    final String dataKey = "DATA";

    CheckBox ignoreCheckBox;
    CheckBox reducedCheckBox;
    Spinner length1Spinner;
    Spinner length2Spinner;
    ImageButton titleButton;

    /**
     * Spinner labels "0" to "55"; each label equals its index, so a spinner position is used
     * directly as a length value.
     */
    String [] lengthOptions;

    RfidReader reader;

    BroadcastReceiver receiver;
    ProgressDialog progressDialog;
    /**
     * Runs the wait timeout; built with the activity, so it posts to the thread that creates the
     * activity.
     */
    Handler handler = new Handler();
    /**
     * Set once the user leaves, so that the end of the save wait, or the failure dialog's OK,
     * closes the activity.
     */
    boolean exiting = false;

    /**
     * Parses a reply such as "ok,0x1A2B": removing "ok," and "0x" leaves "1A2B", read as base 16
     * to 6699, which replaces the whole Code128 word. Text that does not parse, including an empty
     * remainder, ends the wait as a failure and leaves the word unchanged.
     */
    private void handleResponse(String message){
        int value;

        try{
            value = Integer.parseInt(message.replaceAll("ok,", "").replaceAll("0x", "").trim(),16);
        }
        catch(NumberFormatException e){
            onWaitDone(false);
            return;
        }

        Code128.setValue(value);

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
                    showMessage("Code 128", "Communication failure, please check the device.");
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
     * Looks up each view and attaches this activity as its listener. lengthOptions is built first
     * because both spinner adapters read it.
     */
    private void initViews(){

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

        ignoreCheckBox = this.findViewById(R.id.checkBox_symbol_config_code128_ignore);
        if(ignoreCheckBox != null){
            ignoreCheckBox.setOnClickListener(this);
        }

        reducedCheckBox = this.findViewById(R.id.checkBox_symbol_config_code128_reduced);
        if(reducedCheckBox != null){
            reducedCheckBox.setOnClickListener(this);
        }

        length1Spinner = this.findViewById(R.id.spinner_symbol_config_code128_length1);
        if(length1Spinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthOptions);
            length1Spinner.setAdapter(spinnerAdapter);
            length1Spinner.setOnItemSelectedListener(this);
        }

        length2Spinner = this.findViewById(R.id.spinner_symbol_config_code128_length2);
        if(length2Spinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthOptions);
            length2Spinner.setAdapter(spinnerAdapter);
            length2Spinner.setOnItemSelectedListener(this);
        }

        titleButton = this.findViewById(R.id.imageButton_symbol_config_code128_title);
        if(titleButton != null){
            titleButton.setOnClickListener(this);
        }

        // For scanner types 3 and 1 both checkboxes are shown but locked, so Bit16 and Bit17 keep
        // whatever the device reported.
        if(ScannerType.get() == 3 || ScannerType.get() == 1) {
            ignoreCheckBox.setEnabled(false);
            reducedCheckBox.setEnabled(false);
        }
    }

    /**
     * Shows the progress dialog and schedules a failure after 5000 ms; onWaitDone cancels that
     * timeout when a reply comes first.
     */
    private void startWaiting(){
        progressDialog = ProgressDialog.show(this,"Code 128", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onWaitDone(false);
            }
        },5000);
    }

    /**
     * Sends "sc.param" with "4"; the value comes back later through the receiver, not as a return
     * value.
     */
    private void requestParameters(){
        reader.sendCustom("sc.param", "4");
    }

    /**
     * Copies the Code128 word into the views. setChecked does not fire click listeners, so the
     * bits are not written back here.
     */
    private void loadSettings(){

        if (Code128.Bit16.isSet()) {
            ignoreCheckBox.setChecked(true);
        } else {
            ignoreCheckBox.setChecked(false);
        }

        if (Code128.Bit17.isSet()) {
            reducedCheckBox.setChecked(true);
        } else {
            reducedCheckBox.setChecked(false);
        }

        // Low byte maps to the first length spinner and high byte to the second; positions match
        // the byte only for values 0 to 55.
        length1Spinner.setSelection(Code128.Bytes.getLow());

        length2Spinner.setSelection(Code128.Bytes.getHigh());
    }

    /**
     * Sends the current word as lowercase hex without a prefix, so 6699 goes out as "1a2b", with
     * "4" as the command name.
     */
    private void saveSettings(){
        new RfidReader().sendCustom("4", Integer.toHexString(Code128.getValue()));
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

    @Override
    public void onBackPressed() {
        // exiting is set before the wait starts, so any end of that wait knows the user is
        // leaving.
        exiting = true;
        startWaiting();
        saveSettings();

        // The activity finishes right after the write is sent; onDestroy then unregisters the
        // receiver and cancels the timeout.
        finish();
    }

    /**
     * The title button acts like back. Each checkbox sets or clears its bit from its new checked
     * state, changing only the local word until it is sent.
     */
    @Override
    public void onClick(View view) {
        CheckBox currentBox;
        switch(view.getId()){
            case R.id.imageButton_symbol_config_code128_title:
                onBackPressed();
                break;
            case R.id.checkBox_symbol_config_code128_ignore:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code128.Bit16.set();
                }
                else{
                    Code128.Bit16.clear();
                }
                break;
            case R.id.checkBox_symbol_config_code128_reduced:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code128.Bit17.set();
                }
                else{
                    Code128.Bit17.clear();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_code128);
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
        switch(adapterView.getId()){
            case R.id.spinner_symbol_config_code128_length1:
                Code128.Bytes.setLow(position);
                break;
            case R.id.spinner_symbol_config_code128_length2:
                Code128.Bytes.setHigh(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //nothing
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through closeActivity, as back
        // does, and drops a pending timeout.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
