/*
 * Checks the stored-tags screen (main tile 5) after a scan has made the reader keep tags. Load and
 * then Upload must both list the same three EPCs below the Clear button. Clear followed by Load
 * must leave only the buttons and the title.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredTagsTest {

    @Test
    public void listsTheTagsTheReaderKeptUntilCleared() {
        MainActivity main = AppTools.connected();
        AppTools.scan(main);
        AppLocalTagReadActivity stored = AppTools.open(main, 5, AppLocalTagReadActivity.class).get();
        String tags = "Clear\ne2003412dc03011912345601\ne2003412dc03011912345602\ne2003412dc03011912345603\n";
        AppTools.tap(stored, R.id.button_app_localread_load, 0);
        // The first argument prints the whole screen text if the three EPC lines never appear.
        assertTrue(Screen.text(stored), AppTools.shows(stored, tags).contains(tags));
        AppTools.tap(stored, R.id.button_app_localread_upload, 0);
        assertTrue(Screen.text(stored), AppTools.shows(stored, tags).contains(tags));
        AppTools.tap(stored, R.id.button_app_localread_clear, 300);
        AppTools.tap(stored, R.id.button_app_localread_load, 300);
        // An exact match, not contains, is used so that any leftover tag row fails the test.
        assertEquals("Load\nUpload\nClear\nRFID Reader Demo\n", Screen.text(stored));
    }
}
