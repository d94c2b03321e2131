package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfTargetTest {

    @Test
    public void thePickedTargetIsWrittenReadBackAndShown() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 2, UHFConfigTargetActivity.class,
                target -> target.findViewById(R.id.toggleButton_targetAB).performClick());
        assertTrue(Flows.reader.received.contains("Iparam,0,5,2"));
        assertTrue(Screen.text(uhf).contains("Target\nAB\n"));
    }
}
