/*
 * Checks the tag read screen's matching and password rules. An empty EPC reads the first tag
 * found, while an EPC that matches no tag fails. The password bank of a tag with an access
 * password fails without that password and reads with it. read() fills the form, taps Read and
 * waits until the button no longer says Stop.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagReadRulesTest {

    private static String read(AppTagReadActivity screen, String epc, int bank, String password) {
        AppTools.type(screen, R.id.editText_app_tagread_epc_input, epc);
        // bank indexes the array: 0 is the password bank, 1 EPC, 2 TID and 3 user.
        AppTools.tap(screen, new int[]{R.id.toggleButton_password, R.id.toggleButton_epc, R.id.toggleButton_tid,
                R.id.toggleButton_user}[bank], 0);
        AppTools.type(screen, R.id.editText_app_tagread_password_input, password);
        AppTools.tap(screen, R.id.toggleButton_tagread_read, 0);
        // The read has ended once Stop is gone from the screen, whatever its result.
        AppTools.until(() -> !Screen.text(screen).contains("Stop\n"));
        return Screen.text(screen);
    }

    @Test
    public void unmatchedReadsTheFirstTagAndMatchedOnlyTheTagNamed() {
        MainActivity main = AppTools.connected();
        AppTagReadActivity screen = AppTools.open(main, 0, AppTagReadActivity.class).get();
        AppTools.type(screen, R.id.editText_app_tagread_offset, "0");
        AppTools.type(screen, R.id.editText_app_tagread_datalength, "2");
        String shown = read(screen, "", 2, "");
        // Offset 0 and length 2 read two words of TID, so eight hex digits are shown.
        assertTrue(shown, shown.endsWith("Read data : e2003412\nRFID Reader Demo\n"));
        shown = read(screen, "E2003412DC03011912345699", 2, "");
        assertTrue(shown, shown.endsWith("Tag read failed.\n\nRFID Reader Demo\n"));
        // The passwords of a tag that has an access password are read only with it.
        shown = read(screen, Flows.reader.epc(0), 0, "");
        assertTrue(shown, shown.endsWith("Tag read failed.\n\nRFID Reader Demo\n"));
        // Length 4 reads four words, so the reply carries 16 hex digits.
        AppTools.type(screen, R.id.editText_app_tagread_datalength, "4");
        shown = read(screen, Flows.reader.epc(0), 0, "12345678");
        assertTrue(shown, shown.endsWith("Read data : 0000000012345678\nRFID Reader Demo\n"));
    }
}
