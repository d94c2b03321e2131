/*
 * Runs an RFID inventory from the Scan tab's toggle twice. The first run is continuous until the
 * toggle is pressed again. The second is a single round with a timeout, which ends on the reader's
 * own end reply. Between the runs the test checks the three tag rows and their repeat counts.
 * Afterwards it checks that the single round adds one read without adding a row.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ToggleButton;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryToggleTest {

    @Test
    public void theToggleRunsAnInventoryThatCountsRepeatsUntilStoppedOrEnded() {
        MainActivity main = Flows.connected().get();
        ScanTab.open(main);
        ToggleButton rfid = main.findViewById(R.id.toggleButton_scan_rfid);
        ListView list = main.findViewById(R.id.listView_inven);
        rfid.performClick();
        // Three rows with a count above one on row 2 show that a tag already listed was read again
        // and counted rather than added as a new row.
        ScanTab.idleUntil(() -> list.getCount() == 3 && ScanTab.row(main, 2).getCount() > 1);
        assertTrue(Flows.reader.received.contains("I,0,0,0"));
        rfid.performClick();
        // The reader ends the run it was told to stop, and the app's stop follows its end.
        ScanTab.idleUntil(() -> ScanTab.sent("s") == 2);
        assertFalse(rfid.isChecked());
        String shown = Screen.text(main);
        assertTrue(shown, shown.contains("Total count : 3 ea/("));
        for (int i = 0; i < 3; i++) {
            assertTrue(shown.contains(Flows.reader.tagLine(i) + "\nRFID\n"));
        }
        int before = ScanTab.row(main, 0).getCount();
        assertTrue(before > 1);

        // One round with a 2 minute timeout, as the UHF inventory settings store them, ends by
        // the reader's own end reply.
        DeviceSettings.Config.Rfid.Inventory.Mode.setSingle();
        // The timeout goes out in milliseconds: 2 minutes × 60 × 1000 = 120000, as the command
        // checked below shows.
        DeviceSettings.Config.Rfid.Inventory.Timeout.set(2);
        rfid.performClick();
        ScanTab.idleUntil(() -> !rfid.isChecked());
        assertTrue(Flows.reader.received.contains("I,1,0,120000"));
        assertFalse(rfid.isChecked());
        assertFalse(DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer.isRunning());
        // The single round reads tag 0 once more, so its count rises by exactly one while the list
        // stays at three rows.
        assertEquals(before + 1, ScanTab.row(main, 0).getCount());
        assertEquals(3, list.getCount());
    }
}
