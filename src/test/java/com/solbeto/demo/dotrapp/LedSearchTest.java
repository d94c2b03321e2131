/*
 * Lights a tag found in a scan by opening the LED search screen from the result menu. Starting the
 * search must light only that tag's EPC, and stopping it must leave no tag lit.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.standin.TagCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LedSearchTest {

    @Test
    public void lightsTheTagOfAScanResultWhileSearching() {
        MainActivity main = AppTools.connected();
        // The data format set to the EPC alone, as the UHF data format screen does.
        new RfidReader().setRfData(3);
        DeviceSettings.Config.Rfid.DataFormat.Data.set(3);
        AppTools.scan(main);
        AppTools.resultMenu(main, 1, 3);
        ActivityController<AppSearchLedTagActivity> led = AppTools.focused(Flows.follow(main, AppSearchLedTagActivity.class));
        AppTools.tap(led.get(), R.id.toggleButton_app_ledtag_search_start, 0);
        AppTools.until(() -> !TagCommands.lit().isEmpty());
        assertEquals(Set.of(Flows.reader.epc(1)), TagCommands.lit());
        AppTools.tap(led.get(), R.id.toggleButton_app_ledtag_search_start, 0);
        AppTools.until(() -> TagCommands.lit().isEmpty());
        assertTrue(TagCommands.lit().isEmpty());
    }
}
