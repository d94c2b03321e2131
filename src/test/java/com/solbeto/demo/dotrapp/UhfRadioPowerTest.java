/*
 * Covers the radio-power picker against the reader's reported maximum. The dial shows whole dBm
 * and stops at the maximum. The value is written as "Txp" followed by its offset from that
 * maximum, and the grid tile shows the new power. The second test uses a maximum of 28.0 and
 * checks that the picker opens at the power the reader holds, steps by whole dBm, and reopens at
 * the written value.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;
import com.solbeto.demo.view.CircleViewRadioPower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfRadioPowerTest {

    @Test
    public void thePowerIsDialedUpToTheReadersMaximumAndWrittenAsAnOffsetFromIt() {
        MainActivity main = Flows.start().get();
        // The maximum is set before UHF Config opens, so its opening reads pick it up.
        Flows.reader.maxPower = "27.5";
        UHFConfigActivity uhf = UhfSteps.open(main).get();
        // A maximum of 27.5 is shown as 27dBm.
        assertTrue(Screen.text(uhf).contains("Radio Power\n27dBm\n"));
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 3, UHFConfigRadioPowerActivity.class, power -> {
            CircleViewRadioPower dial = power.findViewById(R.id.circleViewRadioPower);
            UhfSteps.press(power, R.id.imageButton_RadioPower_plus1, 1);
            // plus-1 at the maximum leaves the dial at 27.
            assertEquals(27, dial.getDisplay1Value());
            UhfSteps.press(power, R.id.imageButton_RadioPower_minus10, 1);
            // 27 minus 10 minus 5 plus 1 leaves the dial at 13.
            UhfSteps.press(power, R.id.imageButton_RadioPower_minus1, 5);
            UhfSteps.press(power, R.id.imageButton_RadioPower_plus1, 1);
        });
        // 13 is written as its offset from 27: 13 minus 27 is -14.
        assertTrue(Flows.reader.received.contains("Txp,-14"));
        assertTrue(Screen.text(uhf).contains("Radio Power\n13dBm\n"));
    }

    @Test
    public void aMaximumThatDoesNotDivide300OpensAtTheReadersPowerAndStepsByWholeDbm() {
        MainActivity main = Flows.start().get();
        Flows.reader.maxPower = "28.0";
        UHFConfigActivity uhf = UhfSteps.open(main).get();
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 3, UHFConfigRadioPowerActivity.class, power -> {
            CircleViewRadioPower dial = power.findViewById(R.id.circleViewRadioPower);
            UhfSteps.press(power, R.id.imageButton_RadioPower_minus1, 3);
            // Three minus-1 presses from 28 give 25.
            assertEquals(25, dial.getDisplay1Value());
        });
        // 25 minus 28 gives the offset -3.
        assertTrue(Flows.reader.received.contains("Txp,-3"));
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 3, UHFConfigRadioPowerActivity.class, power ->
                assertEquals(25, ((CircleViewRadioPower) power.findViewById(R.id.circleViewRadioPower)).getDisplay1Value()));
        assertTrue(Screen.text(uhf).contains("Radio Power\n25dBm\n"));
    }
}
