package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfTogglesTest {

    @Test
    public void tagFocusFastIdAndLcdOffTilesToggleTheReadersSettings() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        // Tag focus is offered with session 1 and target A only.
        int sent = Flows.reader.received.size();
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 6);
        assertEquals(sent, Flows.reader.received.size());
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 0, UHFConfigSessionActivity.class,
                session -> session.findViewById(R.id.toggleButton_session1).performClick());
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 2, UHFConfigTargetActivity.class,
                target -> target.findViewById(R.id.toggleButton_targetA).performClick());
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 6);
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 7);
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 9);
        String tiles = UhfSteps.tiles(uhf, R.id.gridView_uhfconfig);
        assertTrue(tiles, tiles.contains("Tag Focus\nEnable\nFast ID\nDisable\n"));
        assertTrue(tiles, tiles.contains("Data LCD\nEnable\n"));
        assertTrue(Flows.reader.received.containsAll(Arrays.asList(
                "Rf.tagfocus,1", "g,Rf.tagfocus,0", "Rf.fastid,0", "g,Rf.fastid,0", "rf.invlcdoff,0", "g,rf.invlcdoff,0")));
    }
}
