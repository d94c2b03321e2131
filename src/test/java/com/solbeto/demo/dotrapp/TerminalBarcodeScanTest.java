/*
 * Checks barcode scanning on a terminal that has its own scanner. With Host set up as such a
 * terminal, connecting and opening the Scan tab sets the terminal's ScanManager to result type 0
 * with beep on. The barcode toggle must decode EAN-13 8801234567893 through that scanner, without
 * sending sc.start to the reader. Leaving the tab must set the result type back.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import device.sdk.ScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalBarcodeScanTest {

    @Test
    public void onATerminalTheToggleScansWithTheTerminalsScanner() {
        // The phone is a terminal of major number 80, which keeps its scanner.
        Flows.reader = Host.setUp(true, 80);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(1500);
        // The search screen returned after connecting is finished so that only main is left to
        // drive.
        Flows.searchAndConnect(main).get().finish();
        Host.idle(1000);
        ScanTab.open(main);
        ScanManager terminal = new ScanManager();
        // While the Scan tab is open the result type reads 0; the last assertion compares this
        // with the 2 it goes back to.
        assertEquals(0, terminal.aDecodeGetResultType());
        assertEquals(1, terminal.aDecodeGetBeepEnable());

        ToggleButton barcode = main.findViewById(R.id.toggleButton_scan_barcode);
        barcode.performClick();
        Host.idle(500);
        // In trigger mode 0 the decode ends the scan.
        assertFalse(barcode.isChecked());
        String shown = Screen.text(main);
        assertTrue(shown, shown.contains("8801234567893\nBarcode [ EAN-13 ]\n1\n"));
        // No sc.start line went to the reader, so the decode came from the terminal's scanner.
        assertFalse(Flows.reader.received.contains("sc.start"));

        // Leaving the Scan tab gives the terminal back the result type it had.
        ScanTab.select(main, 0);
        assertEquals(2, terminal.aDecodeGetResultType());
    }
}
