/*
 * Checks deleting scan results on the main screen. A single inventory fills the list with the
 * reader's three tags. The context menu of the second row removes it, and the count drops to 2.
 * The delete button then clears the whole list after asking for confirmation.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteResultsTest {

    @Test
    public void aResultsMenuDeletesItAndTheDeleteButtonClearsTheListAfterConfirming() {
        MainActivity main = Flows.connected().get();
        ScanTab.open(main);
        // In single mode the inventory stops by itself, so the toggle unchecking marks the end of
        // the run.
        DeviceSettings.Config.Rfid.Inventory.Mode.setSingle();
        ToggleButton rfid = main.findViewById(R.id.toggleButton_scan_rfid);
        rfid.performClick();
        ScanTab.idleUntil(() -> !rfid.isChecked());
        ListView list = main.findViewById(R.id.listView_inven);
        assertEquals(3, list.getCount());

        // A long press on the second result opens its menu; "Delete" removes it.
        list.showContextMenuForChild(list.getChildAt(1));
        // The menu must end with Delete, and clickOnItem(4) is the entry clicked to remove the
        // row.
        Host.idle(0);
        assertTrue(Screen.dialog().endsWith("LED Tag Search\nDelete\n"));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        Host.idle(0);
        String shown = Screen.text(main);
        // The count line drops from 3 to 2; epc(1), the deleted row's tag, is gone, while epc(2)
        // remains.
        assertTrue(shown, shown.contains("Total count : 2 ea/("));
        assertFalse(shown.contains(Flows.reader.epc(1)));
        assertTrue(shown.contains(Flows.reader.epc(2)));

        main.findViewById(R.id.imageButton_delete).performClick();
        Host.idle(0);
        assertTrue(Screen.dialog().contains("Do you want to delete the scan list?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // Confirming empties both the list and the count.
        assertEquals(0, list.getCount());
        assertTrue(Screen.text(main).contains("Total count : 0 ea/("));
    }
}
