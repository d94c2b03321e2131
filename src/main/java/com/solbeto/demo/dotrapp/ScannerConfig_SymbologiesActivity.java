/*
 * Reads two scanner bitmasks, shows one switch per symbology from their bits, and writes a mask
 * back when a switch changes. onCreate sends "sc.param" with "0". The receiver passes each
 * "ok,<hex>" reply to applyResponse, which stores the first in OptionSet, requests "1", and stores
 * that reply in FlagSet before building the list. A progress dialog with a 5 s timeout covers the
 * whole exchange, and finishWait ends it once, on success or failure. The masks live in
 * DeviceSettings, so the static applySymbology and loadList read and write the same values.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * On/off list of the symbologies. Opening the screen reads parameters "0" and "1" from the
 * scanner; a switch change writes its parameter back at once.
 */
public class ScannerConfig_SymbologiesActivity extends AppCompatActivity implements View.OnClickListener {
    final String actionName = "com.solbeto.demo.dotrapp.ScannerConfig_SymbologiesActivity";
    final String dataExtraKey = "DATA";
    RfidReader deviceLink;
    BroadcastReceiver resultReceiver;
    ListView symbologyList;
    ImageButton backButton;
    Button advancedButton;
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    /**
     * Parameter the next "ok,0x.." reply belongs to: "0" is read first, then "1".
     */
    String pendingParam = "0";

    /**
     * List positions 0 to 23 are bits 0 to 23 of parameter "0" (OptionSet), and positions 24 to 42
     * are bits 0 to 18 of parameter "1" (FlagSet), in the order of symbologiesList.
     */
    static void applySymbology(int position, boolean isChecked) {
        RfidReader link = new RfidReader();
        // Example: checking position 3 sets bit 3 of OptionSet (0x08); unchecking position 26
        // clears bit 2 of FlagSet (0x04).
        if (position < 24) {
            int value = DeviceSettings.Scanner.Registers.OptionSet.getValue();
            // The stored mask is updated even while disconnected; only the write to the scanner
            // depends on the Bluetooth state.
            DeviceSettings.Scanner.Registers.OptionSet.setValue(isChecked ? value | (1 << position) : value & ~(1 << position));
            if (DeviceSettings.DeviceModels.BluetoothState.isActive())
                link.sendCustom("0", Integer.toHexString(DeviceSettings.Scanner.Registers.OptionSet.getValue()));
        } else {
            int value = DeviceSettings.Scanner.Registers.FlagSet.getValue();
            DeviceSettings.Scanner.Registers.FlagSet.setValue(isChecked ? value | (1 << (position - 24)) : value & ~(1 << (position - 24)));
            if (DeviceSettings.DeviceModels.BluetoothState.isActive())
                link.sendCustom("1", Integer.toHexString(DeviceSettings.Scanner.Registers.FlagSet.getValue()));
        }
    }

    private void applyResponse(String response) {
        int hex;
        try {
            // "ok,0xe3c79b" is reduced to "e3c79b" and read as hex.
            hex = Integer.parseInt(response.replaceAll("ok,", "").replaceAll("0x", "").trim(), 16);
        } catch (NumberFormatException e) {
            // An unparsable reply ends the wait as a failure and leaves the mask for the pending
            // parameter unchanged.
            finishWait(false);
            return;
        }
        // First reply of the exchange: it is stored and parameter "1" is requested, while the
        // dialog and its timeout keep running for the second reply.
        if (pendingParam.equals("0")) {
            DeviceSettings.Scanner.Registers.OptionSet.setValue(hex);
            pendingParam = "1";
            deviceLink.sendCustom("sc.param", pendingParam);
            return;
        }
        // Second reply: the list is built only once both masks are known.
        DeviceSettings.Scanner.Registers.FlagSet.setValue(hex);
        loadList();
        finishWait(true);
    }

    private void loadList() {
        String[] names = getResources().getStringArray(R.array.symbologiesList);
        SymbologySwitchAdapter adapter = new SymbologySwitchAdapter(this);
        for (int i = 0; i < names.length; i++) {
            // Bit i of the matching mask decides switch i; for example, OptionSet 0x05 turns rows
            // 0 and 2 on and row 1 off.
            int value = i < 24 ? DeviceSettings.Scanner.Registers.OptionSet.getValue() >> i : DeviceSettings.Scanner.Registers.FlagSet.getValue() >> (i - 24);
            adapter.addItem(new ToggleItem(names[i], (value & 1) != 0, true));
        }
        symbologyList.setAdapter(adapter);
    }

    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private void finishWait(boolean success) {
        // Returns when no dialog is showing, so a timeout after a finished exchange, or a reply
        // arriving later, has no further effect.
        if (progressDialog == null || !progressDialog.isShowing())
            return;
        progressDialog.dismiss();
        // Removes the pending 5 s timeout so it cannot report a failure after success.
        handler.removeCallbacksAndMessages(null);
        if (!success)
            showMessage("Symbologies", "Communication failure, please check the device.");
    }

    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "Symbologies", "Please wait.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWait(false);
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        // Pairs with registerReceiver in onCreate; the receiver is released only on this path.
        unregisterReceiver(resultReceiver);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_symbologies_title:
                onBackPressed();
                break;
            case R.id.button_symbologies_advanced:
                startActivity(new Intent(this, ScannerConfig_Symbol_Config_Activity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_config_symbologies);
        deviceLink = new RfidReader();
        // Replies are broadcast under the action set here, the same one the receiver filters on.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(actionName);
        symbologyList = findViewById(R.id.listView_symbologies);
        backButton = findViewById(R.id.imageButton_symbologies_title);
        backButton.setOnClickListener(this);
        advancedButton = findViewById(R.id.button_symbologies_advanced);
        advancedButton.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionName);
        resultReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                String data = bundle.getString(dataExtraKey);
                if (data != null) {
                    // A bare "ok" acknowledges a switch write; nothing waits for it.
                    if (data.contains("ok")) {
                        if (data.contains(","))
                            applyResponse(data);
                    } else if (!data.contains("$>")) {
                        // Reached by any reply without "ok" that is not a "$>" line; it ends the
                        // wait as a failure, or does nothing if no dialog is up.
                        finishWait(false);
                    }
                }
            }
        };
        registerReceiver(resultReceiver, intentFilter);
        // The dialog is shown before the request is sent, so its 5 s timeout covers both replies
        // of the exchange.
        showWaitDialog();
        deviceLink.sendCustom("sc.param", pendingParam);
    }
}
