/*
 * Shows the UHF reader's settings in a grid, sends changes to the reader and reads the values back
 * into DeviceSettings. Each change follows one path: an apply or toggle method shows a wait dialog
 * with a 5 s timeout, stores the command name in pendingCommand and sends the set command. A bare
 * "ok" reply goes to onCommandAck, which queries the same name, and an "ok,..." reply goes to
 * handleResponse, which parses it into DeviceSettings and counts it. onCommandFinished closes the
 * dialog on success, timeout or error, and on create scheduleRefreshQueries queues one query every
 * 300 ms to read all parameters.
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
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

/**
 * UHF RFID device configurations
 */
public class UHFConfigActivity extends AppCompatActivity {

    /**
     * Receive data key,
     *  This key will read the data of key DATA from the incoming data
     */
    final String dataKey = "DATA";

    /**
     * Receive data broadcast
     *  This class is used to receive DOTR returned data for this page
     */
    BroadcastReceiver receiver;

    /**
     * Command waiting for a reply
     */
    String pendingCommand;

    /**
     * Grid view, all settings displayed as item presentations
     */
    GridView gridView;

    /**
     * The grid view adapter, to put all UHF parameters into the grid view
     */
    UhfConfigGridAdapter adapter;

    /**
     * Back image button
     */
    ImageButton backButton;

    /**
     * Empty progress dialog
     * Used to display waiting for hardware feedback commands
     */
    ProgressDialog waitDialog;

    /**
     * Request codes of the settings activities
     */
    final int sessionRequest = 101, queueRequest = 102, targetRequest = 103, radioPowerRequest = 104;
    /**
     * Together with the codes above, these are the requestCode values matched in onActivityResult;
     * each open method starts its screen with one of them.
     */
    final int txCycleRequest = 105, linkProfileRequest = 106;

    /**
     * Command object
     */
    RfidReader reader = new RfidReader();

    /**
     * Number of commands issued
     */
    int commandCount = 0;

    /**
     * Number of replies expected before the refresh of all parameters is complete
     */
    final int r800ExpectedReplies = 7, r900ExpectedReplies = 4;

    /**
     * Save the last time the grid view was clicked
     * Used to prevent users from clicking too fast
     */
    long lastClickTime = 0;

    /**
     * Several timing actions
     * Used to queue some command requests at a certain interval
     */
    final int msgIparam = 301, msgTxp = 302, msgTxc = 303, msgRfTagFocus = 304;
    /**
     * Message.what values handled by MessageHandler, each mapped to one query command name.
     */
    final int msgRfFastId = 305, msgLinkp = 306, msgIreport = 307, msgInvlcdOff = 308;

    /**
     * Scheduled send and timeout monitor
     */
    Handler handler = new Handler(new MessageHandler());
    /**
     * handler runs the queued queries through MessageHandler, while timeoutHandler holds only the
     * 5 s wait timeouts, so onCommandFinished can cancel those without dropping queued queries.
     */
    Handler timeoutHandler = new Handler();

    /**
     * @param command
     * Command to query
     */
    private void sendCommand(String command) {
        // Only one command can be pending; a new call overwrites the name that replies are matched
        // against in handleResponse and onCommandAck.
        pendingCommand = command;
        // Max power has its own getter on RfidReader (matched case-insensitively); every other
        // name is queried with sendCustom and the argument "0".
        if(pendingCommand.equalsIgnoreCase("Maxp"))
            reader.getMaxPower();
        else {
            //Send get commands
            reader.sendCustom(pendingCommand, "0");
        }
    }

    //Show a message
    private void showMessage(String title, String message) {
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * @param session New Session parameter
     * Apply new session
     */
    private void applySession(int session) {
        // Nothing is sent and no dialog is shown while Bluetooth is inactive; the same guard opens
        // every apply method.
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Iparam";
            // Session, Q and target are set by one Iparam command, so the other two values come
            // from the stored settings; applyQueue and applyTarget do the same for their own
            // field.
            reader.setInventoryParam(session, DeviceSettings.Config.Rfid.QValue.getQ(), DeviceSettings.Config.Rfid.Target.getTarget());
        }
    }

    /**
     * @param response
     * This response is the response key data when the response command is sent
     */
    private void handleResponse(String response) {
        // Strips every "ok," so only the values stay; for example "ok,1,4,0" becomes "1,4,0",
        // which the Iparam case reads as session 1, Q 4 and target 0.
        response = response.replaceAll("ok,", "");
        if(pendingCommand != null) {
            switch (pendingCommand) {
                case "Iparam":
                    DeviceSettings.Config.Rfid.Session.setSession(Integer.parseInt(response.split(",")[0]));
                    DeviceSettings.Config.Rfid.QValue.setQ(Integer.parseInt(response.split(",")[1]));
                    DeviceSettings.Config.Rfid.Target.setTarget(Integer.parseInt(response.split(",")[2]));
                    break;
                case "Maxp":
                    // The max power may come back as a decimal and is truncated, so "30.5" is
                    // stored as 30.
                    DeviceSettings.Config.Rfid.RadioPower.setMaxRFPA((int) Float.parseFloat(response));
                    break;
                case "Txp":
                    DeviceSettings.Config.Rfid.RadioPower.setPower(Integer.parseInt(response));
                    break;
                case "Txc":
                    // Only the first comma-separated field is stored as the ratio.
                    DeviceSettings.Config.Rfid.Ratio.setValue(Integer.parseInt(response.split(",")[0]));
                    break;
                case "linkp":
                    DeviceSettings.Config.Rfid.LinkProfile.setProfile(Integer.parseInt(response));
                    break;
                case "Rf.fastid":
                    if(response.equalsIgnoreCase("1"))
                        DeviceSettings.Config.Rfid.FastId.enable();
                    else
                        DeviceSettings.Config.Rfid.FastId.disable();
                    break;
                case "Rf.tagfocus":
                    if(response.equalsIgnoreCase("1"))
                        DeviceSettings.Config.Rfid.TagFocus.enable();
                    else
                        DeviceSettings.Config.Rfid.TagFocus.disable();
                    break;
                case "Ireport":
                    // The first field is the time-report flag and the second the RSSI flag; "1"
                    // enables each one and any other text disables it.
                    if(response.split(",")[0].equalsIgnoreCase("1"))
                        DeviceSettings.Config.Rfid.Inventory.Report.Time.enable();
                    else
                        DeviceSettings.Config.Rfid.Inventory.Report.Time.disable();
                    if(response.split(",")[1].equalsIgnoreCase("1"))
                        DeviceSettings.Config.Rfid.Inventory.Report.Rssi.enable();
                    else
                        DeviceSettings.Config.Rfid.Inventory.Report.Rssi.disable();
                    break;
                case "rf.invlcdoff":
                    // The mapping is inverted: 0 enables InvLcdOff and 1 disables it, matching
                    // toggleInvlcdOff, which sends 1 when it is enabled; any other number leaves
                    // the setting unchanged.
                    switch (Integer.parseInt(response)) {
                        case 0:
                            DeviceSettings.DeviceModels.Features.InvLcdOff.enable();
                            break;
                        case 1:
                            DeviceSettings.DeviceModels.Features.InvLcdOff.disable();
                            break;
                    }
                    break;
            }
            // Every parsed reply counts, whatever its command, and commandCount is reset to zero
            // only by a Default acknowledgement; emptying pendingCommand makes a further reply
            // match no case while still being counted.
            commandCount++;
            pendingCommand = "";

            // The count that ends the wait depends on the model: 4 for R900 and R900i, 7 for R800
            // and 6 (4 + 2) for any other model.
            int expectedReplies = 0;
            String modelName = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
            if(modelName.equals("R900") || modelName.equals("R900i"))
                expectedReplies = r900ExpectedReplies;
            else if(modelName.equals("R800"))
                expectedReplies = r800ExpectedReplies;
            else
                expectedReplies = r900ExpectedReplies + 2;
            // Reaching the count closes the wait dialog as a success; below it, the dialog stays
            // open until more replies arrive or the timeout fires.
            if(commandCount >= expectedReplies)
                //Success
                onCommandFinished(true);
        }
    }

    //When the command is complete
    private void onCommandFinished(boolean isSuccess) {
        // Acts only while the wait dialog is showing, so a late reply or a second timeout after
        // the dialog has closed does nothing; waitDialog must already have been created by
        // showWaitDialog.
        if(waitDialog.isShowing()) {
            waitDialog.dismiss();
            // Cancels every pending timeout, including those posted by earlier showWaitDialog
            // calls.
            timeoutHandler.removeCallbacksAndMessages(null);
            if(!isSuccess) {
                showMessage("UHF RFID Config", "Communication failure, please check the device.");
            }
            // Redraws the grid from the values now held in DeviceSettings.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param queue
     * This method is used to modify the queue
     */
    private void applyQueue(int queue) {
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Iparam";
            reader.setInventoryParam(DeviceSettings.Config.Rfid.Session.getSession(), queue, DeviceSettings.Config.Rfid.Target.getTarget());
        }
    }

    //Apply new target parameters
    private void applyTarget(int target) {
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Iparam";
            reader.setInventoryParam(DeviceSettings.Config.Rfid.Session.getSession(), DeviceSettings.Config.Rfid.QValue.getQ(), target);
        }
    }

    //Apply new power parameters
    private void applyRadioPower(int power) {
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Txp";
            reader.setTxPower(power);
        }
    }

    //Apply new link profile
    private void applyLinkProfile(int profile) {
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "linkp";
            reader.setLinkProfile(profile);
        }
    }

    /**
     * @param txTime
     * Used to set the inventory round time
     * Both transmit time and receive time
     */
    private void applyTxCycle(int txTime) {
        int rxTime;

        //25 corresponds to a transmission time and reception time of 50 and 150 respectively
        txTime = txTime * 2;
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Txc";
            // The transmit and receive times always add up to 200; an input of 40 becomes a
            // transmit time of 80 and a receive time of 120.
            rxTime = 200 - txTime;
            reader.setTxConfig(txTime, rxTime);
        }
    }

    //Set the query scheduled
    private void scheduleRefreshQueries() {
        // Nothing is queued while Bluetooth is inactive, and then no wait dialog is shown either.
        if(DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            String modelName = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
            // The queries are spaced 300 ms apart because pendingCommand holds only one name, so
            // each reply has to arrive before the next query replaces it.
            handler.sendMessageDelayed(handler.obtainMessage(msgIparam, 0, 0, null), 300);
            handler.sendMessageDelayed(handler.obtainMessage(msgTxp, 0, 0, null), 600);
            handler.sendMessageDelayed(handler.obtainMessage(msgTxc, 0, 0, null), 900);
            // R900 and R900i skip the FastID and Tag Focus queries, which leaves a gap between 900
            // and 1800 ms; every other model gets seven queries.
            if(!modelName.equals("R900") && !modelName.equals("R900i")) {
                handler.sendMessageDelayed(handler.obtainMessage(msgRfFastId, 0, 0, null), 1200);
                handler.sendMessageDelayed(handler.obtainMessage(msgRfTagFocus, 0, 0, null), 1500);
            }
            handler.sendMessageDelayed(handler.obtainMessage(msgIreport, 0, 0, null), 1800);
            handler.sendMessageDelayed(handler.obtainMessage(msgInvlcdOff, 0, 0, null), 2100);
        }
    }

    /**
     * If only ok is sent back, the command may require return parameters
     * When the reset and Default commands are not given an ok or ok parameter
     */
    private void onCommandAck() {
        // A bare "ok" confirms a set command, and for each named command the same name is then
        // queried, so the new value is read back through handleResponse.
        if(pendingCommand != null) {
            //Commands which return OK
            switch (pendingCommand) {
                case "Iparam":
                    sendCommand("Iparam");
                    break;
                case "Maxp":
                    sendCommand("Maxp");
                    break;
                case "Txp":
                    sendCommand("Txp");
                    break;
                case "Txc":
                    sendCommand("Txc");
                    break;
                case "linkp":
                    sendCommand("linkp");
                    break;
                case "Rf.fastid":
                    sendCommand("Rf.fastid");
                    break;
                case "Rf.tagfocus":
                    sendCommand("Rf.tagfocus");
                    break;
                case "Ireport":
                    sendCommand("Ireport");
                    break;
                case "rf.invlcdoff":
                    sendCommand("rf.invlcdoff");
                    break;
                // Default needs no read-back of its own: the dialog is closed, the reply count is
                // reset and the full refresh is queued, which opens a new wait dialog.
                case "Default":
                    onCommandFinished(true);
                    pendingCommand = "";
                    commandCount = 0;
                    scheduleRefreshQueries();
                    break;
            }
        }
    }

    /**
     * Message handler
     */
    class MessageHandler implements Handler.Callback {
        /**
         * Each what value sends one query through sendCommand; values not listed send nothing but
         * are still reported as handled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgInvlcdOff:
                    sendCommand("rf.invlcdoff");
                    break;
                case msgIparam:
                    sendCommand("Iparam");
                    break;
                case msgIreport:
                    sendCommand("Ireport");
                    break;
                case msgLinkp:
                    sendCommand("linkp");
                    break;
                case msgTxp:
                    sendCommand("Txp");
                    break;
                case msgTxc:
                    sendCommand("Txc");
                    break;
                case msgRfTagFocus:
                    sendCommand("Rf.tagfocus");
                    break;
                case msgRfFastId:
                    sendCommand("Rf.fastid");
                    break;
            }
            return true;
        }
    }

    /**
     * Show wait progress dialog
     */
    private void showWaitDialog() {
        // Every call creates a new dialog and posts a new 5000 ms timeout that reports failure
        // unless a success closes the dialog first.
        waitDialog = ProgressDialog.show(this, "UHF RFID Config", "Please wait.");
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Report failure on timeout
                onCommandFinished(false);
            }
        }, 5000);
    }

    //Restore to default value
    private void confirmRestoreDefault() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Defaults are restored only after the user confirms with yes, and the dialog cannot be
        // dismissed with the back key or an outside tap.
        builder.setMessage(getString(R.string.string_rfid_set_default_message)).setCancelable(false).
                setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreDefault();
                    }
                }).
                setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.setTitle(R.string.string_set_default);
        confirmDialog.show();
    }

    //Start executing the restore default command
    private void restoreDefault() {
        showWaitDialog();
        // The name Default routes the next bare "ok" to the Default branch of onCommandAck, which
        // starts the full refresh.
        pendingCommand = "Default";
        reader.setDefault();
    }

    //Grid view series open or application series operation functions, are invoked by the grid view click function
    //Open session settings
    private void openSessionSettings() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigSessionActivity.class);
        // Each settings screen gets the current value under its own INTENT_UHF_ key, and
        // onActivityResult reads the new value back as a string under the same key.
        intent.putExtra("INTENT_UHF_SESSION", DeviceSettings.Config.Rfid.Session.getSession());
        startActivityForResult(intent, sessionRequest);
    }

    //Open queue settings
    private void openQueueSettings() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigQueueActivity.class);
        intent.putExtra("INTENT_UHF_QUEUE", DeviceSettings.Config.Rfid.QValue.getQ());
        startActivityForResult(intent, queueRequest);
    }

    //Open the target settings
    private void openTargetSettings() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigTargetActivity.class);
        intent.putExtra("INTENT_UHF_TARGET", DeviceSettings.Config.Rfid.Target.getTarget());
        startActivityForResult(intent, targetRequest);
    }

    //Open radio power settings
    private void openRadioPowerSettings() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigRadioPowerActivity.class);
        // The current power is passed here, while onActivityResult subtracts the max power from
        // the returned value before applying it.
        intent.putExtra("INTENT_UHF_RADIOPOWER", DeviceSettings.Config.Rfid.RadioPower.getCurrentPower());
        startActivityForResult(intent, radioPowerRequest);
    }

    //Open round trip time settings
    private void openTxCycleSettings() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigTxCycleActivity.class);
        // The ratio is passed as a percent, and the returned value goes through applyTxCycle,
        // which doubles it.
        intent.putExtra("INTENT_UHF_TXCYCLE", DeviceSettings.Config.Rfid.Ratio.getPercent());
        startActivityForResult(intent, txCycleRequest);
    }

    //Open inventory configuration settings
    //This page returns no result
    private void openInventoryConfig() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UHFConfigInventoryConfigActivity.class);
        // Started without a request code, so nothing comes back to onActivityResult.
        startActivity(intent);
    }

    //Turn the Tag Focus function to open or close
    private void toggleTagFocus() {
        String modelName = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
        // Tag Focus is toggled only on models other than R900 and R900i, with Bluetooth active,
        // session 1 and target 0; otherwise the tap does nothing.
        if(!modelName.equals("R900") && !modelName.equals("R900i") && DeviceSettings.DeviceModels.BluetoothState.isActive() &&
                DeviceSettings.Config.Rfid.Session.getSession() == 1 && DeviceSettings.Config.Rfid.Target.getTarget() == 0) {
            showWaitDialog();
            pendingCommand = "Rf.tagfocus";
            // Sends the opposite of the stored flag: 0 when enabled and 1 when disabled.
            reader.setTagFocus(DeviceSettings.Config.Rfid.TagFocus.isEnabled() ? 0 : 1);
        }
    }

    //Open or close FastID module
    private void toggleFastId() {
        String modelName = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
        if(!modelName.equals("R900") && !modelName.equals("R900i") && DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "Rf.fastid";
            reader.setFastId(DeviceSettings.Config.Rfid.FastId.isEnabled()? 0: 1);
        }
    }

    //Open data format settings
    private void openDataFormat() {
        String modelName = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
        if(!modelName.equals("R900") && !modelName.equals("R900i")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), UHFConfigDataFormatActivity.class);
            startActivity(intent);
        }
    }

    //Turn inventory when LCD on or off
    private void toggleInvlcdOff() {
        String modelName = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();
        // R3000 is excluded here as well as R900 and R900i.
        if(!modelName.equals("R900") && !modelName.equals("R900i") && !modelName.equals("R3000") && DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            showWaitDialog();
            pendingCommand = "rf.invlcdoff";
            // Sends 1 when InvLcdOff is enabled and 0 when it is disabled, which handleResponse
            // reads back as the opposite state.
            reader.setInvLcdOff(DeviceSettings.DeviceModels.Features.InvLcdOff.isEnabled()? 1: 0);
        }
    }

    //Callback after other intents return results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every value comes back as a string extra parsed with Integer.parseInt; any result code
        // other than RESULT_OK changes nothing.
        switch (requestCode) {
            case sessionRequest:
                if(resultCode == RESULT_OK) {
                    applySession(Integer.parseInt(data.getExtras().getString("INTENT_UHF_SESSION")));
                }
                break;
            case queueRequest:
                if(resultCode == RESULT_OK) {
                    applyQueue(Integer.parseInt(data.getExtras().getString("INTENT_UHF_QUEUE")));
                }
                break;
            case targetRequest:
                if(resultCode == RESULT_OK) {
                    applyTarget(Integer.parseInt(data.getExtras().getString("INTENT_UHF_TARGET")));
                }
                break;
            case radioPowerRequest:
                if(resultCode == RESULT_OK) {
                    String radioPower = data.getExtras().getString("INTENT_UHF_RADIOPOWER");
                    // The value applied is the returned one minus the stored max, so a returned 25
                    // with a max of 30 applies -5.
                    applyRadioPower(Integer.parseInt(radioPower) - DeviceSettings.Config.Rfid.RadioPower.getMaxRFPA());
                }
                break;
            case txCycleRequest:
                if(resultCode == RESULT_OK) {
                    applyTxCycle(Integer.parseInt(data.getExtras().getString("INTENT_UHF_TXCYCLE")));
                }
                break;
            case linkProfileRequest:
                if(resultCode == RESULT_OK) {
                    applyLinkProfile(Integer.parseInt(data.getExtras().getString("INTENT_UHF_LINKPROFILE")));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_uhfconfig);

        //Initializing a grid view
        gridView = findViewById(R.id.gridView_uhfconfig);
        // The adapter is built with the application context and redrawn whenever a reply or a
        // finished command changes the settings.
        adapter = new UhfConfigGridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        // Registers this screen's name as the reply target; it equals the broadcast action
        // registered below.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigActivity");

        //Set the click handler for a grid view
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //Tap too fast, intercept
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The grid position selects the action, so the order of items in
                // UhfConfigGridAdapter must match these cases; positions beyond 10 do nothing.
                switch (position) {
                    case 0:
                        openSessionSettings();
                        break;
                    case 1:
                        openQueueSettings();
                        break;
                    case 2:
                        openTargetSettings();
                        break;
                    case 3:
                        openRadioPowerSettings();
                        break;
                    case 4:
                        openTxCycleSettings();
                        break;
                    case 5:
                        openInventoryConfig();
                        break;
                    case 6:
                        toggleTagFocus();
                        break;
                    case 7:
                        toggleFastId();
                        break;
                    case 8:
                        openDataFormat();
                        break;
                    case 9:
                        toggleInvlcdOff();
                        break;
                    case 10:
                        confirmRestoreDefault();
                        break;
                }
            }
        });
        backButton = findViewById(R.id.imageButton_config_uhfconfig_back);
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        //Register receivers
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solbeto.demo.dotrapp.UHFConfigActivity");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String data = bundle.getString(dataKey);
                if(data != null) {
                    // Replies are sorted by substring: "ok" with a comma is a value reply and "ok"
                    // alone an acknowledgement; the check is case-sensitive, so "OK" falls to the
                    // failure branch unless it carries a $trigger= or $> marker.
                    if(data.contains("ok")) {
                        //At this time, either with the Ok or ok, parameter return
                        if(data.contains(","))
                            handleResponse(data);
                        else
                            onCommandAck();
                    } else if(data.contains("$trigger=") || data.contains("$>")) {
                        //Ignore these messages
                    } else {
                        //Report transmission failure
                        onCommandFinished(false);
                    }
                }
                // The grid is redrawn after every broadcast, including ignored ones and ones with
                // no data.
                adapter.notifyDataSetChanged();
            }
        };
        registerReceiver(receiver, filter);

        // Runs after the receiver is registered, so the receiver is in place before the first
        // query goes out at 300 ms.
        scheduleRefreshQueries();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        //Drop the queued queries and the timeout, and close a wait left open
        handler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        // waitDialog stays null if no wait was ever shown.
        if(waitDialog != null)
            waitDialog.dismiss();
        super.onDestroy();
    }

    /**
     *
     * @param hasFocus
     * Update state when the window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //Update state when activity has focus
        if(hasFocus) {
            // Sets the reply target again whenever the window regains focus, for example on return
            // from a settings screen.
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName("com.solbeto.demo.dotrapp.UHFConfigActivity");
        }
    }
}
