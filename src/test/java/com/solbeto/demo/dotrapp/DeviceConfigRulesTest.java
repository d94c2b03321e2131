/*
 * Checks Device Config's command rules against the reader. Each volume write is followed by a read
 * of the value once the bare "ok" arrives. A write left unanswered for 5 s shows a failure and the
 * old value stays shown. Each command waits on its own timeout, and neither a failed start-up read
 * nor a screen closed mid-read changes anything. Holding Flows.reader's monitor keeps its answers
 * back, which is how the tests leave commands unanswered.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigRulesTest {

    @Test
    public void volumeCyclesEachWriteIsReadBackAndAnUnansweredOneIsPutBack() {
        MainActivity main = Flows.connected().get();
        DeviceConfigActivity screen = BuzzerVibrationTest.open(main).get();
        // Notes how many commands were already received, so that only those caused by the taps
        // below are compared.
        int sent = Flows.reader.received.size();
        // Volume cycles Low, Mute, High, Low, one step per tap.
        for (String shown : new String[] {"Mute", "High", "Low"}) {
            BuzzerVibrationTest.tap(screen, 0);
            assertTrue(Screen.text(screen).contains("Buzzer\n" + shown + "\n"));
        }
        // A write is answered with a bare "ok", on which the screen reads the value again.
        assertEquals(Arrays.asList("Br.vol,0,1", "g,Br.vol,0", "Br.vol,2,1", "g,Br.vol,0", "Br.vol,1,1", "g,Br.vol,0"),
                Flows.reader.received.subList(sent, sent + 6));

        // Holding the reader's line keeps its answer back for longer than the screen waits.
        synchronized (Flows.reader) {
            Flows.tapTile(screen, R.id.gridView_deviceconfig, 0);
            // 5 s of test time passes the write's wait while the answer is held back.
            Host.idle(5000);
            assertEquals("Device Config\nCommunication failure, please check the device.\nOK\n", Screen.dialog());
            assertTrue(Screen.text(screen).contains("Buzzer\nLow\n"));
        }
        // Its late "ok" still makes the screen read what the reader kept.
        BuzzerVibrationTest.answered();
        assertTrue(Screen.text(screen).contains("Buzzer\nMute\n"));
    }

    @Test
    public void eachCommandWaitsItsOwnTimeAndAFailedReadOrAClosedScreenChangesNothing() {
        MainActivity main = Flows.connected().get();
        ActivityController<DeviceConfigActivity> screen = BuzzerVibrationTest.open(main);
        BuzzerVibrationTest.tap(screen.get(), 0);
        // Two answered taps take the volume from Low to Mute to High.
        BuzzerVibrationTest.tap(screen.get(), 0);
        // The answered volume writes leave no timeout behind to end the vibration write's wait.
        synchronized (Flows.reader) {
            Flows.tapTile(screen.get(), R.id.gridView_deviceconfig, 1);
            // After 3 s the wait dialog is still up, so the vibration write waits longer than
            // that.
            Host.idle(3000);
            assertTrue(Screen.dialog().contains("Please wait."));
        }
        BuzzerVibrationTest.answered();
        Flows.back(screen, main);

        // The read at start-up fails, and the settings read before stay as they are.
        synchronized (Flows.reader) {
            screen = BuzzerVibrationTest.open(main);
            // 4 s passes the start-up read's wait while the reader is held.
            Host.idle(4000);
            assertTrue(Screen.dialog().contains("Communication failure"));
            // High and Enable are the values written earlier in this test.
            assertTrue(Screen.text(screen.get()).contains("Buzzer\nHigh\nVibrator\nEnable"));
        }
        BuzzerVibrationTest.answered();
        Flows.back(screen, main);

        // Closed by the system during its read, the screen shows no failure afterwards.
        synchronized (Flows.reader) {
            Flows.tapTile(main, R.id.gridView_config, 3);
            // The screen is destroyed at once while its read is unanswered, and 5.1 s then passes
            // that read's wait.
            Flows.follow(main, DeviceConfigActivity.class).pause().stop().destroy();
            Host.idle(5100);
            assertEquals("", Screen.dialog());
        }
    }
}
