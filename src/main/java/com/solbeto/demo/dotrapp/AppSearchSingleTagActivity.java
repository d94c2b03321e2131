/*
 * Runs a single-tag search screen for an RFID reader. The user enters a tag code, or it arrives in
 * the DATA extra, and the reader is set to match only that code. Signal strength and a ten-step
 * indicator are then updated from the reads. On open, delayed Handler messages query the reader's
 * report and power settings and store them in ReaderState. The reader is then switched to the
 * values the search needs while a progress dialog waits for acknowledgements. Replies arrive as
 * broadcasts for activityName and are routed by content; leaving the screen writes the saved
 * settings back.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session;
import com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.RadioPower;
import com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.Inventory.Report;

public class AppSearchSingleTagActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    //PreDefined value
    final String activityName = "com.solbeto.demo.dotrapp.AppSearchSingleActivity";
    /**
     * Key for both the incoming EPC extra and the text payload of every reader broadcast.
     */
    final String extraKey = "DATA";

    /**
     * What codes for MessageCallback: the first two query the reader's settings, the last two
     * change them.
     */
    final int msgIreport = 1;
    final int msgTxp = 2;
    final int msgSetReport = 3;
    final int msgSetPower = 4;

    //Layout Object
    ImageButton backButton;
    ImageButton resetButton;

    EditText epcInput;
    ToggleButton startToggle;
    TextView rssiText;
    TextView powerText;
    ProgressBar rssiBar;
    ProgressBar powerBar;
    ProgressDialog progressDialog;

    int missIcon = R.drawable.icon_search_miss;
    int personIcon = R.drawable.icon_search_person;

    /**
     * One view per power step; updateStepIndicator reads indices step-1 and step, so it only
     * accepts steps 1 to 9.
     */
    Integer stepImageIds[] = {
            R.id.imageView_app_tag_single_search_person_step1,
            R.id.imageView_app_tag_single_search_person_step2,
            R.id.imageView_app_tag_single_search_person_step3,
            R.id.imageView_app_tag_single_search_person_step4,
            R.id.imageView_app_tag_single_search_person_step5,
            R.id.imageView_app_tag_single_search_person_step6,
            R.id.imageView_app_tag_single_search_person_step7,
            R.id.imageView_app_tag_single_search_person_step8,
            R.id.imageView_app_tag_single_search_person_step9,
            R.id.imageView_app_tag_single_search_person_step10
    };

    ImageView stepImageCurrent;
    ImageView stepImageNext;

    //Normal variable
    RfidReader reader;
    BroadcastReceiver receiver;
    /**
     * Created on the thread that builds the activity, so the delayed reader commands and the 5 s
     * timeout all run on the UI thread.
     */
    Handler handler = new Handler(new MessageCallback());
    /**
     * Name of the query whose reply is awaited; handleReply chooses its parser from it, then sets
     * it to an empty string.
     */
    String lastCommand;


    int replyCount = 0;
    /**
     * Two queries (Ireport and Txp) are sent at start, so follow-ups are decided only after both
     * replies are counted.
     */
    final int maxReplies = 2;
    /**
     * Follow-up setting commands still waiting for a bare "ok"; the receiver counts it down and
     * closes the wait dialog at zero or below.
     */
    int pendingCount = 0;
    /**
     * Tag reads since the last power step; every ten reads advance powerStep by one.
     */
    int tagReadCount = 0;
    int powerStep = 0;

    boolean scanning = false;

    //Reader state
    private static class ReaderState {
        static int timeReport;
        static int rssiReport;
        static int txPower;
    }

    /**
     * All four flags change together, so the field can be neither tapped nor focused while a
     * search runs.
     */
    private void setEpcInputEnabled(EditText editText, boolean enable) {
        editText.setClickable(enable);
        editText.setEnabled(enable);
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
    }

    private void sendCommand(String command) {
        // Stored before sending because the reply comes later through the broadcast receiver and
        // is matched against this name.
        lastCommand = command;
        reader.sendCustom(lastCommand, "0");
    }

    private void showAlert(String dialogTitle, String contents) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        builder.setMessage(contents);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    //RFID Layout & Logic
    private void updateStepIndicator(int targetStep) {
        // The person icon is used only on the last reachable step, 9.
        int stepIcon = (targetStep == 9) ? personIcon : missIcon;
        if (targetStep > 0) {
            // For step 3 this clears the icon on view index 2 and moves it to index 3, shows 70%
            // power and calls setTxPower(-9).
            stepImageCurrent = findViewById(stepImageIds[targetStep - 1]);
            stepImageNext = findViewById(stepImageIds[targetStep]);
            stepImageCurrent.setImageResource(0);
            stepImageNext.setImageResource(stepIcon);
            setPowerLevel(100 - (targetStep * 10));
            // The reader is stopped by the caller first; each new command is sent after a 150 ms
            // pause on the UI thread.
            SystemClock.sleep(150);
            setReaderPower(targetStep * -3);    //Fixed Value(미리 정해진 값만 설정)
            SystemClock.sleep(150);
            startInventory();
        }
    }

    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // what is one of the four codes above; unknown codes are ignored but still reported as
            // handled.
            switch (msg.what) {
                case msgIreport:
                    sendCommand("Ireport");
                    break;
                case msgTxp:
                    sendCommand("Txp");
                    break;
                case msgSetReport:
                    reader.setInventoryReport(0, 1);
                    break;

                case msgSetPower:
                    reader.setTxPower(0);
                    break;
            }
            return true;
        }
    }

    private void handleReply(String reply) {
        // Removes every "ok," so a reply such as "ok,1,0" becomes "1,0": field 0 is the time
        // report flag and field 1 the RSSI flag.
        String response = reply.replaceAll("ok,", "");
        if (lastCommand != null) {
            switch (lastCommand) {
                case "Ireport":
                    if (response.split(",")[0].equalsIgnoreCase("1"))
                        Report.Time.enable();
                    else
                        Report.Time.disable();
                    if (response.split(",")[1].equalsIgnoreCase("1"))
                        Report.Rssi.enable();
                    else
                        Report.Rssi.disable();
                    // The library's Report state is set from the reply first, and ReaderState
                    // copies it as 0 or 1 for restoreReport.
                    ReaderState.rssiReport = Report.Rssi.isEnabled() ? 1 : 0;
                    ReaderState.timeReport = Report.Time.isEnabled() ? 1 : 0;
                    break;

                case "Txp":
                    // A Txp reply is a bare integer after stripping, e.g. "ok,5" gives 5;
                    // non-numeric text throws NumberFormatException here.
                    RadioPower.setPower(Integer.parseInt(response));
                    ReaderState.txPower = RadioPower.getPower();
                    break;
            }
            // Counted for any reply while lastCommand is non-null, including the empty string left
            // after a previous reply.
            replyCount++;
            lastCommand = "";
            if (replyCount >= maxReplies) {
                // Power is forced to 0 only if it isn't already; the 300 ms delay keeps it apart
                // from the report command queued for 600 ms.
                if (ReaderState.txPower != 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(msgSetPower, 0, 0, null), 300);
                    pendingCount++;
                }
                // Skipped only when the reader already has RSSI on and time off, the state that
                // setInventoryReport(0, 1) sets.
                if (ReaderState.rssiReport == 0 || ReaderState.timeReport == 1) {
                    handler.sendMessageDelayed(handler.obtainMessage(msgSetReport, 0, 0, null), 600);
                    pendingCount++;
                }

                //No follow-up command was queued
                if (pendingCount == 0)
                    dismissWaitDialog(true);
            }
        }
    }

    private void handleTagData(String data) {
        // Only lines carrying "s=" update the RSSI display, but every line passed in counts toward
        // the ten reads.
        if (data.contains("s="))
            updateRssi(data);
        tagReadCount++;
        // After the tenth read at step 0, powerStep becomes 1 and the count resets; once powerStep
        // would reach 10 it is held at 10 and the count is no longer reset.
        if (tagReadCount >= 10) {
            powerStep++;
            if (powerStep >= 10) {
                powerStep = 10;
            } else {
                stopReader();
                updateStepIndicator(powerStep);
                tagReadCount = 0;
            }
        }
    }

    private void setPowerLevel(int powerLevel) {
        powerText.setText(powerLevel + "%");
        powerBar.setProgress(powerLevel);
    }

    private void updateRssi(String data) {
        // Uses the text after the first "s=" as a number; non-numeric text there throws
        // NumberFormatException.
        String rssiString = data.split("s=")[1];
        int rssiProgress = RssiConverter.toProgress(Double.valueOf(rssiString));
        rssiBar.setProgress(rssiProgress);
        rssiText.setText(String.format("%s%%(%s)", String.valueOf(rssiProgress), rssiString));
    }

    private void setReaderPower(int dbValue) {
        reader.setTxPower(dbValue);
    }

    private static class RssiConverter {
        static int toProgress(double rssiValue) {
            // Clamps to the range -72 to -25, which maps linearly to about 0 to 100: -25 gives
            // about 100, -48.5 about 50, -72 about 0; the int cast truncates toward zero.
            rssiValue = (rssiValue > -25) ? -25 : rssiValue;
            rssiValue = (rssiValue < -72) ? -72 : rssiValue;
            return (int) (rssiValue / 0.47 + 153.19148936170214);
        }
    }

    private void sendEpc(String epc) {
        // Each character counts as four bits, so a 24-character code gives a length of 96.
        int epcLen = epc.length() * 4;
        reader.setMatchMode(0, epcLen, 1, 32, epc, 4, 0);  //Pre-defined 단일 태그 검색에 사용되는 명령 고정값
        // Pauses 50 ms on the UI thread before configure and startInventory are sent.
        SystemClock.sleep(50);
    }

    private void showError(String errorMessage) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_error))
                .setMessage(errorMessage)
                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                })
                .show();
    }


    //Communication-related
    private void startConnectionCheck() {
        // Without an active Bluetooth link nothing is queried and ReaderState keeps whatever
        // values it already holds.
        if (BluetoothState.isActive()) {
            showWaitDialog();
            // Ireport goes at 300 ms and Txp at 600 ms; each reply is parsed using lastCommand,
            // which sendCommand sets just before sending.
            handler.sendMessageDelayed(handler.obtainMessage(msgIreport, 0, 0, null), 300);
            handler.sendMessageDelayed(handler.obtainMessage(msgTxp, 0, 0, null), 600);
        }
    }

    private void dismissWaitDialog(boolean success) {
        // Only the first call acts, so a late timeout after a successful close does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clears every queued command and the pending 5 s timeout runnable along with the
            // dialog.
            handler.removeCallbacksAndMessages(null);
            if (!success)
                showAlert("Single Tag Search", "Communication failure, please check the device.");
        }
    }

    private void showWaitDialog() {
        progressDialog = ProgressDialog.show(this, "Single Tag Search", "Please wait.");
        // If the queries and follow-ups haven't finished within 5 s, the dialog is closed with a
        // failure alert.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog(false);
            }
        }, 5000);
    }

    private void resetDisplay() {
        setPowerLevel(100);
        rssiBar.setProgress(0);
        rssiText.setText("0%(-72)");
        // The first step shows the miss icon and the rest are cleared; views not found in the
        // layout are skipped.
        for (int i = 0; i < stepImageIds.length; i++) {
            ImageView currentStep = findViewById(stepImageIds[i]);
            if (currentStep != null) {
                if (i == 0)
                    currentStep.setImageResource(missIcon);
                else
                    currentStep.setImageResource(0);
            }
        }
    }

    //Event-Handling
    private void resetReader() {
        reader.setMatchMode(0, 0, 0, 0, "0", 0, 0);
        SystemClock.sleep(100);
        reader.setInventoryParams(1, 0, 0);
        SystemClock.sleep(100);
        stopReader();
    }

    private void startInventory() {
        reader.setInventoryParams(0, 3, 0);  //Pre-defined 단일 태그 검색에 사용되는 명령 고정값
    }

    private void stopReader() {
        // Every stop path in this screen goes through this requestStatus call.
        reader.requestStatus();
    }

    private void restoreReport() {
        // Writes back the report flags read at start from the Ireport reply.
        reader.setInventoryReport(ReaderState.timeReport, ReaderState.rssiReport);
    }

    private void startScan() {
        int epcLength = epcInput.getText().length();
        String epcValue = epcInput.getText().toString();
        String errorMessage;

        // Checks run in order: Bluetooth link, then code length between 4 and 63 characters.
        if (!BluetoothState.isActive()) {
            errorMessage = getString(R.string.string_app_tag_connection_error_message);
        } else if (epcLength < 4) {
            errorMessage = getString(R.string.string_app_tag_epc_value_error);
        } else if (epcLength > 63) {
            errorMessage = getString(R.string.string_app_tag_epc_value_error)
                    + "\n" + "The length of the tag is too long.";
        } else {
            setEpcInputEnabled(epcInput, false);
            resetDisplay();
            // Input is locked and the display reset before the reader is configured.
            Session.ElapsedTimer.start(0);
            if (!epcValue.isEmpty()) {
                // scanning must be true before inventory starts, or the receiver drops incoming
                // tag lines.
                scanning = true;
                sendEpc(epcValue);
                reader.configure(true, true, 0, true);    //Pre-defined 단일 태그 검색에 사용되는 명령 고정값

                tagReadCount = 0;
                startInventory();
            }
            // Returns so the error dialog and toggle reset below run only on validation failure.
            return;
        }

        showError(errorMessage);
        startToggle.setChecked(false);
    }

    private void stopScan() {
        // scanning is cleared first so tag lines still in flight are ignored; tagReadCount and
        // powerStep reset so the next search starts at full power.
        scanning = false;
        setEpcInputEnabled(epcInput, true);

        Session.ElapsedTimer.stop();
        startToggle.setChecked(false);

        tagReadCount = 0;
        powerStep = 0;
        if (BluetoothState.isActive())
            stopReader();
    }

    //Override Method
    @Override
    public void onBackPressed() {
        // Stop, clear the match filter, then restore saved power and report; each step follows a
        // 200 ms pause on the UI thread.
        stopScan();
        SystemClock.sleep(200);
        resetReader();
        SystemClock.sleep(200);
        setReaderPower(ReaderState.txPower);
        SystemClock.sleep(200);
        restoreReport();
        finish();
    }

    //----------------------------------------------------------------------------------------------
    //Main Method
    //----------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toggleButton_app_tag_single_search_start:
                // The toggle already shows its new state on click; power is set to 0 before the
                // scan, as on the trigger path.
                if (startToggle.isChecked()) {
                    setReaderPower(0);      //Pre-defined 단일 태그 검색에 사용되는 명령 고정값
                    startScan();
                } else {
                    stopScan();
                }
                break;

            case R.id.imageButton_app_tag_single_search_reset:
                resetDisplay();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tag_search_single);
        // Registers activityName as the reply target; the receiver below listens only for that
        // action.
        Session.ReplyTarget.setActivityName(activityName);
        Intent intent = getIntent();
        String epc = null;
        if (intent.getExtras() != null) {
            epc = intent.getExtras().getString(extraKey);
        }
        reader = new RfidReader();

        epcInput = findViewById(R.id.editText_app_tag_single_search_epc_input);
        // A code passed in the DATA extra pre-fills the field but does not start a search.
        if (epc != null && epcInput != null) {
            epcInput.setText(epc);
        }

        rssiBar = findViewById(R.id.progressBar_app_tag_single_search_rssi);
        powerBar = findViewById(R.id.progressBar_app_tag_single_search_power);
        if (powerBar != null)
            powerBar.setProgress(100);
        rssiText = findViewById(R.id.textView_app_tag_single_search_rssi_value);
        powerText = findViewById(R.id.textView_app_tag_single_search_power_value);

        startToggle = findViewById(R.id.toggleButton_app_tag_single_search_start);
        if (startToggle != null)
            startToggle.setOnClickListener(this);

        resetButton = findViewById(R.id.imageButton_app_tag_single_search_reset);
        if (resetButton != null)
            resetButton.setOnClickListener(this);


        backButton = findViewById(R.id.imageButton_app_tagsearch_single_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Routing: "ok" with a comma is a query reply, a bare "ok" acknowledges a
                // follow-up, trigger lines start or stop, and any line without "$>" is tag data.
                String data = intent.getExtras().getString(extraKey);
                //Response filtering
                if (data != null) {
                    if (data.contains("ok")) {
                        if (data.contains(","))
                            handleReply(data);
                        else {
                            // Each acknowledged follow-up lowers the count; the dialog closes once
                            // none remain.
                            pendingCount--;
                            if (pendingCount <= 0) {
                                dismissWaitDialog(true);
                            }
                        }
                    } else if (data.contains("$trigger=1")) {
                        // The hardware trigger mirrors the toggle path: the toggle is set, power
                        // goes to 0 and the same start checks run.
                        startToggle.setChecked(true);
                        setReaderPower(0);      //Pre-defined 단일 태그 검색에 사용되는 명령 고정값
                        startScan();
                    } else if (data.contains("$trigger=0")) {
                        startToggle.setChecked(false);
                        stopScan();
                    } else if (!(data.contains("$>"))) {
                        // Tag lines are handled only between startScan and stopScan.
                        if (scanning)
                            handleTagData(data);
                    }
                }
            }
        };

        registerReceiver(receiver, filter);
        // Runs after the receiver is registered, so the query replies can be received.
        startConnectionCheck();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Removes queued reader commands and the timeout so none runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the reply target back to this screen when it regains focus.
        if (hasFocus)
            Session.ReplyTarget.setActivityName(activityName);
    }

}
