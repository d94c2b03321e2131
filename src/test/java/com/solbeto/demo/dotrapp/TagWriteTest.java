/*
 * Writes ABCD1234 to the user bank of the reader's first tag, using password 12345678. The write
 * screen must report the tag and the new user data. A read of three user words from offset 0 must
 * then show the written words followed by 0000.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TagWriteTest {

    @Test
    public void writesTheUserBankWithThePasswordAndAReadShowsIt() {
        MainActivity main = AppTools.connected();
        ActivityController<AppTagWriteActivity> write = AppTools.open(main, 1, AppTagWriteActivity.class);
        AppTools.idle(1200);
        AppTools.type(write.get(), R.id.editText_app_tagwrite_special_epc_input, Flows.reader.epc(0));
        AppTools.tap(write.get(), R.id.toggleButton_tagwrite_user, 0);
        AppTools.type(write.get(), R.id.editText_app_tagwrite_password_input, "12345678");
        AppTools.type(write.get(), R.id.editText_app_tagwrite_data_input, "ABCD1234");
        AppTools.tap(write.get(), R.id.toggleButton_tagwrite_write, 0);
        String screen = AppTools.shows(write.get(), "USER : ");
        // The tag line shows 3000 followed by the EPC in lower case, and the user line shows the
        // data as it was typed.
        assertTrue(screen, screen.contains("TAG : 3000" + Flows.reader.epc(0).toLowerCase() + "\nUSER : ABCD1234\n"));
        // Flows.back returns to main so the read screen can be opened from its tile.
        Flows.back(write, main);

        AppTagReadActivity read = AppTools.open(main, 0, AppTagReadActivity.class).get();
        AppTools.type(read, R.id.editText_app_tagread_epc_input, Flows.reader.epc(0));
        AppTools.tap(read, R.id.toggleButton_user, 0);
        AppTools.type(read, R.id.editText_app_tagread_offset, "0");
        AppTools.type(read, R.id.editText_app_tagread_datalength, "3");
        AppTools.tap(read, R.id.toggleButton_tagread_read, 0);
        screen = AppTools.shows(read, "Read data");
        // Three words from offset 0 give twelve hex digits: the two words written, in lower case,
        // and a third still 0000.
        assertTrue(screen, screen.contains("Read data : abcd12340000\n"));
    }
}
