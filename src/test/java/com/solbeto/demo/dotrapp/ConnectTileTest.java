/*
 * Checks the Connect tile, the second tile of the Config tab. With a reader connected, a tap
 * disconnects it and blanks the name and address to "-". Another tap reconnects to the saved
 * reader and shows its name and address again. The second test uses a terminal at major number 80
 * and checks that disconnecting restores the scanner result type the terminal had before the app
 * connected.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;
import com.solbeto.demo.standin.StandInReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.sdk.ScanManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectTileTest {

    @Test
    public void tileDisconnectsAnActiveReaderAndReconnectsTheSavedOne() {
        MainActivity main = Flows.connected().get();
        Flows.tapTile(main, R.id.gridView_config, 1);
        Host.idle(1000);
        assertFalse(DeviceSettings.DeviceModels.BluetoothState.isActive());
        assertTrue(Screen.text(main).contains("Connect\nDisconnected"));
        assertTrue(Screen.text(main).contains("-\n-"));
        Flows.tapTile(main, R.id.gridView_config, 1);
        // Reconnecting takes an unknown time, so the test waits until the tile reads Connected.
        Flows.until(() -> Screen.text(main).contains("Connect\nConnected"));
        assertTrue(DeviceSettings.DeviceModels.BluetoothState.isActive());
        assertTrue(Screen.text(main).contains(StandInReader.NAME + "\n" + StandInReader.ADDRESS));
        assertTrue(Screen.text(main).contains("Connect\nConnected"));
    }

    @Test
    public void tileDisconnectGivesTheTerminalBackItsOwnResultType() {
        // The terminal's own result type is 1, and at major number 80 it keeps its scanner.
        ScanManager terminal = new ScanManager();
        terminal.aDecodeSetResultType(1);
        Flows.reader = Host.setUp(true, 80);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1.5 s lets start-up finish before the search, and the search screen is closed once the
        // reader is connected.
        Host.idle(1500);
        Flows.searchAndConnect(main).get().finish();
        Host.idle(1000);
        Flows.tapTile(main, R.id.gridView_config, 1);
        Host.idle(1000);
        assertFalse(DeviceSettings.DeviceModels.BluetoothState.isActive());
        // The app's ScanManager and this test's instance report the same result type, so the value
        // the app put back is visible here.
        assertEquals(1, terminal.aDecodeGetResultType());
        // Sets the shared result type to 2, so the 1 used here does not carry into later tests.
        terminal.aDecodeSetResultType(2);
    }
}
