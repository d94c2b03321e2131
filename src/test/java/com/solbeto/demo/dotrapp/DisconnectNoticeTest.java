package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisconnectNoticeTest {

    @Test
    public void offlinePowerOffAndLinkLossEachDisconnect() {
        java.util.List<Throwable> died = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Exceptions thrown on any thread, including the connection thread, are collected here so
        // the last assertion fails if a thread died along the way.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        MainActivity main = Flows.connected().get();
        TextView battery = main.findViewById(R.id.textView_battery_level);
        for (String cause : new String[]{"$online=0", "$pwr=0", "link loss"}) {
            if (cause.startsWith("$")) {
                Flows.reader.notice(cause);
            } else {
                Host.loseLink();
            }
            Host.idle(1000);
            assertFalse(cause, DeviceSettings.DeviceModels.BluetoothState.isActive());
            assertTrue(cause, Screen.text(main).contains("Connect\nDisconnected"));
            // until gives up silently after its deadline, so the assertion that follows is what
            // fails if the battery text never resets.
            Flows.until(() -> battery.getText().toString().equals("-"));
            assertEquals(cause, "-", battery.getText().toString());
            Flows.tapTile(main, R.id.gridView_config, 1);
            Flows.until(() -> DeviceSettings.DeviceModels.BluetoothState.isActive()
                    && battery.getText().toString().equals("75"));
            assertTrue(cause, DeviceSettings.DeviceModels.BluetoothState.isActive());
        }
        assertEquals("[]", died.toString());
    }
}
