/*
 * Reads two words of the user bank, starting at word 1, from the reader's second tag (epc(1)). The
 * screen must show the eight hex digits 22223333 and the button's label must be back to Read.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagReadTest {

    @Test
    public void readsTheWordsOfABankOfTheTagNamed() {
        MainActivity main = AppTools.connected();
        AppTagReadActivity read = AppTools.open(main, 0, AppTagReadActivity.class).get();
        AppTools.type(read, R.id.editText_app_tagread_epc_input, Flows.reader.epc(1));
        AppTools.tap(read, R.id.toggleButton_user, 0);
        AppTools.type(read, R.id.editText_app_tagread_offset, "1");
        AppTools.type(read, R.id.editText_app_tagread_datalength, "2");
        AppTools.tap(read, R.id.toggleButton_tagread_read, 0);
        String screen = AppTools.shows(read, "Read data");
        assertTrue(screen, screen.contains("Read data : 22223333\n"));
        assertTrue(screen.contains("\nRead\n"));
    }
}
