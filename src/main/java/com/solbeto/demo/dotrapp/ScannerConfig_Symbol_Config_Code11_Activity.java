/*
 * Shows and edits the Code 11 settings kept in one extended scanner register word in
 * DeviceSettings, and exchanges that word with the device through custom reader commands. onCreate
 * registers a reply receiver, sends a read request and opens a wait dialog with a five-second
 * timeout. An "ok,0x<hex>" reply replaces the shared word and fills two length spinners, a
 * check-digit spinner and a transmit checkbox. Widget changes edit the word directly, and leaving
 * by back or the title button sends the whole word, closing once the device acknowledges it or the
 * failure alert is dismissed.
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
import android.widget.Spinner;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;

public class ScannerConfig_Symbol_Config_Code11_Activity extends AppCompatActivity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener {
  /**
   * Serves as the reply target name and as the only action the receiver accepts.
   */
  final String activityName =
      "com.solbeto.demo.dotrapp.ScannerConfig_Symbol_Config_Code11_Activity";
  final String dataKey = "DATA";
  RfidReader reader;
  BroadcastReceiver receiver;
  ProgressDialog progressDialog;
  /**
   * Turned on by onBackPressed and never turned off, so once set, every success and every OK on
   * the failure alert closes the screen.
   */
  boolean exitRequested = false;
  Handler handler;
  String[] lengthValues;
  String[] checkDigitValues;
  Spinner spinnerLength1;
  Spinner spinnerLength2;
  Spinner spinnerCheckDigit;
  CheckBox checkTransmit;
  ImageButton imageButtonTitle;

  public ScannerConfig_Symbol_Config_Code11_Activity() {
    handler = new Handler();
  }

  /**
   * Parses a reply of the form "ok,0x<hex>", e.g. "ok,0x0C" becomes 12. Other text left after the
   * strips ends the wait as a communication failure.
   */
  private void applyResponse(String response) {
    int value;
    try {
      // Removes each "ok," and "0x" and parses the rest in base 16, so "ok,0x1F4" yields 500;
      // anything over 0x7FFFFFFF overflows int and takes the failure path.
      value = Integer.parseInt(response.replaceAll
          ("ok,", "").replaceAll("0x", "").trim(), 16);
    } catch (NumberFormatException e) {
      finishCommand(false);
      return;
    }

    // Overwrites the whole shared word, discarding widget edits made before this reply.
    DeviceSettings.Scanner.Registers.Extended.Words.Code11.setValue(value);

    refreshSelections();
    finishCommand(true);
  }

  private void showAlert(final String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (exitRequested) {
          unregisterAndFinish();
        }
      }
    });
    builder.show();
  }

  private void finishCommand(boolean result) {
    if (progressDialog != null) {
      // Only a showing dialog lets this run, so the first of reply or timeout ends the wait and
      // later calls do nothing; the timeout is removed here so it cannot fire after a reply.
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        // Only the write sent from back closes the screen; the read at start leaves it open.
        if (result) {
          if (exitRequested) {
            unregisterAndFinish();
          }
        } else {
          showAlert("Code 11", "Communication failure, please check the device.");
        }
      }
    }
  }

  private void initViews() {
    // Both branches yield 56 labels "0" to "55", so spinner position and length value are the same
    // number.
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
        findViewById(R.id.spinner_symbol_config_code11_length1);
    if (spinnerLength1 != null) {
      ArrayAdapter lengthAdapter = new ArrayAdapter(
          this, R.layout.support_simple_spinner_dropdown_item, lengthValues);
      spinnerLength1.setAdapter(lengthAdapter);
      spinnerLength1.setOnItemSelectedListener(this);
    }

    spinnerLength2 =
        findViewById(R.id.spinner_symbol_config_code11_length2);
    if (spinnerLength2 != null) {
      ArrayAdapter lengthAdapter = new ArrayAdapter(
          this, R.layout.support_simple_spinner_dropdown_item, lengthValues);
      spinnerLength2.setAdapter(lengthAdapter);
      spinnerLength2.setOnItemSelectedListener(this);
    }

    // Check-digit labels come from resources, but onItemSelected maps only positions 0 to 2 to the
    // field, so any further entries leave it unchanged.
    checkDigitValues = getResources().getStringArray(R.array.code11CheckDigitList);
    spinnerCheckDigit =
        findViewById(R.id.spinner_symbol_config_code11_checkdigit);
    if (spinnerCheckDigit != null) {
      ArrayAdapter checkDigitAdapter = new ArrayAdapter(
          this, R.layout.support_simple_spinner_dropdown_item, checkDigitValues);
      spinnerCheckDigit.setAdapter(checkDigitAdapter);
      spinnerCheckDigit.setOnItemSelectedListener(this);
    }

    checkTransmit =
        findViewById(R.id.checkBox_symbol_config_code11_transmit);
    if (checkTransmit != null) {
      checkTransmit.setOnClickListener(this);
    }

    imageButtonTitle =
        findViewById(R.id.imageButton_symbol_config_code11_title);
    if (imageButtonTitle != null) {
      imageButtonTitle.setOnClickListener(this);
    }
  }

  private void onCommandSuccess() {
    finishCommand(true);
  }

  private void showWaitDialog() {
    // If no reply dismisses the dialog within five seconds, the posted runnable reports failure
    // and the alert appears.
    progressDialog = ProgressDialog.show(this, "Code 11", "Please wait.");

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finishCommand(false);
      }
    }, 5 * 1000);
  }

  private void sendSymbolParam() {
    if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
      // Without an active Bluetooth connection no request is sent and the wait ends by timeout.
      reader.sendCustom("sc.param", "8");
    }
  }

  private void refreshSelections() {
    spinnerLength1.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bytes.getLow());
    spinnerLength2.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bytes.getHigh());
    // The field value is used directly as the spinner position, matching setTo0 to setTo2 for
    // positions 0 to 2.
    spinnerCheckDigit.setSelection(DeviceSettings.Scanner.Registers.Extended.Words.Code11.FieldAt16.get());
    checkTransmit.setChecked(DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bit18.isSet());
  }

  private void sendSettings() {
    if (DeviceSettings.DeviceModels.BluetoothState.isActive()) {
      RfidReader rfidReader = new RfidReader();
      // Sent as lowercase hex without prefix, so 500 becomes "1f4"; it is skipped when Bluetooth
      // is inactive, which leaves the exit to the timeout.
      rfidReader.sendCustom("8", Integer.toHexString(DeviceSettings.Scanner.Registers.Extended.Words.Code11.getValue()));
    }
  }

  private void unregisterAndFinish() {
    // Nulling the field makes onDestroy skip a second unregister.
    this.unregisterReceiver(receiver);
    receiver = null;
    this.finish();
  }

  @Override
  public void onBackPressed() {
    // The base method is not called; the dialog goes up before sending so the acknowledgement
    // finds it showing and finishCommand accepts it.
    exitRequested = true;
    showWaitDialog();
    sendSettings();
  }

  @Override
  public void onClick(View v) {
    // The box has already toggled when this runs, so isChecked is the state to store.
    switch (v.getId()) {
      case R.id.imageButton_symbol_config_code11_title:
        onBackPressed();
        break;
      case R.id.checkBox_symbol_config_code11_transmit:
        if (checkTransmit.isChecked()) {
          DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bit18.set();
        } else {
          DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bit18.clear();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan_symbol_config_code11);

    reader = new RfidReader();

    DeviceSettings.DeviceModels.Connection.Session.ReplyTarget.setActivityName(activityName);

    initViews();

    IntentFilter filter = new IntentFilter();
    filter.addAction(activityName);
    // An "ok" with a comma carries register data, a bare "ok" acknowledges the write, and "$>"
    // without "ok" is skipped. Any other text ends the wait as a failure, and a null string is
    // ignored.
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

    // Replies are delivered on the main thread, so none is handled until onCreate returns, by
    // which time the dialog exists.
    sendSymbolParam();
    showWaitDialog();
  }

  //Handle spinner item selections
  public void onItemSelected(AdapterView<?> parent, View v, int
      position, long id) {
    switch (parent.getId()) {
      case R.id.spinner_symbol_config_code11_length1:
        // The position is saved unchanged as the low byte, since labels equal positions.
        DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bytes.setLow(position);
        break;
      case R.id.spinner_symbol_config_code11_length2:
        DeviceSettings.Scanner.Registers.Extended.Words.Code11.Bytes.setHigh(position);
        break;
      case R.id.spinner_symbol_config_code11_checkdigit:
        // Selecting the third entry, position 2, calls setTo2; an unmatched position changes
        // nothing.
        switch (position) {
          case 0:
            DeviceSettings.Scanner.Registers.Extended.Words.Code11.FieldAt16.setTo0();
            break;
          case 1:
            DeviceSettings.Scanner.Registers.Extended.Words.Code11.FieldAt16.setTo1();
            break;
          case 2:
            DeviceSettings.Scanner.Registers.Extended.Words.Code11.FieldAt16.setTo2();
            break;
        }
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
