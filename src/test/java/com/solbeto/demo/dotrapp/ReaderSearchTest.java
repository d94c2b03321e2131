package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;
import com.solbeto.demo.standin.StandInReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderSearchTest {

    @Test
    public void discoveryListsTheReaderTapConnectsAndTapAgainDisconnects() {
        MainActivity main = Flows.start().get();
        ConfigSearchReaderActivity search = Flows.searchAndConnect(main).get();
        String list = Screen.text(search);
        assertTrue(list, list.contains("Devices found : 1 ea"));
        assertTrue(list.contains(StandInReader.NAME + "\n" + StandInReader.ADDRESS + " - Connected"));
        assertTrue(DeviceSettings.DeviceModels.BluetoothState.isActive());

        // Tapping the connected row again asks to disconnect, and confirming makes the app send
        // "bye" to the reader.
        shadowOf((ListView) search.findViewById(R.id.listView_btlist)).performItemClick(0);
        Flows.confirm();
        Host.idle(3500);
        assertFalse(DeviceSettings.DeviceModels.BluetoothState.isActive());
        assertFalse(Screen.text(search).contains("Connected"));
        assertTrue(Flows.reader.received.contains("bye"));
    }

    @Test
    public void cancellingAnotherReaderKeepsTheConnectedOne() {
        MainActivity main = Flows.start().get();
        ConfigSearchReaderActivity search = Flows.searchAndConnect(main).get();
        // The search still running hears a second reader.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:02");
        shadowOf(other).setName("RF-READER-02");
        // A found-device broadcast, as the system sends during discovery, adds the second reader
        // as row 1.
        search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        Host.idle(0);
        shadowOf((ListView) search.findViewById(R.id.listView_btlist)).performItemClick(1);
        // The negative button turns down connecting to the second reader.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(3500);
        assertTrue(DeviceSettings.DeviceModels.BluetoothState.isActive());
        // No "bye" shows the first connection was never closed, rather than closed and opened
        // again.
        assertFalse(Flows.reader.received.contains("bye"));
        assertTrue(Screen.text(search).contains(StandInReader.ADDRESS + " - Connected"));
    }

    @Test
    public void closingTheSearchScreenStopsTheSearchAndItsDialog() {
        MainActivity main = Flows.start().get();
        Flows.tapTile(main, R.id.gridView_config, 2);
        ActivityController<ConfigSearchReaderActivity> search = Flows.follow(main, ConfigSearchReaderActivity.class);
        // Right after the screen opens, its searching dialog is the latest dialog shown.
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        // The screen is destroyed without a back press, so the teardown alone must stop discovery
        // and dismiss the dialog.
        search.pause().stop().destroy();
        Host.idle(0);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertFalse(searching.isShowing());
    }
}
