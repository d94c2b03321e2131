package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfGridTest {

    @Test
    public void openingUhfConfigReadsTheReadersSettingsOntoTheTiles() {
        MainActivity main = Flows.start().get();
        // What the app held before is replaced by what the reader answers.
        DeviceSettings.Config.Rfid.Retries.setRetries(9);
        DeviceSettings.Config.Rfid.Mode.setMode(3);
        UHFConfigActivity uhf = UhfSteps.open(main).get();
        assertEquals(Arrays.asList("g,Iparam,0", "g,Txp,0", "g,Txc,0", "g,Rf.fastid,0", "g,Rf.tagfocus,0",
                "g,Ireport,0", "g,rf.invlcdoff,0"), Flows.reader.received.subList(6, 13));
        assertEquals("", Screen.dialog());
        String tiles = UhfSteps.tiles(uhf, R.id.gridView_uhfconfig);
        assertTrue(tiles, tiles.contains("Session\nS0\nQ\n5\nTarget\nB\nRadio Power\n30dBm\nTx Cycle\n20%\n"));
        assertTrue(tiles, tiles.contains("Fast ID\nEnable\n"));
        assertTrue(tiles, tiles.contains("Data LCD\nDisable\nDefault\n"));
    }
}
