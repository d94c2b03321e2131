/*
 * Checks Device Config's buzzer and vibration tiles. The values read from the reader must be
 * shown, and a tap on each must change it without an error dialog. Reopening the screen must show
 * the changed values, which must therefore come back from the reader. The static helpers open the
 * screen, tap a tile and wait for the reader's replies, and DeviceConfigRulesTest uses them as
 * well.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BuzzerVibrationTest {

    @Test
    public void theReadersSettingsAreShownChangedAndKept() {
        MainActivity main = Flows.connected().get();
        ActivityController<DeviceConfigActivity> screen = open(main);
        assertTrue(Screen.text(screen.get()).contains("Buzzer\nLow\nVibrator\nDisable"));
        // Tile 0 goes from Low to Mute, and tile 1 from Disable to Enable.
        tap(screen.get(), 0);
        tap(screen.get(), 1);
        assertEquals("", Screen.dialog());
        assertTrue(Screen.text(screen.get()).contains("Buzzer\nMute\nVibrator\nEnable"));
        Flows.back(screen, main);
        assertTrue(Screen.text(open(main).get()).contains("Buzzer\nMute\nVibrator\nEnable"));
    }

    /** Opens Device Config from the Config tab and lets it read the volume, then the vibration. */
    static ActivityController<DeviceConfigActivity> open(MainActivity main) {
        Flows.tapTile(main, R.id.gridView_config, 3);
        ActivityController<DeviceConfigActivity> screen = Flows.follow(main, DeviceConfigActivity.class);
        // 600 ms of test time lets the first read go out before its answer is awaited, and 500 ms
        // more does the same for the second.
        Host.idle(600);
        answered();
        Host.idle(500);
        answered();
        return screen;
    }

    /** Taps a tile and lets the reader answer the write and the read that follows its bare "ok". */
    static void tap(DeviceConfigActivity screen, int position) {
        Flows.tapTile(screen, R.id.gridView_deviceconfig, position);
        answered();
    }

    /** Gives the reader real time to answer what was sent, and the app its turn to read it. */
    static void answered() {
        // Three rounds of a 150 ms real sleep followed by Host.idle(0), so a reply has time to
        // arrive and then be handled on the main thread.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Host.idle(0);
        }
    }
}
