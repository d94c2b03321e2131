/*
 * Checks the single-tag search screen (main tile 2). It types the EPC of the reader's third tag
 * and starts the search, then expects the readout 59%(-44.0) at 100% power. After the power step
 * it expects 53%(-47.0) at 90%. Tapping the toggle again must bring its label back to Start.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleSearchTest {

    @Test
    public void showsTheSignalOfTheTagLookedForAsThePowerStepsDown() {
        MainActivity main = AppTools.connected();
        AppSearchSingleTagActivity search = AppTools.open(main, 2, AppSearchSingleTagActivity.class).get();
        AppTools.idle(1500);
        AppTools.type(search, R.id.editText_app_tag_single_search_epc_input, Flows.reader.epc(2));
        AppTools.tap(search, R.id.toggleButton_app_tag_single_search_start, 0);
        // shows() returns the screen text, and the assertion below checks it for the expected
        // line, so a readout that never appears fails here and prints the screen.
        String screen = AppTools.shows(search, "59%(-44.0)\n100%\n");
        assertTrue(screen, screen.contains("59%(-44.0)\n100%\n"));
        // After ten reads the power steps 3 dB down and the signal follows.
        screen = AppTools.shows(search, "53%(-47.0)\n90%\n");
        assertTrue(screen, screen.contains("53%(-47.0)\n90%\n"));
        AppTools.tap(search, R.id.toggleButton_app_tag_single_search_start, 300);
        assertTrue(Screen.text(search).contains("Start\n"));
    }
}
