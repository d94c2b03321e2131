package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        MainActivity main = Flows.connected().get();
        for (String cause : new String[]{"$online=0", "$pwr=0", "link loss"}) {
            if (cause.startsWith("$")) {
                Flows.reader.notice(cause);
            } else {
                Host.loseLink();
            }
            Host.idle(1000);
            assertFalse(cause, DeviceSettings.DeviceModels.BluetoothState.isActive());
            assertTrue(cause, Screen.text(main).contains("Connect\nDisconnected"));
            Flows.tapTile(main, R.id.gridView_config, 1);
            Host.idle(7500);
            assertTrue(cause, DeviceSettings.DeviceModels.BluetoothState.isActive());
        }
    }
}
