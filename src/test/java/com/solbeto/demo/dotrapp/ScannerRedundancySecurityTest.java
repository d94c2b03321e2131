/*
 * Covers the Redundancy & Security screen. Levels changed there are sent on leaving and read back
 * when the screen opens again, and an unreadable level reply shows a failure instead of closing
 * the screen.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScannerRedundancySecurityTest {

    @Test
    public void levelsChangedAreKeptByTheReader() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        ActivityController<ScannerConfig_RnS_Activity> rns =
                ScannerFlows.open(menu, R.id.gridView_scannerconfig, 3, ScannerConfig_RnS_Activity.class);
        // Both levels start at 1.
        assertTrue(Screen.text(rns.get()).contains("Redundancy Level 1\nSecurity Level 1\n"));
        ((Spinner) rns.get().findViewById(R.id.spinner_symbol_config_rns_redundancy)).setSelection(3);
        ((Spinner) rns.get().findViewById(R.id.spinner_symbol_config_rns_security)).setSelection(0);
        Host.idle(0);
        ScannerFlows.leave(rns, menu);
        // Leaving sends the command line for the new levels, and reopening then shows redundancy 3
        // and security 0 as read from the reader.
        assertTrue(Flows.reader.received.contains("sc.param,22,3"));

        rns = ScannerFlows.open(menu, R.id.gridView_scannerconfig, 3, ScannerConfig_RnS_Activity.class);
        assertTrue(Screen.text(rns.get()).contains("Redundancy Level 3\nSecurity Level 0\n"));
    }

    @Test
    public void aLevelReplyItCannotReadIsACommunicationFailure() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        // The reader's own answer to the read does not come, and an unreadable one does.
        Host.loseLink();
        // With the link lost, tapping tile 3 still opens the screen, but its own read gets no
        // answer.
        Flows.tapTile(menu, R.id.gridView_scannerconfig, 3);
        ScannerConfig_RnS_Activity rns = Flows.follow(menu, ScannerConfig_RnS_Activity.class).get();
        // The reply arrives as a broadcast whose action is the screen's class name and whose DATA
        // cannot be read as a level.
        rns.sendBroadcast(new Intent(ScannerConfig_RnS_Activity.class.getName()).putExtra("DATA", "ok,0xzz"));
        Host.idle(0);
        assertTrue(Screen.dialog().contains("Communication failure"));
        assertFalse(rns.isFinishing());
    }
}
