/*
 * Shows the tags held in the connected reader's own memory as a list, filled from text replies
 * that arrive as broadcasts under this screen's action name. onCreate and onWindowFocusChanged
 * hand that name to Session.ReplyTarget, and the receiver filters on the same name. Each button
 * sends a command and sets receiving first. While receiving is true, the receiver appends every
 * reply line until a line containing "end=" turns it off. tagList is shared by the adapter and the
 * receiver, and both use it on the main thread.
 */
package com.solbeto.demo.dotrapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session;

import java.util.ArrayList;

/**
 * Lists the tags the reader keeps in its own memory. Load asks for the stored list, Upload has the
 * reader send its stored tags as a batch, Clear empties the reader's list. Each stored tag comes
 * back as one line and the run ends with "end=0,br.taglist" or "end=0,br.upl".
 */
public class AppLocalTagReadActivity extends AppCompatActivity implements View.OnClickListener {

    //PreDefined value
    final String activityName = "com.solbeto.demo.dotrapp.AppLocalTagReadActivity";
    /**
     * Key under which each broadcast's extras carry the reply text.
     */
    final String extraKey = "DATA";

    //Layout object
    ImageButton backButton;
    Button loadButton;
    Button uploadButton;
    Button clearButton;

    ListView listView;
    ArrayAdapter listAdapter;

    //Normal value
    RfidReader reader;
    /**
     * Backing list of listAdapter; every change must be followed by notifyDataSetChanged, or the
     * ListView keeps showing stale rows.
     */
    ArrayList<String> tagList = new ArrayList<>();
    BroadcastReceiver receiver;

    /**
     * Gate for appending lines: it is set just before a load or upload and cleared by an "end="
     * line or by Clear, so lines that arrive outside a run are dropped.
     */
    boolean receiving = false;

    private void clearList() {
        tagList.clear();
        listAdapter.notifyDataSetChanged();
    }

    //Method RFID functional
    private void loadTags() {
        clearList();
        // Set before the command is sent, so even the first reply line is accepted.
        receiving = true;
        reader.getTagList();
    }

    private void uploadTags() {
        clearList();
        receiving = true;
        reader.setBatchUploadParams(1, 0);    // batch upload, no beep
        // Blocks the calling thread, here the UI thread, for 50 ms between the parameter write and
        // the upload command.
        SystemClock.sleep(50);
        reader.uploadBatch();
    }

    private void clearTags() {
        // Cleared first, so lines still arriving from an earlier run are not added to the list
        // being emptied.
        receiving = false;
        reader.clearTagList();
        clearList();
    }

    //----------------------------------------------------------------------------------------------
    //Main Method
    //----------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_app_localread_load:
                loadTags();
                break;
            case R.id.button_app_localread_upload:
                uploadTags();
                break;
            case R.id.button_app_localread_clear:
                clearTags();
                break;
            case R.id.imageButton_app_localread_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_localread);

        reader = new RfidReader();

        // Replies are broadcast under the name given here, which is also the action the receiver
        // below filters on.
        Session.ReplyTarget.setActivityName(activityName);

        listAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item_1_custom, tagList);
        listView = findViewById(R.id.listView_app_localread);
        listView.setAdapter(listAdapter);

        backButton = findViewById(R.id.imageButton_app_localread_back);
        backButton.setOnClickListener(this);
        loadButton = findViewById(R.id.button_app_localread_load);
        loadButton.setOnClickListener(this);
        uploadButton = findViewById(R.id.button_app_localread_upload);
        uploadButton.setOnClickListener(this);
        clearButton = findViewById(R.id.button_app_localread_clear);
        clearButton.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lowercasing makes the "end=", "ok" and "err" checks case-insensitive, and it
                // also means tags are stored in lowercase.
                String data = intent.getExtras().getString(extraKey);
                if (data != null) {
                    data = data.toLowerCase();
                    // A run's closing line, such as "end=0,br.taglist", stops collection and is
                    // not listed itself; lines containing "^", "ok", "err" or "$" are skipped as
                    // protocol replies, not tags.
                    if (data.contains("end=")) {
                        receiving = false;
                    } else if (data.contains("^")
                            || data.contains("ok")
                            || data.contains("err")
                            || data.contains("$"))
                        return;
                    else if (receiving) {
                        // Each remaining line during a run becomes one row, and duplicates are
                        // kept.
                        tagList.add(data);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When another screen opens, it sets its own name as the reply target, as the symbologies
        // screen does in onCreate; regaining focus points replies back here.
        if (hasFocus)
            Session.ReplyTarget.setActivityName(activityName);
    }

}
