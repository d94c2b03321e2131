/*
 * Opens six symbology screens from positions 1 to 6 of the scanner's advanced list, makes one edit
 * on each and reopens it. Each check confirms the edit was kept. Symbologies.editAndReopen returns
 * the reopened screen, so every assertion reads what a fresh instance shows and not the edited
 * one.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinearSymbologyTest {

    @Test
    public void isbnCode128IsbtCode39Code93AndCode11KeepAnEditMadeOnThem() {
        Activity advanced = Symbologies.advanced();
        // The lambda gets the screen as first opened and makes its edit there; the screen returned
        // is the one opened afterwards.
        Activity screen = Symbologies.editAndReopen(advanced, 1, ScannerConfig_Symbol_Config_ISBN_Activity.class,
                s -> Symbologies.tap(s, R.id.radioButton_symbol_config_isbn_format_13));
        assertTrue(Symbologies.ticked(screen, R.id.radioButton_symbol_config_isbn_format_13));

        screen = Symbologies.editAndReopen(advanced, 2, ScannerConfig_Symbol_Config_Code128_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_code128_ignore));
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_code128_ignore));
        // The lengths the reader holds from the start.
        assertTrue(Screen.text(screen).startsWith("1\n55\n"));

        screen = Symbologies.editAndReopen(advanced, 3, ScannerConfig_Symbol_Config_ISBT_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_isbt_concatenation, 2));
        assertEquals("Autodiscriminate Concatenation", Symbologies.picked(screen, R.id.spinner_symbol_config_isbt_concatenation));
        // The redundancy spinner was not touched, so it must still show the value it had before
        // the concatenation edit.
        assertEquals("Redundancy 10", Symbologies.picked(screen, R.id.spinner_symbol_config_isbt_redundancy));

        screen = Symbologies.editAndReopen(advanced, 4, ScannerConfig_Symbol_Config_Code39_Activity.class,
                s -> Symbologies.tap(s, R.id.checkBox_symbol_config_code39_ascii));
        assertTrue(Symbologies.ticked(screen, R.id.checkBox_symbol_config_code39_ascii));

        screen = Symbologies.editAndReopen(advanced, 5, ScannerConfig_Symbol_Config_Code93_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_code93_length1, 4));
        // The spinner's entry at position 4 reads "4", so here the picked position and the shown
        // length agree.
        assertEquals("4", Symbologies.picked(screen, R.id.spinner_symbol_config_code93_length1));

        screen = Symbologies.editAndReopen(advanced, 6, ScannerConfig_Symbol_Config_Code11_Activity.class,
                s -> Symbologies.pick(s, R.id.spinner_symbol_config_code11_checkdigit, 1));
        // Position 1 of the check digit spinner reads "One Check Digit".
        assertEquals("One Check Digit", Symbologies.picked(screen, R.id.spinner_symbol_config_code11_checkdigit));
    }
}
