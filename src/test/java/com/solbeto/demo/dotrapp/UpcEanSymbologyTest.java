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
public class UpcEanSymbologyTest {

    @Test
    public void upcEanWithItsSupplementalAndPreambleScreensIsWrittenOnLeavingAndKept() {
        Activity advanced = Symbologies.advanced();
        ActivityController<ScannerConfig_Symbol_Config_UPCEAN_Activity> upc =
                Symbologies.open(advanced, 0, ScannerConfig_Symbol_Config_UPCEAN_Activity.class);
        // Filled from the reader's parameter 2.
        assertFalse(Symbologies.ticked(upc.get(), R.id.checkBox_symbol_config_upc_ucc));
        assertTrue(Symbologies.ticked(upc.get(), R.id.checkBox_symbol_config_upc_trans_a));
        assertEquals("Both Coupon Formats", Symbologies.picked(upc.get(), R.id.spinner_symbol_config_upcean_coupon_report));
        Symbologies.tap(upc.get(), R.id.checkBox_symbol_config_upc_ucc);

        Symbologies.tap(upc.get(), R.id.button_symbol_config_upc_supp);
        ActivityController<ScannerConfig_Symbol_Config_UPCEAN_Supplemental_Activity> supp =
                Flows.follow(upc.get(), ScannerConfig_Symbol_Config_UPCEAN_Supplemental_Activity.class);
        assertEquals("Redundancy 7", Symbologies.picked(supp.get(), R.id.spinner_symbol_config_upc_supp_redundancy));
        Symbologies.pick(supp.get(), R.id.spinner_symbol_config_upc_supp_redundancy, 8);
        Flows.back(supp, upc.get());

        Symbologies.tap(upc.get(), R.id.button_symbol_config_upc_preamble);
        ActivityController<ScannerConfig_Symbol_Config_UPCEAN_Preamble_Activity> preamble =
                Flows.follow(upc.get(), ScannerConfig_Symbol_Config_UPCEAN_Preamble_Activity.class);
        Symbologies.pick(preamble.get(), R.id.spinner_symbol_config_upcean_preamble_upca, 2);
        Flows.back(preamble, upc.get());
        Symbologies.leave(upc);
        assertTrue(Flows.reader.received.contains("g,2,52a20b7"));

        upc = Symbologies.open(advanced, 0, ScannerConfig_Symbol_Config_UPCEAN_Activity.class);
        assertTrue(Symbologies.ticked(upc.get(), R.id.checkBox_symbol_config_upc_ucc));
        Symbologies.tap(upc.get(), R.id.button_symbol_config_upc_supp);
        supp = Flows.follow(upc.get(), ScannerConfig_Symbol_Config_UPCEAN_Supplemental_Activity.class);
        assertEquals("Redundancy 10", Symbologies.picked(supp.get(), R.id.spinner_symbol_config_upc_supp_redundancy));
        Flows.back(supp, upc.get());
        Symbologies.tap(upc.get(), R.id.button_symbol_config_upc_preamble);
        preamble = Flows.follow(upc.get(), ScannerConfig_Symbol_Config_UPCEAN_Preamble_Activity.class);
        assertEquals("System Character and Country Code",
                Symbologies.picked(preamble.get(), R.id.spinner_symbol_config_upcean_preamble_upca));
    }
}
