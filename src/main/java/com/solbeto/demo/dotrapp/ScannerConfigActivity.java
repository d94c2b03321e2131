/*
 * Hosts the scanner settings menu, where six grid positions open the scanning preferences,
 * symbology, data format, RnS and delimiter screens or ask to restore factory defaults. A
 * confirmed reset records "sc.default" in pendingCommand, sends setScanDefault through an
 * RfidReader and shows a wait dialog with a timeout. Replies come back as broadcasts carrying a
 * DATA extra. An "ok" in any case resets the cached DeviceSettings.Scanner values and closes the
 * wait, while other text without "$>" ends it as a failure. Whichever of reply or timeout reaches
 * finishWait first decides the outcome, because finishWait does nothing once the dialog is gone.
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
import android.widget.GridView;
import android.widget.ImageButton;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Menu grid for the scanner settings screens. The same string is set as the reply target and used
 * as the action of the broadcasts this screen listens for.
 */
public class ScannerConfigActivity extends AppCompatActivity {
    Queue<String> commandQueue = new LinkedList<>();
    RfidReader reader;
    GridView menuGrid;
    ScannerConfigAdapter menuAdapter;
    ImageButton backButton;
    BroadcastReceiver resultReceiver;
    /**
     * Carries only the reset timeout runnable, and finishWait clears every pending callback on it.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    /**
     * Null until the first reset and "" after an "ok" has been handled, so a later "ok" matches no
     * case in handleOkResponse.
     */
    private String pendingCommand;

    /**
     * Waits 15000 ms when ScannerType is 3 and 5000 ms otherwise before treating the reset as
     * failed.
     */
    private void showWaitDialog(String title) {
        int delay = DeviceSettings.Scanner.ScannerType.get() == 3 ? 15000 : 5000;
        progressDialog = ProgressDialog.show(this, title, "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWait(false);
            }
        }, delay);
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Ends the current wait at most once: without a showing dialog, as after a timeout or a second
     * reply, it returns at once. The failure text names the factory reset because that is the only
     * wait this screen starts. The grid is refreshed on success and failure alike.
     */
    private void finishWait(boolean success) {
        if (progressDialog == null || !progressDialog.isShowing())
            return;
        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        if (!success)
            showMessage("Scanner Config : Factory Reset", "Communication failure, please check the device.");
        menuAdapter.notifyDataSetChanged();
    }

    private void handleOkResponse()
    {
        // An "ok" arriving after the timeout still reaches clearCachedSettings, but the dialog is
        // no longer showing there, so the cached scanner settings are left as they were.
        if (pendingCommand == null)
            return;
        switch (pendingCommand) {
            case "sc.default":
                clearCachedSettings();
                // clearCachedSettings has already ended the wait when the dialog was up, so this
                // call returns at finishWait's guard.
                finishWait(true);
                pendingCommand = "";
                break;
        }
    }

    private void openScanningPreferences()
    {
        Intent intent = new Intent(this, ScannerConfig_Scanning_Preferences_Activity.class);
        startActivity(intent);
    }

    private void openSymbologies()
    {
        Intent intent = new Intent(this, ScannerConfig_SymbologiesActivity.class);
        startActivity(intent);
    }

    private void openDataFormat()
    {
        Intent intent = new Intent(this, ScannerConfig_DataFormat_Activity.class);
        startActivity(intent);
    }

    private void openRnS()
    {
        // With ScannerType 3 the tile does nothing and shows no message, and openDelimiter does
        // the same.
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
            return;
        Intent intent = new Intent(this, ScannerConfig_RnS_Activity.class);
        startActivity(intent);
    }

    private void openDelimiter()
    {
        if (DeviceSettings.Scanner.ScannerType.get() == 3)
            return;
        Intent intent = new Intent(this, ScannerConfig_Delimiter_Activity.class);
        startActivity(intent);
    }

    private void resetToFactoryDefaults()
    {
        // clearCachedSettings reads progressDialog without a null check, so the wait dialog is
        // created in the same call that sends the request.
        pendingCommand = "sc.default";
        reader.setScanDefault();
        showWaitDialog("Scanner Config : Factory Reset");
    }

    private void clearCachedSettings()
    {
        // progressDialog must already exist. This is only reached from an "ok" for a reset, which
        // follows showWaitDialog. finishWait ends the wait, so the timeout goes and the grid is
        // refreshed.
        if (progressDialog.isShowing()) {
            DeviceSettings.Scanner.reset();
            finishWait(true);
        }
    }

    /**
     * setCancelable(false) keeps back and outside touches from closing the dialog. Only Yes starts
     * the reset, and No just closes it.
     */
    private void confirmFactoryReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.string_scan_factory_reset_message))
                .setCancelable(false)
                .setPositiveButton(R.string.string_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                resetToFactoryDefaults();
                            }
                        })
                .setNegativeButton(R.string.string_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.string_factory_reset);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_scannerconfig);
        reader = new RfidReader();
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.ScannerConfigActivity");
        menuGrid = findViewById(R.id.gridView_scannerconfig);
        menuAdapter = new ScannerConfigAdapter(getApplicationContext());
        // Without the grid no item listener is set, yet menuAdapter is still created because
        // onWindowFocusChanged and finishWait call it.
        if (menuGrid != null) {
            menuGrid.setAdapter(menuAdapter);
            menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Positions 0 to 5 are fixed indices into the grid, and any other position is
                    // ignored.
                    switch (position) {
                        default:
                            break;
                        case 0:
                            openScanningPreferences();
                            break;
                        case 1:
                            openSymbologies();
                            break;
                        case 2:
                            openDataFormat();
                            break;
                        case 3:
                            openRnS();
                            break;
                        case 4:
                            openDelimiter();
                            break;
                        case 5:
                            confirmFactoryReset();
                            break;
                    }
                }
            });
        }
        backButton = findViewById(R.id.imageButton_config_scannerconfig_back);
        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solbeto.demo.dotrapp.ScannerConfigActivity");
        resultReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                // Broadcasts without extras or without a DATA string are dropped.
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                String data = bundle.getString("DATA");
                if (data != null) {
                    // Text containing "$>" is ignored and leaves any wait running. Any other
                    // non-"ok" text ends a running wait as a failure and has no effect when none
                    // is running.
                    if (data.equalsIgnoreCase("ok"))
                        handleOkResponse();
                    else if (!data.contains("$>"))
                        finishWait(false);
                }
            }

        };
        registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver lives for the whole life of the
        // screen.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Child screens set their own reply target, so it is claimed again and the grid refreshed
        // whenever this screen gets focus back.
        if (hasFocus) {
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.ScannerConfigActivity");
            menuAdapter.notifyDataSetChanged();
        }
    }
}
