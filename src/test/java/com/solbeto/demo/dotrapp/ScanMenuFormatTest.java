/*
 * Checks that the Scan tab's result menu passes the same bare EPC to the next screen whatever the
 * RFID data format adds around it, and that it refuses a barcode row.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanMenuFormatTest {

    @Test
    public void theMenuPassesTheEpcWithoutWhatTheDataFormatAdds() {
        MainActivity main = Flows.start().get();
        AppTools.tab(main, 1);
        String epc = "E2003412DC03011912345601";
        // Rf.data 0: PC + EPC + CRC, 1: PC + EPC, 2: EPC + CRC, 3: EPC
        String[] rows = {"3000" + epc + "1A2B", "3000" + epc, epc + "1A2B", epc};
        for (String row : rows) {
            InventoryFragment.addScanResult(row);
        }
        InventoryFragment.addScanResult("8801234567893,z=13");
        InventoryFragment.updateTotalCount();
        Host.idle(100);
        // Format n is the layout row n was built in, and the menu item cycles 0, 1, 2, 0, so every
        // layout is tried through some menu entry. Each started screen must get the bare EPC under
        // "DATA".
        for (int format = 0; format < 4; format++) {
            DeviceSettings.Config.Rfid.DataFormat.Data.set(format);
            AppTools.resultMenu(main, format, format % 3);
            assertEquals(epc, shadowOf(main).getNextStartedActivity().getStringExtra("DATA"));
        }
        // Row 4 holds the barcode, so no screen starts and a toast says why.
        AppTools.resultMenu(main, 4, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Only works with RFID TAG.", ShadowToast.getTextOfLatestToast());
    }
}
