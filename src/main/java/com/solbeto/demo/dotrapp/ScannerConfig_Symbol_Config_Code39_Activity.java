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

import com.solbeto.demo.dotrlib.Device.Connection.BluetoothState;
import com.solbeto.demo.dotrlib.Device.Connection.Messaging.Server.ServerInfo;
import com.solbeto.demo.dotrlib.Device.DeviceSettings.Scanner.Symbols.Barcodes.Code39;
import com.solbeto.demo.dotrlib.Device.DeviceSettings.ScannerType;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_Code39_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    final String className = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_Code39_Activity";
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

    String [] lengthOptions;

    int timeoutMillis = 2000;

    BroadcastReceiver receiver;
    ProgressDialog progressDialog;
    Handler handler;
    boolean exiting = false;

    RfidReader commandSender;

    public ScannerConfig_Symbol_Config_Code39_Activity(){
        super();
        handler = new Handler();
    }

    private void handleResponse(String message){
        int code;

        code = Integer.parseInt(message.replaceAll("ok,", "").replaceAll("0x", ""),16);

        Code39.setValue(code);

        loadSettings();
        onWaitDone(true);
    }

    private void showMessage(String title, String text){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(text);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(exiting){
                    closeActivity();
                }
            }
        });
        dialog.show();
    }

    private void onWaitDone(boolean successful){

        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                handler.removeCallbacksAndMessages(null);
                if(successful){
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

    private void acknowledge(){
        onWaitDone(true);
    }

    private void startWaiting(){
        progressDialog = ProgressDialog.show(this,"Code 39", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onWaitDone(false);
            }
        },5000);
    }

    private void requestParameters(){
        if(BluetoothState.isActive()){
            commandSender.sendCustom("sc.param", "6");
        }
    }

    private void saveSettings(){
        if(BluetoothState.isActive()){
            new RfidReader().sendCustom("6", Code39.getValue());
        }
    }

    private void loadSettings(){
        reducedCheckBox.setChecked(Code39.Reduced.isEnabled());

        bufferingCheckBox.setChecked(Code39.Buffering.isEnabled());

        asciiCheckBox.setChecked(Code39.Ascii.isEnabled());

        code32PrefixCheckBox.setChecked(Code39.Code32Prefix.isEnabled());

        toCode32CheckBox.setChecked(Code39.ToCode32.isEnabled());

        length1Spinner.setSelection(Code39.Length.getLength1());

        length2Spinner.setSelection(Code39.Length.getLength2());

        checkDigitSpinner.setSelection(Code39.CheckDigit.getModeIndex());
    }

    private void closeActivity(){
        unregisterReceiver(receiver);
        finish();
    }

    void initViews(){

          if (ScannerType.getModelIndex() == 3) {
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

        length1Spinner = (Spinner)this.findViewById(R.id.spinner_symbol_config_code39_length1);
        if(length1Spinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthOptions);
            length1Spinner.setAdapter(spinnerAdapter);
            length1Spinner.setOnItemSelectedListener(this);
        }

        length2Spinner = (Spinner)this.findViewById(R.id.spinner_symbol_config_code39_length2);
        if(length2Spinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lengthOptions);
            length2Spinner.setAdapter(spinnerAdapter);
            length2Spinner.setOnItemSelectedListener(this);
        }

        checkDigitSpinner = (Spinner)this.findViewById(R.id.spinner_symbol_config_code39_checkdigit);
        if(checkDigitSpinner != null){
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.code39CheckDigitList));
            checkDigitSpinner.setAdapter(spinnerAdapter);
            checkDigitSpinner.setOnItemSelectedListener(this);
        }

        reducedCheckBox = (CheckBox)this.findViewById(R.id.checkBox_symbol_config_code39_reduced);
        if(reducedCheckBox != null){
            reducedCheckBox.setOnClickListener(this);
        }

        bufferingCheckBox = (CheckBox)this.findViewById(R.id.checkBox_symbol_config_code39_buffering);
        if(bufferingCheckBox != null){
            bufferingCheckBox.setOnClickListener(this);
        }

        asciiCheckBox = (CheckBox)this.findViewById(R.id.checkBox_symbol_config_code39_ascii);
        if(asciiCheckBox != null){
            asciiCheckBox.setOnClickListener(this);
        }

        code32PrefixCheckBox = (CheckBox)this.findViewById(R.id.checkBox_symbol_config_code39_code32prefix);
        if(code32PrefixCheckBox != null){
            code32PrefixCheckBox.setOnClickListener(this);
        }

        toCode32CheckBox = (CheckBox)this.findViewById(R.id.checkBox_symbol_config_code39_tocode32);
        if(toCode32CheckBox != null){
            toCode32CheckBox.setOnClickListener(this);
        }

        titleButton = (ImageButton)this.findViewById(R.id.imageButton_symbol_config_code39_title);
        if(titleButton != null){
            titleButton.setOnClickListener(this);
        }

        if(ScannerType.getModelIndex() == 3 || ScannerType.getModelIndex() == 1) {
            reducedCheckBox.setEnabled(false);
            bufferingCheckBox.setEnabled(false);

            if(ScannerType.getModelIndex() == 3) {
                code32PrefixCheckBox.setEnabled(false);
                toCode32CheckBox.setEnabled(false);
            }

        }
    }

    @Override
    public void onBackPressed() {
        exiting = true;
        startWaiting();
        saveSettings();
    }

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
                    Code39.Reduced.enable();
                }
                else{
                    Code39.Reduced.disable();
                }
                break;
            case R.id.checkBox_symbol_config_code39_buffering:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Buffering.enable();
                }
                else{
                    Code39.Buffering.disable();
                }
                break;
            case R.id.checkBox_symbol_config_code39_ascii:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Ascii.enable();
                }
                else{
                    Code39.Ascii.disable();
                }
                break;
            case R.id.checkBox_symbol_config_code39_code32prefix:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.Code32Prefix.enable();
                }
                else{
                    Code39.Code32Prefix.disable();
                }
                break;
            case R.id.checkBox_symbol_config_code39_tocode32:
                currentBox = (CheckBox)view;
                if(currentBox.isChecked()){
                    Code39.ToCode32.enable();
                }
                else{
                    Code39.ToCode32.disable();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_code39);
        commandSender = new RfidReader();
        ServerInfo.setServerName(className);

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(className);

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

        registerReceiver(receiver, intentFilter);

        requestParameters();
        startWaiting();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        switch(adapterView.getId()){
            case R.id.spinner_symbol_config_code39_length1:
                Code39.Length.setLength1(position);
                break;
            case R.id.spinner_symbol_config_code39_length2:
                Code39.Length.setLength2(position);
                break;
            case R.id.spinner_symbol_config_code39_checkdigit:
                switch(position){
                    case 0:
                        Code39.CheckDigit.useFirstMode();
                        break;
                    case 1:
                        Code39.CheckDigit.useSecondMode();
                        break;
                    case 2:
                        Code39.CheckDigit.useThirdMode();
                        break;
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //nothing
    }
}
