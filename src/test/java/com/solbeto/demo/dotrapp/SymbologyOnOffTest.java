/*
 * Checks the symbology on/off list. The switches must start from the reader's bits, and flipping
 * rows 0, 2 and 37 must send new values for parameters 0 and 1. Closing and reopening the list
 * must show all three flipped, so the values were kept by the reader.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SymbologyOnOffTest {

    /** The switch of a row of the on/off list, scrolled into view. */
    private static Switch row(ScannerConfig_SymbologiesActivity list, int position) {
        ListView rows = list.findViewById(R.id.listView_symbologies);
        // setSelection scrolls the row into view. getChildAt takes an index among the visible
        // children, so row 37 with 30 as the first visible row is child 7.
        rows.setSelection(position);
        Host.idle(0);
        return rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.switch_symbologies);
    }

    @Test
    public void switchesShowTheReadersBitsAndAChangeIsKept() {
        ActivityController<ScannerConfig_SymbologiesActivity> list = Symbologies.onOffList();
        // The reader's parameter 0 has UPC-A on and UPC-E1 off, parameter 1 QR Code on.
        assertTrue(row(list.get(), 0).isChecked());
        assertFalse(row(list.get(), 2).isChecked());
        assertTrue(row(list.get(), 37).isChecked());
        row(list.get(), 0).performClick();
        row(list.get(), 2).performClick();
        row(list.get(), 37).performClick();
        // The parameter 1 write is the one waited for; once it is in, the parameter 0 write is
        // expected to be there too.
        Symbologies.until(() -> Flows.reader.received.contains("g,1,39800"));
        assertTrue(Flows.reader.received.contains("g,0,e3c79e"));
        assertTrue(Flows.reader.received.contains("g,1,39800"));
        // Back finishes the list at once here, with no write or wait on leaving, and the assertion
        // below checks that.
        list.get().onBackPressed();
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();

        list = Symbologies.reopenOnOffList();
        assertEquals("", Screen.dialog());
        assertFalse(row(list.get(), 0).isChecked());
        assertTrue(row(list.get(), 2).isChecked());
        assertFalse(row(list.get(), 37).isChecked());
    }
}
