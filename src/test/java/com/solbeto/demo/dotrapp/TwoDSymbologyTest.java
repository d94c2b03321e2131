/*
 * Checks five advanced symbology screens (postal, composite, MicroPDF417, MacroPDF and DataMatrix)
 * reached from the advanced list. Each must keep a change after it is closed and reopened.
 * Symbologies.editAndReopen takes the list position, the screen class and the edit to make, and
 * hands back the reopened screen. The second test destroys the DataMatrix screen without back and
 * checks that it stops listening for reader replies.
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
public class TwoDSymbologyTest {

    @Test
    public void postalCompositePdfAndDataMatrixScreensKeepAnEditMadeOnThem() {
        Activity advanced = Symbologies.advanced();
        // Position 13 on the advanced list opens the postal screen. Spinner index 3 must read back
        // as "Numeric Encoding".
        Activity screen = Symbologies.editAndReopen(advanced, 13, ScannerConfig_Symbol_Config_PostalCode_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_postal_australia_format, 3));
        assertEquals("Numeric Encoding", Symbologies.picked(screen, R.id.spinner_symbol_config_postal_australia_format));
        // This checkbox is not edited, so it checks that a reopen keeps the untouched controls as
        // they were and does not reset the whole screen.
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_postal_tran_us));

        screen = Symbologies.editAndReopen(advanced, 14, ScannerConfig_Symbol_Config_Composite_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_composite_gs1128));
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_composite_gs1128));
        // The mode spinner is left alone; it must still show "UPC Always Linked" after the
        // checkbox edit is saved.
        assertEquals("UPC Always Linked", Symbologies.picked(screen, R.id.spinner_symbol_config_composite_mode));

        screen = Symbologies.editAndReopen(advanced, 15, ScannerConfig_Symbol_Config_MicroPDF417_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_micropdf417_emul));
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_micropdf417_emul));

        screen = Symbologies.editAndReopen(advanced, 16, ScannerConfig_Symbol_Config_MacroPDF_Activity.class,
                s -> Symbologies.tap(s, R.id.radioButton_symbol_config_macropdf_esc_gli));
        assertTrue(Symbologies.ticked(screen, R.id.radioButton_symbol_config_macropdf_esc_gli));

        screen = Symbologies.editAndReopen(advanced, 17, ScannerConfig_Symbol_Config_DataMatrix_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_datamatrix_mirror, 1));
        assertEquals("Always", Symbologies.picked(screen, R.id.spinner_symbol_config_datamatrix_mirror));
    }

    @Test
    public void dataMatrixScreenClosedByTheSystemNoLongerListensForReplies() {
        // open returns the controller rather than the activity, so the lifecycle can be driven by
        // hand below.
        ActivityController<ScannerConfig_Symbol_Config_DataMatrix_Activity> screen =
                Symbologies.open(Symbologies.advanced(), 17, ScannerConfig_Symbol_Config_DataMatrix_Activity.class);
        // Closed without back, as on a rotation: the reader's replies no longer reach it.
        screen.pause().stop().destroy();
        // Once the screen is destroyed, Flows.listening must report that no instance of this class
        // still takes replies.
        assertFalse(Flows.listening(ScannerConfig_Symbol_Config_DataMatrix_Activity.class));
    }
}
