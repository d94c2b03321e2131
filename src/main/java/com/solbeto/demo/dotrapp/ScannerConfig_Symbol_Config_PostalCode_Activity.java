/*
 * Edits the PostalCode register through two transmit checkboxes, ukCheckBox on Bit1 and usCheckBox
 * on Bit0, and an Australia Post format spinner on FieldAt2. onCreate sets
 * Connection.Session.ReplyTarget to this screen's name and registers a receiver for that name as
 * its action. For types other than 1 and 3 it asks for the value and shows a wait dialog. Value
 * replies pass through handleReply into the register and then into the controls via loadSettings.
 * A back press sends the register, and an acknowledgment, or the OK on the failure alert, finishes
 * the screen.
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
import android.widget.Spinner;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Small.PostalCode;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * Screen for postal code options: UK and US transmit flags and the Australia Post format. Unless
 * ScannerType is 1 or 3, it reads settings from the device on "15" when opened and writes
 * PostalCode.getValue() back when left.
 */
public class ScannerConfig_Symbol_Config_PostalCode_Activity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Used both for Connection.Session.ReplyTarget and as the only action of the receiver's
     * IntentFilter.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_PostalCode_Activity";
    final String extraKey = "DATA";
    /**
     * Set by a back press; afterwards a successful wait, or the OK on the failure alert, finishes
     * the screen.
     */
    boolean backPressed=false;
    CheckBox ukCheckBox;
    CheckBox usCheckBox;
    Spinner australiaFormatSpinner;

    ImageButton titleButton;
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    ProgressDialog waitDialog;
    /**
     * Built on the main thread during construction, so the timeout never runs concurrently with
     * the receiver.
     */
    Handler timeoutHandler = new Handler();

    /**
     * For "ok,0x0b", removing "ok," and "0x" leaves "0b", which parses as hex 11 and replaces the
     * whole register before the controls are refreshed. A reply that does not parse leaves
     * PostalCode as it was and ends the wait as a failure.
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
        PostalCode.setValue(value);
        loadSettings();
        dismissWait(true);
    }
    /**
     * The OK button finishes the screen only when the user was already leaving, so a failed read
     * on open keeps the screen available.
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
     * Acts only while the dialog is showing, so a reply after the timeout, or a duplicate reply,
     * does nothing. It closes the dialog and cancels the pending timeout, then shows the failure
     * alert or, on success after a back press, finishes.
     */
    private void dismissWait(boolean success)
    {
        if ( (waitDialog != null) && (waitDialog.isShowing() ) )
        {
            waitDialog.dismiss();
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!success)
            {
                showMessage("Postal Code","Communication failure, please check the device.");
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
     * Attaches this activity as the listener of each control; the spinner entries come from
     * R.array.postalCodesAustraliaPostFormatList, and their positions are the FieldAt2 values
     * onItemSelected writes.
     */
    private void bindViews()
    {
        ukCheckBox = findViewById(R.id.checkBox_symbol_config_postal_tran_uk);
        if (ukCheckBox != null)
        {
            ukCheckBox.setOnClickListener(this);
        }

        usCheckBox = findViewById(R.id.checkBox_symbol_config_postal_tran_us);
        if (usCheckBox != null)
        {
            usCheckBox.setOnClickListener(this);
        }

        australiaFormatSpinner = findViewById(R.id.spinner_symbol_config_postal_australia_format);
        if (australiaFormatSpinner != null)
        {
            ArrayAdapter<String> formatAdapter= new ArrayAdapter<String>
                    (this,R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.postalCodesAustraliaPostFormatList));
            australiaFormatSpinner.setAdapter(formatAdapter);
            australiaFormatSpinner.setOnItemSelectedListener(this);
        }

        titleButton = findViewById(R.id.imageButton_symbol_config_postal_title);
        if (titleButton != null)
        {
            titleButton.setOnClickListener(this);
        }

        // Types 1 and 3 never send or read the register, so all three controls are locked.
        if ((ScannerType.get() == 1) || (ScannerType.get() == 3))
        {
            ukCheckBox.setEnabled(false);
            usCheckBox.setEnabled(false);
            australiaFormatSpinner.setEnabled(false);
        }

    }
    private void onSuccess()
    {
        dismissWait(true);
    }
    /**
     * Each wait posts its own 5000 ms timeout; dismissWait removes every pending callback when a
     * reply arrives first.
     */
    private void showWaitDialog()
    {
        waitDialog = ProgressDialog.show(ScannerConfig_Symbol_Config_PostalCode_Activity.this,
                "Postal Code", "Please wait.");
        timeoutHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                // Only runs when no reply closed the dialog in time, and reports a communication
                // failure.
                dismissWait(false);
            }
        }, 5000);
    }
    /**
     * Requests the current value; the answer returns through the receiver into handleReply.
     */
    private void sendParamRequest()
    {
        // When Bluetooth is inactive nothing is sent, so the timeout ends the wait with the
        // failure alert.
        if (BluetoothState.isActive())
        {
            // The "15" here matches the channel written by sendConfig.
            reader.sendCustom("sc.param","15");
        }

    }
    /**
     * setChecked does not fire the click listeners, so filling the checkboxes does not write back
     * to PostalCode. The spinner position equals the field value; for example, 3 selects the
     * fourth format.
     */
    private void loadSettings()
    {
        ukCheckBox.setChecked(PostalCode.Bit1.isSet());
        usCheckBox.setChecked(PostalCode.Bit0.isSet());
        australiaFormatSpinner.setSelection(PostalCode.FieldAt2.get());
    }
    /**
     * Sends the full register as lowercase hex without a prefix (11 becomes "b") on a new
     * RfidReader, only for type 2 with Bluetooth active.
     */
    private void sendConfig()
    {
        if ((BluetoothState.isActive()) && (ScannerType.get() == 2))
        {
            RfidReader rfidReader = new RfidReader();
            rfidReader.sendCustom("15",Integer.toHexString(PostalCode.getValue()));
        }
    }
    /**
     * Clearing the field lets onDestroy skip a second unregister, which would throw
     * IllegalArgumentException.
     */
    private void unregisterAndFinish()
    {
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }
    /**
     * Skips super so the screen closes only via unregisterAndFinish: at once for types 1 and 3,
     * otherwise after the write's wait ends.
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
    @Override
    public void onClick(View view)
    {
        // Checkbox clicks arrive after the toggle, so isChecked is the new state; ukCheckBox
        // drives Bit1 and usCheckBox drives Bit0, the same bits loadSettings reads. The title
        // button acts like back.
        switch (view.getId())
        {
            case R.id.checkBox_symbol_config_postal_tran_uk:
                if (ukCheckBox.isChecked())
                {
                    PostalCode.Bit1.set();
                }
                else
                {
                    PostalCode.Bit1.clear();
                }
                break;
            case R.id.checkBox_symbol_config_postal_tran_us:
                if (usCheckBox.isChecked())
                {
                    PostalCode.Bit0.set();
                }
                else
                {
                    PostalCode.Bit0.clear();
                }

                break;
            case R.id.imageButton_symbol_config_postal_title:
                onBackPressed();

                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_postalcode);
        reader = new RfidReader();
        // Set before any request is sent, so the reply is addressed to this screen.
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
                    // "ok" with a comma carries a value, for example "ok,0x0b"; "ok" alone
                    // acknowledges a write; text containing "$>" without "ok" is ignored; anything
                    // else is a failure.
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

        // The request precedes the dialog, but the receiver runs on the main thread, so no reply
        // is handled before the dialog is showing.
        if ((ScannerType.get()  != 3) && (ScannerType.get()  != 1))
        {
            sendParamRequest();
            showWaitDialog();
        }
    }
    /**
     * Maps positions 0 to 3 onto FieldAt2 values 0 to 3. When loadSettings changes the selection,
     * this fires too and writes back the value just loaded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.spinner_symbol_config_postal_australia_format)
        {


            switch (position)
            {
                case 0:
                    PostalCode.FieldAt2.setTo0();
                    break;
                case 1:
                    PostalCode.FieldAt2.setTo1();
                    break;
                case 2:
                    PostalCode.FieldAt2.setTo2();
                    break;
                case 3:
                    PostalCode.FieldAt2.setTo3();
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
