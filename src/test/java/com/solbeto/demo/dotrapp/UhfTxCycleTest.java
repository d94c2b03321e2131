package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfTxCycleTest {

    @Test
    public void theDialedCycleIsWrittenAsTransmitAndReceiveTimesAndShown() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 4, UHFConfigTxCycleActivity.class, cycle -> {
            UhfSteps.press(cycle, R.id.imageButton_TxCycle_plus10, 2);
            UhfSteps.press(cycle, R.id.imageButton_TxCycle_plus1, 1);
        });
        assertTrue(Flows.reader.received.contains("Txc,90,110"));
        assertTrue(Screen.text(uhf).contains("Tx Cycle\n45%\n"));
    }
}
