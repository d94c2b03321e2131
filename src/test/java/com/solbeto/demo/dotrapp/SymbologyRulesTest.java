/*
 * Checks, with no reader linked, the register field setters and the on/off bit mapping, the
 * parsing of "ok,0x…" replies and the scanner levels at which a screen reads nothing. screen()
 * sets the level and builds an activity. reply() feeds it a line as a broadcast, so each screen's
 * parsing is tested on its own.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Registers.Extended.Words;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SymbologyRulesTest {

    /** A symbology screen opened at a scanner level, with no reader linked. */
    private static <T extends Activity> T screen(Class<T> screen, int level) {
        // The level is set before the activity is built because the screen decides during setup
        // whether to read, which the gating test depends on. ShadowDialog.reset drops earlier
        // screens' dialogs, so Screen.dialog() sees only this one.
        ScannerType.set(level);
        ShadowDialog.reset();
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** A reply line as MainActivity forwards it to the screen named as server. */
    private static void reply(Activity screen, String data) {
        // The action is the receiving activity's class name and the line goes in the DATA extra;
        // idling delivers the broadcast before returning.
        screen.sendBroadcast(new Intent(screen.getClass().getName()).putExtra("DATA", data));
        Host.idle(0);
    }

    @Test
    public void fieldsOfOneParameterAreWrittenWithoutDisturbingTheOthers() {
        // Starting from 0, each setter lands at the bit its name gives: 2<<25, 1<<24, 1<<21,
        // 30<<16, 8<<12, 1<<9, 2<<5 and 1 add up to 0x53e8241.
        Words.UpcEan.setValue(0);
        Words.UpcEan.FieldAt25.setTo2();
        Words.UpcEan.Bit24.set();
        Words.UpcEan.FieldAt21.setTo1();
        Words.UpcEan.FieldAt16.set(30);
        Words.UpcEan.FieldAt12.setTo8();
        Words.UpcEan.Bits9To10.Bit9.set();
        Words.UpcEan.FieldsAt3To8.FieldAt5.setTo2();
        Words.UpcEan.Bits0To2.Bit0.set();
        assertEquals(0x53e8241, Words.UpcEan.getValue());
        // The two expected values differ by 0x11c8000. That is exactly 1<<24 plus (30-2)<<16 plus
        // 8<<12, so only the three fields set again changed and the rest were kept.
        Words.UpcEan.FieldAt16.set(2);
        Words.UpcEan.FieldAt12.setTo0();
        Words.UpcEan.Bit24.clear();
        assertEquals(0x4220241, Words.UpcEan.getValue());

        // From all 23 bits set, the result clears exactly 0x3fc and 0x80000: setLow(0) empties
        // bits 2 to 9, and setTo1 at bit 18 leaves bit 18 set and clears bit 19.
        Words.Code39.setValue(0x7fffff);
        Words.Code39.BytesAt2.setLow(0);
        Words.Code39.FieldAt18.setTo1();
        assertEquals(0x77fc03, Words.Code39.getValue());
        // 20<<3 is 0xa0; added to the kept 0x7 it gives 0xa7.
        Words.Isbt.setValue(0x7);
        Words.Isbt.FieldAt3.set(20);
        assertEquals(0xa7, Words.Isbt.getValue());
        // The starting bits 0x480000 survive next to the new 0x40000 and 0x300000, giving
        // 0x7c0000.
        Words.I2of5.setValue(0x480000);
        Words.I2of5.FieldAt16.setTo4();
        Words.I2of5.FieldAt20.setTo3();
        assertEquals(0x7c0000, Words.I2of5.getValue());

        // An on/off switch changes only its own bit of parameter 0 or 1.
        Registers.OptionSet.setValue(0xffffff);
        Registers.FlagSet.setValue(0);
        ScannerConfig_SymbologiesActivity.applySymbology(23, false);
        ScannerConfig_SymbologiesActivity.applySymbology(24, true);
        ScannerConfig_SymbologiesActivity.applySymbology(42, true);
        // Symbology 23 clears bit 23 of parameter 0 (0xffffff to 0x7fffff). Symbology 24 sets bit
        // 0 of parameter 1, and 42 sets bit 18 (0x40000), so the index past 23 counts from bit 0
        // of parameter 1.
        assertEquals(0x7fffff, Registers.OptionSet.getValue());
        assertEquals(0x40001, Registers.FlagSet.getValue());
    }

    @Test
    public void theRawValueIsTheHexAfterOkAndAnUnreadableOneFails() {
        ScannerConfig_Symbol_Config_Code93_Activity code93 = screen(ScannerConfig_Symbol_Config_Code93_Activity.class, 2);
        reply(code93, "ok,0x2a0b");
        // 0x2a0b shows as 11 then 42: the low byte 0x0b is 11 and the high byte 0x2a is 42.
        assertEquals("11\n42\n", Screen.text(code93).substring(0, 6));
        assertEquals("", Screen.dialog());

        ScannerConfig_Symbol_Config_MacroPDF_Activity macro = screen(ScannerConfig_Symbol_Config_MacroPDF_Activity.class, 2);
        reply(macro, "ok,0xe");
        assertTrue(Symbologies.ticked(macro, R.id.checkBox_symbol_config_macropdf_header));
        assertTrue(Symbologies.ticked(macro, R.id.radioButton_symbol_config_macropdf_esc_gli));
        assertEquals("Transmit Any Symbol in Set", Symbologies.picked(macro, R.id.spinner_symbol_config_macropdf_transmit_decode_mode));
        // A new screen is needed so that the failure comes from this reply alone.
        macro = screen(ScannerConfig_Symbol_Config_MacroPDF_Activity.class, 2);
        // "zz" is not hex, so parsing fails and the failure dialog is shown.
        reply(macro, "ok,0xzz");
        assertTrue(Screen.dialog().contains("Communication failure"));
    }

    @Test
    public void levelsWithoutASettingReadNothingAndCloseAtOnce() {
        List<Class<? extends Activity>> gated = Arrays.asList(ScannerConfig_Symbol_Config_PostalCode_Activity.class,
                ScannerConfig_Symbol_Config_Composite_Activity.class, ScannerConfig_Symbol_Config_MicroPDF417_Activity.class,
                ScannerConfig_Symbol_Config_MacroPDF_Activity.class);
        // At levels 1 and 3 these four screens show no dialog and close on back without writing.
        for (int level : new int[]{1, 3}) {
            for (Class<? extends Activity> type : gated) {
                assertClosesAtOnce(screen(type, level));
            }
        }
        // ISBT and GS1 DataBar are gated only at level 3, and DataMatrix only at level 1.
        assertClosesAtOnce(screen(ScannerConfig_Symbol_Config_ISBT_Activity.class, 3));
        assertClosesAtOnce(screen(ScannerConfig_Symbol_Config_GS1Databar_Activity.class, 3));
        assertClosesAtOnce(screen(ScannerConfig_Symbol_Config_DataMatrix_Activity.class, 1));
        // Level 3 reads DataMatrix, and shows its two mirror options.
        ScannerConfig_Symbol_Config_DataMatrix_Activity dataMatrix = screen(ScannerConfig_Symbol_Config_DataMatrix_Activity.class, 3);
        reply(dataMatrix, "ok,0x2");
        assertEquals("Auto", Symbologies.picked(dataMatrix, R.id.spinner_symbol_config_datamatrix_mirror));
        // Level 2 reads the others.
        for (Class<? extends Activity> type : gated) {
            // At level 2 each gated screen opens with "Please wait.", which shows it sent a read.
            screen(type, 2);
            assertTrue(Screen.dialog().contains("Please wait."));
        }
    }

    @Test
    public void msiReadsAValueFollowedBySpaceAndFailsAnUnreadableOne() {
        ScannerConfig_Symbol_Config_MSI_Activity msi = screen(ScannerConfig_Symbol_Config_MSI_Activity.class, 2);
        // The trailing space after the hex must be accepted; the length fields come out as 11 and
        // 42, the same as Code 93's split of 0x2a0b.
        reply(msi, "ok,0x2a0b ");
        assertEquals("11", Symbologies.picked(msi, R.id.spinner_symbol_config_msi_length1));
        assertEquals("42", Symbologies.picked(msi, R.id.spinner_symbol_config_msi_length2));
        assertEquals("", Screen.dialog());
        msi = screen(ScannerConfig_Symbol_Config_MSI_Activity.class, 2);
        reply(msi, "ok,0xzz");
        assertTrue(Screen.dialog().contains("Communication failure"));
    }

    private static void assertClosesAtOnce(Activity screen) {
        // An empty dialog shows no read was started; back must then finish the screen with no
        // write.
        assertEquals("", Screen.dialog());
        screen.onBackPressed();
        assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
    }
}
