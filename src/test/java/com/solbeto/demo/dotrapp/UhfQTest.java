/*
 * Dials Q from 5 to 8 in the Q picker and checks that "Iparam,0,8,1" is written and that the grid
 * tile then shows 8.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfQTest {

    @Test
    public void theDialedQIsWrittenReadBackAndShown() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        // From the read Q of 5, plus-5 gives 10, and two minus-1 presses give 8.
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 1, UHFConfigQueueActivity.class, q -> {
            UhfSteps.press(q, R.id.imageButton_Queue_plus5, 1);
            UhfSteps.press(q, R.id.imageButton_Queue_minus1, 2);
        });
        // The command carries session 0 and the new Q of 8.
        assertTrue(Flows.reader.received.contains("Iparam,0,8,1"));
        assertTrue(Screen.text(uhf).contains("Q\n8\n"));
    }
}
