/*
 * Checks the main screen's overflow menu and exit path with a connected reader. The About item
 * must list the application, device firmware and scanner firmware versions. Pressing back must ask
 * before exiting. Confirming must finish the activity, end the Bluetooth session and send "bye" to
 * the reader.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.PopupMenu;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndExitTest {

    @Test
    public void aboutShowsTheVersionsAndBackAsksBeforeExiting() {
        MainActivity main = Flows.connected().get();
        main.findViewById(R.id.imageButton_main_sub_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The About item is chosen by id through the popup's click listener, the same handler a
        // tap on it reaches.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_main_sub_about));
        // Runs queued main-thread work so the dialog exists before its text is read.
        Host.idle(0);
        String about = Screen.dialog();
        assertTrue(about, about.contains("Application : 1.0"));
        assertTrue(about.contains("Device firmware : 5.20"));
        assertTrue(about.contains("Scanner firmware : sc1.05"));
        ShadowDialog.getLatestDialog().dismiss();

        main.onBackPressed();
        Host.idle(0);
        assertTrue(Screen.dialog().contains("Do you want to exit the application?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of test time lets the disconnect and the "bye" command go through before the
        // checks.
        Host.idle(1000);
        assertTrue(main.isFinishing());
        assertFalse(DeviceSettings.DeviceModels.BluetoothState.isActive());
        assertTrue(Flows.reader.received.contains("bye"));
    }
}
