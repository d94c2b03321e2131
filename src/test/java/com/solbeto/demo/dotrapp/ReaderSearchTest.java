package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;
import com.solbeto.demo.standin.StandInReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        shadowOf((ListView) search.findViewById(R.id.listView_btlist)).performItemClick(0);
        Flows.confirm();
        Host.idle(3500);
        assertFalse(DeviceSettings.DeviceModels.BluetoothState.isActive());
        assertFalse(Screen.text(search).contains("Connected"));
        assertTrue(Flows.reader.received.contains("bye"));
    }
}
