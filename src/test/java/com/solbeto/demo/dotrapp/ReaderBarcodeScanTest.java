/*
 * Scans with the reader's scanner from the Scan tab. With a barcode in view, the toggle turns
 * itself off after one read. With none in view, it stays on until pressed again, which sends
 * exactly one stop.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderBarcodeScanTest {

    @Test
    public void theToggleScansWithTheReadersScannerUntilItsEndOrAStop() {
        MainActivity main = Flows.connected().get();
        ScanTab.open(main);
        ToggleButton barcode = main.findViewById(R.id.toggleButton_scan_barcode);
        barcode.performClick();
        // The toggle unchecks once the reader ends the scan after reporting its barcode.
        ScanTab.idleUntil(() -> !barcode.isChecked());
        assertTrue(Flows.reader.received.contains("sc.start"));
        String shown = Screen.text(main);
        assertTrue(shown, shown.contains("Total count : 1 ea/("));
        assertTrue(shown.contains("8801234567893\nBarcode\n1\n"));

        // With no barcode in view the scan goes on until the toggle stops it.
        Flows.reader.barcode = null;
        barcode.performClick();
        Host.idle(500);
        assertTrue(barcode.isChecked());
        barcode.performClick();
        Host.idle(500);
        assertFalse(barcode.isChecked());
        assertEquals(1, ScanTab.sent("sc.stop"));
        // The stopped scan added no read, so the barcode row still counts one.
        assertEquals(1, ScanTab.row(main, 0).getCount());
    }
}
