/*
 * Opens Barcode Config, checks its six tiles and changes delimiter 1. It then runs Factory Reset
 * and checks that the reader was told to reset and that the delimiter screen reads back the
 * default.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerMenuTest {

    @Test
    public void barcodeConfigOpensTheMenuAndFactoryResetRestoresTheReadersDefaults() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        assertTrue(Screen.text(menu).contains("Scanning Preferences\nSymbologies\nData Format\n"
                + "Redundancy & Security\nDelimiter\nFactory Reset\n"));
        ActivityController<ScannerConfig_Delimiter_Activity> delimiter =
                ScannerFlows.open(menu, R.id.gridView_scannerconfig, 4, ScannerConfig_Delimiter_Activity.class);
        ((EditText) delimiter.get().findViewById(R.id.editText_scan_config_delimiter_delimiter1)).setText("9");
        // Leaving saves delimiter 1 as 9, so a later 10 can only come from the reset.
        ScannerFlows.leave(delimiter, menu);

        Flows.tapTile(menu, R.id.gridView_scannerconfig, 5);
        assertTrue(Screen.dialog().contains("Do you want to reset the scanner settings to the factory defaults?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScannerFlows.settle();
        assertTrue(Flows.reader.received.contains("sc.default"));
        assertEquals("", Screen.dialog());

        delimiter = ScannerFlows.open(menu, R.id.gridView_scannerconfig, 4, ScannerConfig_Delimiter_Activity.class);
        // The screen reads delimiter 1 again from the reader and finds 10, the value shown before
        // any change.
        assertEquals("10", ((EditText) delimiter.get().findViewById(R.id.editText_scan_config_delimiter_delimiter1)).getText().toString());
    }
}
