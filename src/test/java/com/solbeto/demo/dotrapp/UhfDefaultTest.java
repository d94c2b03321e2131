/*
 * Raises Q to 15 and switches Fast ID off, then uses the default tile (10). Declining its
 * confirmation must send nothing. Confirming must send "Default" and then seven more commands, the
 * same number as the reads made on opening, after which the tiles show the reset values Q 5 and
 * Fast ID Enable.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfDefaultTest {

    @Test
    public void confirmedDefaultRestoresTheReadersSettingsAndRereadsThem() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        UhfSteps.pick(uhf, R.id.gridView_uhfconfig, 1, UHFConfigQueueActivity.class,
                q -> UhfSteps.press(q, R.id.imageButton_Queue_plus5, 2));
        // Tile 7 toggles Fast ID from Enable to Disable.
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 7);
        assertTrue(Screen.text(uhf).matches("(?s).*Q\n15\n.*Fast ID\nDisable\n.*"));
        int sent = Flows.reader.received.size();
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 10);
        UhfSteps.answer(DialogInterface.BUTTON_NEGATIVE);
        // The second tap shows the confirmation again after the first was declined.
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 10);
        // No command was sent by the declined dialog or by the tap that opened this one.
        assertEquals(sent, Flows.reader.received.size());
        assertTrue(Screen.dialog().contains("Do you want to restore the RFID settings to their defaults?"));
        UhfSteps.answer(DialogInterface.BUTTON_POSITIVE);
        Host.idle(2500);
        assertEquals("Default", Flows.reader.received.get(sent));
        // "Default" plus seven rereads makes 8 commands in all.
        assertEquals(8, Flows.reader.received.size() - sent);
        assertTrue(Screen.text(uhf).matches("(?s).*Q\n5\n.*Fast ID\nEnable\n.*"));
    }
}
