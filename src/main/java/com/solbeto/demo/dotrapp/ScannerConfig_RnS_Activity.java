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
import android.widget.ImageButton;
import android.widget.Spinner;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * Edits the redundancy and security levels held in Scanner.RedundancySecurity. Opening the screen queries the
 * device. Leaving it writes the combined value back, and the screen only finishes once the device
 * acknowledges or the user dismisses a failure alert.
 */
public class ScannerConfig_RnS_Activity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    ProgressDialog progressDialog;
    Spinner spinnerSecurity;
    Spinner spinnerRedundancy;
    ImageButton titleButton;
    final String activityName = "com.solbeto.demo.dotrapp.ScannerConfig_RnS_Activity";
    final String dataKey = "DATA";
    boolean exitRequested = false;
    /**
     * Last value read from the device. If the write on exit fails, it is put back into
     * Scanner.RedundancySecurity, so spinner choices the device never confirmed are dropped.
     */
    int lastReadValue = 0;

    //Timeout timer
    Handler handler = new Handler();

    //Parse response string
    private void handleResponse(String responseData)
    {
        //Remove ok header
        String responseString  = responseData.replaceAll("ok,", "");
        // Example: "ok,0x1A" becomes "1A" and parses as 26. A reply that is not hex after
        // stripping ends the wait as a communication failure.
        responseString = responseString.replaceAll("0x", "").trim();

        try
        {
            DeviceSettings.Scanner.RedundancySecurity.setValue(Integer.parseInt(responseString, 16));
        }
        catch (NumberFormatException e)
        {
            finishWaiting(false);
            return;
        }

        lastReadValue = Integer.parseInt(responseString, 16);

        // Any change of position here is reported through onItemSelected, which writes the same
        // levels back into Scanner.RedundancySecurity.
        syncSpinnerSelection();

        finishWaiting(true);
    }

    private void showAlert(String title, String message)
    {
        //OK button
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only an exit attempt leaves the screen from here. A failed write on exit reverts
                // to the device's last value and closes anyway.
                if (exitRequested) {
                    DeviceSettings.Scanner.RedundancySecurity.setValue(lastReadValue);
                    unregisterAndFinish();
                }
            }
        });
        //Display it
        builder.show();
    }

    /**
     * Does nothing unless the progress dialog is showing, so only the first reply or the timeout
     * ends a wait. Clearing all handler callbacks also cancels the pending timeout.
     */
    private void finishWaiting(boolean success)
    {
        //Progress dialog displayed?
        if (progressDialog != null && progressDialog.isShowing())
        {
            //Dismiss it
            progressDialog.dismiss();

            //Remove timeout
            handler.removeCallbacksAndMessages(null);

            if(!success)
            {
                showAlert("Redundancy & Security Level", "Communication failure, please check the device.");
            }
            else if (exitRequested)
            {
                // On a successful exit write the receiver is unregistered here. A failed one
                // defers that to the alert's OK button.
                unregisterAndFinish();
            }
        }
    }

    private void initViews()
    {
        spinnerSecurity = findViewById(R.id.spinner_symbol_config_rns_security);
        if (spinnerSecurity != null)
        {
            ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.rnsSecurityLevel));
            spinnerSecurity.setAdapter(spinnerAdapter);
            spinnerSecurity.setOnItemSelectedListener(this);
        }

        spinnerRedundancy = findViewById(R.id.spinner_symbol_config_rns_redundancy);
        if (spinnerRedundancy != null)
        {
            ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.rnsRedundancyLevel));
            spinnerRedundancy.setAdapter(spinnerAdapter);
            spinnerRedundancy.setOnItemSelectedListener(this);
        }

        titleButton = findViewById(R.id.imageButton_symbol_config_rns_title);
        if (titleButton != null)
        {
            titleButton.setOnClickListener(this);
        }

        //Check if signal level 3, and disable controls accordingly
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
        {
            spinnerRedundancy.setEnabled(false);
            spinnerSecurity.setEnabled(false);
        }
    }

    private void syncSpinnerSelection()
    {
        spinnerSecurity.setSelection(DeviceSettings.Scanner.RedundancySecurity.FieldAt2.get());
        spinnerRedundancy.setSelection(DeviceSettings.Scanner.RedundancySecurity.FieldAt0.get());
    }

    private void onConfigAcknowledged()
    {
        finishWaiting(true);
    }

    private void showProgress()
    {
        //Create progress bar
        progressDialog = ProgressDialog.show(this, "Redundancy & Security Level","Please wait.");
        // Reports failure after 5000 ms. finishWaiting cancels it when a reply arrives first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Fail safe
                finishWaiting(false);
            }

        }, 5000); //5s
    }

    private void sendParamQuery()
    {
        // Queries parameter "22", the same number sendCommand writes. The reply arrives on the
        // receiver as "ok," followed by a hex value.
        reader.sendCustom("sc.param", "22");
    }

    private void sendCommand()
    {
        RfidReader rfidReader = new RfidReader();
        // Writes the combined value built from the two spinner selections.
        rfidReader.setScanParam("22", DeviceSettings.Scanner.RedundancySecurity.getValue());
    }

    private void unregisterAndFinish()
    {
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Set before sending, so the acknowledgement path in finishWaiting closes the screen
        // instead of staying on it.
        exitRequested = true;
        // The dialog must be up before the reply is handled, because finishWaiting ignores replies
        // when no dialog is showing.
        showProgress();
        sendCommand();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        switch(id)
        {
            case R.id.imageButton_symbol_config_rns_title:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_config_rns);

        reader = new RfidReader();
        // The same string is registered below as the receiver's action.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        initViews();

        //Create new intent filter
        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);

        //Result receiver
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Retrieve data from intent
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataKey);

                if (data == null)
                {
                    //Fail silently
                }
                else if (data.contains("ok")) //Valid input response received with or without parameters
                {
                    // "ok" with a comma carries a value to parse. A bare "ok" acknowledges a
                    // write.
                    if (data.contains(",")) //Contains parameters
                    {
                        handleResponse(data);
                    }
                    else //No parameters
                    {
                        onConfigAcknowledged();
                    }
                }
                else if (data.contains("$>")) //Welcome message, ignore
                {

                }
                else //Invalid data received
                {
                    // Anything that is neither "ok" nor the "$>" prompt counts as a failure.
                    finishWaiting(false);
                }
            }
        };
        registerReceiver(resultReceiver, filter);

        // The receiver is registered first so the reply cannot be missed. It is handled on the
        // main thread, so it cannot be processed before showProgress below runs.
        sendParamQuery();

        showProgress();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions 0 to 3 map to setTo0 to setTo3 in the order of the string arrays.
        // Other positions change nothing.
        switch (parent.getId())
        {
            case R.id.spinner_symbol_config_rns_redundancy:
                switch (position)
                {
                    case 0:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt0.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt0.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt0.setTo2();
                        break;
                    case 3:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt0.setTo3();
                        break;
                }
                break;
            case R.id.spinner_symbol_config_rns_security:
                switch (position)
                {
                    case 0:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt2.setTo0();
                        break;
                    case 1:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt2.setTo1();
                        break;
                    case 2:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt2.setTo2();
                        break;
                    case 3:
                        DeviceSettings.Scanner.RedundancySecurity.FieldAt2.setTo3();
                        break;
                }
                break;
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
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
