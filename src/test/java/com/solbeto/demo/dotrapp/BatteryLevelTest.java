/*
 * Checks that the main screen polls the reader's battery level with "Br.batt,0" and shows it while
 * connected. After 6 s the level view is visible and shows 75. Once the reader's value is changed
 * to 15, a further 10 s is enough for the new value to appear.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelTest {

    @Test
    public void theLevelIsPolledAndShownWhileConnected() {
        MainActivity main = Flows.connected().get();
        Host.idle(6000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView_battery_level).getVisibility());
        assertTrue(Screen.text(main).contains("75"));
        Flows.reader.battery = 15;
        Host.idle(10000);
        assertTrue(Screen.text(main).contains("15"));
        assertTrue(Flows.reader.received.contains("Br.batt,0"));
    }
}
