/*
 * Checks what connecting does. The first command sent to the reader must be "ver". The replies
 * must fill DeviceSettings with the model, scanner type and version, RF power limit and data
 * format. The main screen must show the reader's name, its address and Connected, and PrefsHelper
 * must have stored the reader's address and name as the last device.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Screen;
import com.solbeto.demo.standin.StandInReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpExchangeTest {

    @Test
    public void connectingFillsTheModelShowsNameAndMacAndSavesTheReader() {
        MainActivity main = Flows.connected().get();
        // received keeps the lines in the order they were sent, so index 0 is the first command of
        // the start-up exchange.
        assertEquals("ver", Flows.reader.received.get(0));
        assertEquals("5.20", DeviceSettings.DeviceModels.ModelCodes.ModelDetector.getModelName());
        assertEquals("R800", DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel());
        assertEquals(2, DeviceSettings.Scanner.ScannerType.get());
        assertEquals("sc1.05", DeviceSettings.Scanner.Version.get());
        assertEquals(30, DeviceSettings.Config.Rfid.RadioPower.getMaxRFPA());
        assertEquals(0, DeviceSettings.Config.Rfid.DataFormat.Data.get());
        String screen = Screen.text(main);
        assertTrue(screen, screen.contains(StandInReader.NAME + "\n" + StandInReader.ADDRESS));
        assertTrue(screen.contains("Connect\nConnected"));
        // The default "" makes a missing preference fail the equality instead of passing through
        // as null.
        assertEquals(StandInReader.ADDRESS, new PrefsHelper(main).getStringPref("LastDeviceMac", ""));
        assertEquals(StandInReader.NAME, new PrefsHelper(main).getStringPref("LastDeviceName", ""));
    }
}
