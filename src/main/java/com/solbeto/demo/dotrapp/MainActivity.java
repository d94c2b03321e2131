/*
 * Runs the main screen of an app that drives a Bluetooth RFID reader, and an on-device barcode
 * scanner when the ScanManager service is available. Reader packets arrive through the
 * ReaderCallback methods, are drained in onDataReceived and parsed in processReceivedData. There,
 * each "ok," reply is matched to the oldest name in pendingRequests, trigger and end events start
 * or stop inventory or barcode scans, and plain data lines go to the scan list. After a
 * connection, staggered handler messages send the start-up queries, and a battery check repeats
 * every 5000 ms while the window has focus. Most state is shared through the static DeviceModels
 * and DeviceSettings holders and the static reader and scanManager fields.
 */
package com.solbeto.demo.dotrapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import device.common.DecodeResult;
import device.common.DecodeStateCallback;
import device.sdk.Information;
import device.sdk.ScanManager;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels;
import com.solbeto.demo.dotrlib.PacketBuffer;
import com.solbeto.demo.dotrlib.ReaderCallback;
import com.solbeto.demo.dotrlib.RfidReader;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements
		TabLayout.OnTabSelectedListener, View.OnClickListener, ReaderCallback {

    /**
     * The standard Bluetooth Serial Port Profile UUID, passed to connectByAddress for every
     * connection.
     */
    protected static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    final String activityName = "com.solbeto.demo.dotrapp.MainActivity";
    final String dataExtra = "DATA";
    /**
     * Set to 1 at the end of onCreate; it is static, so it stays 1 for later instances in the same
     * process.
     */
    public static int createdFlag = 0;
    protected static BluetoothAdapter bluetoothAdapter = null;
    private static ScanManager scanManager = null;
    private static Information deviceInformation = null;
    private static DecodeResult decodeResult = null;
    private static RfidReader reader = null;
    TabLayout tabLayout;
    ViewPager viewPager;
    ToggleButton rfidToggle;
    ToggleButton barcodeToggle;
    ImageButton deleteButton;
    ImageView batteryImage;
    TextView batteryText;
    ImageButton subMenuButton;
    /**
     * These two flags track which scan type runs, and the start paths check them so that inventory
     * and barcode scanning never run together.
     */
    boolean isBarcodeScanning;
    boolean isInventoryRunning;
    /**
     * FIFO of request names such as "sc.type" or "Maxp". Each "ok," or error reply removes the
     * head, so replies must come back in the order the requests were sent.
     */
    Queue<String> pendingRequests;
    Handler handler;
    private AlertDialog disabledDialog = null;
    /**
     * Gates handling of the scanner's USERMSG broadcasts in the receiver; it is set in onCreate
     * and onResume and cleared in onPause.
     */
    private boolean scanResultEnabled;
    private boolean reservedFlag = false;
    int reservedValue = 0;
    private ProgressDialog progressDialog = null;
    private final Handler scannerHandler = new Handler();
    /**
     * Result type read from the scanner in configureScanner. It is written back whenever the scan
     * tab is left, the activity pauses or is destroyed, or the reader disconnects.
     */
    private int savedResultType = 2;
    private int savedTriggerMode = 0;
    /**
     * Icons are indexed by tab position, so each array needs one entry per tab in TabPagerAdapter
     * (three).
     */
    private int[] tabIconsNormal;
    private int[] tabIconsPressed;
    private final BroadcastReceiver receiver;
    private Runnable initRunnable;
    private DecodeStateCallback decodeStateCallback;


    public MainActivity() {
        this.isBarcodeScanning = false;
        this.isInventoryRunning = false;
        this.pendingRequests = new LinkedList();
        // Carries the start-up requests and the battery poll, dispatched by MessageHandler on the
        // thread that built the activity.
        this.handler = new Handler(new MessageHandler());
        this.tabIconsNormal = new int[]{R.drawable.button_icon_tab_config_normal,
                R.drawable.button_icon_tab_scan_normal,
                R.drawable.icon_menu_tag};

        this.tabIconsPressed = new int[]{R.drawable.button_icon_tab_config_pressed,
                R.drawable.button_icon_tab_scan_pressed,
                R.drawable.icon_menu_tag_sel};


        // One receiver serves three filters: scanner results, Bluetooth link loss and adapter
        // state changes. The scanner branch runs first and its exceptions are caught, so the
        // Bluetooth checks below still run.
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context,
                                  Intent intent) {
                String action = intent.getAction();

                if ((scanManager != null))
                    try {
                        if (scanResultEnabled && "device.common.USERMSG".equals(intent
                                .getAction())) {
                            if (intent.getBooleanExtra(
                                    "EXTRA_USERMSG", false)) {
                                // Reuses the single static DecodeResult: recycle clears it, then
                                // aDecodeGetResult fills it, and the list entry is its text plus
                                // the symbology name.
                                scanManager.aDecodeGetResult(decodeResult.recycle());
                                addScanResult(decodeResult.toString() + ",z=[ "
                                        + decodeResult.symName + " ]");
                            } else {
                                "device.scanner.EVENT".equals(intent
                                        .getAction());
                            }

                            // In trigger mode 0 each result message also unchecks the barcode
                            // toggle and stops the scan.
                            if (scanManager.aDecodeGetTriggerMode() == 0) {
                                setBarcodeToggleChecked(false);
                                stopBarcodeScan();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Losing the ACL link tears down the session exactly as a user disconnect does.
                if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                    disconnectDevice();
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Only the on and off end states refresh the config tab; intermediate states
                    // are ignored.
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                        ConfigFragment.refreshConfig();
                    }
                }
            }
        };
        // Posted on scannerHandler from onResume. It hops to the UI thread to configure the
        // scanner and close the wait dialog together.
        this.initRunnable = new Runnable() {
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity.this.configureScanner();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                });
            }
        };
        // Registered with the scanner in configureScanner and unregistered in onPause; the switch
        // acts on no state values.
        this.decodeStateCallback = new DecodeStateCallback(this.scannerHandler) {
            public void onChangedState(int state) {
                switch (state) {
                }
            }
        };
    }

    /**
     * The name is queued before the query goes out, so the reply finds it at the head of
     * pendingRequests.
     */
    private void requestMaxPower() {
        pendingRequests.offer("Maxp"); //request max power
        reader.getMaxPower();
    }

    private void requestRfData() {
        pendingRequests.offer("Rf.data"); //request rf data
        reader.sendCustom("Rf.data", "0");
    }

    /**
     * Stores the current address and name under the keys that restoreLastDevice reads back.
     */
    private void saveLastDevice() {
        PrefsHelper preferences = new PrefsHelper(this);
        preferences.putStringPref("LastDeviceMac", DeviceModels.BluetoothState.getAddress());
        preferences.putStringPref("LastDeviceName", DeviceModels.BluetoothState.getName());
    }


    /**
     * A running ElapsedTimer means a scan of either kind is active, so nothing new starts.
     */
    private void startRfidInventory() {

        if (DeviceModels.Connection.Session.ElapsedTimer.isRunning()) {
            return;
        }
        isInventoryRunning = true;


        int rounds = DeviceSettings.Config.Rfid.Inventory.Mode.get();
        // Each unit of the timeout setting adds 60000 ms, so a setting of 2 gives 120000.
        int timeout = 60000 * DeviceSettings.Config.Rfid.Inventory.Timeout.get();

        // Index 0 marks the timer as timing an RFID inventory, and index 1 a barcode scan.
        DeviceModels.Connection.Session.ElapsedTimer.start(0); //module scanner type index
        reader.setInventoryParams(rounds, 0, timeout);
    }

    /**
     * Clears the flag and timer before asking the reader for its status.
     */
    private void stopRfidInventory() {
        isInventoryRunning = false;
        DeviceModels.Connection.Session.ElapsedTimer.stop();
        reader.requestStatus();
    }

    /**
     * The dialog is built once and cached, so repeated calls return and show the same instance.
     */
    private AlertDialog getDisabledDialog() {
        if (disabledDialog == null) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();

            String msg = "Scanner is disabled. Please Turn on the Scanner";
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(msg);
            String ok=getString(android.R.string.ok);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialogInterface,
                                int which) {
                            dialogInterface.dismiss();
                        }
                    });
            dialog.setCancelable(false);

            disabledDialog = dialog;
        }
        return disabledDialog;
    }

    private void startBarcodeScan() {
        // A decode-enable value of 0 means the local scanner is off. The notice is shown 200 ms
        // later, only if not already showing, and the toggle is reset.
        if (scanManager != null && scanManager.aDecodeGetDecodeEnable() == 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!getDisabledDialog().isShowing()) {
                        getDisabledDialog().show();
                    }
                }
            }, 200L);
            setBarcodeToggleChecked(false);

        } else {

            // With a local scanner, the trigger is switched on and the timer started here.
            if (scanManager != null) {
                isBarcodeScanning = true;
                DeviceModels.Connection.Session.ElapsedTimer.start(1); //0-rfid-moule, 1-barcode-camera
                scanManager.aDecodeSetTriggerOn(1);
            }

            // After the local scanner has started the timer, this check returns if the timer
            // reports running; otherwise the reader's own scan is started below.
            if (DeviceModels.Connection.Session.ElapsedTimer.isRunning()) {
                return;
            }


            isBarcodeScanning = true;
            DeviceModels.Connection.Session.ElapsedTimer.start(1);
            reader.startScan();

        }

    }

    /**
     * Stops the local scanner's trigger, if any, then clears the flag and timer and tells the
     * reader to stop.
     */
    private void stopBarcodeScan() {

        if (scanManager != null) {
            // With decoding disabled nothing was started, so the flag and timer are left as they
            // are.
            if (scanManager.aDecodeGetDecodeEnable() == 0) {
                return;
            }


            // In trigger mode 1 the trigger is turned off while the mode is briefly 0, and mode 1
            // is then put back.
            if (scanManager.aDecodeGetTriggerMode() == 1) {
                scanManager.aDecodeSetTriggerMode(0);
                scanManager.aDecodeSetTriggerOn(0);
                scanManager.aDecodeSetTriggerMode(1);
            } else {
                scanManager.aDecodeSetTriggerOn(0);
            }
        }
        isBarcodeScanning = false;
        DeviceModels.Connection.Session.ElapsedTimer.stop();
        reader.stopScan();


    }

    /**
     * Keys that were never stored load as empty strings, and both names are then saved through
     * BluetoothState.
     */
    private void restoreLastDevice() {
        PrefsHelper preferences = new PrefsHelper(this);
        DeviceSettings.DeviceModels.BluetoothState.setNames(
                preferences.getStringPref("LastDeviceMac", ""),
                preferences.getStringPref("LastDeviceName", ""));
        DeviceSettings.DeviceModels.BluetoothState.saveNames();
    }

    /**
     * Registers the state callback and saves the scanner's current result and trigger modes before
     * setting result type 0 and the beep. The saved result type is restored later by the pause,
     * destroy, disconnect and tab paths.
     */
    private void configureScanner() {
        if (scanManager != null) {
            scanManager.aRegisterDecodeStateCallback(this.decodeStateCallback);
            savedResultType = scanManager.aDecodeGetResultType();
            savedTriggerMode = scanManager.aDecodeGetTriggerMode();
            scanManager.aDecodeSetResultType(0);
            scanManager.aDecodeSetBeepEnable(1);
            // The same trigger-off sequence used in stopBarcodeScan, so the scanner starts idle
            // while keeping mode 1.
            if (scanManager.aDecodeGetTriggerMode() == 1) {
                scanManager.aDecodeSetTriggerMode(0);
                scanManager.aDecodeSetTriggerOn(0);
                scanManager.aDecodeSetTriggerMode(1);
            }
            scanManager.aDecodeGetBeepEnable();
        }
    }

    /**
     * Returns the versionName of this app's own package.
     */
    public static String getAppVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays null
        }
        return versionName;
    }

    /**
     * Called from broadcast and reader threads, so the list update is moved onto the UI thread.
     */
    private void addScanResult(final String result) {
        runOnUiThread(new Runnable() {
            public void run() {
                InventoryFragment.addScanResult(result);
                InventoryFragment.updateTotalCount();
            }
        });
    }

    /**
     * Synchronized so that packets drained in onDataReceived are parsed one at a time. Empty input
     * and packets arriving while the link is inactive are dropped first.
     */
    private synchronized void processReceivedData(final String receivedData) {
        if (receivedData == null || receivedData.length() <= 0) {
            return;
        } else if (!DeviceModels.BluetoothState.isActive()) {
            return;
        } else {
            // An offline marker anywhere in the packet disconnects, before any routing.
            if (receivedData.toLowerCase().contains("$online=0")) {
                disconnectDevice();
                return;
            }
            // When another activity is set as the reply target, the lowercased packet is forwarded
            // to it as a broadcast and not parsed here.
            if (!DeviceModels.Connection.Session.ReplyTarget.getActivityName().equalsIgnoreCase(activityName)) {
                sendDataBroadcast(DeviceModels.Connection.Session.ReplyTarget.getActivityName(), receivedData.toLowerCase());
                return;
            }

        }


        String cmd = receivedData.toLowerCase();
        // Keeps the text after the first '>', so "$>ok,5" becomes "ok,5". A packet holding more
        // than one '>' keeps only the part between the first two.
        if (cmd.length() > 2 && cmd.contains("$>")) {
            cmd = cmd.split(">")[1];
        }

        // Lines starting with one of these prefixes are control replies; any other line is scan
        // data, handled in the final else.
        if (cmd.indexOf("^") == 0 || cmd.indexOf("$") == 0
                || cmd.indexOf("ok") == 0 || cmd.indexOf("err") == 0
                || cmd.indexOf("end") == 0 || cmd.indexOf(",") == 0) {


            if (cmd.contains("=")) {
                if (String.valueOf(cmd.charAt(cmd.length() - 1)).equalsIgnoreCase("=")) { //ignore replies ending with '='
                    return;
                }

            }


            if (cmd.contains("$btmac,")) { //ignore "$btmac,xxxx"
                return;
            }


            // Checked before the general "ok," branch, which would also match. The version query
            // queues no name, so this reply leaves pendingRequests alone: "ok,ver=1.2" stores
            // "1.2".
            if (cmd.contains("ok,ver=")) { //get version ok, ver=xxxx
                DeviceModels.ModelCodes.ModelDetector.setDeviceModelName(cmd.split("=")[1]);

                return;
            } else if (cmd.contains("ok,")) {

                // Everything after the first comma is the value, so "ok,5" gives "5", which is
                // then applied according to the request at the head of the queue.
                String value = cmd.substring(cmd.indexOf(",") + 1, cmd.length());

                if (DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.getActivityName().equalsIgnoreCase(activityName)) {
                    // Polling removes the head, so each ok reply consumes exactly one queued
                    // request, and unknown names are dropped silently.
                    String request = pendingRequests.poll();
                    if (request == null) { //no request outstanding, the reply is dropped
                        return;
                    }
                    //put parameter into configuration
                    if (request.equalsIgnoreCase("sc.type")) {  //scan type
                        DeviceSettings.Scanner.ScannerType.set(Integer.parseInt(value));


                    } else if (request.equalsIgnoreCase("sc.ver")) { //scan version
                        DeviceSettings.Scanner.Version.set(value);
                    } else if (request.equalsIgnoreCase("Maxp")) { //max power
                        // The max power reply is parsed as a float and truncated, so "30.5" sets
                        // 30.
                        int maxPower = (int) Float.parseFloat(value);
                        DeviceSettings.Config.Rfid.RadioPower.setMaxRFPA(maxPower);
                    } else if (request.equalsIgnoreCase("Rf.data")) { //rf data
                        DeviceSettings.Config.Rfid.DataFormat.Data.set(Integer.parseInt(value));
                    } else if (request.equalsIgnoreCase("Br.batt")) { //battery level
                        DeviceModels.Features.BatteryLevel.setLevel(Integer.parseInt(value));
                    }

                }
                return;
            }

            // Trigger events act only while the scan tab is shown, and need at least one character
            // after '='.
            if (cmd.contains("$trigger=")) {
                if (DeviceModels.Connection.Session.SelectedTab.getPosition() != 1) {
                    return;
                }

                if (cmd.length() < "$trigger=*".length()) {
                    return;
                }


                // The code is the text between '=' and any first comma: "$trigger=3,x" gives "3",
                // and "$trigger=1" gives "1".
                String triggerNum;
                if (cmd.contains(",")) {
                    triggerNum = cmd.split(",")[0].split("=")[1];
                } else {
                    triggerNum = cmd.split("=")[1];
                }


                int triggerCode = Integer.parseInt(triggerNum);

                // Codes 0 and 2 stop scanning (0 stops both kinds, 2 the barcode scan plus any
                // inventory); 1 starts inventory and 3 starts a barcode scan. Other codes do
                // nothing.
                switch (triggerCode) {
                    case 0:
                        if (isBarcodeScanning) {
                            setBarcodeToggleChecked(false);
                            stopBarcodeScan();
                        }

                        setRfidToggleChecked(false);
                        stopRfidInventory();
                        break;
                    case 1:
                        if (!isBarcodeScanning) { //only one type can run at the same time
                            setRfidToggleChecked(true);
                            startRfidInventory();
                        }

                        break;

                    case 2:
                        if (isInventoryRunning) {
                            setRfidToggleChecked(false);
                            stopRfidInventory();
                        }
                        setBarcodeToggleChecked(false);
                        stopBarcodeScan();
                        break;

                    case 3:
                        if (!isInventoryRunning) { //only one type can run at the same time
                            setBarcodeToggleChecked(true);
                            startBarcodeScan();
                        }

                        break;
                }
                return;
            }


            // Non-short-circuit OR; both prefixes are tested on the same string.
            boolean deviceOffline = cmd.indexOf("$online=0") == 0 | cmd.indexOf("$pwr=0") == 0;
            if (deviceOffline) { //device went offline or powered off
                disconnectDevice();
                return;
            }


            // Everything except an "end" reply ends here; only "err" and "^" replies drop a
            // pending request.
            if (cmd.indexOf("end") != 0) {

                if (cmd.indexOf("err") == 0) { //error reply, drop the pending request
                    pendingRequests.poll();
                    return;
                }


                if (cmd.indexOf("^") == 0) {

                    // A bare "^sc.type" reply records scanner type 0 after dropping the matching
                    // request.
                    if (cmd.equalsIgnoreCase("^sc.type")) { //reply not set, get as os scanner
                        pendingRequests.poll();

                        DeviceSettings.Scanner.ScannerType.set(0);
                        return;
                    }
                    pendingRequests.poll();

                    return;
                }

                return; //other response, just give up

            }


            // End reports are applied only on the scan tab, and a bare "end" with nothing after it
            // is ignored.
            if (DeviceModels.Connection.Session.SelectedTab.getPosition() != 1) {
                return;
            }

            if (cmd.length() <= "end".length()) {
                return;
            }

            // Takes the part after the first '=', so "end=0,i" gives "0,i" and "end=-1,sc.start"
            // gives "-1,sc.start".
            String endResult = cmd.split("=")[1];

            if (endResult.equalsIgnoreCase("0,i") || endResult.equalsIgnoreCase("-1,i")) { //inventory ended
                DeviceModels.Connection.Session.ElapsedTimer.stop();
                setRfidToggleChecked(false);

            } else if (endResult.equalsIgnoreCase("0,sc.start") || endResult.equalsIgnoreCase("-1,sc.start")) { //barcode scan ended
                isBarcodeScanning = false;
                DeviceModels.Connection.Session.ElapsedTimer.stop();
                setBarcodeToggleChecked(false);
                return;

            } else { //other scanning end reponse
                return;
            }

            // Reached only by the inventory-ended branch, which then clears the flag and asks for
            // status.
            stopRfidInventory();


        } else { //normal data reception

            // Data lines of three or more characters are added to the list, and only while the
            // scan tab is shown; the original case is kept.
            if (DeviceModels.Connection.Session.SelectedTab.getPosition() == 1 && receivedData.length() > 2) {
                addScanResult(receivedData);
            }
        }
    }

    /**
     * The target activity name is used as the broadcast action, with the data under the "DATA"
     * extra.
     */
    private void sendDataBroadcast(String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra(this.dataExtra, data);
        sendBroadcast(intent);
    }

    /**
     * May be called off the UI thread, so the change is posted with runOnUiThread.
     */
    private void setRfidToggleChecked(final boolean checked) {

        runOnUiThread(new Runnable() {
            public void run() {
                rfidToggle.setChecked(checked);
            }
        });
    }

    /**
     * Returns true only when device information exists and its major number equals the argument.
     * An exception is printed and counts as no match.
     */
    private boolean isDeviceMajorNumber(int deviceMajorNumber) {
        try {
            if (deviceInformation != null) {
                int majorNumber = deviceInformation.getMajorNumber();
                Log.d("com.solbeto.demo.dotrapp.MainActivity", "majorNumber : " + majorNumber
                        + ", deviceMajorNumber : " + deviceMajorNumber);
                if (majorNumber == deviceMajorNumber) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The yes action is chosen by comparing the message with the exit and delete strings. The exit
     * message disconnects an active link before finishing, the delete message clears the scan
     * list, and any other message does nothing.
     */
    private void showConfirmDialog(final String message, String title) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (message
                                .equalsIgnoreCase(getString(R.string.string_application_exit_message))) {
                            if (DeviceModels.BluetoothState.isActive()) {
                                disconnectDevice();
                            }
                            finish();
                        } else if (message
                                .equalsIgnoreCase(getString(R.string.string_inventory_list_delete_message))) {
                            InventoryFragment.clearScanData();
                        }
                    }
                })
                .setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.show();
    }

    private void setBarcodeToggleChecked(final boolean checked) {

        runOnUiThread(new Runnable() {
            public void run() {
                barcodeToggle.setChecked(checked);
            }
        });

    }

    /**
     * Each version line is filled only if its view exists in the layout. The firmware line needs
     * an active link, and the scanner line also needs a scanner type other than 0.
     */
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.activity_popup_versioninfo);
        dialog.setTitle(R.string.string_about);

        TextView versionView = null;
        final String header = getString(R.string.string_application);
        String appVersion = "";

        versionView = dialog.findViewById(R.id.textView_popup_app_version);
        if (versionView != null) {
            appVersion = MainActivity.getAppVersion(this);
            versionView.setText(header + appVersion);
        }

        // set device firmware version
        versionView = dialog.findViewById(R.id.textView_popup_fw_version);
        if (versionView != null) {
            String versionText = "";
            if (DeviceModels.BluetoothState.isActive()) {
                versionText = getString(R.string.string_devicefw) + DeviceModels.ModelCodes.ModelDetector.getModelName();
            }
            versionView.setText(versionText);
        }

        // set scanner version
        versionView = dialog.findViewById(R.id.textView_popup_scan_version);
        if (versionView != null) {
            String versionText = "";
            if (DeviceModels.BluetoothState.isActive() && (DeviceSettings.Scanner.ScannerType.get() != 0)) {
                versionText = getString(R.string.string_scannerfw) + DeviceSettings.Scanner.Version.get();
            }
            versionView.setText(versionText);
        }

        // initialize dialog button
        Button btnClose = (Button) dialog
                .findViewById(R.id.button_popup_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Clears feature, RFID and scanner-register settings, then loads the last device from
     * preferences.
     */
    private void initDevices() {
        DeviceModels.Features.reset();
        DeviceSettings.Config.Rfid.reset();
        DeviceSettings.Scanner.Registers.reset();
        restoreLastDevice();
    }

    /**
     * Skipped while any scan runs. Without an active link it shows the unknown icon and "-".
     */
    private void updateBatteryLevel() {

        if (DeviceModels.Connection.Session.ElapsedTimer.isRunning()) {
            return;
        }

        batteryImage.setVisibility(View.VISIBLE);
        batteryText.setVisibility(View.VISIBLE);
        if (!DeviceModels.BluetoothState.isActive()) {
            batteryImage.setImageResource(R.drawable.battery_unkown);
            batteryText.setText("-");
            return;
        }
        // The battery query is sent here, but the level shown below is the cached one from an
        // earlier "Br.batt" reply; the new value appears on the next poll.
        pendingRequests.offer("Br.batt");
        reader.queryBattery(0);

        int battery = DeviceModels.Features.BatteryLevel.getLevel();
        // The level is bucketed into icons; for example, 45 falls below 50 and shows battery_40,
        // and 90 or more shows battery_100.
        if (battery < 10)
            batteryImage.setImageResource(R.drawable.battery_0);
        else if (battery < 30)
            batteryImage.setImageResource(R.drawable.battery_20);
        else if (battery < 50)
            batteryImage.setImageResource(R.drawable.battery_40);
        else if (battery < 70)
            batteryImage.setImageResource(R.drawable.battery_60);
        else if (battery < 90)
            batteryImage.setImageResource(R.drawable.battery_80);
        else
            batteryImage.setImageResource(R.drawable.battery_100);
        batteryText.setText(String.valueOf(battery));

    }

    private void startPeriodicChecks() {
        // A request left from an earlier link gets no reply, so pairing starts afresh.
        pendingRequests.clear();
        // The link is marked active before any request goes out, so processReceivedData accepts
        // the replies.
        DeviceModels.BluetoothState.activate();

        reader.sendTerminator();

        DeviceModels.BluetoothState.saveNames();

        saveLastDevice();

        // Staggers the start-up requests 500 ms apart: version at 500 ms, scanner type at 1000,
        // scanner version at 1500, max power at 2000, rf data at 2500 and the first battery check
        // at 3000. This keeps their replies from overlapping in the pending queue.
        int delay = 500; //initial delay
        handler.sendMessageDelayed(handler.obtainMessage(MessageHandler.REQUEST_VERSION, 0, 0, null), delay);

        delay += 500; //second, get scanner type
        int id = MessageHandler.REQUEST_SC_TYPE;
        handler.sendMessageDelayed(handler.obtainMessage(id, 0, 0, null), delay);

        delay += 500; //third, get scanner version
        id = MessageHandler.REQUEST_SC_VERSION;
        handler.sendMessageDelayed(handler.obtainMessage(id, 0, 0, null), delay);


        delay += 500; //fourth, get max power
        id = MessageHandler.REQUEST_MAX_POWER;
        handler.sendMessageDelayed(handler.obtainMessage(id, 0, 0, null), delay);

        delay += 500; //fifth, get rf data
        id = MessageHandler.REQUEST_RF_DATA;
        handler.sendMessageDelayed(handler.obtainMessage(id, 0, 0, null), delay);

        delay += 500; //then poll the battery level
        handler.sendEmptyMessageDelayed(MessageHandler.BATTERY_LEVEL_CHECK, delay);
    }

    /**
     * Sends a version query without queueing a name; its "ok,ver=" reply is handled apart from
     * pendingRequests.
     */
    private void requestVersion() {
        reader.getVersion();
    }


    private void requestScannerType() {
        //ask for scanner type
        pendingRequests.offer("sc.type"); //scanner type request
        reader.getScanType();
    }

    private void requestScannerVersion() {
        //ask for scanner version
        pendingRequests.offer("sc.ver"); //scanner version request
        reader.getScanVersion();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        int selectedNum = tab.getPosition();
        tabLayout.getTabAt(selectedNum).setIcon(tabIconsPressed[selectedNum]);

        // SelectedTab holds the tab position: 0 config, 1 scan, 2 app. Checks elsewhere for
        // position 1 mean "scan tab shown".
        DeviceModels.Connection.Session.SelectedTab.setPosition(selectedNum);


        // On the scan tab the scanner result type is set to 0, and the barcode toggle stays hidden
        // when the scanner type is 0.
        if (selectedNum == 1) { //scan tab
            deleteButton.setVisibility(View.VISIBLE);
            rfidToggle.setVisibility(View.VISIBLE);
            barcodeToggle.setVisibility(View.VISIBLE);

            if (scanManager != null) {
                scanManager.aDecodeSetResultType(0);
            }

            if (DeviceSettings.Scanner.ScannerType.get() == 0) {
                barcodeToggle.setVisibility(View.INVISIBLE);
            }

        } else {
            deleteButton.setVisibility(View.INVISIBLE);
            rfidToggle.setVisibility(View.INVISIBLE);
            barcodeToggle.setVisibility(View.INVISIBLE);
            if (scanManager != null) {
                scanManager.aDecodeSetResultType(savedResultType);
            }

            if (DeviceModels.Connection.Session.ElapsedTimer.isRunning()) {
                if (isBarcodeScanning) { //Scanner is scanning, abort scanning
                    stopBarcodeScan();
                    barcodeToggle.setChecked(false);
                } else if (isInventoryRunning) { //rfid inventory is running, abort inventory
                    stopRfidInventory();
                    rfidToggle.setChecked(false);
                } else {
                    return;
                }
            }

        }
    }

    public void connectDevice(String address, String name) {
        // Set before connecting, as in tryReconnectLastDevice.
        DeviceModels.BluetoothState.setNames(address, name);
        reader.connectByAddress(address, SPP_UUID);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int selectedTab = tab.getPosition();
        tabLayout.getTabAt(selectedTab).setIcon(tabIconsNormal[selectedTab]);

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Starts the start-up request chain and refreshes the config tab on the UI thread.
     */
    @Override
    public void onConnected() {
        startPeriodicChecks();
        runOnUiThread(new Runnable() {
            public void run() {
                ConfigFragment.refreshConfig();
            }
        });
    }

    /**
     * A lost or absent connection only clears the link state and names; no bye is sent.
     */
    @Override
    public void onNotConnected() {
        resetConnection();
    }

    @Override
    public void onConnectFailed() {
    }

    /**
     * Returns false without connecting when no address was saved, and true once a connection
     * attempt has been started.
     */
    public boolean tryReconnectLastDevice() {
        if (!TextUtils.isEmpty(DeviceModels.BluetoothState.getSavedAddress())) {
            // The names are made current before connecting, because onConnected saves them and a
            // quick link gets there first.
            DeviceModels.BluetoothState.setNames(
                    DeviceModels.BluetoothState.getSavedAddress(),
                    DeviceModels.BluetoothState.getSavedName());
            reader.connectByAddress(DeviceModels.BluetoothState.getSavedAddress(), SPP_UUID);
            return true;
        }

        return false;
    }

    /**
     * Clears the names and link state first, so packets arriving during teardown are dropped by
     * the isActive checks.
     */
    public void disconnectDevice() {
        DeviceModels.BluetoothState.setNames("-", "-");
        DeviceModels.BluetoothState.deactivate();

        if (scanManager != null) {
            scanManager.aDecodeSetResultType(this.savedResultType);
        }

        runOnUiThread(new Runnable() {
            public void run() {
                ConfigFragment.refreshConfig();
            }
        });
        // Sends the bye, then blocks the calling thread for 500 ms before disconnecting and
        // resetting the RFID settings.
        reader.sendBye();

        SystemClock.sleep(500);
        reader.disconnect();
        DeviceSettings.Config.Rfid.reset();

    }

    @Override
    public void onBackPressed() {
        showConfirmDialog(
                getString(R.string.string_application_exit_message),
                getString(R.string.string_application_exit_title));
    }

    /**
     * The toggles have already flipped their checked state when this runs, so isChecked reads the
     * state the user asked for.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_delete:
                // The delete confirmation is shown only when the list has entries.
                if (InventoryFragment.getScanCount() != 0) {
                    showConfirmDialog(
                            getString(R.string.string_inventory_list_delete_message),
                            getString(R.string.string_inventory_list_delete_title));
                }
                break;
            case R.id.imageButton_main_sub_menu:
                PopupMenu overFlowMenu = new PopupMenu(getApplicationContext(),
                        view);
                MenuInflater inflater = overFlowMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_main_sub, overFlowMenu.getMenu());
                overFlowMenu
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.menu_main_sub_about) {
                                    showAboutDialog();
                                }

                                return true;
                            }
                        });
                overFlowMenu.show();
                break;

            case R.id.toggleButton_scan_rfid: { //rfid inventory button
                if (!DeviceModels.BluetoothState.isActive()) {
                    setRfidToggleChecked(false);
                    return;
                }

                // An unchecked toggle, or one pressed off the scan tab, starts nothing; inventory
                // is stopped only if the scan tab is shown.
                if (!rfidToggle.isChecked() || DeviceModels.Connection.Session.SelectedTab.getPosition() != 1) {
                    if (DeviceModels.Connection.Session.SelectedTab.getPosition() == 1) {
                        setRfidToggleChecked(false);
                        stopRfidInventory();
                    }

                    return;
                }

                // A running timer means a barcode scan is active, so the RFID toggle is reset.
                if (DeviceModels.Connection.Session.ElapsedTimer.isRunning()) {
                    setRfidToggleChecked(false);
                    return;
                }


                if (DeviceModels.Connection.Session.ElapsedTimer.isRunning()) {
                    return;
                }

                setRfidToggleChecked(true);
                startRfidInventory();
                break;
            }

            case R.id.toggleButton_scan_barcode: { //barcode scan button

                if (!DeviceModels.BluetoothState.isActive()) {
                    setBarcodeToggleChecked(false);
                    return;
                }

                // Unchecking stops the scan only on the scan tab; a check is refused while an
                // inventory runs.
                if (!barcodeToggle.isChecked()) {

                    if (DeviceModels.Connection.Session.SelectedTab.getPosition() == 1) {
                        setBarcodeToggleChecked(false);
                        stopBarcodeScan();
                    }
                    return;
                }


                if (DeviceModels.Connection.Session.SelectedTab.getPosition() != 1) {
                    return;
                }

                if (isInventoryRunning) { //only one type can running at the same time
                    setBarcodeToggleChecked(false);
                    return;
                }


                setBarcodeToggleChecked(true);
                startBarcodeScan();

                break;
            }

            default:
                break;
        }
    }

    /**
     * The static scanner, device information, decode result and reader are replaced on each
     * creation, and the reader is given this activity as its callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scanManager = null;
        deviceInformation = new Information();
        scanManager = new ScanManager();
        decodeResult = new DecodeResult();


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        reader = new RfidReader();
        reader.init(this);

        //set server info as default
        DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        // ViewPager
        this.viewPager = findViewById(R.id.view_main_viewpager);
        this.viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                getApplicationContext()));


        // Tab layout
        this.tabLayout = findViewById(R.id.view_main_tablayout);
        // Tab icons are set by index from tabIconsNormal, and the selected tab then gets its
        // pressed icon.
        if (this.tabLayout != null) {
            this.tabLayout.setupWithViewPager(this.viewPager);
            for (int index = 0; index < this.tabLayout.getTabCount(); index++) {
                TabLayout.Tab tab = this.tabLayout.getTabAt(index);
                tab.setIcon(this.tabIconsNormal[index]);
            }
        }


        // set buttons
        // delete
        this.deleteButton = findViewById(R.id.imageButton_delete);
        if (this.deleteButton != null) {
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.deleteButton.setOnClickListener(this);
        }

        this.rfidToggle = findViewById(R.id.toggleButton_scan_rfid);
        if (this.rfidToggle != null) {
            this.rfidToggle.setVisibility(View.INVISIBLE);
            this.rfidToggle.setOnClickListener(this);
        }

        this.barcodeToggle = findViewById(R.id.toggleButton_scan_barcode);
        if (this.barcodeToggle != null) {
            this.barcodeToggle.setVisibility(View.INVISIBLE);
            this.barcodeToggle.setOnClickListener(this);
        }


        this.tabLayout
                .getTabAt(this.tabLayout.getSelectedTabPosition())
                .setIcon(this.tabIconsPressed[this.tabLayout.getSelectedTabPosition()]);
        this.tabLayout.setOnTabSelectedListener(this);

        // set 'sub menu' button
        this.subMenuButton = findViewById(R.id.imageButton_main_sub_menu);
        if (this.subMenuButton != null) {
            this.subMenuButton.setOnClickListener(this);
        }

        // set battery level icon
        this.batteryImage = findViewById(R.id.imageView_battery_level);
        if (this.batteryImage != null) {
            this.batteryImage.setVisibility(View.INVISIBLE);
        }

        this.batteryText = findViewById(R.id.textView_battery_level);
        if (this.batteryText != null) {
            this.batteryText.setVisibility(View.INVISIBLE);
        }

        // The same receiver is registered under three filters; the single unregister in onDestroy
        // removes all three.
        IntentFilter intentFilter = new IntentFilter(
                "android.bluetooth.device.action.ACL_DISCONNECTED");
        registerReceiver(this.receiver, intentFilter);

        intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(this.receiver, intentFilter);

        // Scanner results are listened for only when the scanner objects exist, and handling them
        // is then enabled.
        if ((scanManager != null) && (decodeResult != null)) {
            intentFilter = new IntentFilter("device.common.USERMSG");
            registerReceiver(this.receiver, intentFilter);
            this.scanResultEnabled = true;
        }

        // Settings are reset and the last device loaded only after the views and receivers are set
        // up.
        initDevices();
        createdFlag = 1;
    }

    /**
     * The disconnect is posted 1500 ms after destruction begins, on the activity's handler, when
     * the link is still active.
     */
    @Override
    protected void onDestroy() {
        if (scanManager != null) {
            scanManager.aDecodeSetResultType(this.savedResultType);
            scanManager = null;
        }
        unregisterReceiver(this.receiver);

        if (DeviceModels.BluetoothState.isActive()) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    MainActivity.this.disconnectDevice();
                }
            }, 1500L);
        }


        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A set-up still pending from onResume is dropped with its wait dialog; onResume shows the
        // dialog and posts the set-up again.
        scannerHandler.removeCallbacks(initRunnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (scanManager != null) {
            scanManager.aDecodeSetResultType(this.savedResultType);
            scanManager.aUnregisterDecodeStateCallback(this.decodeStateCallback);
            if (this.scanResultEnabled) {
                this.scanResultEnabled = false;
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On one of the listed major numbers the model variant is 1 and the local scanner is kept.
        // Otherwise the variant is 0, the saved result type is restored and scanManager is
        // cleared, so all local scanner paths skip.
        if (isDeviceMajorNumber(80) || isDeviceMajorNumber(87)
                || isDeviceMajorNumber(81) || isDeviceMajorNumber(71)
                || isDeviceMajorNumber(76) || isDeviceMajorNumber(70)
                || isDeviceMajorNumber(45) || isDeviceMajorNumber(85)) {
            DeviceModels.ModelCodes.ModelDetector.setModelVariant(1);
        } else {
            DeviceModels.ModelCodes.ModelDetector.setModelVariant(0);
            if (scanManager != null) {
                scanManager.aDecodeSetResultType(this.savedResultType);
                scanManager = null;
                // All three intent filters share this receiver, so it stays registered for the
                // Bluetooth disconnect and state broadcasts.
            }
        }

        if (!this.scanResultEnabled) {
            this.scanResultEnabled = true;
        }

        // The wait dialog stays up until initRunnable configures the scanner 1000 ms later and
        // dismisses it on the UI thread, or until a pause drops both.
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.string_please_wait), true);
        scannerHandler.postDelayed(initRunnable, 1000L);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus with Bluetooth off, running scans are stopped before disconnecting.
        // Battery polling restarts, showing the unknown level while no reader is connected, so a
        // disconnect made from another screen shows here too. On losing focus, it stops.
        if (hasFocus) {

            // Uses the static adapter set in onCreate.
            if (!MainActivity.bluetoothAdapter.isEnabled()) {
                if (isBarcodeScanning) { //about to stop scaning when bluetooth disabled
                    setBarcodeToggleChecked(false);
                    stopBarcodeScan();
                }

                if (isInventoryRunning) { //about to stop inventory when bluetooth disabled
                    setRfidToggleChecked(false);
                    stopRfidInventory();
                }

                disconnectDevice();
            }

            DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName); //reset server
            handler.sendEmptyMessage(MessageHandler.BATTERY_LEVEL_CHECK);
        } else {
            handler.removeMessages(MessageHandler.BATTERY_LEVEL_CHECK);
        }

    }

    /**
     * Clears the link state without sending a bye or closing the reader.
     */
    public void resetConnection() {
        DeviceModels.BluetoothState.deactivate();
        DeviceModels.BluetoothState.setNames("-", "-");
    }

    /**
     * Drains every queued packet, stopping at the first null or as soon as the link goes inactive
     * mid-loop.
     */
    @Override
    public void onDataReceived() {
        PacketBuffer buffer = reader.getPacketBuffer();
        while (true) {
            String packet = buffer.nextPacket();
            if (!DeviceModels.BluetoothState.isActive() || packet == null) {
                return;
            }
            processReceivedData(packet);
        }
    }

    /**
     * Tabs are built by position: 0 config, 1 inventory, 2 app. Positions outside 0 to 2 return
     * null from getItem.
     */
    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * The tab count comes from this array, three, matching the three cases in getItem.
         */
        private String[] tabTitles = new String[]{"Config", "Scan", "App"};

        public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ConfigFragment();
                case 1:
                    return new InventoryFragment();
                case 2:
                    return new AppFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabTitles[position];
        }
    }

    /**
     * Maps the message codes posted by startPeriodicChecks and onWindowFocusChanged to the request
     * methods.
     */
    private class MessageHandler implements Handler.Callback {
        static final int BATTERY_LEVEL_CHECK = 101;


        static final int REQUEST_VERSION = 103;

        static final int REQUEST_SC_TYPE = 104;
        static final int REQUEST_SC_VERSION = 105;
        static final int REQUEST_MAX_POWER = 106;
        static final int REQUEST_RF_DATA = 107;

        private MessageHandler() {
        }

        @Override
        public boolean handleMessage(Message message) {

            if (BATTERY_LEVEL_CHECK == message.what) {
                // Pending checks are removed before running and rescheduling, so repeated sends
                // keep a single 5000 ms chain.
                handler.removeMessages(BATTERY_LEVEL_CHECK);

                updateBatteryLevel();
                handler.sendEmptyMessageDelayed(BATTERY_LEVEL_CHECK, 5000L);

            } else if (message.what == REQUEST_VERSION) {
                requestVersion();
            } else if (message.what == REQUEST_SC_TYPE) {
                requestScannerType();
            } else if (message.what == REQUEST_SC_VERSION) {
                requestScannerVersion();
            } else if (message.what == REQUEST_MAX_POWER) {
                requestMaxPower();
            } else if (message.what == REQUEST_RF_DATA) {
                requestRfData();
            }


            return true;
        }
    }
}
