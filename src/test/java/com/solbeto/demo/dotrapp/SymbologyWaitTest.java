/*
 * Checks what happens when the link to the reader is lost. With no reply, a write on leaving and a
 * read on opening both wait five seconds and then show the failure dialog. OK closes the screen
 * after a failed write but leaves it open after a failed read. A screen destroyed while its read
 * is pending must leave no failure dialog and no registered receiver behind.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SymbologyWaitTest {

    private static final String FAILURE = "Communication failure, please check the device.";

    @Test
    public void withTheLinkLostAScreenWaitsFiveSecondsThenReportsTheFailure() {
        Activity advanced = Symbologies.advanced();
        ActivityController<ScannerConfig_Symbol_Config_Code39_Activity> code39 =
                Symbologies.open(advanced, 4, ScannerConfig_Symbol_Config_Code39_Activity.class);
        // From here on the reader gets nothing, so the write sent when leaving Code 39 gets no
        // reply.
        Host.loseLink();
        Symbologies.tap(code39.get(), R.id.checkBox_symbol_config_code39_ascii);
        code39.get().onBackPressed();
        // At 4.5 s the screen is still waiting; by 5.1 s in total it has given up and shows the
        // failure.
        Host.idle(4500);
        assertEquals("Code 39\nPlease wait.\n", Screen.dialog());
        Host.idle(600);
        assertEquals("Code 39\n" + FAILURE + "\nOK\n", Screen.dialog());
        assertFalse(code39.get().isFinishing());
        // OK after a failed write on leaving closes the screen, with nothing written.
        Symbologies.ok();
        assertTrue(code39.get().isFinishing());
        // No line starting with "g,6," reached the reader, so OK did not write anything.
        assertFalse(Flows.reader.received.stream().anyMatch(line -> line.startsWith("g,6,")));

        // A failed read leaves the screen open on OK.
        ActivityController<ScannerConfig_Symbol_Config_ISBN_Activity> isbn = 
                Symbologies.tapRow(advanced, 1, ScannerConfig_Symbol_Config_ISBN_Activity.class);
        Host.idle(5100);
        assertEquals("ISBN\n" + FAILURE + "\nOK\n", Screen.dialog());
        Symbologies.ok();
        assertFalse(isbn.get().isFinishing());
    }

    @Test
    public void aScreenClosedBeforeTheReaderAnswersLeavesNoReceiverOrFailureBehind() {
        Activity advanced = Symbologies.advanced();
        ActivityController<ScannerConfig_Symbol_Config_Code128_Activity> code128 =
                Symbologies.open(advanced, 2, ScannerConfig_Symbol_Config_Code128_Activity.class);
        Host.loseLink();
        // Back closes Code 128 at once; the system closes Code 93, as on a rotation, during its read.
        code128.get().onBackPressed();
        code128.pause().stop().destroy();
        ActivityController<ScannerConfig_Symbol_Config_Code93_Activity> code93 =
                Symbologies.tapRow(advanced, 5, ScannerConfig_Symbol_Config_Code93_Activity.class);
        code93.pause().stop().destroy();
        // Waiting past the five seconds would bring up the failure dialog if a destroyed screen
        // still reacted to its timeout.
        Host.idle(5100);
        assertFalse(Screen.dialog().contains(FAILURE));
        for (Activity screen : new Activity[]{code128.get(), code93.get()}) {
            // Flows.listening reports whether a receiver for that screen class is still
            // registered.
            assertFalse(Flows.listening(screen.getClass()));
        }
    }
}
