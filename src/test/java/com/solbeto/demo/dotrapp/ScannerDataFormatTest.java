/*
 * Changes the code ID, format, prefix and suffixes on the barcode data format screen, then leaves
 * the screen so the settings go to the reader. It reopens the screen to check that the values come
 * back from the reader.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScannerDataFormatTest {

    @Test
    public void dataFormatChangedIsKeptByTheReader() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        ActivityController<ScannerConfig_DataFormat_Activity> format =
                ScannerFlows.open(menu, R.id.gridView_scannerconfig, 2, ScannerConfig_DataFormat_Activity.class);
        // Defaults before any change: no code ID, data as is, prefix 0, and suffixes 10 and 13.
        assertTrue(Screen.text(format.get()).contains("None\nData as is\n0\n10\n13\n"));
        ((Spinner) format.get().findViewById(R.id.spinner_scanner_dataformat_codeid)).setSelection(2);
        ((Spinner) format.get().findViewById(R.id.spinner_scanner_dataformat_dataformat)).setSelection(7);
        ((EditText) format.get().findViewById(R.id.editText_symbol_config_dataformat_prefix)).setText("2");
        ((EditText) format.get().findViewById(R.id.editText_symbol_config_dataformat_suffix1)).setText("9");
        ((EditText) format.get().findViewById(R.id.editText_symbol_config_dataformat_suffix2)).setText("3");
        // Lets the spinner and text listeners run before back is pressed, so the new values are
        // the ones saved.
        Host.idle(0);
        ScannerFlows.leave(format, menu);
        assertTrue(Flows.reader.received.contains("g,21,18905e"));

        // Reopening reads the values again, so the new text shows that the reader stored what was
        // sent.
        format = ScannerFlows.open(menu, R.id.gridView_scannerconfig, 2, ScannerConfig_DataFormat_Activity.class);
        assertTrue(Screen.text(format.get()).contains("AIM Code ID\nPrefix + Data + Suffix 1 + Suffix 2\n2\n9\n3\n"));
    }
}
