/*
 * Drives the reader's trigger codes on the Scan tab and checks that an RFID inventory and a
 * barcode scan never run at once, by reading both toggle buttons and the command lines
 * Flows.reader has received. Three rounds run in order, each starting from the state the last one
 * left: an inventory first, then a barcode scan that stays running, then a barcode scan that the
 * reader ends by itself.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ToggleButton;

import com.solbeto.demo.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTriggerTest {

    @Test
    public void theReadersTriggerStartsAndStopsOneKindOfScanAtATime() {
        MainActivity main = Flows.connected().get();
        ScanTab.open(main);
        ToggleButton rfid = main.findViewById(R.id.toggleButton_scan_rfid);
        ToggleButton barcode = main.findViewById(R.id.toggleButton_scan_barcode);
        ListView list = main.findViewById(R.id.listView_inven);

        Flows.reader.pressTrigger(1);
        // The inventory counts as started once the list shows three rows, which can take several
        // reader replies, so the wait is polled rather than fixed.
        ScanTab.idleUntil(() -> list.getCount() == 3);
        assertTrue(rfid.isChecked());
        Flows.reader.pressTrigger(3);
        Host.idle(300);
        // Trigger 3 came while the inventory ran, so it must be refused and the barcode toggle
        // stays off.
        assertFalse(barcode.isChecked());
        Flows.reader.pressTrigger(0);
        Host.idle(300);
        assertFalse(rfid.isChecked());
        assertFalse(Flows.reader.received.contains("sc.start"));
        assertTrue(Flows.reader.received.contains("s"));

        Flows.reader.barcode = null;
        Flows.reader.pressTrigger(3);
        Host.idle(300);
        assertTrue(barcode.isChecked());
        Flows.reader.pressTrigger(1);
        Host.idle(300);
        assertFalse(rfid.isChecked());
        Flows.reader.pressTrigger(2);
        Host.idle(300);
        assertFalse(barcode.isChecked());
        // Only one line starting with "I," was sent, and that was in the first round, so trigger 1
        // during the barcode scan started nothing.
        assertEquals(1, Flows.reader.received.stream().filter(c -> c.startsWith("I,")).count());
        assertTrue(Flows.reader.received.contains("sc.start"));
        assertTrue(Flows.reader.received.contains("sc.stop"));

        // With a barcode in view the reader ends the scan itself; its trigger 1 then starts an inventory.
        Flows.reader.barcode = "8801234567893";
        Flows.reader.pressTrigger(3);
        Host.idle(300);
        assertFalse(barcode.isChecked());
        Flows.reader.pressTrigger(1);
        Host.idle(300);
        assertTrue(rfid.isChecked());
    }
}
