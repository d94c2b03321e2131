/*
 * Sends trigger codes and end replies straight to MainActivity. It checks that they act only on
 * the Scan tab and only on the matching kind of scan, and that repeated results merge into one
 * row. receive idles 300 ms after each reply so the app can act before the next assertion.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import java.nio.charset.StandardCharsets;

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Connection.Session.ElapsedTimer;
import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanReplyRulesTest {

    private static void receive(MainActivity main, String data) {
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        new RfidReader().getPacketBuffer().append(bytes, bytes.length);
        main.onDataReceived();
        Host.idle(300);
    }

    @Test
    public void triggerCodesAndEndRepliesActOnlyOnTheScanTabAndOnTheirOwnKind() {
        MainActivity main = Flows.connected().get();
        ToggleButton rfid = main.findViewById(R.id.toggleButton_scan_rfid);
        ToggleButton barcode = main.findViewById(R.id.toggleButton_scan_barcode);
        Flows.reader.barcode = null;
        receive(main, "$trigger=3\r\n");
        // The trigger arrives while another tab shows, so no barcode scan is asked for.
        assertEquals(0, ScanTab.sent("sc.start"));

        ScanTab.open(main);
        receive(main, "$trigger=7\r\n$trigger=3,1\r\n");
        assertTrue(barcode.isChecked());
        // Two trigger lines came in one reply, yet only one "sc.start" was sent.
        assertEquals(1, ScanTab.sent("sc.start"));
        // An inventory is refused from the toggle too while the barcode scan runs.
        rfid.performClick();
        Host.idle(300);
        assertFalse(rfid.isChecked());
        receive(main, "end=0,sc.stop\r\n");
        // An end reply with 0 for sc.stop leaves the scan running. The -1 end of sc.start ends it,
        // stops the elapsed timer and sends no "s".
        assertTrue(barcode.isChecked());
        receive(main, "end=-1,sc.start\r\n");
        assertFalse(barcode.isChecked());
        assertFalse(ElapsedTimer.isRunning());
        assertEquals(0, ScanTab.sent("s"));
        receive(main, "$trigger=2\r\n$trigger=1\r\n");
        assertTrue(rfid.isChecked());
        // The -1 end of the inventory clears its toggle and timer, and the app sends "s" for it.
        receive(main, "end=-1,i\r\n");
        assertFalse(rfid.isChecked());
        assertFalse(ElapsedTimer.isRunning());
        assertTrue(ScanTab.sent("s") > 0);
        // The reader's own end of the run it stopped asks for a second stop.
        ScanTab.idleUntil(() -> ScanTab.sent("s") == 2);

        // Repeats of one result are merged: the count rises and the last report's fields stay.
        InventoryFragment.clearScanData();
        InventoryFragment.addScanResult("3000E200,t=-61,s=2");
        InventoryFragment.addScanResult("3000E200,t=-58,s=3");
        InventoryFragment.addScanResult(",z=EAN-13");
        // Both RFID reports share the text before their first comma, so they merge into one row
        // with count 2 that keeps -58 and 3 from the later report. The line with nothing before
        // its comma adds no row.
        assertEquals(1, InventoryFragment.getScanCount());
        ScanRecord row = ScanTab.row(main, 0);
        assertEquals("RFID", row.getTitle());
        assertEquals(2, row.getCount());
        assertEquals("-58", row.getSubType());
        assertEquals("3", row.getExtra());
    }
}
