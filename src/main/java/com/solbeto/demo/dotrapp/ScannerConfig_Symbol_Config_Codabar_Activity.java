/*
 * Shows and edits the Codabar settings held in one extended scanner register word in
 * DeviceSettings, and exchanges that word with the device through custom reader commands. On
 * creation it registers a broadcast receiver for replies, sends a read request and opens a wait
 * dialog with a five-second timeout. An "ok,0x<hex>" reply is parsed into the shared word and
 * copied onto the spinners, checkboxes and radio buttons. Each widget change edits bits or bytes
 * of that word at once, but nothing is sent until the user goes back. Going back writes the whole
 * word and closes the screen once the device answers or the failure alert is dismissed, and
 * replies and the timeout take effect only while the wait dialog is showing.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_Codabar_Activity extends AppCompatActivity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener {
  /**
   * Serves as the reply target name and as the receiver's intent action, so the receiver only gets
   * intents carrying exactly this action.
   */
  final String activityName =
      "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_Codabar_Activity";
  /**
   * Extras key under which each reply string arrives.
   */
  final String dataKey = "DATA";
  RfidReader reader;
  BroadcastReceiver receiver;
  ProgressDialog progressDialog;
  /**
   * Set only by onBackPressed; it decides whether a successful reply, or OK on the failure alert,
   * closes the screen.
   */
  boolean exitRequested = false;
  /**
   * Created in the constructor; in this class it only carries the pending timeout, which is why
   * clearing all its callbacks cancels just that.
   */
  Handler handler;
  String[] lengthValues;
  Spinner spinnerLength1;
  Spinner spinnerLength2;
  RadioButton radioUpper;
  RadioButton radioLower;
  CheckBox checkNotis;
  CheckBox checkClsi;
  ImageButton imageButtonTitle;

  public ScannerConfig_Symbol_Config_Codabar_Activity() {
    handler = new Handler();
  }

  /**
   * Parses a reply of the form "ok,0x<hex>", e.g. "ok,0x1A" becomes 26. Any other text left after
   * the two strips ends the wait as a communication failure.
   */
  private void applyResponse(String response) {
    int value;
    try {
      // Strips every "ok," and "0x" before parsing in base 16; a value above 0x7FFFFFFF does not
      // fit an int and also throws, so it takes the failure path too.
      value = Integer.parseInt(response.replaceAll("ok,", "").replaceAll("0x", "")
          .trim(), 16);
    } catch (NumberFormatException e) {
      finishCommand(false);
      return;
    }

    // Replaces the whole shared word, so any on-screen edits made before this reply are
    // overwritten.
    DeviceSettings.Scanner.Registers.Extended.Words.Codabar.setValue(value);

    // Fields are refreshed before the dialog is dismissed, so the device's values are already
    // shown when the wait ends.
    refreshSelections();
    finishCommand(true);
  }

  private void showAlert(final String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Without a requested exit the alert just closes and the user stays on the screen with its
        // current values.
        if (exitRequested) {
          unregisterAndFinish();
        }
      }
    });
    builder.show();
  }

  private void finishCommand(boolean result) {
    if (progressDialog != null) {
      // Acts only while the wait dialog is showing, so whichever of reply or timeout comes first
      // wins and the later one does nothing; for example, a reply at two seconds dismisses the
      // dialog and removes the five-second timeout.
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        // Success closes the screen only for the write sent on back; the initial read leaves the
        // screen open.
        if (result) {
          if (exitRequested) {
            unregisterAndFinish();
          }
        } else {
          showAlert("Codabar", "Communication failure, please check the device.");
        }
      }
    }
  }

  private void initViews() {
    // Either branch builds the labels "0" to "55", so a spinner position equals the length it
    // shows and can be stored as is.
    if (DeviceSettings.Scanner.ScannerType.get() == 3) {
      lengthValues = new String[56];
      for (int i = 0; i < 56; i++) {
        lengthValues[i] = String.valueOf(i);
      }
    } else {
      lengthValues = new String[56];
      for (int i = 0; i < 56; i++) {
        lengthValues[i] = String.valueOf(i);
      }
    }

    spinnerLength1 =
        findViewById(R.id.spinner_symbol_config_codabar_length1);
    if (spinnerLength1 != null) {
      ArrayAdapter lengthAdapter = new ArrayAdapter(
          this, R.layout.support_simple_spinner_dropdown_item, lengthValues);
      spinnerLength1.setAdapter(lengthAdapter);
      spinnerLength1.setOnItemSelectedListener(this);
    }

    spinnerLength2 =
        findViewById(R.id.spinner_symbol_config_codabar_length2);
    if (spinnerLength2 != null) {
      ArrayAdapter lengthAdapter = new ArrayAdapter(
          this, R.layout.support_simple_spinner_dropdown_item, lengthValues);
      spinnerLength2.setAdapter(lengthAdapter);
      spinnerLength2.setOnItemSelectedListener(this);
    }

    radioUpper =
        findViewById(R.id.radioButton_symbol_config_codabar_startstop_upper);
    if (radioUpper != null) {
      radioUpper.setOnClickListener(this);
    }

    radioLower =
        findViewById(R.id.radioButton_symbol_config_codabar_startstop_lower);
    if (radioLower != null) {
      radioLower.setOnClickListener(this);
    }

    checkNotis =
        findViewById(R.id.checkBox_symbol_config_codabar_notis);
    if (checkNotis != null) {
      checkNotis.setOnClickListener(this);
    }

    checkClsi =
        findViewById(R.id.checkBox_symbol_config_codabar_clsi);
    if (checkClsi != null) {
      checkClsi.setOnClickListener(this);
    }

    imageButtonTitle =
        findViewById(R.id.imageButton_symbol_config_codabar_title);
    if (imageButtonTitle != null) {
      imageButtonTitle.setOnClickListener(this);
    }

    // On this scanner type the checkClsi box is disabled, though refreshSelections still shows its
    // bit.
    if (DeviceSettings.Scanner.ScannerType.get() == 3) {
      checkClsi.setEnabled(false);
    }
  }

  private void onCommandSuccess() {
    finishCommand(true);
  }

  private void showWaitDialog() {
    // The timeout posted below calls finishCommand(false) five seconds later unless a reply
    // dismisses the dialog first.
    progressDialog = ProgressDialog.show(this, "Codabar", "Please wait.");

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finishCommand(false);
      }
    }, 5 * 1000);
  }

  private void sendSymbolParam() {
    if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
      // With no active Bluetooth connection nothing is sent, and the wait dialog opened afterwards
      // ends by timeout with the failure alert.
      reader.sendCustom("sc.param", "11");
    }
  }

  private void refreshSelections() {
    // The low byte drives the first length spinner and the high byte the second; for example, low
    // 4 and high 20 select "4" and "20".
    int length1 = DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bytes.getLow();
    int length2 = DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bytes.getHigh();

    spinnerLength1.setSelection(length1);
    spinnerLength2.setSelection(length2);
    checkNotis.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit18.isSet());
    checkClsi.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit17.isSet());

    // Exactly one start/stop button is checked: lower when Bit16 is set, otherwise upper.
    RadioButton startStop = DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit16.isSet() ?
        radioLower : radioUpper;
    startStop.setChecked(true);
  }

  private void sendSettings() {
    if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
      RfidReader rfidReader = new RfidReader();
      // The whole word goes out as lowercase hex without a prefix, so 26 becomes "1a"; with no
      // connection nothing is sent, and the exit waits for the timeout and then the alert.
      rfidReader.sendCustom("11", Integer.toHexString(DeviceSettings.Scanner.Registers.Extended.Words.Codabar.getValue()));
    }
  }

  private void unregisterAndFinish() {
    // Clearing the field afterwards keeps onDestroy from unregistering the same receiver a second
    // time.
    this.unregisterReceiver(receiver);
    receiver = null;
    this.finish();
  }

  @Override
  public void onBackPressed() {
    // The base back behaviour is not called, so the screen closes only through
    // unregisterAndFinish. The dialog must be showing when the reply arrives, or finishCommand
    // ignores it.
    exitRequested = true;
    showWaitDialog();
    sendSettings();
  }

  @Override
  public void onClick(View v) {
    // Checkbox listeners run after the box has toggled, so isChecked gives the new state to copy
    // into the bit; the title button acts as back.
    switch (v.getId()) {
      case R.id.imageButton_symbol_config_codabar_title:
        onBackPressed();
        break;
      case R.id.checkBox_symbol_config_codabar_notis:
        if (checkNotis.isChecked()) {
          DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit18.set();
        } else {
          DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit18.clear();
        }
        break;
      case R.id.checkBox_symbol_config_codabar_clsi:
        if (checkClsi.isChecked()) {
          DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit17.set();
        } else {
          DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit17.clear();
        }
        break;
      // The radio pair maps to Bit16 the same way refreshSelections reads it: upper clears it and
      // lower sets it.
      case R.id.radioButton_symbol_config_codabar_startstop_upper:
        DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit16.clear();
        break;
      case R.id.radioButton_symbol_config_codabar_startstop_lower:
        DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bit16.set();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_scan_symbol_config_codabar);

    reader = new RfidReader();

    DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

    initViews();

    IntentFilter filter = new IntentFilter();
    filter.addAction(activityName);
    // Text with "ok" and a comma is a read result to parse, "ok" alone acknowledges a write, and
    // text with "$>" but no "ok" is ignored. Anything else is a failure, and a missing DATA string
    // is ignored.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String data = extras.getString(dataKey);

        if (data != null) {
          if (data.contains("ok")) {
            if (data.contains(",")) {
              applyResponse(data);
            } else {
              onCommandSuccess();
            }
          } else if (!data.contains("$>")) {
            finishCommand(false);
          }
        }
      }
    };

    this.registerReceiver(receiver, filter);

    // The receiver runs on the main thread, so no reply is handled before onCreate returns, by
    // which time the dialog below is up.
    sendSymbolParam();
    showWaitDialog();
  }

  public void onItemSelected(AdapterView<?> parent, View v, int
      position, long id) {
    switch (parent.getId()) {
      case R.id.spinner_symbol_config_codabar_length1:
        // Stored straight into the low byte, since the position equals the length label.
        DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bytes.setLow(position);
        break;
      case R.id.spinner_symbol_config_codabar_length2:
        DeviceSettings.Scanner.Registers.Extended.Words.Codabar.Bytes.setHigh(position);
        break;
    }
  }

  public void onNothingSelected(AdapterView<?> parent) {
    // No action needed.
  }

  @Override
  protected void onDestroy() {
    // Releases the receiver when the screen closes other than through unregisterAndFinish, and
    // drops a pending timeout.
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
