/*
 * Tests the data-format screen, opened from tile 8 of the UHF grid. On opening it reads two
 * spinner choices and three character codes from the reader. On back it first refuses 10 or 13 as
 * a code, then writes each value as its own "Rf." command in a fixed order before finishing. The
 * second test checks that late replies still fill the fields they belong to, that a screen
 * destroyed by the system stops listening, and that back leaves at once when the link is lost.
 * fields() cuts the screen text down to the five values so that whole states can be compared as
 * one string.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UhfDataFormatTest {

    @Test
    public void theFormatIsReadOnOpenAndWrittenBackInAChainOnLeaving() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        ActivityController<UHFConfigDataFormatActivity> format = openFormat(uhf);
        // The values read on first opening are "PC + EPC + CRC", "Disable" and three zero codes.
        assertEquals("PC + EPC + CRC\nDisable\n0\n0\n0\n", fields(format.get()));
        // A line feed or carriage return as prefix or suffix is refused before anything is sent.
        int sent = Flows.reader.received.size();
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_suffix1)).setText("13");
        // The 500 ms idle gives the check on leaving time to run and show its dialog.
        format.get().onBackPressed();
        Host.idle(500);
        assertTrue(Screen.dialog().contains("10 (LF) and 13 (CR) cannot be used as a suffix."));
        // An unchanged count shows that the refusal happens before any command leaves for the
        // reader.
        assertEquals(sent, Flows.reader.received.size());
        // Dismissing the refusal leaves the screen open for the valid edit that follows.
        UhfSteps.answer(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) format.get().findViewById(R.id.spinner_uhf_config_dataformat)).setSelection(3);
        ((Spinner) format.get().findViewById(R.id.spinner_uhf_config_fixdataformat)).setSelection(1);
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_prefix)).setText("2");
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_suffix1)).setText("3");
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_suffix2)).setText("126");
        format.get().onBackPressed();
        Host.idle(500);
        // Only the commands sent since the refusal are compared: one per field, in the order data,
        // fixed data, prefix, suffix1, suffix2.
        List<String> chain = Flows.reader.received.subList(sent, Flows.reader.received.size());
        assertEquals(Arrays.asList("Rf.data,3", "Rf.fixdata,1", "Rf.prefix,2", "Rf.suffix1,3", "Rf.suffix2,126"), chain);
        assertTrue(format.get().isFinishing());
        // The finished controller is destroyed before the grid regains focus, so the grid is back
        // in front when the screen is opened again.
        format.pause().stop().destroy();
        uhf.onWindowFocusChanged(true);
        // Reopening reads the values back: spinner index 3 is "EPC", index 1 is "Enable", and the
        // codes are 2, 3 and 126.
        assertEquals("EPC\nEnable\n2\n3\n126\n", fields(openFormat(uhf).get()));
    }

    @Test
    public void slowRepliesFillTheirOwnFieldsAndTheScreenIsReleasedWhenClosedOtherwise() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        ActivityController<UHFConfigDataFormatActivity> format = openFormat(uhf);
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_prefix)).setText("2");
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_suffix1)).setText("3");
        ((EditText) format.get().findViewById(R.id.editText_uhf_config_dataformat_suffix2)).setText("126");
        format.get().onBackPressed();
        Host.idle(500);
        format.pause().stop().destroy();
        uhf.onWindowFocusChanged(true);

        // The reader answers the reads on opening only after all of them are due.
        synchronized (Flows.reader) {
            format = openFormat(uhf);
        }
        // 3000 ms lets all the held replies arrive after the lock is released.
        Host.idle(3000);
        // Only the codes were edited above, so the spinners keep their first values. Each late
        // reply must still land in its own field.
        assertEquals("PC + EPC + CRC\nDisable\n2\n3\n126\n", fields(format.get()));
        // Closed by the system, as on a rotation, the screen no longer listens.
        format.pause().stop().destroy();
        assertFalse(Flows.listening(UHFConfigDataFormatActivity.class));

        // With the link lost nothing can be sent, and back leaves at once.
        uhf.onWindowFocusChanged(true);
        // Host.loseLink drops the connection before the screen is opened again.
        Host.loseLink();
        format = openFormat(uhf);
        format.get().onBackPressed();
        assertTrue(format.get().isFinishing());
    }

    private static ActivityController<UHFConfigDataFormatActivity> openFormat(UHFConfigActivity uhf) {
        // Tile 8 of the UHF grid opens the data-format screen. The 1500 ms idle covers the reads
        // it makes on opening.
        UhfSteps.tap(uhf, R.id.gridView_uhfconfig, 8);
        ActivityController<UHFConfigDataFormatActivity> format = Flows.follow(uhf, UHFConfigDataFormatActivity.class);
        Host.idle(1500);
        return format;
    }

    /** The spinners' choices and the three codes, as shown. */
    private static String fields(UHFConfigDataFormatActivity format) {
        String screen = Screen.text(format);
        // Keeps the text after the first "Data\n" (5 is its length) and strips the labels and the
        // title. For example "Data\nEPC\nFix Data\nEnable\nPrefix\n2\n" becomes
        // "EPC\nEnable\n2\n".
        return screen.substring(screen.indexOf("Data\n") + 5).replaceAll("Fix Data\n|Prefix.*\n|Suffix.*\n|RFID Reader Demo\n", "");
    }
}
