package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UhfModelRulesTest {

    @Test
    public void uhfConfigWaitsForTheRepliesOfItsModelAndRefusesWhatTheModelLacks() {
        MainActivity main = Flows.connected().get();
        // Reader version, reads sent 1.9 s after opening, and whether it still waits then:
        // R800 waits for 7 replies, R3000 for 6, R900 reads 5 settings and waits for 4.
        String[][] models = {{"5.20", "6", "true"}, {"6.10", "6", "false"}, {"3.10", "4", "false"}};
        ActivityController<UHFConfigActivity> uhf = null;
        for (String[] model : models) {
            if (uhf != null) {
                Flows.back(uhf, main);
                Flows.tapTile(main, R.id.gridView_config, 1);
                Flows.reader.version = model[0];
                Flows.tapTile(main, R.id.gridView_config, 1);
                Host.idle(7500);
            }
            Flows.tapTile(main, R.id.gridView_config, 4);
            uhf = Flows.follow(main, UHFConfigActivity.class);
            int sent = Flows.reader.received.size();
            UhfSteps.idle(1900);
            assertEquals(model[0], Integer.parseInt(model[1]), Flows.reader.received.size() - sent);
            assertEquals(model[0], Boolean.parseBoolean(model[2]), Screen.dialog().contains("Please wait."));
            UhfSteps.idle(3500);
            assertEquals(model[0], "", Screen.dialog());
        }
        // An R900 has neither tag focus, Fast ID, the data format nor LCD off.
        int sent = Flows.reader.received.size();
        for (int tile = 6; tile <= 9; tile++) {
            UhfSteps.tap(uhf.get(), R.id.gridView_uhfconfig, tile);
        }
        assertEquals(sent, Flows.reader.received.size());
        assertNull(shadowOf(uhf.get()).getNextStartedActivity());
    }
}
