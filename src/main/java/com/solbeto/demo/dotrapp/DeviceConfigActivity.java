/*
 * Shows a grid of reader features and toggles buzzer volume at position 0 and vibration at
 * position 1 on the connected reader, keeping the stored values in DeviceSettings in step with the
 * replies. onCreate points the shared reply target at activityName, registers a receiver for that
 * action, and queues status queries on statusQueryHandler. Each query or toggle opens a wait
 * dialog with a 5 s failure timeout on uiHandler. The receiver passes value replies to
 * handleResponse, which stores the value for currentCommand and counts completions, and passes
 * failures to finishCommand(false), which restores savedValue. All these paths share
 * currentCommand and savedValue, so only one command is tracked at a time.
 */
package com.solbeto.demo.dotrapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.solbeto.demo.dotrlib.DeviceSettings;

/**
 * Screen for toggling reader volume and vibration. Commands go out through RfidReader, and replies
 * arrive as broadcasts whose action is activityName.
 */
public class DeviceConfigActivity extends android.support.v7.app.AppCompatActivity {

    // Device setup functions

    GridView menuGrid;
    DeviceFeatureAdapter menuAdapter;

    ImageButton menuButton;
    ImageButton backButton;

    /**
     * Used both as the activity name given to ReplyTarget and as the action the reply receiver
     * listens for.
     */
    final String activityName = "com.solbeto.demo.dotrapp.DeviceConfigActivity";
    final String dataExtraKey = "DATA";
    final int baseCode = 1;
    /**
     * The command awaiting a reply. It starts null, is set before each send, and is reset to empty
     * once a reply is handled.
     */
    String currentCommand;

    BroadcastReceiver commandReceiver;
    com.solbeto.demo.dotrlib.RfidReader reader = new com.solbeto.demo.dotrlib.RfidReader();

    ProgressDialog waitDialog;
    /**
     * This handler sends the delayed status queries, selected by message codes
     * 201 and 202.
     */
    Handler statusQueryHandler = new Handler(new StatusQueryCallback());
    /**
     * Carries only the 5 s failure timeout posted by showWaitDialog.
     */
    Handler uiHandler = new Handler();

    long lastClickTime = 0;

    /**
     * Counts menu-button taps toward the test screen; any grid tap sets it back to zero.
     */
    int clickCount = 0;
    final int modeTwo = 2;
    final int modeOne = 1;

    /**
     * Counts handled replies over the activity's life; handleResponse compares it with 1 or 2 to
     * decide when the wait is over.
     */
    int completedCount = 0;
    /**
     * The value restored on failure: a volume level, or 1 or 0 for vibration on or off.
     */
    int savedValue = 0;

    private void sendCommand(String command) {
        // Set first, so that the reply that arrives is routed to the right stored setting.
        currentCommand = command;
        // A query changes nothing, so its failure puts back the value stored now.
        savedValue = command.equals("Br."+"vol") ? DeviceSettings.DeviceModels.Features.Volume.getVolume()
                : (DeviceSettings.DeviceModels.Features.Vibration.isOn() ? 1 : 0);
        // Queries go out as custom commands with "0" as the argument.
        reader.sendCustom(command, "0");
    }

    class StatusQueryCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // Code 201 sends the volume query and code 202 sends the vibration query.
            switch(msg.what) {

                case 201:
                    sendCommand("Br."+"vol");
                    break;
                case 202:
                    // Waits for the volume reply, which would otherwise be read as vibration.
                    if(("Br."+"vol").equals(currentCommand)) {
                        // Reposts itself every 500 ms while the volume reply is pending. If that
                        // reply lands at 1200 ms, for example, the vibration query goes out at
                        // 1500 ms.
                        statusQueryHandler.sendMessageDelayed(statusQueryHandler.obtainMessage(202, 0, 0, null), 500);
                        break;
                    }
                    sendCommand("Br."+"vib");
                    break;
                default:
                    break;
            }

            // Returning true marks each message as handled by this callback.
            return true;
        }
    }

    private void showMessage(String title, String message) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private void handleResponse(String response) {


        // Strips every "ok," so that a reply such as "ok,2" leaves "2". The remainder must be a
        // plain integer, or parseInt throws.
        String value = response.replaceAll("ok,", "");

        switch(currentCommand) {

            case "Br."+"vol":
                DeviceSettings.DeviceModels.Features.Volume.setVolume(Integer.parseInt(value));
                break;
            case "Br."+"vib":

                // Values other than 0 and 1 leave the stored vibration state unchanged.
                switch (Integer.parseInt(value)){

                    case 0:
                        DeviceSettings.DeviceModels.Features.Vibration.turnOff();
                        break;
                    case 1:
                        DeviceSettings.DeviceModels.Features.Vibration.turnOn();
                        break;
                }
                break;
            case "rf.invlcdoff":
                // The mapping is inverted here: 0 enables the feature and 1 disables it.
                switch (Integer.parseInt(value)){

                    case 0:
                        DeviceSettings.DeviceModels.Features.InvLcdOff.enable();
                        break;
                    case 1:
                        DeviceSettings.DeviceModels.Features.InvLcdOff.disable();
                        break;
                }
                break;
        }

        ++completedCount;

        currentCommand = "";
        // One reply ends the wait when ScannerType is 0, since only the volume query was sent;
        // otherwise two are needed. completedCount is never reset, so once the first two queries
        // are done, every later toggle finishes on its first reply.
        if(completedCount >= ((DeviceSettings.Scanner.ScannerType.get() == 0)? 1 : 2))
            finishCommand(true);
    }

    private void finishCommand(boolean success) {

        // Only the first outcome acts. A later call, such as a late reply after the timeout,
        // finds the dialog hidden and does nothing.
        if(waitDialog.isShowing()) {
            waitDialog.dismiss();
            // Cancels status queries still queued and the 5 s timeout, which runs on uiHandler.
            statusQueryHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacksAndMessages(null);

            if(success == false) {

                // Only volume and vibration are restored; any other command leaves the stored
                // values as they are before the failure message shows.
                switch(currentCommand) {

                    case "Br."+"vol":
                        DeviceSettings.DeviceModels.Features.Volume.setVolume(savedValue);
                        break;
                    case "Br."+"vib":

                        switch (savedValue){
                            case 0:
                                DeviceSettings.DeviceModels.Features.Vibration.turnOff();
                                break;
                            case 1:
                                DeviceSettings.DeviceModels.Features.Vibration.turnOn();
                                break;
                        }
                        break;
                }

                showMessage("Device Config", "Communication failure, please check the device.");
            }

            // Redraws the grid so it shows either the new value or the restored one.
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void scheduleStatusQuery() {

        // With no active link, nothing is queued and no wait dialog appears.
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            // The volume query goes at 500 ms and the vibration query at 1000 ms, or once the
            // volume reply is in, because sendCommand overwrites currentCommand.
            statusQueryHandler.sendMessageDelayed(statusQueryHandler.obtainMessage(201, 0, 0, null), 500);

            if(DeviceSettings.Scanner.ScannerType.get() != 0)
                statusQueryHandler.sendMessageDelayed(statusQueryHandler.obtainMessage(202, 0, 0, null), 1000);
            // A single dialog and a single 5 s timeout cover both queries.
            showWaitDialog();
        }
    }

    /**
     * Reached on an "ok" with no comma. After a volume or vibration change, this sends the
     * matching query, whose "ok,<value>" reply then goes to handleResponse. Any other current
     * command is not retried.
     */
    private void retryCurrentCommand() {

        String command = null;

        switch(currentCommand) {

            case "Br."+"vol":
                command = "Br."+"vol";
                break;
            case "Br."+"vib":
                command = "Br."+"vib";
                break;
            default:
                return;
        }

        sendCommand(command);
    }

    private void showWaitDialog() {

        // Each call posts another timeout. finishCommand clears all of them together on the first
        // outcome.
        waitDialog = ProgressDialog.show(this, "Device Config", "Please wait.");
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishCommand(false);
            }
        }, 5000);
    }

    private void adjustVolume() {

        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {

            showWaitDialog();
            // Set before sending, because setBuzzerVolume does not pass through sendCommand.
            currentCommand = "Br."+"vol";

            // Kept so that finishCommand(false) can put back the level in use before the change.
            savedValue = DeviceSettings.DeviceModels.Features.Volume.getVolume();
            // Cycles the stored level: 0 sends 2, 1 sends 0, and 2 sends 1. Any other value sends
            // nothing, and the timeout then restores savedValue.
            switch(DeviceSettings.DeviceModels.Features.Volume.getVolume()) {

                case 0:
                    reader.setBuzzerVolume(2, 1);
                    break;
                case 1:
                    reader.setBuzzerVolume(0, 1);
                    break;
                case 2:
                    reader.setBuzzerVolume(1, 1);
                    break;
            }
        }
    }

    private void toggleVibration() {

        // detectModel must return non-null, because equals is called on its result.
        String model = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        if(model.equals("R900i")
                || model.equals("R900")){

            // DO NOTHING
        }
        else {

            if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
                showWaitDialog();
                currentCommand = "Br."+"vib";
                savedValue = DeviceSettings.DeviceModels.Features.Vibration.isOn() ? 1 : 0;
                // Sends the opposite of the stored state: on sends 0 and off sends 1. The stored
                // state changes only once the reply is handled.
                reader.setVibrate(DeviceSettings.DeviceModels.Features.Vibration.isOn() ? 0 : 1, 1);
            }
        }
    }

    private void openTestActivity() {
        startActivity(new Intent(this, TestTextCommandActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_deviceconfig);
        // Set before the receiver is registered, so replies to the first queries carry this
        // activity's action.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        backButton = findViewById(R.id.imageButton_config_deviceconfig_back);

        menuGrid = findViewById(R.id.gridView_deviceconfig);
        menuAdapter = new DeviceFeatureAdapter(getApplicationContext());
        menuGrid.setAdapter(menuAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        menuGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Any grid tap restarts the ten-tap count on the menu button.
                clickCount=0;

                // ignore clicks within one second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Positions other than 0 and 1 do nothing.
                switch (position) {

                    case 0:
                        adjustVolume();
                        break;
                    case 1:
                        toggleVibration();
                        break;
                }
            }
        });

        menuButton = findViewById(R.id.imageButton_deviceConfig_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickCount++;

                // ten taps on the menu button open the test screen
                if(clickCount==10 ) {
                    clickCount=0;
                    openTestActivity();
                }
            }
        });

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(activityName);
        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getExtras();
                // Replies carry their text in the DATA extra; a broadcast without it is ignored
                // apart from the redraw below.
                String data = bundle.getString(dataExtraKey);

                if(data != null) {

                    // Matching uses contains: a reply with "ok" and a comma carries a value, a
                    // bare "ok" triggers a follow-up query, trigger and prompt text is skipped,
                    // and anything else counts as failure.
                    if(data.contains("ok")) {

                        if(data.contains(",")) handleResponse(data);
                        else retryCurrentCommand();
                    }
                    else if(data.contains("$trigger=") || data.contains("$>")){
                        // trigger and prompt messages are ignored
                    }
                    else finishCommand(false);
                }

                // The grid redraws after every reply, including ones that were ignored.
                menuAdapter.notifyDataSetChanged();
            }
        };

        // The receiver is registered before the first query is scheduled, so the reply to the 500
        // ms volume query has somewhere to go.
        registerReceiver(commandReceiver, commandFilter);
        scheduleStatusQuery();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no reply can reach handlers or dialogs that are being torn down.
        unregisterReceiver(commandReceiver);
        // Drops queued queries and the timeout, and closes a wait left open.
        statusQueryHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if(waitDialog != null) waitDialog.dismiss();

        clickCount = 0;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {

        super.onWindowFocusChanged(focused);

        // The reply target is shared, so it is set again each time this window regains focus.
        if(focused)
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
    }
}
