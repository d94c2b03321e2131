/*
 * Lets the user type an EPC, or receive one in the DATA extra, and has the RfidReader search for
 * tags matching it. startSearch checks the connection and the input, sets the EPC as the match
 * condition, configures the reader and starts inventory. stopSearch resets the UI and the counters
 * and asks for reader status. The toggle button and the hardware trigger broadcasts ("$trigger=1"
 * / "$trigger=0") both call these two methods. Leaving the screen stops the search, waits, clears
 * the match condition, waits again and finishes.
 */
package com.solbeto.demo.dotrapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

// ============================================================
// 앱용 LED 태그 찾기 뷰
// EPC를 직접 입력하거나 이전 뷰에서 받아서
// LED 태그를 찾아주는 액티비티
// ============================================================
public class AppSearchLedTagActivity extends android.support.v7.app.AppCompatActivity implements android.view.View.OnClickListener {

    ToggleButton searchToggle;       // 찾기 시작/중지 토글
    ImageButton backButton;
    BroadcastReceiver receiver;
    RfidReader reader;
    EditText epcInput;               // EPC 입력창

    final String activityName = "com.solbeto.demo.dotrapp.AppSearchLedTagActivity";
    final String extraKey = "DATA";

    int readState = 0;
    final int retryLimit = 2;
    int lastState = 0;
    /**
     * Both startSearch and stopSearch reset this to zero; pollCount is reset only in stopSearch.
     */
    int tagIndex = 0;
    int pollCount = 0;

    /**
     * Set true only once the EPC passes validation and the match setup begins; stopSearch always
     * clears it.
     */
    boolean isSearching = false;    // 검색 중 여부

    Handler handler = new Handler();

    // EPC 입력창 활성/비활성
    private void setEditTextEnabled(EditText editText, boolean enabled) {
        // All four flags are switched together so the field cannot be typed in or focused while a
        // search runs; stopSearch turns them back on.
        editText.setClickable(enabled);
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
    }

    // EPC를 매치 조건으로 기록
    private void setMatchEpc(String epc) {
        // The match length is four times the number of input characters, so a 24-character EPC
        // gives 96.
        int matchActiveLength = epc.length() * 4;
        reader.setMatchMode(0, matchActiveLength,
                1, 32,
                epc,                                     // 조건: 입력한 EPC
                0, 4);
        // Blocks the calling thread for 50 ms so the next reader command is not sent right after
        // this one.
        SystemClock.sleep(50);
    }

    // 인벤토리 시작
    private void startInventory() {
        // Two parameter commands separated by a 50 ms pause; starting inventory depends on both
        // being sent in this order.
        reader.setInventoryParam(4, 0, 1);
        SystemClock.sleep(50);
        reader.setInventoryParams(0, 2, 0);
    }

    // 인벤토리 중지
    private void stopReading() {
        // Stopping is done only by requesting status; this method sends no other command.
        reader.requestStatus();
    }

    // LED 태그 모드 해제 (설정 초기화)
    private void clearLedTag() {
        // matchMode 해제
        reader.setMatchMode(0, 0, 0, 0, "0", 0, 0);
        SystemClock.sleep(100);

        // Sent after the match condition has been reset with all-zero arguments, each command
        // followed by a 100 ms pause before the status request.
        reader.setInventoryParams(1, 0, 0);
        SystemClock.sleep(100);

        reader.requestStatus();
    }

    private void startSearch() {
        // Accepted lengths run from 4 to 63 characters; "ABC" fails the first check and a
        // 64-character EPC gets the extra "too long" line.
        int epcInputLength = epcInput.getText().length();
        String epc = epcInput.getText().toString();
        String message = "";
        boolean okToStart = true;

        // 연결 상태 및 EPC 유효성 검사
        if (!DeviceSettings.DeviceModels.BluetoothState.isActive()) {
            okToStart = false;
            message = getString(R.string.string_app_tag_connection_error_message);
        } else if (epcInputLength < 4) {
            okToStart = false;
            message = getString(R.string.string_app_tag_epc_value_error);
        } else if (epcInputLength > 63) {
            okToStart = false;
            message = getString(R.string.string_app_tag_epc_value_error) + "\n" + "The length of the tag is too long.";
        }
        // A failed check leaves the reader untouched and only shows the dialog.
        if (okToStart) {
            setEditTextEnabled(epcInput, false);
            DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer.start(0);

            // epcInputLength is at least 4 on this path, so this check always passes.
            if (!epc.isEmpty()) {
                isSearching = true;

                // 1) LED 매칭 모드 ON
                setMatchEpc(epc);

                // Sent after the match condition and before inventory starts, which keeps the
                // matching setup ahead of the read.
                reader.configure(true, true, 0, true);

                // 2) 인벤토리 시작
                tagIndex = 0;
                startInventory();
            }
        }
        else {
            // EPC 입력 오류
            showError(message);
            // Unchecks the toggle so it does not show "searching" after a rejected start,
            // including when a trigger broadcast checked it first.
            searchToggle.setChecked(false);
        }
    }

    private void stopSearch() {

        // Runs even when no search is active; this is safe to repeat because it only resets state.
        isSearching = false;

        setEditTextEnabled(epcInput, true);
        DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer.stop();
        searchToggle.setChecked(false);

        // 인벤토리 중지
        tagIndex = 0;
        pollCount = 0;
        // Without a Bluetooth connection only the local UI and counters are reset and no command
        // is sent.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive())
            stopReading();
    }

    private void showError(String message) {
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
        errorBuilder.setTitle(getString(R.string.string_error));
        errorBuilder.setMessage(message);
        // The OK button only dismisses the dialog.
        errorBuilder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        errorBuilder.show();
    }

    @Override
    public void onBackPressed() {
        stopSearch();
        // The sleeps before and after clearLedTag run on the UI thread, so the screen freezes for
        // at least 400 ms, plus the 200 ms inside clearLedTag.
        SystemClock.sleep(200);
        clearLedTag();              // 태그 모드 해제
        SystemClock.sleep(200);
        finish();
    }

    @Override
    public void onClick(View view) {
        // By the time the click arrives the toggle has already flipped, so isChecked is the new
        // state.
        if (view.getId() == R.id.toggleButton_app_ledtag_search_start) {
            if (searchToggle.isChecked()) {
                startSearch();
            }
            else {
                stopSearch();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tag_search_ledtag);
        // The reply target is set to the same string that the receiver below filters on, so reader
        // messages are broadcast to this activity.
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

        String strEpcCarry = null;
        Intent intent = getIntent();     // 이전 뷰에서 전달된 EPC 확인
        if (intent.getExtras() != null)
            strEpcCarry = intent.getExtras().getString(extraKey);

        reader = new RfidReader();

        // EPC 입력창 초기화
        epcInput = findViewById(R.id.editText_app_ledtag_search_epc_input);
        // The field is pre-filled only when an EPC was passed in the extras.
        if (strEpcCarry != null && epcInput != null)
            epcInput.setText(strEpcCarry);

        // 토글 버튼 초기화
        searchToggle = findViewById(R.id.toggleButton_app_ledtag_search_start);
        if (searchToggle != null)
            searchToggle.setOnClickListener(this);

        // 뒤로가기 버튼
        backButton = findViewById(R.id.imageButton_app_tagsearch_ledtag_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // 인텐트 필터 초기화 (서버, 버튼 메시지 처리)
        final IntentFilter intentFilterForReceive = new IntentFilter();
        intentFilterForReceive.addAction(activityName);
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only trigger messages are handled here; all other reader replies are ignored.
                final String strData = intent.getStringExtra(extraKey);
                if (strData != null)
                {
                    // 하드웨어 버튼 트리거 처리
                    if (strData.contains("$trigger=1")) {
                        // The toggle is checked before startSearch, which unchecks it again if
                        // validation fails.
                        searchToggle.setChecked(true);
                        startSearch();
                    }
                    else if (strData.contains("$trigger=0")) {
                        searchToggle.setChecked(false);
                        stopSearch();
                    }
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
        this.registerReceiver(receiver, intentFilterForReceive);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus points the reply target back here, because another screen may have
            // changed it while this one was covered.
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
        }
    }
}
