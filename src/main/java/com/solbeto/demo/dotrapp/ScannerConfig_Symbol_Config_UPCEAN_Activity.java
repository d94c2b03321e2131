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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * This activity displays UPC / EAN configuration options
 */
public class ScannerConfig_Symbol_Config_UPCEAN_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Used both as the broadcast action this screen listens for and as the activity name given to
     * DeviceSettings, so replies are routed back to this activity.
     */
    final String activityName = ScannerConfig_Symbol_Config_UPCEAN_Activity.class.getName();
    /** We will use this key to look for data in the intent received from the broadcast */
    final String dataExtraKey = "DATA";
    /** This is the broadcast receiver used for receiving messages */
    BroadcastReceiver resultReceiver;
    /** This shows when the user has requested to exit this activity */
    boolean exitPending = false;
    /** The device command sender reference */
    RfidReader reader;
    /** Progress dialog used for showing progress */
    ProgressDialog progressDialog;
    /** We will use this handle to dismiss the progress dialog if the return message never arrives */
    Handler handler = new Handler();
    /** This is the UCC checkbox */
    CheckBox uccCheckBox;
    /** This is the EAN8Extended checkbox */
    CheckBox ean8ExtendCheckBox;
    /** This is the quiet mode checkbox */
    CheckBox quietCheckBox;
    /** This is the convert E1 checkbox */
    CheckBox convertE1CheckBox;
    CheckBox convertE0CheckBox;
    CheckBox transE1CheckBox;
    CheckBox transE0CheckBox;
    CheckBox transACheckBox;
    /** This is the UPC supplemental button */
    Button supplementalButton;
    /** This is the UPC preamble button */
    Button preambleButton;
    /** This is the title button of the activity */
    ImageButton titleButton;
    /** This is the UCC coupon report spinner */
    Spinner couponReportSpinner;
    /** This is the UCC coupon report names */
    String[] couponReportNames;

    /**
     * This method will open a new activity
     * @param activityClass - the class reference of the activity we want to open
     */
    private void openActivity(Class activityClass)
    {
        Intent intent = new Intent(getApplicationContext(), activityClass);
        startActivity(intent);
    }

    /**
     * In this method we will apply the results of the settings to apply
     * @param result - the new UPCEAN settings
     */
    private void applyResult(String result)
    {
        /* Remove the first chunk */
        result = result.replaceAll("ok,", "");
        /* Remove the second chunk */
        result = result.replaceAll("0x", "");
        /* Read the new flag; text that is not hex fails the wait */
        int value;
        try
        {
            value = Integer.parseInt(result.trim(), 16);
        }
        catch (NumberFormatException e)
        {
            dismissProgress(false);
            return;
        }
        /* Apply the new flag */
        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.setValue(value);
        /* Reload view states */
        refreshViews();
        /* Dismiss progress */
        dismissProgress(true);
    }

    /**
     * This method will show the results of the configuration
     */
    private void showAlert(String title, String message)
    {
        // The alert is the only path out after a failed save; the screen stays open until the user
        // acknowledges it.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // On failure after a back press, the screen closes only when OK is tapped.
                        // Otherwise the user stays here and can retry.
                        if (exitPending)
                        {
                            closeScreen();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Acts only while the dialog is showing. A reply that arrives after the 5 second timeout, or a
     * timeout after a reply, finds the dialog gone and does nothing.
     */
    private void dismissProgress(boolean success)
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                // Dismissing also clears the pending timeout below, so one request ends in exactly
                // one outcome.
                progressDialog.dismiss();

                /* Remove all events from the handle */
                handler.removeCallbacksAndMessages(null);
                /* If there was no success */
                if (!success)
                {
                    /* Show alert */
                    showAlert("UPC / EAN", "Communication failure, please check the device.");
                }
                else
                {
                    // A successful reply to the save sent on back press closes the screen; a
                    // successful config read does not, because exitPending is still false.
                    if (exitPending)
                    {
                        closeScreen();
                    }
                }
            }
        }
    }

    /**
     * In this method we will bind views
     */
    private void bindViews()
    {
        uccCheckBox = findViewById( R.id.checkBox_symbol_config_upc_ucc);
        if (uccCheckBox != null)
        {
            uccCheckBox.setOnClickListener(this);
        }
        ean8ExtendCheckBox = findViewById( R.id.checkBox_symbol_config_upc_ean8extend);
        if (ean8ExtendCheckBox != null)
        {
            ean8ExtendCheckBox.setOnClickListener(this);
        }
        quietCheckBox = findViewById(R.id.checkBox_symbol_config_upc_quiet);
        if (quietCheckBox != null)
        {
            quietCheckBox.setOnClickListener(this);
        }
        convertE1CheckBox = findViewById(R.id.checkBox_symbol_config_upc_convert_e1);
        if (convertE1CheckBox != null)
        {
            convertE1CheckBox.setOnClickListener(this);
        }
        convertE0CheckBox = findViewById(R.id.checkBox_symbol_config_upc_convert_e0);
        if (convertE0CheckBox != null)
        {
            convertE0CheckBox.setOnClickListener(this);
        }
        transE1CheckBox = findViewById(R.id.checkBox_symbol_config_upc_trans_e1);
        if (transE1CheckBox != null)
        {
            transE1CheckBox.setOnClickListener(this);
        }
        transE0CheckBox = findViewById(R.id.checkBox_symbol_config_upc_trans_e0);
        if (transE0CheckBox != null)
        {
            transE0CheckBox.setOnClickListener(this);
        }
        transACheckBox = findViewById(R.id.checkBox_symbol_config_upc_trans_a);
        if (transACheckBox != null)
        {
            transACheckBox.setOnClickListener(this);
        }
        supplementalButton = findViewById(R.id.button_symbol_config_upc_supp);
        if (supplementalButton != null)
        {
            supplementalButton.setOnClickListener(this);
        }
        preambleButton = findViewById(R.id.button_symbol_config_upc_preamble);
        if (preambleButton != null)
        {
            preambleButton.setOnClickListener(this);
        }
        titleButton = findViewById(R.id.imageButton_symbol_config_upc_title);
        if (titleButton != null)
        {
            titleButton.setOnClickListener(this);
        }
        // The order of this array must match the positions handled in onItemSelected, where 0..2
        // map to Coupon option 0..2.
        couponReportNames = getResources().getStringArray(R.array.upceanCouponReportList);
        couponReportSpinner = findViewById(R.id.spinner_symbol_config_upcean_coupon_report);
        if (couponReportSpinner != null)
        {
            ArrayAdapter<String> spinnerArrayAdapter;
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, couponReportNames);
            couponReportSpinner.setAdapter(spinnerArrayAdapter);
            couponReportSpinner.setOnItemSelectedListener(this);
        }
        /* Disable the options that the device type does not support */
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            // At signal level 3 these options are shown but locked. Their values still come from
            // DeviceSettings and are still sent on save.
            transE1CheckBox.setEnabled(false);
            convertE1CheckBox.setEnabled(false);
            couponReportSpinner.setEnabled(false);
            uccCheckBox.setEnabled(false);
            quietCheckBox.setEnabled(false);
        }
        else if (DeviceSettings.Scanner.ScannerType.get() == 1)
        {
            // At signal level 1 only the quiet option is locked.
            quietCheckBox.setEnabled(false);
        }
    }

    /**
     * A bare "ok" with no comma acknowledges a save and carries no data to apply.
     */
    private void handleAck()
    {
        /* remove the progress screen */
        dismissProgress(true);
    }

    /**
     * If no reply closes the dialog within 5000 ms, the timeout reports a communication failure
     * through dismissProgress(false).
     */
    private void showProgress()
    {
        /* show the progress dialog */
        progressDialog = ProgressDialog.show(this, "UPC / EAN", "Please wait.");
        /* set up handler to dismiss if the message never arrives */
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                /* call the method that will close the progress without success */
                dismissProgress(false);
            }
        }, 5000);
    }

    /**
     * In this method we will send off the request for the current configuration
     */
    private void requestConfig()
    {
        /* Send the command */
        reader.sendCustom("sc.param", "2");
    }

    /**
     * This method will refresh the views to reflect the setting state
     */
    private void refreshViews()
    {
        /* Refresh ucc check box */
        uccCheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit24.isSet());
        /* Refresh ean8 extended fields */
        ean8ExtendCheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit23.isSet());
        /* Refresh quiet fields */
        quietCheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit11.isSet());
        /* Refresh convert E1 fields */
        convertE1CheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits9To10.Bit10.isSet());
        /* Refresh convert E0 fields */
        convertE0CheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits9To10.Bit9.isSet());
        /* Refresh trans E1 field */
        transE1CheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit2.isSet());
        /* Refresh trans E0 field */
        transE0CheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit1.isSet());
        /* Refresh trans A field */
        transACheckBox.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit0.isSet());
        /* Refresh the spinner */
        couponReportSpinner.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt25.get());
    }

    /**
     * In this method we will send the complete UPCEAN settings
     */
    private void sendSaveCommand()
    {
        /* get a reference to a device */
        // Sends only while the Bluetooth connection is active. Otherwise nothing is sent, and the
        // dialog opened by onBackPressed ends with the 5 second failure alert.
        RfidReader rfidReader = new RfidReader();

        /* Only when the connection is active */
        if (DeviceSettings.DeviceModels.BluetoothState.isActive())
        {
            /* Send the command */
            rfidReader.sendCustom("2", Integer.toHexString(DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.getValue()));
        }
    }

    /**
     * Every exit through back or the title goes through here because onBackPressed does not call
     * super; onDestroy releases the receiver when the screen closes otherwise. The receiver
     * registered in onCreate must be unregistered exactly once, since a second unregisterReceiver
     * on the same receiver throws IllegalArgumentException.
     */
    private void closeScreen()
    {
        /* unregister the broadcast */
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    /**
     * Back does not leave directly. It saves all UPC/EAN settings, including those changed on the
     * supplemental and preamble screens, and leaves only when the reply arrives.
     */
    @Override
    public void onBackPressed()
    {
        /* Set the exit to pending */
        exitPending = true;
        // dismissProgress ignores replies while no dialog is showing, so the dialog must be up
        // before the save is sent.
        showProgress();
        sendSaveCommand();
    }

    @Override
    public void onClick(View view)
    {
        // Checkbox clicks change only the local DeviceSettings copy; nothing reaches the device
        // until the save on back.
        switch (view.getId())
        {
            case R.id.button_symbol_config_upc_supp:
                openActivity(ScannerConfig_Symbol_Config_UPCEAN_Supplemental_Activity.class);
                break;
            case R.id.button_symbol_config_upc_preamble:
                openActivity(ScannerConfig_Symbol_Config_UPCEAN_Preamble_Activity.class);
                break;
            case R.id.imageButton_symbol_config_upc_title:
                // The title button leaves the same way as back, with a save.
                onBackPressed();
                break;
            case R.id.checkBox_symbol_config_upc_ucc:
                if (uccCheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit24.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit24.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_ean8extend:
                if (ean8ExtendCheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit23.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit23.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_quiet:
                if (quietCheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit11.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bit11.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_convert_e1:
                if (convertE1CheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits9To10.Bit10.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits9To10.Bit10.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_convert_e0:
                if (convertE0CheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits9To10.Bit9.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits9To10.Bit9.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_trans_e1:
                if (transE1CheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit2.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit2.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_trans_e0:
                if (transE0CheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit1.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit1.clear();
                }
                break;
            case R.id.checkBox_symbol_config_upc_trans_a:
                if (transACheckBox.isChecked())
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit0.set();
                }
                else
                {
                    DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.Bits0To2.Bit0.clear();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // bindViews must run before any reply arrives, because applyResult calls refreshViews,
        // which uses these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_upcean);
        this.bindViews();

        /* Initialize the writer */
        reader = new RfidReader();

        /* Set up the server that will receive messages */
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        /* Set up the intent filter to listen to the message */
        IntentFilter filter = new IntentFilter();
        // Matches the reply target set above; broadcasts for other actions are not delivered here.
        filter.addAction(activityName);

        /* Set up broadcast receiver to receive responses */
        resultReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Replies are sorted by content. "ok" with a comma carries the config read, e.g.
                // "ok,0x1A" leaves "1A", which is parsed as hex 26 and stored as the UPC/EAN
                // flags. "ok" without a comma is a save ack. Text containing "$>" is ignored.
                // Anything else fails at once.
                String data;
                /* Get the result */
                data = intent.getExtras().getString(dataExtraKey);

                /* Is there a result */
                if (data != null)
                {
                    /* Is this an ACK */
                    if (data.contains("ok"))
                    {
                        /* check to see if we should read the result */
                        if (data.contains(","))
                        {
                            /* call the result method */
                            applyResult(data);
                        }
                        else
                        {
                            /* this is an ACK */
                            handleAck();
                        }
                    }
                    else if (data.contains("$>"))
                    {
                        /* leave these messages alone */
                    }
                    else
                    {
                        /* dismiss right away */
                        dismissProgress(false);
                    }
                }
            }
        };
        /* Register the server with the intent to receive */
        registerReceiver(resultReceiver, filter);
        /* show the progress dialog */
        showProgress();
        /* request the configuration */
        requestConfig();
    }

    /**
     * Spinner also reports the initial selection and the one made by refreshViews, so this runs at
     * setup and writes back the value just loaded. Positions above 2 change nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.spinner_symbol_config_upcean_coupon_report:
                switch (position)
                {
                    case 0:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt25.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt25.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.Registers.Extended.Words.UpcEan.FieldAt25.setTo2();
                        break;
                }
                break;
        }
    }

    /**
     * Leaving this empty keeps the current coupon setting.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    protected void onDestroy()
    {
        // Releases the receiver when the screen closes other than through closeScreen, and drops a
        // pending timeout.
        if (resultReceiver != null)
        {
            unregisterReceiver(resultReceiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
