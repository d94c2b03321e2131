/*
 * Checks the first tile of the Config tab against the device's Bluetooth adapter. The tile reads
 * On at start. One tap turns the adapter off, and the Connect tile then reads Disconnected. A
 * second tap turns it back on. Each tap gets 3 s of test time for the change to reach the adapter
 * and the screen.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTileTest {

    @Test
    public void tileShowsTheAdapterStateAndTurnsItOffAndOn() {
        MainActivity main = Flows.start().get();
        assertTrue(Screen.text(main).contains("Bluetooth\nOn"));
        Flows.tapTile(main, R.id.gridView_config, 0);
        Host.idle(3000);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(Screen.text(main).contains("Bluetooth\nOff"));
        assertTrue(Screen.text(main).contains("Connect\nDisconnected"));
        Flows.tapTile(main, R.id.gridView_config, 0);
        Host.idle(3000);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(Screen.text(main).contains("Bluetooth\nOn"));
    }
}
