/*
 * Checks six symbology screens reached from positions 7 to 12 of the advanced list: Interleaved,
 * Discrete and Matrix 2 of 5, Codabar, MSI and GS1 DataBar. Each gets one edit through
 * Symbologies.editAndReopen. The returned, reopened screen must show the edit, and where checked,
 * an untouched control must keep its old value. The second test destroys the Discrete 2 of 5
 * screen without back and expects it to stop listening for replies.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwoOfFiveSymbologyTest {

    @Test
    public void twoOf5CodabarMsiAndGs1DataBarKeepAnEditMadeOnThem() {
        Activity advanced = Symbologies.advanced();
        Activity screen = Symbologies.editAndReopen(advanced, 7, ScannerConfig_Symbol_Config_I2of5_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_i2of5_toean13));
        // The ticked checkbox must survive the close and reopen.
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_i2of5_toean13));
        // The security spinner is not edited. It must still read "Security Level 1", so saving the
        // checkbox does not disturb it.
        assertEquals("Security Level 1", Symbologies.picked(screen, R.id.spinner_symbol_config_i2of5_security));

        screen = Symbologies.editAndReopen(advanced, 8, ScannerConfig_Symbol_Config_D2of5_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_d2of5_length2, 20));
        assertEquals("20", Symbologies.picked(screen, R.id.spinner_symbol_config_d2of5_length2));

        screen = Symbologies.editAndReopen(advanced, 9, ScannerConfig_Symbol_Config_Codabar_Activity.class,
                s -> Symbologies.tap(s, R.id.radioButton_symbol_config_codabar_startstop_lower));
        assertTrue(Symbologies.ticked(screen, R.id.radioButton_symbol_config_codabar_startstop_lower));

        // Spinner index 2 on the MSI screen is the two-check-digit choice, "Two Check Digits, Mod
        // 10/Mod 11".
        screen = Symbologies.editAndReopen(advanced, 10, ScannerConfig_Symbol_Config_MSI_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_msi_checkdigit, 2));
        assertEquals("Two Check Digits, Mod 10/Mod 11", Symbologies.picked(screen, R.id.spinner_symbol_config_msi_checkdigit));

        screen = Symbologies.editAndReopen(advanced, 11, ScannerConfig_Symbol_Config_M2of5_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_m2of5_redundancy));
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_m2of5_redundancy));

        screen = Symbologies.editAndReopen(advanced, 12, ScannerConfig_Symbol_Config_GS1Databar_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_gs1databar_convert));
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_gs1databar_convert));
        // The security spinner is not edited, yet it must keep "Security Level 3" once the convert
        // checkbox is saved.
        assertEquals("Security Level 3", Symbologies.picked(screen, R.id.spinner_symbol_config_gs1databar_security));
    }

    @Test
    public void discrete2of5ScreenClosedByTheSystemNoLongerListensForReplies() {
        // open returns the controller, so the lifecycle can be driven by hand below.
        ActivityController<ScannerConfig_Symbol_Config_D2of5_Activity> screen =
                Symbologies.open(Symbologies.advanced(), 8, ScannerConfig_Symbol_Config_D2of5_Activity.class);
        // Closed without back, as on a rotation: the reader's replies no longer reach it.
        screen.pause().stop().destroy();
        // After destroy, no Discrete 2 of 5 screen may still be taking reader replies.
        assertFalse(Flows.listening(ScannerConfig_Symbol_Config_D2of5_Activity.class));
    }
}
