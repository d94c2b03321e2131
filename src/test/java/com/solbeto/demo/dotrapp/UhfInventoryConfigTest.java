/*
 * Opens Inventory Config from tile 5 of the UHF grid and checks where each setting lives. The
 * report flags are read from the reader on opening and written back with "Ireport". Inventory mode
 * and timeout are kept in the app's preferences, so changing them sends no command but shows on
 * the tiles.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UhfInventoryConfigTest {

    @Test
    public void modeAndTimeoutAreKeptByTheAppAndTheReportFlagsByTheReader() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 5);
        ActivityController<UHFConfigInventoryConfigActivity> config = Flows.follow(uhf, UHFConfigInventoryConfigActivity.class);
        Host.idle(500);
        UHFConfigInventoryConfigActivity inventory = config.get();
        // The last command sent on opening is the read of the report flags.
        assertEquals("g,Ireport,0", Flows.reader.received.get(Flows.reader.received.size() - 1));
        assertTrue(Screen.text(inventory), Screen.text(inventory).contains(
                "Inventory Mode\nContinuous\nInventory Timeout\nInfinite\nTime Report\nDisable\nRSSI Report\nDisable\n"));
        // Tile 0 toggles the mode from Continuous to Single.
        UhfSteps.tap(inventory, R.id.gridView_config_uhf_inventory, 0);
        UhfSteps.pick(inventory, R.id.gridView_config_uhf_inventory, 1, UHFConfigInventoryTimeoutActivity.class,
                timeout -> UhfSteps.press(timeout, R.id.imageButton_InvenTimeout_plus10, 2));
        UhfSteps.tap(inventory, R.id.gridView_config_uhf_inventory, 3);
        // Tile 3 toggles RSSI Report on, which writes "Ireport,0,1" with Time Report left off.
        assertTrue(Flows.reader.received.contains("Ireport,0,1"));
        assertTrue(Screen.text(inventory).contains(
                "Inventory Mode\nSingle\nInventory Timeout\n20min\nTime Report\nDisable\nRSSI Report\nEnable\n"));
        PrefsHelper prefs = new PrefsHelper(inventory);
        // The preferences hold mode 1 for Single and a timeout of 20.
        assertEquals(1, prefs.getIntPref("RFIDInventoryMode", 0));
        assertEquals(20, prefs.getIntPref("RFIDInventoryTimeout", 0));
    }
}
