/*
 * Keeps the scanner's Profile value in step with the device. onCreate saves the current Profile,
 * shows a progress dialog with a 5 s timeout, and sends a read of parameter "20". Grid taps either
 * flip one Profile bit and write the whole value at once, or open a child screen whose result
 * onActivityResult applies before the same write. The broadcast receiver routes replies. A reply
 * with parameters is parsed into Profile. A bare "ok" write acknowledgement triggers a read-back,
 * and any other reply except the welcome prompt counts as failure. savedSetting must be captured
 * before Profile is changed, because a failure or timeout restores it.
 */
package com.solbeto.demo.dotrapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * Grid of scanner preferences held in Scanner.Profile. Each change is applied locally, written to
 * the device as parameter "20", then confirmed by reading it back. A timeout or a bad reply
 * restores the value saved just before the change.
 */
public class ScannerConfig_Scanning_Preferences_Activity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    //Layout elements
    GridView gridView;
    ImageButton backButton;

    //Presentation
    ScanConfigGridAdapter menuAdapter;

    /**
     * One reader serves both the parameter read (sendCustom) and the parameter write
     * (setScanParam).
     */
    RfidReader reader;
    BroadcastReceiver resultReceiver;
    //Progress dialog
    ProgressDialog progressDialog;

    final String dataKey = "DATA";

    //Activity requests
    final int requestDst = 101;
    final int requestFnc1 = 102;
    final int requestInverse1D = 103;
    final int requestInverse2D = 104;
    final int requestQuietZone = 105;

    /**
     * The whole Profile value as it stood just before the latest change. finishWaiting writes it
     * back when the exchange fails or times out.
     */
    int savedSetting = 0;

    //Timeout timer
    Handler handler = new Handler();

    //Parse response string
    private void handleResponse(String responseData)
    {
        //Remove ok header
        String responseString  = responseData.replaceAll("ok,", "");
        // Example: "ok,0x1A" becomes "1A" and parses as 26. Text that is not hex fails the wait.
        responseString = responseString.replaceAll("0x", "");

        int value;
        try
        {
            value = Integer.parseInt(responseString.trim(), 16);
        }
        catch (NumberFormatException e)
        {
            finishWaiting(false);
            return;
        }
        // Profile takes the device's value only after a successful parse, so the grid reflects
        // what the device reports rather than the local edit.
        DeviceSettings.Scanner.Profile.setValue(value);

        finishWaiting(true);
    }

    private void showAlert(String title, String message)
    {
        //OK button
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener, OK just closes the alert; nothing is retried.
        builder.setPositiveButton("OK",null);
        //Display it
        builder.show();
    }

    /**
     * Acts only while the progress dialog is showing, so a second call from a late reply or from
     * the timeout does nothing. On failure the saved Profile is restored before the alert, and the
     * grid is repainted either way.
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
                //Restore setting on failure
                DeviceSettings.Scanner.Profile.setValue(savedSetting);

                //Show error
                showAlert("Scanner Preferences", "Communication failure, please check the device.");
            }

            //Repaint view
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void showProgress()
    {
        //Create progress bar
        progressDialog = ProgressDialog.show(this, "Scanner Preferences","Please wait.");
        // Each showProgress posts its own 5 s timeout. removeCallbacksAndMessages(null) in
        // finishWaiting and onDestroy drops all of them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Fail safe
                finishWaiting(false);
            }

        }, 5000); //5s
    }

    /**
     * Called on a bare write acknowledgement. The progress dialog stays up, so the write and the
     * confirming read share a single timeout.
     */
    private void refreshFromDevice()
    {
        sendRefreshQuery();
    }

    private void openDstScreen()
    {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ScannerConfig_Scanning_Preferences_DecodeSession_Activity.class);
        // The child screen gets FieldAt0 multiplied by 100, for example 3 becomes 300.
        intent.putExtra("INTENT_SCANNER_DST", DeviceSettings.Scanner.Profile.FieldAt0.get() * 100);
        startActivityForResult(intent, requestDst);
    }

    private void openFnc1Screen()
    {
        Intent intent = new Intent();

        Bundle intentBundle = new Bundle();
        // The bit and the field of Bit8AndFieldAt9 travel in a nested Bundle under "Enable" and
        // "Ascii". onActivityResult reads the same keys back.
        intentBundle.putBoolean("Enable", DeviceSettings.Scanner.Profile.Bit8AndFieldAt9.isSet());
        intentBundle.putInt("Ascii", DeviceSettings.Scanner.Profile.Bit8AndFieldAt9.getField());

        intent.setClass(getApplicationContext(), ScannerConfig_Scanning_Preferences_FNC1_Activity.class);
        intent.putExtra("INTENT_SCANNER_FNC1", intentBundle);
        startActivityForResult(intent, requestFnc1);
    }

    private void openInverse1DScreen()
    {
        // When ScannerType is 3 the tap does nothing and no screen opens.
        if (DeviceSettings.Scanner.ScannerType.get() == 3) return;

        //Launch inverse 1D activity
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ScannerConfig_Scanning_Preferences_Inverse1D_Activity.class);

        intent.putExtra("INTENT_SCAN_1D_INVERSE", DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt16.get());
        startActivityForResult(intent, requestInverse1D);
    }

    private void openInverse2DScreen()
    {
        // When ScannerType is 1 the tap does nothing.
        if (DeviceSettings.Scanner.ScannerType.get() == 1) return;

        //Launch inverse 2D activity
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ScannerConfig_Scanning_Preferences_Inverse2D_Activity.class);
        intent.putExtra("INTENT_SCAN_2D_INVERSE", DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt18.get());
        startActivityForResult(intent, requestInverse2D);
    }

    /**
     * The toggles share one order: check the scanner type, show progress, save Profile, flip one
     * bit, then write. Saving before the flip lets a failure restore the pre-toggle value.
     */
    private void togglePicklistMode()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        if (DeviceSettings.Scanner.Profile.Bit20.isSet())
        {
            DeviceSettings.Scanner.Profile.Bit20.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit20.set();
        }

        sendSettingsUpdate();
    }

    private void toggleMirroredImage()
    {
        // Blocked for both ScannerType 3 and ScannerType 1.
        if (DeviceSettings.Scanner.ScannerType.get() == 3 || DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        if (DeviceSettings.Scanner.Profile.Bit21.isSet())
        {
            DeviceSettings.Scanner.Profile.Bit21.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit21.set();
        }

        sendSettingsUpdate();
    }

    private void toggleMobilePhoneMode()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 3 || DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        if (DeviceSettings.Scanner.Profile.Bit22.isSet())
        {
            DeviceSettings.Scanner.Profile.Bit22.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit22.set();
        }

        sendSettingsUpdate();
    }

    private void toggleDecodingIllumination()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        if (DeviceSettings.Scanner.Profile.Bit23.isSet())
        {
            DeviceSettings.Scanner.Profile.Bit23.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit23.set();
        }

        sendSettingsUpdate();
    }

    private void toggleDecodeAimingPattern()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        if (DeviceSettings.Scanner.Profile.Bit24.isSet())
        {
            DeviceSettings.Scanner.Profile.Bit24.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit24.set();
        }

        sendSettingsUpdate();
    }

    private void openQuietZoneScreen()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 3 || DeviceSettings.Scanner.ScannerType.get() == 1) return;

        //Launch quiet zone activity
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ScannerConfig_Scanning_Preferences_1DQuietZoneLevel_Activity.class);
        intent.putExtra("INTENT_SCAN_1D_QUIETZONE", DeviceSettings.Scanner.Profile.FieldAt25.get());
        startActivityForResult(intent, requestQuietZone);
    }

    private void toggleIntercharacterGapSize()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 3 || DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        // This bit is tested with get() == 1 rather than isSet, so any other reading leads to
        // set().
        if (DeviceSettings.Scanner.Profile.Bit27.get() == 1)
        {
            DeviceSettings.Scanner.Profile.Bit27.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit27.set();
        }

        sendSettingsUpdate();
    }

    private void toggleFuzzy1DProcessing()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 3 || DeviceSettings.Scanner.ScannerType.get() == 1) return;

        showProgress();
        savedSetting = DeviceSettings.Scanner.Profile.getValue();

        if (DeviceSettings.Scanner.Profile.Bit28.isSet())
        {
            DeviceSettings.Scanner.Profile.Bit28.clear();
        }
        else
        {
            DeviceSettings.Scanner.Profile.Bit28.set();
        }

        sendSettingsUpdate();
    }

    /**
     * Writes only while BluetoothState is active. Otherwise nothing is sent, and the dialog the
     * caller opened lasts until the 5 s timeout, which restores savedSetting and shows the alert.
     */
    private void sendSettingsUpdate()
    {
        if (DeviceSettings.DeviceModels.BluetoothState.isActive())
        {
            // Parameter "20" carries the entire Profile value, so one write sends every field,
            // changed or not.
            reader.setScanParam("20", DeviceSettings.Scanner.Profile.getValue());
        }
    }

    private void sendRefreshQuery()
    {
        if (DeviceSettings.DeviceModels.BluetoothState.isActive())
        {
            reader.sendCustom("sc.param", "20");
        }
    }

    /**
     * Each known request returns early without progress or a write when the result is not
     * RESULT_OK. Otherwise it shows progress, saves Profile, applies the new value, and breaks to
     * the shared sendSettingsUpdate at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case requestDst:
                if (resultCode != RESULT_OK) return;

                Bundle bundleDst = data.getExtras();
                // The child screens return their values as Strings, which are converted with
                // Integer.valueOf before being stored.
                String newDstValue = bundleDst.getString("INTENT_SCANNER_DST");

                showProgress();
                savedSetting = DeviceSettings.Scanner.Profile.getValue();

                DeviceSettings.Scanner.Profile.FieldAt0.set(Integer.valueOf(newDstValue));
                break;

            case requestFnc1:
                if (resultCode != RESULT_OK) return;

                Bundle resultBundle = data.getExtras();
                Bundle fnc1Data = (Bundle) resultBundle.get("INTENT_SCANNER_FNC1");

                // When the nested bundle is absent, Profile is left as it was, but the break still
                // reaches sendSettingsUpdate, with no progress dialog shown.
                if (fnc1Data != null)
                {
                    showProgress();
                    savedSetting = DeviceSettings.Scanner.Profile.getValue();

                    if (fnc1Data.getBoolean("Enable"))
                    {
                        DeviceSettings.Scanner.Profile.Bit8AndFieldAt9.set();
                        DeviceSettings.Scanner.Profile.Bit8AndFieldAt9.setField(fnc1Data.getInt("Ascii"));
                    }
                    else
                    {
                        DeviceSettings.Scanner.Profile.Bit8AndFieldAt9.clear();
                    }
                }
                break;

            case requestInverse1D:
                if (resultCode != RESULT_OK) return;

                showProgress();
                savedSetting = DeviceSettings.Scanner.Profile.getValue();

                //Retrieve last user selection
                Bundle bundle1dInverse = data.getExtras();
                String newInverse1DLevel = bundle1dInverse.getString("INTENT_SCAN_1D_INVERSE");
                DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt16.set(Integer.valueOf(newInverse1DLevel));
                break;

            case requestInverse2D:
                if (resultCode != RESULT_OK) return;

                showProgress();
                savedSetting = DeviceSettings.Scanner.Profile.getValue();

                //Retrieve last user selection
                Bundle bundle2dInverse = data.getExtras();
                String newInverse2DLevel = bundle2dInverse.getString("INTENT_SCAN_2D_INVERSE");
                DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt18.set(Integer.valueOf(newInverse2DLevel));
                break;
            case requestQuietZone:
                if (resultCode != RESULT_OK) return;

                showProgress();
                savedSetting = DeviceSettings.Scanner.Profile.getValue();

                //Retrieve last user selection
                Bundle bundleQuietZone = data.getExtras();
                String newQuietZoneValue = bundleQuietZone.getString("INTENT_SCAN_1D_QUIETZONE");
                DeviceSettings.Scanner.Profile.FieldAt25.set(Integer.valueOf(newQuietZoneValue));
                break;
            default:
                // An unknown request code returns before the write, so nothing is sent.
                return;
        }

        //Send update to RFID Reader
        sendSettingsUpdate();
    }

    @Override
    public void onBackPressed()
    {
        // The receiver is unregistered here, or in onDestroy when the screen closes otherwise.
        // super.onBackPressed then finishes the screen.
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_scanningpreferences);

        reader = new RfidReader();
        // This name matches the action of the filter registered below, so replies from the session
        // reach this screen's receiver.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_Activity");

        //Instantiate the gridview and its menu adapter
        gridView = findViewById(R.id.gridView_scan_scanning_pref);
        menuAdapter = new ScanConfigGridAdapter(getApplicationContext());
        gridView.setAdapter(menuAdapter);
        //Register action to take when a menu item is clicked
        gridView.setOnItemClickListener(this);

        backButton = findViewById(R.id.imageButton_scan_scanning_pref_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        //Create a new intent filter
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_Activity");

        //Result receiver
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Fetch data from the intent
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataKey);

                if (data == null)
                {
                    //Fail silently
                }
                else if (data.contains("ok")) //Valid input response received with or without parameters
                {
                    if (data.contains(",")) //Contains parameters
                    {
                        handleResponse(data);
                    }
                    else
                    {
                        refreshFromDevice();
                    }
                }
                else if (data.contains("$>")) //Welcome message, ignore
                {

                }
                else //Invalid data received
                {
                    finishWaiting(false);
                }
                //Repaint
                menuAdapter.notifyDataSetChanged();
            }
        };

        registerReceiver(resultReceiver,filter);

        // Saved before the first read, so a failed initial query restores the value held before
        // the screen opened.
        savedSetting = DeviceSettings.Scanner.Profile.getValue();
        // The dialog and its timeout are set up before the query because finishWaiting acts only
        // while the dialog is showing.
        showProgress();
        sendRefreshQuery();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        if (parent.getId() == R.id.gridView_scan_scanning_pref)
        {
            // Positions 0 to 11 map to the handlers in this order. Any other position does
            // nothing.
            switch (position)
            {
                case 0:
                    openDstScreen();
                    break;
                case 1:
                    openFnc1Screen();
                    break;
                case 2:
                    openInverse1DScreen();
                    break;
                case 3:
                    openInverse2DScreen();
                    break;
                case 4:
                    togglePicklistMode();
                    break;
                case 5:
                    toggleMirroredImage();
                    break;
                case 6:
                    toggleMobilePhoneMode();
                    break;
                case 7:
                    toggleDecodingIllumination();
                    break;
                case 8:
                    toggleDecodeAimingPattern();
                    break;
                case 9:
                    openQuietZoneScreen();
                    break;
                case 10:
                    toggleIntercharacterGapSize();
                    break;
                case 11:
                    toggleFuzzy1DProcessing();
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            // Restores the reply target, which matches the action the receiver filters on, whenever
            // this screen regains focus, for example on return from a child screen.
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_Activity");
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the receiver when the screen closes other than through onBackPressed, and drops
        // a pending timeout.
        if (resultReceiver != null)
        {
            unregisterReceiver(resultReceiver);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
