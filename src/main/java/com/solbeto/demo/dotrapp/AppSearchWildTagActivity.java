/*
 * Runs a wildcard tag search: the user enters a pattern, which is sent to the reader through
 * setWs. Each distinct tag line broadcast back while reading is then shown once in a list.
 * startWildSearch checks the pattern before anything is sent, and the hardware trigger and the
 * on-screen toggle share that start and stop path. Reader output arrives as broadcasts for
 * activityName and is lower-cased and filtered so that only tag lines reach addTag. The list
 * adapter is built over tagList, so changes to that list show after notifyDataSetChanged.
 */
package com.solbeto.demo.dotrapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session;

import java.util.ArrayList;

public class AppSearchWildTagActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    //PreDefined value
    final String activityName = "com.solbeto.demo.dotrapp.AppSearchWildActivity";
    final String extraKey = "DATA";

    //Layout object
    ToggleButton startToggle;
    ImageButton backButton;
    ImageButton resetButton;

    ListView listView;
    ArrayAdapter listAdapter;
    EditText epcInput;

    //Normal value
    RfidReader reader;
    /**
     * Backs the list adapter directly; entries are unique ignoring case.
     */
    ArrayList<String> tagList = new ArrayList<>();
    BroadcastReceiver receiver;

    /**
     * Set by startReading and cleared by stopReading; the receiver adds tags only while it is
     * true.
     */
    boolean reading = false;


    //Method RFID functional
    private void addTag(String newTag) {
        // A linear case-insensitive scan, so each new line costs one comparison per listed tag.
        if (tagList.size() != 0) {
            for (int i = 0; i < tagList.size(); ++i) {
                if (tagList.get(i).equalsIgnoreCase(newTag)) {
                    //Tag is already in the list
                    listAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        tagList.add(newTag);
        listAdapter.notifyDataSetChanged();
    }

    private void startReading(String epcValue) {
        reading = true;
        // Passes the pattern and its character count, e.g. "3000*" gives 5.
        reader.setWs(epcValue.length(), epcValue);
    }

    //UI related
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

    private void initList() {
        // The adapter wraps tagList itself, so clearList and addTag only need
        // notifyDataSetChanged.
        listAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item_1_custom, tagList);
        listView = findViewById(R.id.listView_app_tagsearch_wild);
        if (listView != null)
            listView.setAdapter(listAdapter);
    }

    private void clearList() {
        tagList.clear();
        listAdapter.notifyDataSetChanged();
    }

    //Event-Handling
    private void stopReading() {
        reading = false;
        reader.requestStatus();
    }

    //Main Methods
    private void startWildSearch() {
        int epcLength;
        String epc;
        String errorMessage;

        epcLength = epcInput.getText().length();
        epc = epcInput.getText().toString();

        // Patterns shorter than two characters are rejected before the wildcard checks.
        if (epcLength < 2) {
            errorMessage = getString(R.string.string_app_wildcardtag_length_error_message);
            showError(errorMessage);
            epc = "";
        } else if (epc.contains("*")) {
            if (epc.contains("?")) {
                errorMessage = getString(R.string.string_app_tag_epc_value_error);
                showError(errorMessage);
                epc = "";
            } else if (epc.indexOf("*") != epcLength - 1) {
                errorMessage = getString(R.string.string_app_tag_epc_value_error);
                showError(errorMessage);
                epc = "";
            }
        } else if (!epc.contains("?")) {
            errorMessage = getString(R.string.string_app_tag_epc_value_error);
            showError(errorMessage);
            epc = "";
        }
        // Every rejected case empties epc, so only a valid pattern reaches the Bluetooth check.
        if (!epc.isEmpty()) {
            if (BluetoothState.isActive()) {
                startReading(epc);
                return;
            } else {
                showError(getString(R.string.string_app_tag_connection_error_message));
            }
        }
        // Reached on any failure, so the toggle never stays on without a running search.
        startToggle.setChecked(false);
    }

    private void stopWildSearch() {
        // With no link, no stop command is sent and only the toggle is reset.
        if (BluetoothState.isActive())
            stopReading();
        else
            startToggle.setChecked(false);
    }

    //Override Method
    @Override
    public void onBackPressed() {
        // Unregistered first so no further tag lines are added; setting it to null tells onDestroy
        // it is already released.
        unregisterReceiver(receiver);
        receiver = null;
        stopWildSearch();
        finish();
    }

    //----------------------------------------------------------------------------------------------
    //Main Method
    //----------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toggleButton_app_tag_wild_search_start:
                if (startToggle.isChecked()) {
                    startWildSearch();
                } else {
                    stopWildSearch();
                }
                break;
            case R.id.imageButton_app_tag_wild_search_reset:
                clearList();
                break;
            // The back button is wired to this listener, so it takes the same path as the system
            // back key.
            case R.id.imageButton_app_tagsearch_wild_back:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tag_search_wild);

        reader = new RfidReader();

        Session.ReplyTarget.setActivityName(activityName);

        epcInput = findViewById(R.id.editText_app_tag_wild_search_epc_input);
        // Turns off input suggestions for the pattern field.
        if (epcInput != null)
            epcInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
        startToggle = findViewById(R.id.toggleButton_app_tag_wild_search_start);
        if (startToggle != null)
            startToggle.setOnClickListener(this);
        
        backButton = findViewById(R.id.imageButton_app_tagsearch_wild_back);
        if (backButton != null)
            backButton.setOnClickListener(this);
        
        resetButton = findViewById(R.id.imageButton_app_tag_wild_search_reset);
        if (resetButton != null)
            resetButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getExtras().getString(extraKey);
                if (data != null) {
                    // Lower-cased first, so the trigger checks and the duplicate comparison in
                    // addTag see the same case.
                    data = data.toLowerCase();
                    // Lines with any of these markers are skipped; this includes any tag line that
                    // contains one of them.
                    if (data.contains("^")
                            || data.contains("err_tag=")
                            || data.contains("ok")
                            || data.contains("end=")
                            || data.contains("$>"))
                        return;
                    else if (data.contains("$trigger=1")) {
                        // The trigger mirrors the toggle: it is set and the same checks run,
                        // resetting it if the pattern fails.
                        startToggle.setChecked(true);
                        startWildSearch();
                    } else if (data.contains("$trigger=0")) {
                        startToggle.setChecked(false);
                        stopWildSearch();
                    } else {
                        if (reading)
                            addTag(data);
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
        // Runs after the receiver is registered; a tag line received before this would reach
        // addTag with a null adapter, but reading is false until the toggle or trigger starts a
        // search.
        initList();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the reply target back to this screen when it regains focus, so broadcasts reach
        // this receiver again.
        if (hasFocus)
            Session.ReplyTarget.setActivityName(activityName);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver when the screen closes other than through onBackPressed.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

}
