/*
 * Opens the tool screens from the Scan tab's result menu and checks which EPC they receive. It
 * also checks that a menu left open after the list is cleared starts nothing.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.dotrlib.RfidReader;
import com.solbeto.demo.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanResultMenuTest {

    /**
     * Picks menu item item for row tag, follows the screen it starts and compares its EPC field
     * with the EPC Flows.reader gives for that tag. Going back then hands control to main for the
     * next call.
     */
    private static void opens(MainActivity main, int item, Class<? extends Activity> tool, int box, int tag) {
        AppTools.resultMenu(main, tag, item);
        ActivityController<? extends Activity> screen = AppTools.focused(Flows.follow(main, tool));
        assertEquals(Flows.reader.epc(tag), ((EditText) screen.get().findViewById(box)).getText().toString());
        // The screen's own start-up queries are answered before going back.
        AppTools.idle(1500);
        Flows.back(screen, main);
        AppTools.idle(500);
    }

    @Test
    public void opensReadWriteAndSingleSearchForItsTag() {
        MainActivity main = AppTools.connected();
        // The data format set to the EPC alone, as the UHF data format screen does.
        new RfidReader().setRfData(3);
        DeviceSettings.Config.Rfid.DataFormat.Data.set(3);
        AppTools.scan(main);
        // Each call pairs a menu item with its own row: read with row 0, write with row 1 and
        // single search with row 2.
        opens(main, 0, AppTagReadActivity.class, R.id.editText_app_tagread_epc_input, 0);
        opens(main, 1, AppTagWriteActivity.class, R.id.editText_app_tagwrite_special_epc_input, 1);
        opens(main, 2, AppSearchSingleTagActivity.class, R.id.editText_app_tag_single_search_epc_input, 2);
    }

    @Test
    public void aMenuStillOpenAfterTheListIsClearedOpensNothing() {
        MainActivity main = AppTools.connected();
        AppTools.scan(main);
        ListView list = main.findViewById(R.id.listView_inven);
        // The long click opens the menu for row 1. It is kept here because the delete confirmation
        // becomes the latest dialog after it.
        list.getChildAt(1).performLongClick();
        Host.idle(0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // With the menu open, the delete button clears the list after confirming.
        main.findViewById(R.id.imageButton_delete).performClick();
        Host.idle(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(0, list.getCount());
        // The menu's first item is clicked after its row is gone, and no activity starts.
        shadowOf(menu.getListView()).performItemClick(0);
        Host.idle(0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
