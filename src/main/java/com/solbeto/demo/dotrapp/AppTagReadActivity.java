/*
 * Screen for reading one memory bank of an RFID tag through RfidReader. onCreate wires the views
 * and registers a broadcast receiver for the action named by activityName, and
 * onWindowFocusChanged hands that same name to ReplyTarget. Pressing the read toggle, or a
 * "$trigger=1" message, runs startRead, which checks the inputs, optionally sets an EPC match
 * filter and starts the read. Replies come back as broadcasts; an error or result reply goes
 * through showResult, which prints the first field, stops reading and unchecks the toggle.
 */
package com.solbeto.demo.dotrapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels;

public class AppTagReadActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton backButton;
    ToggleButton readToggle;
    ToggleButton epcToggle;
    ToggleButton tidToggle;
    ToggleButton passwordToggle;
    ToggleButton userToggle;
    TextView resultText;
    EditText epcInput;
    EditText datalengthInput;
    EditText offsetInput;
    EditText passwordInput;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    BroadcastReceiver resultReceiver;
    final String activityName = "com.solbeto.demo.dotrapp.AppTagReadActivity";
    final String extraKey = "DATA";
    RfidReader reader = new RfidReader();

    /**
     * Sentinel returned by the input getters when a field is empty or out of range; callers
     * compare against it before parsing anything.
     */
    private final String failValue = "FAIL";
    final String defaultPassword = "0";

    /**
     * Bank codes are kept as strings so getMemBank can share the failValue sentinel; startRead
     * parses them to int, and epcBankIndex must match epcBank for the offset shift to apply.
     */
    final String epcBank = "1";
    final String tidBank = "2";
    final String userBank = "3";
    final String passwordBank = "0";
    final int epcBankIndex = 1;


    String pendingAction = null;



    /**
     * Only the text before the first comma is considered. For "ERR_TAG=5,E=1" the field is
     * "ERR_TAG=5", its key "ERR_TAG" and prefix "ERR", so the error string is shown; for
     * "DATA=ABCD,X" the result text plus "DATA=ABCD" is shown.
     */
    private void showResult(String result) {
        String data = result.split(",")[0];
        String errPrefix = data.split("=")[0].split("_")[0];
        if (errPrefix.equalsIgnoreCase("err")) {
            resultText.setText(getString(R.string.string_app_tagread_error_tagread)+"\n");
        } else {
            resultText.setText(getString(R.string.string_app_tagread_result_tagread)+data);
        }
        // Any reply that reaches here ends the read, so the toggle is reset to match.
        stopReading();
        readToggle.setChecked(false);
    }


    /**
     * Called both from the toggle and after a reply; it stops ElapsedTimer and then asks the
     * reader for its status.
     */
    private void stopReading() {
        DeviceModels.Connection.Session.ElapsedTimer.stop();
        reader.requestStatus();
    }

    /**
     * Each input is validated in turn and the first failure writes its own message and returns, so
     * the reader is never called with a partial set of parameters.
     */
    private void startRead() {
        String datalengthStr = getDatalength();
        if (datalengthStr.equalsIgnoreCase(failValue)) {
            resultText.setText(R.string.string_app_tagread_error_datalength);
            return;
        }
        int datalength = Integer.parseInt(datalengthStr);

        String membankStr = getMemBank();
        if (membankStr.equalsIgnoreCase(failValue)) {
            resultText.setText(R.string.string_app_tagread_error_membank);
            return;
        }
        int membank = Integer.parseInt(membankStr);


        String offsetStr = getOffset();
        if (offsetStr.equalsIgnoreCase(failValue)) {
            resultText.setText(R.string.string_app_tagread_error_offset);
            return;
        }
        int offset = 0;
        if (membank == epcBankIndex) { // offsets in the EPC bank are shifted by 2
            offset = 2;
        }
        // The user's offset is added to the base, so offset 3 in the EPC bank becomes 5, while
        // offset 3 in the TID bank stays 3.
        offset += Integer.parseInt(offsetStr);

        String password = getPassword();
        if (password.equalsIgnoreCase(failValue)) {
            resultText.setText(R.string.string_app_tagread_error_pw);
            return;
        }

        boolean isMatched = false;
        String epc = getEpcInput();
        // A non-empty EPC field turns on matching; the match length counts four per character, so
        // a 24-character EPC gives 96.
        if (!epc.equalsIgnoreCase(failValue)) {
            reader.setMatchMode(0, epc.length() * 4, 1, 32, epc, 4, 1);
            isMatched = true;
        }

        pendingAction = "R";
        // The second argument tells the reader whether the match mode set above should be used.
        reader.configure(true, isMatched, 0, true);
        reader.readTag(datalength, membank, offset, password);

    }

    private String getEpcInput() {
        String epc = epcInput.getText().toString();
        if (epc.isEmpty()) {
            return failValue;
        }
        return epc;
    }

    private String getDatalength() {
        String length = datalengthInput.getText().toString();
        if (length.isEmpty()) {
            return failValue;
        }
        // A non-numeric entry is not caught here; parseInt throws on it.
        int lengthInt = Integer.parseInt(length);
        final int datalengthMin = 1;
        final int datalengthMax = 255;
        // The valid range is 1 to 255 inclusive; 0 or 256 both return the sentinel.
        boolean resultFail = (datalengthMin > lengthInt || lengthInt > datalengthMax);
        return resultFail ? failValue : length;
    }

    private String getOffset() {
        String offset = offsetInput.getText().toString();
        if (offset.isEmpty()) {
            return failValue;
        }
        int offsetInt = Integer.parseInt(offset);
        final int offsetMin = 0;
        // The offset may be 0 to 255 inclusive; the EPC shift is added later in startRead, so 255
        // in the EPC bank becomes 257.
        final int offsetMax = 0xFF;
        boolean notInRange = (offsetInt < offsetMin || offsetInt > offsetMax);
        return notInRange ? failValue : offset;
    }

    private String getPassword() {
        String pwInput = passwordInput.getText().toString();
        // An empty field falls back to defaultPassword rather than failing, so a password is
        // optional.
        if (pwInput.isEmpty()) {
            return defaultPassword;
        }
        final int pwLength = 8;
        // Only the length is checked, exactly eight characters; the content is passed on
        // unchanged.
        if (pwInput.length() == pwLength) {
            return pwInput;
        } else {
            return failValue;
        }
    }

    /**
     * onClick keeps exactly one bank toggle checked, but if several were checked this order (EPC,
     * password, TID, user) decides which wins.
     */
    private String getMemBank() {
        if (epcToggle.isChecked()) return epcBank;
        if (passwordToggle.isChecked()) return passwordBank;
        if (tidToggle.isChecked()) return tidBank;
        if (userToggle.isChecked()) return userBank;
        return failValue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_app_tagread_back:
                onBackPressed();
                break;
            case R.id.toggleButton_tagread_read:
                // The toggle has already flipped by the time the click arrives, so a checked state
                // means the user asked to start.
                if (readToggle.isChecked()) {
                    startRead();
                } else {
                    stopReading();
                }

                break;
            // The four bank toggles act as a radio group: each click checks its own button and
            // clears the other three, so tapping a checked one leaves it checked.
            case R.id.toggleButton_epc:
                epcToggle.setChecked(true);
                passwordToggle.setChecked(false);
                tidToggle.setChecked(false);
                userToggle.setChecked(false);
                break;
            case R.id.toggleButton_password:
                epcToggle.setChecked(false);
                passwordToggle.setChecked(true);
                tidToggle.setChecked(false);
                userToggle.setChecked(false);
                break;
            case R.id.toggleButton_tid:
                epcToggle.setChecked(false);
                passwordToggle.setChecked(false);
                tidToggle.setChecked(true);
                userToggle.setChecked(false);
                break;
            case R.id.toggleButton_user:
                epcToggle.setChecked(false);
                passwordToggle.setChecked(false);
                tidToggle.setChecked(false);
                userToggle.setChecked(true);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tagread);

        String inputEpc = null;
        Intent intent = getIntent();
        // The EPC passed in under the "DATA" extra, if any, pre-fills the filter field further
        // down.
        if (intent.getExtras() != null) {
            inputEpc = intent.getExtras().getString(extraKey);
        }

        backButton = findViewById(R.id.imageButton_app_tagread_back);
        readToggle = findViewById(R.id.toggleButton_tagread_read);
        epcToggle = findViewById(R.id.toggleButton_epc);
        tidToggle = findViewById(R.id.toggleButton_tid);
        passwordToggle = findViewById(R.id.toggleButton_password);
        userToggle = findViewById(R.id.toggleButton_user);
        resultText = findViewById(R.id.textView_tagread_result_output);
        epcInput = findViewById(R.id.editText_app_tagread_epc_input);
        if (inputEpc != null) {
            epcInput.setText(inputEpc);
        }
        datalengthInput = findViewById(R.id.editText_app_tagread_datalength);
        offsetInput = findViewById(R.id.editText_app_tagread_offset);
        passwordInput = findViewById(R.id.editText_app_tagread_password_input);

        epcInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        datalengthInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        offsetInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        backButton.setOnClickListener(this);
        readToggle.setOnClickListener(this);
        epcToggle.setOnClickListener(this);
        tidToggle.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        userToggle.setOnClickListener(this);

        // EPC is the default bank, so getMemBank does not fail on a fresh screen.
        epcToggle.setChecked(true);

        IntentFilter resultFilter = new IntentFilter();
        resultFilter.addAction(activityName);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String value = extras.getString(extraKey);
                if (value == null)
                    return;
                // Messages containing "^" are dropped before any other check.
                if (value.contains("^"))
                    return;

                // Errors are tested first, so a message that also contains "ok" is still treated
                // as an error.
                if (value.toLowerCase().contains("err_tag=") || value.toLowerCase().contains(",e=")) {
                    showResult(value);
                } else if (value.toLowerCase().contains("ok")) {
                    // acknowledgement only, nothing to do
                } else if (value.contains("$trigger=1")) {
                    // The trigger flips the toggle and acts on its previous state: if reading was
                    // on, it stops; otherwise it starts a read, as a toggle click would.
                    boolean isReadClicked = readToggle.isChecked();
                    readToggle.setChecked(!isReadClicked);
                    if (isReadClicked) {
                        stopReading();
                    } else {
                        startRead();
                    }
                } else if (value.contains("$trigger=0")) {
                    // trigger released, nothing to do
                }
            }
        };

        registerReceiver(resultReceiver, resultFilter);
    }

    @Override
    protected void onDestroy() {

        // Unregistered before super.onDestroy so no reply is delivered to a destroyed activity.
        unregisterReceiver(resultReceiver);

        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Set again on every focus gain so that, after returning from another screen,
            // ReplyTarget again holds the same name this activity's receiver filters on.
            DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
        }
    }
}
