/*
 * Writes hex data into the EPC, password or USER memory bank of an RFID tag through RfidReader,
 * then confirms the write with a continuous read. On create it queries the reader's power, Rf.data
 * and Rf.fixdata with delayed handler messages and keeps the values in SavedRfState. Replies
 * arrive as broadcasts whose action is the activity name, and each plain "ok," reply is paired
 * with the oldest queued command name. A write runs startWrite, then an "ok,e=" reply to
 * showResult, then startCheckRead, then a read line to showReadResult and finally stopOperation.
 * Leaving with back restores the saved settings before finishing.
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
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ReplyTarget;
import com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.RadioPower;
import com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.DataFormat.Data;
import com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.DataFormat.FixData;

import java.util.LinkedList;
import java.util.Queue;

public class AppTagWriteActivity extends AppCompatActivity
		implements View.OnClickListener {

	// 리더기에서 읽어온 전파 출력, Rf.data, Rf.fixdata 값을 저장할 공간
	static class SavedRfState {
		/**
		 * Static, so the values are shared by every instance of the activity; each stays 0 until
		 * its query reply has been parsed.
		 */
		static int power, rfData, rfFixData;
	}

	final String activityName = "com.solbeto.demo.dotrapp.AppTagWriteActivity";
	final String dataExtraKey = "DATA";

	private RfidReader reader = new RfidReader();

	final String failText = "FAIL";
	/**
	 * Bank numbers passed to writeTag; selectedBank returns 10 when no bank is chosen, which
	 * startWrite rejects because it exceeds userBank.
	 */
	final int passwordBank = 0x00, epcBank = 0x01, userBank = 0x03;
	final String defaultPassword = "0";

	int bank = 0;
	/**
	 * checking sends the next plain data line to showReadResult; writing makes an "end=0,w" reply
	 * count as a failed write.
	 */
	boolean checking = false, writing = false;

	String tagValue;
	TextView originalOutput, newOutput, currentPower;
	EditText specialEpcInput, passwordInput, dataInput;
	ImageView writeIcon, checkIcon, successIcon;
	ImageButton backButton;
	ToggleButton writeToggle, epcToggle, passwordToggle, userToggle;
	Button powerMinusButton, powerPlusButton;
	BroadcastReceiver dataReceiver;

	/**
	 * FIFO of query names: sendCommand offers a name before sending it, and each "ok," reply polls
	 * one, so replies must come back in send order.
	 */
	Queue<String> pendingCommands = new LinkedList<>();
	final int msgTxp = 501;
	final int msgRfData = 502;
	final int msgRfFixData = 503;
	final int msgRadioOn = 504;
	final int msgFinish = 505;
	ProgressDialog progressDialog;
	Handler handler = new Handler(new MessageCallback());

	class MessageCallback implements Handler.Callback {
		/**
		 * Every message is consumed; the query cases only send, and their replies are handled
		 * later by the broadcast receiver.
		 */
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case msgTxp:
					sendCommand("Txp");
					return true;
				case msgRfData:
					sendCommand("Rf.data");
					return true;
				case msgRfFixData:
					sendCommand("Rf.fixdata");
					return true;
				case msgRadioOn:
					reader.setRfData(1);
					return true;
				// Last step of the init sequence: sets fixdata to 0 and closes the progress dialog
				// before its 5 s timeout.
				case msgFinish:
					reader.setFixData(0);
					dismissInitDialog();
					return true;
				default:
					return true;
			}
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageButton_app_tagwrite_back:        // 뒤로가기
				onBackPressed();
				break;

			case R.id.button_tagwrite_radiopower_minus:  //  파워 --
				// The text is a step count from 0 up to RadioPower.getMaxRFPA(); the lower bound
				// keeps it at 0 or above, and setPower turns it into an offset from the maximum.
				int reducedPower = Integer.parseInt(currentPower.getText().toString());

				if (reducedPower > 0) {
					reducedPower--;
				}
				currentPower.setText(String.valueOf(reducedPower));
				setPower(reducedPower);
				break;

			case R.id.button_tagwrite_radiopower_plus:           //  파워 ++
				int increasedPower = Integer.parseInt(currentPower.getText().toString());

				if (increasedPower < RadioPower.getMaxRFPA()) {
					increasedPower++;
				}
				currentPower.setText(String.valueOf(increasedPower));
				setPower(increasedPower);
				break;

			case R.id.toggleButton_tagwrite_write:          //  쓰기
				if (writeToggle.isChecked()) {
					startWrite();
				} else {
					stopOperation();
				}
				break;

			case R.id.toggleButton_tagwrite_epc:          //  EPC
				// The three bank toggles act as one choice: clicking any one checks it and clears
				// the other two.
				epcToggle.setChecked(true);
				passwordToggle.setChecked(false);
				userToggle.setChecked(false);
				break;

			case R.id.toggleButton_tagwrite_password:        //  패스워드
				epcToggle.setChecked(false);
				passwordToggle.setChecked(true);
				userToggle.setChecked(false);
				break;

			case R.id.toggleButton_tagwrite_user:          //  USER
				epcToggle.setChecked(false);
				passwordToggle.setChecked(false);
				userToggle.setChecked(true);
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_tagwrite);

		Intent intent = getIntent();
		String epc = null;
		if (intent.getExtras() != null) {
			epc = intent.getExtras().getString(dataExtraKey);
		}


		ElapsedTimer.start(0);
		ReplyTarget.setActivityName(activityName);


		originalOutput = findViewById(R.id.textView_tagwrite_result_original_output);
		newOutput = findViewById(R.id.textView_tagwrite_result_new_output);

		writeIcon = findViewById(R.id.imageView_tagwrite_result_write);
		checkIcon = findViewById(R.id.imageView_tagwrite_result_check);
		successIcon = findViewById(R.id.imageView_tagwrite_result_success);
		currentPower = findViewById(R.id.textView_tagwrite_current_power);

		specialEpcInput = findViewById(R.id.editText_app_tagwrite_special_epc_input);
		passwordInput = findViewById(R.id.editText_app_tagwrite_password_input);
		dataInput = findViewById(R.id.editText_app_tagwrite_data_input);

		// Turns off suggestions so hex input is not altered by the keyboard.
		specialEpcInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if (epc != null) {
			specialEpcInput.setText(epc);
		}
		passwordInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		dataInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		backButton = findViewById(R.id.imageButton_app_tagwrite_back);   //뒤로가기
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}

		writeToggle = findViewById(R.id.toggleButton_tagwrite_write);  //쓰기 토글버튼
		if (writeToggle != null) {
			writeToggle.setOnClickListener(this);
		}
		epcToggle = findViewById(R.id.toggleButton_tagwrite_epc);        //EPC
		if (epcToggle != null) {
			epcToggle.setOnClickListener(this);
		}
		passwordToggle = findViewById(R.id.toggleButton_tagwrite_password);      //Password
		if (passwordToggle != null) {
			passwordToggle.setOnClickListener(this);
		}
		userToggle = findViewById(R.id.toggleButton_tagwrite_user);      // USER
		if (userToggle != null) {
			userToggle.setOnClickListener(this);
		}
		powerMinusButton = findViewById(R.id.button_tagwrite_radiopower_minus);  //파워--
		if (powerMinusButton != null) {
			powerMinusButton.setOnClickListener(this);
		}
		powerPlusButton = findViewById(R.id.button_tagwrite_radiopower_plus);     //파워++
		if (powerPlusButton != null) {
			powerPlusButton.setOnClickListener(this);
		}

		writeIcon.setBackgroundResource(R.color.colorWhite);
		checkIcon.setBackgroundResource(R.color.colorWhite);
		successIcon.setBackgroundResource(R.color.colorWhite);
		// EPC is the bank chosen when the screen opens.
		epcToggle.setChecked(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction(activityName);

		dataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The order of the checks matters: "ok,e=" must be tested before the general "ok,"
				// because every write reply also contains "ok,"; lines with "^" or "err" are
				// dropped first.
				String data = intent.getExtras().getString(dataExtraKey);
				if (data != null) {
					data = data.toLowerCase();

					if (data.contains("^") || data.contains("err")) {
						return;
					} else if (data.contains("ok,e=")) {
						showResult(data);
					} else if (data.contains("end=0,w")) {
						if (writing) {
							showWriteFailure();
						}
					} else if (data.contains("ok,")) {
						// Removes the prefix so only the number is left, e.g. "ok,25" becomes "25"
						// for Integer.parseInt.
						data = data.replaceAll("ok,", "");

						switch (pendingCommands.poll()) {
							case "Txp":
								// The raw Txp value is stored in RadioPower, and the step count
								// read back from it is what the screen shows and what is saved for
								// restoring.
								RadioPower.setPower(Integer.parseInt(data));
								currentPower.setText(String.valueOf(RadioPower.getCurrentPower()));

								// 현재 전파 출력 값을 저장해둔다.
								SavedRfState.power = RadioPower.getCurrentPower();
								break;

							case "Rf.data":
								Data.set(Integer.parseInt(data));
								SavedRfState.rfData = Data.get();
								break;

							case "Rf.fixdata":
								FixData.set(Integer.parseInt(data));
								SavedRfState.rfFixData = FixData.get();
								break;
						}

					} else if (!data.contains("$>") && !data.contains("e=") && !data.contains("ok") && !data.contains("end=0,i")) {
						if (checking) {
							showReadResult(data);
						}
						// A trigger press flips the write toggle and acts as a click on it.
						if (data.contains("$trigger=1")) {
							writeToggle.setChecked(!writeToggle.isChecked());
							if (writeToggle.isChecked()) {
								startWrite();
							} else {
								stopOperation();
							}
						} else if (data.contains("$trigger=0")) {

						}
					}
				}
			}
		};

		registerReceiver(dataReceiver, filter);
		scheduleInit();
	}

	// 리더기 현재 설정값 조회 후 초기화
	private void scheduleInit() {
		showInitDialog();
		// Queries are sent 200 ms apart in the order Txp, Rf.data, Rf.fixdata, matching the queue
		// the receiver polls; Rf.data is set to 1 only after the current value has been asked for.
		handler.sendMessageDelayed(handler.obtainMessage(msgTxp, 0, 0, null), 200);
		handler.sendMessageDelayed(handler.obtainMessage(msgRfData, 0, 0, null), 400);
		handler.sendMessageDelayed(handler.obtainMessage(msgRfFixData, 0, 0, null), 600);
		handler.sendMessageDelayed(handler.obtainMessage(msgRadioOn, 0, 0, null), 800);
		handler.sendMessageDelayed(handler.obtainMessage(msgFinish, 0, 0, null), 1000);
	}

	private void showInitDialog() {
		// If msgFinish never runs, the dialog closes after 5 s; dismissInitDialog checks
		// isShowing, so a second dismiss does nothing.
		final Handler timeoutHandler = new Handler();
		progressDialog = ProgressDialog.show(this, "Initialize", "Please wait.");
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissInitDialog();
			}
		}, 5000);
	}

	private void dismissInitDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 페이지 이동 시 전파 출력, Rf.data, Rf.fixdata 값을 저장해둔 상태로 복구
	@Override
	public void onBackPressed() {
		// Stops any read or write first, then restores power, Rf.data and fixdata to their values
		// from the start before resetting match and inventory settings.
		stopOperation();
		setPower(SavedRfState.power);
		restoreRfData();
		restoreRfFixData();
		resetReader();
		finish();
	}

	// 리더기 설정 초기화 후 정지
	private void resetReader() {
		// Clears the match filter and resets inventory parameters; the 50 ms pauses on the calling
		// thread space out the consecutive reader commands.
		reader.setMatchMode(0, 0, 0, 0, "0", 0, 0);
		SystemClock.sleep(50);
		reader.setInventoryParams(1, 0, 0);
		SystemClock.sleep(50);
		reader.requestStatus();
	}

	// 저장해둔 Rf.fixdata 값 복구
	private void restoreRfFixData() {
		reader.setFixData(SavedRfState.rfFixData);
	}

	// 저장해둔 Rf.data 값 복구
	private void restoreRfData() {
		reader.setRfData(SavedRfState.rfData);
	}

	// 쓰기 성공 후 확인용 연속 읽기 시작
	private void startCheckRead() {
		// Orange marks the check step as started; the input must be non-empty, as in startWrite.
		checkIcon.setBackgroundResource(R.color.colorOrange);
		String data = getDataInput();
		if (data.equalsIgnoreCase(failText)) {                       //"FAIL":입력값없을 때
			return;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);

		// For EPC the read filters on the data just written; for the other banks it filters on
		// tagValue, the EPC taken from the write reply.
		if (bank == epcBank) {
			setMatchData(getDataInput(), bank);
		} else {
			setMatchData(tagValue, bank);
		}
		SystemClock.sleep(50);
		// Sets checking, so the next data line from the reader is taken as the check result.
		startInventory(true);   // 연속읽기
	}

	private void showResult(String data) {
		writing = false;
		boolean replyOk = false;
		if (data.contains(",")) {
			// The reply is already lowercase, so the first comma field must be "ok".
			replyOk = data.split(",")[0].equalsIgnoreCase("OK");
		}
		if (replyOk) {
			// E.g. "ok,e=3000abcd" splits on "=" into "ok,e" and "3000abcd", and tagValue becomes
			// "3000abcd".
			String[] parts = data.split("=");
			tagValue = parts[1];
			if (bank == epcBank) {
				originalOutput.setText(tagValue);
				startCheckRead();
			} else if (bank == passwordBank | bank == userBank) {
				originalOutput.setText("TAG : " + tagValue);
				startCheckRead();
			}
		} else {
			originalOutput.setText(getString(R.string.string_app_tagwrite_result_write_fail));
		}
	}

	private void setMatchData(final String text, int selectedBank) {
		int startAddress = 0;
		// Each hex character is 4 bits, e.g. 24 characters give a 96-bit match pattern.
		int bitLength = text.length() * 4;
		int dataType = 1;
		int descWordCnt = 16;
		int arg6 = 4;
		int arg7 = 1;
		if (selectedBank == epcBank) {
			descWordCnt = 32;
		}
		reader.setMatchMode(startAddress, bitLength, dataType, descWordCnt, text, arg6, arg7);
	}

	private void setPower(int selectedPower) {
		int maxPower = RadioPower.getMaxRFPA();
		// Turns the step count into a negative offset from the maximum, e.g. max 30 and step 25
		// give (30 - 25) * -1 = -5; the reader then gets RadioPower.getPower().
		int setDbm = (maxPower - selectedPower) * -1;

		RadioPower.setPower(setDbm);
		reader.setTxPower(RadioPower.getPower());
	}

	private void startInventory(boolean continuous) {
		// Check reads use mode 1, count 3 and a 10000 timeout.
		startInventory(1, 3, 10000, continuous);
	}


	private void startInventory(int mode, int count, int timeout, boolean continuous) {
		// Setting checking before configuring means a reply that comes fast is still shown.
		checking = true;
		reader.configure(true, continuous, 0, true);
		reader.setInventoryParams(mode, count, timeout);
	}

	private void showReadResult(String data) {
		checking = false;
		if (bank == epcBank) {
			// checking has already been cleared, so an EPC line of 7 characters or fewer ends the
			// check without showing a result.
			if (data.length() <= 7) {
				return;
			}
			successIcon.setBackgroundResource(R.color.colorOrange);
			newOutput.setText(data);
		} else if (bank == passwordBank) {
			successIcon.setBackgroundResource(R.color.colorOrange);
			// For password and USER the shown value is the input text, not read from the tag.
			newOutput.setText("P/W : " + getDataInput());
		} else if (bank == userBank) {
			successIcon.setBackgroundResource(R.color.colorOrange);
			newOutput.setText("USER : " + getDataInput());
		} else {
			return;
		}
		stopOperation();
	}

	private void sendCommand(String command) {
		// Queued before sending so the matching reply finds its name at the head of the queue.
		pendingCommands.offer(command);

		reader.sendCustom(command, "0");
	}

	private void showWriteFailure() {
		newOutput.setText(getString(R.string.string_app_tagwrite_result_write_fail));
		stopOperation();
	}

	private void stopOperation() {
		// Unchecks the write toggle, asks for reader status, and configures the reader with
		// continuous reading off.
		writeToggle.setChecked(false);
		reader.requestStatus();
		reader.configure(true, false, 0, true);
	}

	private void startWrite() {
		originalOutput.setText("");
		newOutput.setText("");
		writeIcon.setBackgroundResource(R.color.colorWhite);
		checkIcon.setBackgroundResource(R.color.colorWhite);
		successIcon.setBackgroundResource(R.color.colorWhite);

		// Inputs are checked in this order: password, then data, then bank; the first failure
		// shows its error and nothing is written.
		String newPassword = getPasswordInput();        //비밀번호 입력받기
		if (newPassword.equalsIgnoreCase(failText)) {
			originalOutput.setText(R.string.string_app_tagread_error_pw);
			return;
		}
		String data = getDataInput();
		if (data.equalsIgnoreCase(failText)) {
			originalOutput.setText(R.string.string_app_tagwrite_error_data);
			return;
		}

		bank = selectedBank();         //메모리 뱅크 선택 받기
		// Only the 10 sentinel from selectedBank can exceed userBank here.
		if (bank > userBank) {
			originalOutput.setText(R.string.string_app_tagread_error_membank);
			return;
		}

		int descWordCnt;
		int dataType;
		if (bank != epcBank) {
			// One word is 4 hex digits, e.g. "12345678" gives 2 words written with dataType 0.
			descWordCnt = data.length() / 4;
			dataType = 0;
		} else {
			dataType = 1;
			// EPC writes are preceded by a PC word whose length field is words << 3; / binds
			// before <<. E.g. 24 hex characters give 6 words, 48 = 0x30, "3000"; 4 characters give
			// 8, "800", padded to "0800". With 32 or more words the hex is longer than 4, and the
			// method returns without writing.
			int epcBit = data.length() / 4 << 3;
			String epcBitHex = Integer.toHexString(epcBit) + "00";

			if (epcBitHex.length() < 4) {
				epcBitHex = "0" + epcBitHex;
			} else if (epcBitHex.length() > 4) {
				return;
			}
			// The word count includes the added PC word, e.g. 6 + 1 = 7.
			descWordCnt = data.length() / 4 + epcBitHex.length() / 4;
			data = epcBitHex + data;
		}
		boolean isMatched = false;
		String specialEpc = getSpecialEpc();
		// A non-empty special EPC limits the write to that tag: a match filter on the EPC bank is
		// set, and isMatched is passed to configure.
		if (!specialEpc.equalsIgnoreCase(failText)) {
			isMatched = true;
			setMatchData(getSpecialEpc(), epcBank);
		}
		writeIcon.setBackgroundResource(R.color.colorOrange);
		writing = true;
		reader.configure(true, isMatched, 0, true);
		// The password is read from the field again; an empty field sends "0".
		reader.writeTag(descWordCnt, bank, dataType, getPasswordInput(), data);
	}

	private int selectedBank() {
		if (epcToggle.isChecked()) {
			return epcBank;
		} else if (passwordToggle.isChecked()) {
			return passwordBank;
		} else if (userToggle.isChecked()) {
			return userBank;
		} else {
			// 10 means no bank toggle is checked; startWrite rejects it.
			return 10;
		}
	}

	/**
	 * An empty field returns "FAIL", which callers treat as no filter.
	 */
	private String getSpecialEpc() {
		String text = specialEpcInput.getText().toString();
		if (text.isEmpty()) {
			return failText;
		} else {
			return text;
		}
	}

	/**
	 * An empty field gives the default "0"; any length other than 8 characters gives "FAIL".
	 */
	private String getPasswordInput() {
		String text = passwordInput.getText().toString();
		if (text.isEmpty()) {
			return defaultPassword;
		} else if (text.length() != 8) {
			return failText;
		}
		return text;
	}

	/**
	 * "FAIL" stands for empty input, so data typed as "fail" in any case is also rejected.
	 */
	private String getDataInput() {
		String text = dataInput.getText().toString();
		if (text.isEmpty()) {
			return failText;
		} else {
			return text;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and drops pending init messages so none run after the activity
		// is gone.
		unregisterReceiver(dataReceiver);
		handler.removeCallbacksAndMessages(null);
		ElapsedTimer.stop();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Each time the window regains focus, ReplyTarget is given this activity's name again.
			ReplyTarget.setActivityName(activityName);
		}
	}
}
