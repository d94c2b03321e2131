/*
 * Sets the barcode scanner's delimiters through its delimiter screen and checks the command line
 * sent on leaving. It then reopens the screen to read back what the reader holds.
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
public class ScannerDelimiterTest {

    @Test
    public void delimiterChangedIsKeptByTheReader() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        ActivityController<ScannerConfig_Delimiter_Activity> delimiter =
                ScannerFlows.open(menu, R.id.gridView_scannerconfig, 4, ScannerConfig_Delimiter_Activity.class);
        // Before any change, the format is None, delimiter 1 is 10 and delimiter 2 is 13.
        assertTrue(Screen.text(delimiter.get()).contains("None\n10\n13\n"));
        ((Spinner) delimiter.get().findViewById(R.id.spinner_scan_config_delimiter_format)).setSelection(3);
        ((EditText) delimiter.get().findViewById(R.id.editText_scan_config_delimiter_delimiter1)).setText("59");
        ((EditText) delimiter.get().findViewById(R.id.editText_scan_config_delimiter_delimiter2)).setText("44");
        // Runs the listeners for the spinner and both fields before leaving saves them.
        Host.idle(0);
        ScannerFlows.leave(delimiter, menu);
        assertTrue(Flows.reader.received.contains("g,23,58ef"));

        delimiter = ScannerFlows.open(menu, R.id.gridView_scannerconfig, 4, ScannerConfig_Delimiter_Activity.class);
        assertTrue(Screen.text(delimiter.get()).contains("Delimiter 1 + Delimiter 2\n59\n44\n"));
    }

    @Test
    public void aDelimiterTooLongForANumberIsSentAsZeroLikeOneOutOfRange() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        ActivityController<ScannerConfig_Delimiter_Activity> delimiter =
                ScannerFlows.open(menu, R.id.gridView_scannerconfig, 4, ScannerConfig_Delimiter_Activity.class);
        ((EditText) delimiter.get().findViewById(R.id.editText_scan_config_delimiter_delimiter1)).setText("99999999999");
        Host.idle(0);
        ScannerFlows.leave(delimiter, menu);

        delimiter = ScannerFlows.open(menu, R.id.gridView_scannerconfig, 4, ScannerConfig_Delimiter_Activity.class);
        // Delimiter 1 comes back as 0 while delimiter 2 keeps 13 and the format stays None, so
        // only the field that failed to parse changed.
        assertTrue(Screen.text(delimiter.get()).contains("None\n0\n13\n"));
    }
}
