/*
 * Picks session 2 in the session picker and checks that it is written with the current Q, read
 * back as the last command, and shown on the grid tile as S2.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfSessionTest {

    @Test
    public void thePickedSessionIsWrittenReadBackAndShown() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 0, UHFConfigSessionActivity.class,
                session -> session.findViewById(R.id.toggleButton_session2).performClick());
        // Session 2 is written together with the unchanged Q of 5.
        assertTrue(Flows.reader.received.contains("Iparam,2,5,1"));
        // The write is followed by a read of the same parameters, and that read is the last
        // command sent.
        assertTrue(Flows.reader.received.get(Flows.reader.received.size() - 1).equals("g,Iparam,0"));
        assertTrue(Screen.text(uhf).contains("Session\nS2\n"));
    }
}
