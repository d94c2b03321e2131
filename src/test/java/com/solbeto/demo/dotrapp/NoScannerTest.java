package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoScannerTest {

    @Test
    public void aReaderWithoutScannerHidesTheBarcodeButtonAndKeepsThePairing() {
        MainActivity main = Flows.start().get();
        // Set before connecting, since the app learns the scanner type while connecting.
        Flows.reader.scannerType = 0;
        Flows.searchAndConnect(main).get().finish();
        Host.idle(1000);
        assertEquals(0, DeviceSettings.Scanner.ScannerType.get());
        assertEquals(30, DeviceSettings.Config.Rfid.RadioPower.getMaxRFPA());
        ((TabLayout) main.findViewById(R.id.view_main_tablayout)).getTabAt(1).select();
        // The idle runs the tab change before the visibility check.
        Host.idle(0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.toggleButton_scan_barcode).getVisibility());
    }
}
