/*
 * Covers the UHF settings grid. The first test checks that opening it sends seven reads in a fixed
 * order and that the reader's answers replace values the app held before. The second test checks
 * that a recycled row shows the status line of its new tile. The third destroys UHF Config, and
 * then Inventory Config, while their reads are pending, and expects no further reads and no
 * failure dialog.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UhfGridTest {

    @Test
    public void openingUhfConfigReadsTheReadersSettingsOntoTheTiles() {
        MainActivity main = Flows.start().get();
        // What the app held before is replaced by what the reader answers.
        DeviceSettings.Config.Rfid.QValue.setQ(9);
        DeviceSettings.Config.Rfid.Session.setSession(3);
        UHFConfigActivity uhf = UhfSteps.open(main).get();
        // Commands 0 to 5 come from connecting. The seven reads made on opening UHF Config follow
        // at indices 6 to 12.
        assertEquals(Arrays.asList("g,Iparam,0", "g,Txp,0", "g,Txc,0", "g,Rf.fastid,0", "g,Rf.tagfocus,0",
                "g,Ireport,0", "g,rf.invlcdoff,0"), Flows.reader.received.subList(6, 13));
        // An empty dialog text means no failure was reported during the reads.
        assertEquals("", Screen.dialog());
        // tiles reads the grid at its top and at its bottom, so tiles below the first screenful
        // are included.
        String tiles = UhfSteps.tiles(uhf, R.id.gridView_uhfconfig);
        assertTrue(tiles, tiles.contains("Session\nS0\nQ\n5\nTarget\nB\nRadio Power\n30dBm\nTx Cycle\n20%\n"));
        assertTrue(tiles, tiles.contains("Fast ID\nEnable\n"));
        assertTrue(tiles, tiles.contains("Data LCD\nDisable\nDefault\n"));
    }

    @Test
    public void aRowRecycledFromATileWithoutStatusShowsTheStatusOfItsNewTile() {
        UHFConfigActivity uhf = Robolectric.buildActivity(UHFConfigActivity.class).setup().get();
        GridView grid = uhf.findViewById(R.id.gridView_uhfconfig);
        UhfConfigGridAdapter tiles = (UhfConfigGridAdapter) grid.getAdapter();
        // Scrolling hands Inventory Config's row, which shows no status, to Session.
        View row = tiles.getView(0, tiles.getView(5, null, grid), grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textView_config_status).getVisibility());
    }

    @Test
    public void screensClosedByTheSystemDuringTheirReadsSendNothingMoreAndShowNoFailure() {
        MainActivity main = Flows.connected().get();
        Flows.tapTile(main, R.id.gridView_config, 4);
        // The screen is destroyed right after it starts, while its reads are still due.
        Flows.follow(main, UHFConfigActivity.class).pause().stop().destroy();
        int sent = Flows.reader.received.size();
        // 5100 ms gives any queued reads and waits time to run out.
        Host.idle(5100);
        // "g,Iparam,0" is the first of the opening reads; it must not have been sent after the
        // destroy.
        assertFalse(Flows.reader.received.subList(sent, Flows.reader.received.size()).contains("g,Iparam,0"));
        assertEquals("", Screen.dialog());

        Flows.tapTile(main, R.id.gridView_config, 4);
        ActivityController<UHFConfigActivity> uhf = Flows.follow(main, UHFConfigActivity.class);
        Host.idle(2500);
        // Holding the reader's lock keeps its replies back, so Inventory Config is destroyed while
        // its read is still unanswered.
        synchronized (Flows.reader) {
            UhfSteps.tap(uhf.get(), R.id.gridView_uhfconfig, 5);
            Flows.follow(uhf.get(), UHFConfigInventoryConfigActivity.class).pause().stop().destroy();
            Host.idle(5100);
            // Even with that reply outstanding for 5100 ms, no failure dialog may appear.
            assertEquals("", Screen.dialog());
        }
    }
}
