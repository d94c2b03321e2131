/*
 * Edits the MacroPdf register through a header checkbox, two escape radio buttons and a decode
 * mode spinner, all reading and writing the same static register. onCreate sets
 * Connection.Session.ReplyTarget to this screen's name and registers a receiver whose filter uses
 * that name as its action. For types other than 1 and 3 it also asks for the value and shows a
 * wait dialog. A reply that carries a value goes through handleReply into MacroPdf and then into
 * the controls. A back press sends the register, and an acknowledgment, or the OK on the failure
 * alert, finishes the screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Small.MacroPdf;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * Screen for MacroPDF options. Unless ScannerType is 1 or 3, it reads the current settings from
 * the device when opened and writes MacroPdf.getValue() back when left. At levels 1 and 3 the
 * controls are disabled and nothing is exchanged with the device.
 */
public class ScannerConfig_Symbol_Config_MacroPDF_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Passed to Connection.Session.ReplyTarget in onCreate, and also the only action in the
     * receiver's IntentFilter.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_MacroPDF_Activity";
    /**
     * Bundle key under which the receiver reads the reply text.
     */
    final String extraKey = "DATA";
    /**
     * Set when the user leaves; from then on a successful wait, or the OK on the failure alert,
     * finishes the screen instead of keeping it open.
     */
    boolean backPressed=false;

    CheckBox headerCheckBox;
    RadioButton escNoneButton;
    RadioButton escGliButton;

    Spinner decodeModeSpinner;
    ImageButton titleButton;
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    ProgressDialog waitDialog;
    /**
     * Built while the activity is constructed on the main thread, so the timeout runs on the same
     * thread as the receiver and the click callbacks.
     */
    Handler timeoutHandler = new Handler();

    /**
     * Takes a reply such as "ok,0x1a": removing "ok," and then "0x" leaves "1a", which parses as
     * hex 26 and replaces the whole register. Text that does not parse, such as "ok,zz", leaves
     * MacroPdf unchanged and ends the wait as a failure.
     */
    private void handleReply(String reply)
    {
        String hexValue = reply.replaceAll("ok,","");
        hexValue=hexValue.replaceAll("0x","");
        int value;
        try
        {
            value = Integer.parseInt(hexValue.trim(),16);
        }
        catch (NumberFormatException e)
        {
            dismissWait(false);
            return;
        }
        MacroPdf.setValue(value);
        loadSettings();
        dismissWait(true);
    }
    /**
     * The OK button finishes the screen only after a back press, so a failed read on open keeps
     * the screen up while a failed write still lets the user leave.
     */
    private void showMessage(String title, String messageLine)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(messageLine);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (backPressed)
                        {
                            unregisterAndFinish();
                        }
                    }
                }
        );

        builder.show();
    }
    /**
     * Does nothing unless the dialog is showing, so a reply after the timeout, or a second reply,
     * has no effect. Otherwise it closes the dialog and cancels the timeout so it cannot report a
     * failure later. It then either shows the failure alert or, on success during a back press,
     * finishes.
     */
    private void dismissWait(boolean success)
    {
        if ( (waitDialog != null) && (waitDialog.isShowing() ) )
        {
            waitDialog.dismiss();
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!success)
            {
                showMessage("MacroPDF ","Communication failure, please check the device.");
            }
            else
            {
                if (backPressed)
                {
                    unregisterAndFinish();
                }
            }
        }
    }
    /**
     * Finds each control and attaches this activity as its listener; the spinner entries come from
     * R.array.macroPDFTransmitDecodeModeList, and their positions are the values onItemSelected
     * writes to FieldAt0.
     */
    private void bindViews()
    {
        headerCheckBox = findViewById(R.id.checkBox_symbol_config_macropdf_header);
        if (headerCheckBox != null)
        {
            headerCheckBox.setOnClickListener(this);
        }

        escNoneButton = findViewById(R.id.radioButton_symbol_config_macropdf_esc_none);
        if (escNoneButton != null)
        {
            escNoneButton.setOnClickListener(this);
        }

        escGliButton = findViewById(R.id.radioButton_symbol_config_macropdf_esc_gli);
        if (escGliButton != null)
        {
            escGliButton.setOnClickListener(this);
        }

        decodeModeSpinner = findViewById(R.id.spinner_symbol_config_macropdf_transmit_decode_mode);
        if (decodeModeSpinner != null)
        {
            ArrayAdapter<String> decodeModeAdapter= new ArrayAdapter<String>
                            (this,R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.macroPDFTransmitDecodeModeList));
            decodeModeSpinner.setAdapter(decodeModeAdapter);
            decodeModeSpinner.setOnItemSelectedListener(this);
        }

        titleButton = findViewById(R.id.imageButton_symbol_config_macropdf_title);
        if (titleButton != null)
        {
            titleButton.setOnClickListener(this);
        }

        // Types 1 and 3 never exchange the register with the device, so the controls are locked
        // and cannot make edits that would never be sent.
        if ((ScannerType.get() == 1) || (ScannerType.get() == 3))
        {
            headerCheckBox.setEnabled(false);
            escGliButton.setEnabled(false);
            escNoneButton.setEnabled(false);
            decodeModeSpinner.setEnabled(false);
        }



    }
    private void onSuccess()
    {
        dismissWait(true);
    }
    /**
     * Each call posts a new 5000 ms timeout; dismissWait clears every pending callback at once, so
     * a reply that arrives in time cancels it.
     */
    private void showWaitDialog()
    {
        waitDialog = ProgressDialog.show(ScannerConfig_Symbol_Config_MacroPDF_Activity.this,
                "MacroPDF", "Please wait.");
        timeoutHandler.postDelayed(new Runnable()
        {
            @Override
           public void run()
           {

               // Runs only if nothing closed the dialog within 5000 ms, and reports this as a
               // communication failure.
               dismissWait(false);
           }
        }, 5000);
    }
    /**
     * Asks the device for the current register value; the answer comes back through the receiver
     * into handleReply.
     */
    private void sendParamRequest()
    {
        // When Bluetooth is not active nothing is sent, and the wait started in onCreate ends
        // through the timeout with the failure alert.
        if (BluetoothState.isActive())
        {
            // The "18" here matches the channel that sendConfig writes to.
            reader.sendCustom("sc.param","18");
        }

    }
    /**
     * setChecked does not fire the click listener, so loading does not write to MacroPdf. A Bit3
     * value of 0 checks escNoneButton and 1 checks escGliButton; any other value leaves both as
     * they were.
     */
    private void loadSettings()
    {
        headerCheckBox.setChecked(MacroPdf.Bit2.isSet());
        switch (MacroPdf.Bit3.get())
        {
            case 0:
                escNoneButton.setChecked(true);
                break;
            case 1:
                escGliButton.setChecked(true);
                break;
            default:
                break;
        }
        // The spinner position is the field value itself; for example, 2 selects the third entry.
        decodeModeSpinner.setSelection(MacroPdf.FieldAt0.get());
    }
    /**
     * Sends the whole register as lowercase hex without a prefix (26 becomes "1a") through a new
     * RfidReader, only for type 2 with Bluetooth active.
     */
    private void sendConfig()
    {
        if ((BluetoothState.isActive()) && (ScannerType.get() == 2))
        {
            RfidReader rfidReader = new RfidReader();
            rfidReader.sendCustom("18",Integer.toHexString(MacroPdf.getValue()));
        }
    }
    /**
     * Clearing the field tells onDestroy that the receiver is already gone, because unregistering
     * the same receiver twice throws IllegalArgumentException.
     */
    private void unregisterAndFinish()
    {
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }
    /**
     * Does not call super: the screen closes only through unregisterAndFinish, either at once for
     * types 1 and 3 or once the write's wait has ended.
     */
    @Override
    public void onBackPressed()
    {
        backPressed = true;
        if ((ScannerType.get() == 3) || (ScannerType.get() == 1))
        {
            unregisterAndFinish();
        }
        else
        {
            showWaitDialog();
            sendConfig();
        }
    }
    /**
     * Click callbacks run after a checkbox toggles, so isChecked gives the new state. escGliButton
     * sets Bit3 and escNoneButton clears it, the same 1 and 0 that loadSettings reads back. The
     * title button acts like back.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.checkBox_symbol_config_macropdf_header:
                if (headerCheckBox.isChecked())
                {
                    MacroPdf.Bit2.set();
                }
                else
                {
                    MacroPdf.Bit2.clear();
                }

                break;
            case R.id.imageButton_symbol_config_macropdf_title:
                onBackPressed();

                break;
            case R.id.radioButton_symbol_config_macropdf_esc_gli:
                MacroPdf.Bit3.set();

                break;
            case R.id.radioButton_symbol_config_macropdf_esc_none:
                MacroPdf.Bit3.clear();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_macropdf);
        reader = new RfidReader();
        // Set before any request goes out, so the reply is addressed to this screen.
        Connection.Session.ReplyTarget.setActivityName(activityName);
        bindViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        resultReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle bundle = intent.getExtras();
                // Intents without extras, or without the DATA key, are ignored.
                String responseString = (bundle != null) ? bundle.getString(extraKey) : null;
                if (responseString != null)
                {
                    // Routing by content: "ok" with a comma carries a value, for example
                    // "ok,0x05"; "ok" alone acknowledges a write; text with "$>" but no "ok" is
                    // ignored; anything else ends the wait as a failure.
                    if (responseString.contains("ok"))
                    {
                        if (responseString.contains(","))
                        {
                            handleReply(responseString);
                        }
                        else
                        {
                            onSuccess();
                        }
                    }
                    else if(!responseString.contains("$>"))
                    {
                         dismissWait(false);
                    }
                }
            }
        };
        registerReceiver(resultReceiver, filter);

        // The request goes out before the dialog is created, but the receiver runs on the main
        // thread, so no reply is handled before onCreate has shown the dialog.
        if ((ScannerType.get()  != 3) && (ScannerType.get()  != 1))
        {
            sendParamRequest();
            showWaitDialog();
        }
    }
    /**
     * Maps spinner positions 0 to 2 onto FieldAt0 values 0 to 2. When loadSettings changes the
     * selection, this callback fires and writes back the value that was just loaded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.spinner_symbol_config_macropdf_transmit_decode_mode)
        {


            switch (position)
            {
            case 0:
                MacroPdf.FieldAt0.setTo0();
                break;
            case 1:
                MacroPdf.FieldAt0.setTo1();
                break;
            case 2:
                MacroPdf.FieldAt0.setTo2();
                break;
            default:
                break;
            }
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    protected void onDestroy()
    {
        // Releases the receiver when the screen closes other than through unregisterAndFinish, and
        // drops a pending timeout.
        if (resultReceiver != null)
        {
            unregisterReceiver(resultReceiver);
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
