/*
 * Keeps a list of tag entries in a MultiSearchAdapter and fills it from reader replies that arrive
 * as broadcasts. onCreate runs a general scan, mode "Rf.gsl", whose reply lines add new entries.
 * The toggle starts a multi scan, mode "Rf.ms", whose reply lines mark existing entries as read.
 * Editing an entry writes a new EPC through setSsl, mode "Rf.ssl". The shared field currentMode
 * tells the receiver how to treat incoming tag lines. Reader commands are skipped when Bluetooth
 * is inactive or the model is "R900" or "R900i"; in that case the list is handled locally only.
 */
package com.solbeto.demo.dotrapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

// ============================================================
// 앱용 다중 태그 검색 뷰
// 최대 50개의 태그 정보를 리스트로 표시
// ============================================================
public class AppSearchMultiTagActivity extends android.support.v7.app.AppCompatActivity {

    ListView listView;
    ImageButton subMenuButton, backButton;
    ToggleButton searchToggle;
    BroadcastReceiver receiver;
    MultiSearchAdapter adapter;
    MultiSearchItem currentItem;
    RfidReader reader;

    /**
     * Read from the tag of the clicked row button, so it is a list position.
     */
    int selectedIndex;
    final String activityName = "com.solbeto.demo.dotrapp.AppSearchMultiActivity";
    final String extraKey = "DATA";
    /**
     * Stays null until the first scan or write starts; while null, the receiver drops tag lines.
     */
    String currentMode = null;    // "Rf.gsl" = 일반스캔, "Rf.ms" = 멀티스캔, "Rf.ssl" = 쓰기

    // 클릭 이벤트 처리
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // Every branch, including the toggle and the popup, ends with a list refresh at the
            // bottom of this method.
            switch (view.getId()) {
                case R.id.imageButton_app_tagsearch_multi_back:
                    onBackPressed();
                    break;
                case R.id.imageButton_app_tagsearch_multi_sub_menu:
                    PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                    popup.getMenuInflater().inflate(R.menu.menu_multisearch_sub, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the clear item is handled; any other menu item is still
                            // consumed by returning true.
                            if (item.getItemId() == R.id.menu_multisearch_sub_clear) {
                                clearAllTags();     // 전체 태그 초기화
                            }
                            return true;
                        }
                    });
                    popup.show();
                    break;
                // 멀티 검색 시작/중지 토글
                case R.id.toggleButton_app_tag_search_multi_start:
                    if (searchToggle.isChecked())
                        startMultiSearch();
                    else
                        stopMultiSearch();
                    break;
                case R.id.imageButton_app_tag_multisearch_write:
                    selectedIndex = (int) view.getTag();
                    editTag(selectedIndex);
                    break;
                case R.id.imageButton_app_tag_multisearch_delete:
                    selectedIndex = (int) view.getTag();
                    deleteTag(selectedIndex);
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    };

    // 태그에 쓰기
    private void writeEpcToTag(int index, String strEpc) {

        // 모델명 확인
        final String strModelNumber = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        // If the reader is unusable, the list entry has already been changed by updateTagItem but
        // nothing is written to a tag.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive() && !strModelNumber.equals("R900") && !strModelNumber.equals("R900i")) {
            // Switching the mode stops the receiver from parsing write replies as scan lines; the
            // end line that contains "rf.ssl" then refreshes the list.
            currentMode = "Rf.ssl";
            reader.setSsl(index, strEpc.length(), strEpc);
        }
    }

    // 태그 아이템 정보 갱신
    private boolean updateTagItem(int position, String epc, boolean read) {
        // The duplicate check runs only for manual edits and ignores case. It also compares
        // against the entry being edited, so re-entering the same EPC for the same row is
        // rejected.
        if (!read) {
            for (int i = 0; i < adapter.getCount(); i++) {
                currentItem = (MultiSearchItem) adapter.getItem(i);
                if (currentItem.getEpc().equalsIgnoreCase(epc)) {
                    showError(getString(R.string.string_app_multitag_list_overlap_error));
                    return false;
                }
            }
        }
        // The position is not range-checked here; parseTagLine checks it before calling, and
        // editTag passes a row position.
        currentItem = (MultiSearchItem) adapter.getItem(position);
        currentItem.setEpc(epc);
        // A read marks the entry as found, while an edit resets it to unread with the new EPC.
        if (read)
            currentItem.markRead();
        else
            currentItem.reset();
        return true;
    }

    private void showError(String message) {
        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
        errorBuilder.setTitle(getString(R.string.string_error));
        errorBuilder.setMessage(message);
        errorBuilder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        errorBuilder.show();
    }

    private void parseTagLine(String raw, boolean read) {

        // A line such as "3:e200a1" gives index 3 and EPC "e200a1". If the line is three
        // characters or shorter, or has no colon, the EPC stays " ". The receiver passes
        // lowercased text, so stored EPCs are lowercase.
        String[] fields = raw.split(":");
        String epc = " ";
        if (raw.length() > 3 && fields.length > 1) {
            epc = fields[1];
        }
        int tagIndex;
        try {
            tagIndex = Integer.parseInt(fields[0]);
        } catch (NumberFormatException e) {
            // A line whose first field is not an integer is dropped silently.
            return;
        }
        if (read) {
            // Multi-scan lines may only update existing entries, so an index outside 0 to count-1
            // is ignored.
            if (tagIndex < 0 || tagIndex >= adapter.getCount())
                return;
            updateTagItem(tagIndex, epc, read);
        }
        else if (tagIndex >= adapter.getCount())
            addTagItem(tagIndex, epc, false);
    }

    private void deleteTag(int position) {
        // The reader's entry at this position is cleared before the local row is removed; no
        // connection check is made first.
        reader.clearSearchList(position, 1);
        adapter.removeAt(position);
    }

    private void addTagItem(int index, String epc, boolean read) {

        MultiSearchItem newItem = new MultiSearchItem(index, epc, read);
        adapter.add(newItem);
        adapter.notifyDataSetChanged();
    }

    // 태그 EPC 편집 팝업
    private void editTag(final int index) {
        AlertDialog.Builder editTagBuilder = new AlertDialog.Builder(this);

        editTagBuilder.setTitle(getString(R.string.string_app_multitag_edit_title));
        editTagBuilder.setMessage(getString(R.string.string_app_multitag_edit_message));

        final EditText epcEdit = new EditText(this);
        // Input is limited to 36 characters.
        epcEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});
        epcEdit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editTagBuilder.setView(epcEdit);
        editTagBuilder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String strInput = epcEdit.getText().toString();
                // 쓰기
                if (updateTagItem(index, strInput, false))
                    writeEpcToTag(index, strInput);
            }
        });

        editTagBuilder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        editTagBuilder.show();
    }

    // 멀티 태그 검색 시작
    private void startMultiSearch() {

        // 모델명 확인
        final String strModelNumber = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        // Without a usable reader the toggle is just unchecked again.
        if (!DeviceSettings.DeviceModels.BluetoothState.isActive() || strModelNumber.equals("R900") || strModelNumber.equals("R900i")) {
            searchToggle.setChecked(false);
        }
        else {
            currentMode = "Rf.ms";
            // Every entry is reset to unread before the multi scan starts, so only tags reported
            // in this run end up marked read.
            resetAllItems();
            reader.readMsConfig();
        }
    }

    private void stopMultiSearch() {

        // 모델명 확인
        final String strModelNumber = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        if (DeviceSettings.DeviceModels.BluetoothState.isActive() && !strModelNumber.equals("R900") && !strModelNumber.equals("R900i")) {
            // Stopping is done by requesting status; nothing is sent when the reader is unusable.
            reader.requestStatus();
        }
    }

    // 멀티 검색 전 리스트 아이템 초기화
    private void resetAllItems() {
        for (int i = 0; i < adapter.getCount(); i++) {
            currentItem = (MultiSearchItem) adapter.getItem(i);
            currentItem.reset();
        }
    }

    // 리스트뷰 전체 태그 제거
    private void clearAllTags() {

        // 모델명 확인
        final String strModelNumber = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        // Without a usable reader only the local list is cleared. Otherwise the reader's search
        // list is reset too, and a general scan rebuilds the entries from its replies.
        if (!DeviceSettings.DeviceModels.BluetoothState.isActive() || strModelNumber.equals("R900") || strModelNumber.equals("R900i")) {
            for (int i = 0; i < adapter.getCount(); i++)
                adapter.removeAt(i);
            adapter.notifyDataSetChanged();
        }
        else {
            reader.resetSearchList();
            for (int i = 0; i < adapter.getCount(); i++)
                adapter.removeAt(i);
            // GSL 실행
            startGeneralScan();
        }
    }


    // 일반 읽기 서브루틴
    private void startGeneralScan() {

        // 모델명 확인
        final String strModelNumber = DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        // With a usable reader the list is filled by "Rf.gsl" reply lines handled in parseTagLine.
        if (DeviceSettings.DeviceModels.BluetoothState.isActive() && !strModelNumber.equals("R900") && !strModelNumber.equals("R900i")) {
            currentMode = "Rf.gsl";
            reader.readGsl();
        }
        else {
            // Without a usable reader the list gets 50 blank, unread entries indexed 0 to 49, so
            // rows can still be edited locally.
            for (int i = 0; i < 50; i++)
                addTagItem(i, "", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the multi scan is stopped on leaving; the reader's search list is kept.
        stopMultiSearch();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tag_search_multi);

        // 리스트뷰 초기화
        adapter = new MultiSearchAdapter(getApplicationContext(), clickListener);

        listView = findViewById(R.id.listView_app_tagsearch_multi);
        if (listView != null)
            listView.setAdapter(adapter);

        // RfId 모듈 초기화
        reader = new RfidReader();

        // 인텐트 필터 초기화 (서버, 버튼 메시지 처리)
        DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
        final IntentFilter intentFilterForReceive = new IntentFilter();
        intentFilterForReceive.addAction(activityName);
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // ---- 서버(리더) 메시지 처리 ----
                final String strData = intent.getStringExtra(extraKey);
                if (strData != null) {

                    // Matching is case-insensitive. Any line containing "^", "err_tag=", ",e=",
                    // "ok" or "$>" anywhere is dropped before the checks below.
                    final String strDataLowerCase = strData.toLowerCase();

                    // 처리하지 않는 메시지
                    if (strDataLowerCase.contains("^") || strDataLowerCase.contains("err_tag=") ||
                            strDataLowerCase.contains(",e=") || strDataLowerCase.contains("ok")
                            || strDataLowerCase.contains("$>")) {
                    }
                    // 끝 문자 수신
                    else if (strDataLowerCase.contains("end=")) {
                        // An end line refreshes the list after a write; after a multi scan it
                        // unchecks the toggle and sends the stop request.
                        if (strDataLowerCase.contains("rf.ssl"))
                            adapter.notifyDataSetChanged();
                        else if (strDataLowerCase.contains("rf.ms")) {
                            searchToggle.setChecked(false);
                            stopMultiSearch();
                        }
                    }
                    else if (strDataLowerCase.contains("$trigger=1")) {
                        searchToggle.setChecked(true);
                        startMultiSearch();
                    }
                    else if (strDataLowerCase.contains("$trigger=0")) {
                        searchToggle.setChecked(false);
                        stopMultiSearch();
                    }
                    // 태그 정보 수신시
                    else {
                        // 일반 스캔시
                        if ("Rf.gsl".equalsIgnoreCase(currentMode))
                            parseTagLine(strDataLowerCase, false);
                        // 멀티스캔시
                        else if("Rf.ms".equalsIgnoreCase(currentMode))
                            parseTagLine(strDataLowerCase, true);
                    }
                    // The list is refreshed after every non-null message, including ones that were
                    // dropped.
                    adapter.notifyDataSetChanged();
                } // if (strData != null)
            } // public void onReceive(Context context, Intent intent)
        };

        // 토글 초기화
        searchToggle = findViewById(R.id.toggleButton_app_tag_search_multi_start);
        if (searchToggle != null)
            searchToggle.setOnClickListener(clickListener);

        // 서브메뉴 버튼 초기화
        subMenuButton = findViewById(R.id.imageButton_app_tagsearch_multi_sub_menu);
        if (subMenuButton != null)
            subMenuButton.setOnClickListener(clickListener);

        // 뒤로가기 버튼 초기화
        backButton = findViewById(R.id.imageButton_app_tagsearch_multi_back);
        if (backButton != null)
            backButton.setOnClickListener(clickListener);

        // The receiver is registered before startGeneralScan, so replies to the first scan are not
        // missed.
        this.registerReceiver(receiver, intentFilterForReceive);

        // 일반 읽기 서브루틴 시작
        startGeneralScan();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus points the reply target back to this screen's action string, so
            // replies keep arriving here.
            DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);
        }
    }
}
