/*
 * Edits the MicroPdf417 register through one emulation checkbox tied to Bit0. onCreate sets
 * Connection.Session.ReplyTarget to this screen's name and registers a receiver whose filter uses
 * that name as its action. For types other than 1 and 3 it then asks for the value and shows a
 * wait dialog. The receiver passes replies that carry a value to handleReply and plain
 * acknowledgments to onSuccess. A back press sends the register, and success, or the OK on the
 * failure alert, finishes the screen.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Small.MicroPdf417;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * Screen for the MicroPDF417 emulation option. Unless ScannerType is 1 or 3, it reads settings
 * from the device on "17" when opened and writes MicroPdf417.getValue() back when left.
 */
public class ScannerConfig_Symbol_Config_MicroPDF417_Activity extends android.support.v7.app.AppCompatActivity
{

    /**
     * Given to Connection.Session.ReplyTarget and used as the receiver's only filter action.
     */
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_MicroPDF417_Activity";
    final String extraKey = "DATA";
    /**
     * Once set by a back press, a successful wait or the OK on the failure alert finishes the
     * screen.
     */
    boolean backPressed=false;

    CheckBox emulCheckBox;

    ImageButton titleButton;
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    ProgressDialog waitDialog;
    /**
     * Built on the main thread, so the timeout runs alongside the receiver callbacks on the same
     * thread.
     */
    Handler timeoutHandler = new Handler();

    /**
     * For "ok,0x03", removing "ok," and "0x" leaves "03", which parses as hex 3 and replaces the
     * whole register. Text that does not parse keeps the old value and ends the wait as a failure.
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
        MicroPdf417.setValue(value);
        loadSettings();
        dismissWait(true);
    }
    /**
     * The alert's OK finishes the screen only after a back press, so a failed read leaves the
     * screen open.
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
     * Has no effect unless the dialog is showing, so a late or repeated reply changes nothing.
     * Otherwise it closes the dialog, cancels the timeout, and shows the failure alert or finishes
     * after a back press.
     */
    private void dismissWait(boolean success)
    {
        if ( (waitDialog != null) && (waitDialog.isShowing() ) )
        {
            waitDialog.dismiss();
            timeoutHandler.removeCallbacksAndMessages(null);
            if (!success)
            {
                showMessage("MicroPDF 417","Communication failure, please check the device.");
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
    private void bindViews()
    {
        emulCheckBox = findViewById(R.id.checkBox_symbol_config_micropdf417_emul);
        if (emulCheckBox != null)
        {
            // The click fires after the toggle, so isChecked is the new state written to Bit0.
            emulCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (emulCheckBox.isChecked())
                    {
                        MicroPdf417.Bit0.set();
                    }
                    else
                    {
                        MicroPdf417.Bit0.clear();
                    }
				}
            });
        }

        titleButton = findViewById(R.id.imageButton_symbol_config_micropdf417_title);
        if (titleButton != null)
        {
            titleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The title button takes the same path as the system back key.
                    onBackPressed();
                }
            });
        }

        // Types 1 and 3 never send the register, so the checkbox is locked.
        if ((ScannerType.get() == 1) || (ScannerType.get() == 3))
        {

            emulCheckBox.setEnabled(false);
        }
    }
    private void onSuccess()
    {
        dismissWait(true);
    }
    /**
     * Posts a fresh 5000 ms timeout for each wait; dismissWait removes it when a reply arrives
     * first.
     */
    private void showWaitDialog()
    {
        waitDialog = ProgressDialog.show(ScannerConfig_Symbol_Config_MicroPDF417_Activity.this,
                "MicroPDF 417", "Please wait.");
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reached only when no reply closed the dialog in time, and reports a failure.
                dismissWait(false);
            }
        }, 5000);
    }
    private void sendParamRequest()
    {
        // Without active Bluetooth nothing is sent, and the wait ends through the timeout with the
        // failure alert.
        if (BluetoothState.isActive())
        {
            // The "17" here matches the channel used in sendConfig.
            reader.sendCustom("sc.param","17");
        }
    }
    private void loadSettings()
    {
        // setChecked does not fire the click listener, so showing the loaded state does not write
        // Bit0 again.
        if (MicroPdf417.Bit0.isSet())
        {
            emulCheckBox.setChecked(true);
        }
        else
        {
            emulCheckBox.setChecked(false);
        }

    }
    /**
     * Sends the register as lowercase hex without a prefix (for example 3 becomes "3") on a new
     * RfidReader, only for type 2 with Bluetooth active.
     */
    private void sendConfig()
    {
        if ((BluetoothState.isActive()) && (ScannerType.get() == 2))
        {
            RfidReader rfidReader = new RfidReader();
            rfidReader.sendCustom("17",Integer.toHexString(MicroPdf417.getValue()));
        }
    }
    private void unregisterAndFinish()
    {
        // Unregistered here, and the field cleared, so onDestroy does not unregister it a second
        // time, which would throw IllegalArgumentException.
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }
    @Override
    public void onBackPressed()
    {
        // Set before the write so that the acknowledgment, or the OK on the failure alert, closes
        // the screen; super is never called.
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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_symbol_config_micropdf417);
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
                String responseString = (bundle != null) ? bundle.getString(extraKey) : null;
                if (responseString != null)
                {
                    // "ok" with a comma carries a value, "ok" alone acknowledges the write, text
                    // containing "$>" without "ok" is ignored, and any other text ends the wait as
                    // a failure.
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
        // Unregistered in unregisterAndFinish, or in onDestroy when the screen closes otherwise.
        registerReceiver(resultReceiver, filter);
        // The receiver runs on the main thread, so a reply cannot be handled before this method
        // has also shown the dialog.
        if ((ScannerType.get()  != 3) && (ScannerType.get()  != 1))
        {
            sendParamRequest();
            showWaitDialog();
        }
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
