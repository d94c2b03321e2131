/*
 * Navigation and input helpers shared by the symbology tests. onOffList connects and follows
 * Config tile 5 to Barcode Config and then its tile 1, and it stores Barcode Config in the static
 * scanner field that reopenOnOffList and everything after it rely on, so onOffList (directly or
 * through advanced) must run first in each test. open, tapRow, leave and editAndReopen move into
 * and out of the per-symbology screens. until pumps Host.idle so that the app and the reader
 * exchange lines while the helpers wait for the "Please wait." dialog to close.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The way to the symbology screens, and what a user does on them, for the tests. */
class Symbologies {

    /** The Barcode Config screen the on/off list was opened from. */
    static ScannerConfigActivity scanner;

    /** Connects the stand-in reader and opens Config, Barcode Config, Symbologies: the on/off list. */
    static ActivityController<ScannerConfig_SymbologiesActivity> onOffList() {
        MainActivity main = Flows.connected().get();
        Flows.tapTile(main, R.id.gridView_config, 5);
        // Saved so that reopenOnOffList can tap the same Barcode Config screen again after the
        // list has been closed.
        scanner = Flows.follow(main, ScannerConfigActivity.class).get();
        return reopenOnOffList();
    }

    /** Taps the Symbologies tile of Barcode Config again. */
    static ActivityController<ScannerConfig_SymbologiesActivity> reopenOnOffList() {
        Flows.tapTile(scanner, R.id.gridView_scannerconfig, 1);
        ActivityController<ScannerConfig_SymbologiesActivity> list =
                Flows.follow(scanner, ScannerConfig_SymbologiesActivity.class);
        // until gives up silently after its rounds, so a read that never ends returns with the
        // dialog still up; callers check Screen.dialog() themselves.
        until(() -> !Screen.dialog().contains("Please wait."));
        return list;
    }

    /** The on/off list's Advanced button: the list of the symbologies' own screens. */
    static Activity advanced() {
        ScannerConfig_SymbologiesActivity list = onOffList().get();
        list.findViewById(R.id.button_symbologies_advanced).performClick();
        return Flows.follow(list, ScannerConfig_Symbol_Config_Activity.class).get();
    }

    /** Taps a row of the advanced list and waits until the screen has read its parameter. */
    static <T extends Activity> ActivityController<T> open(Activity advanced, int row, Class<T> screen) {
        ActivityController<T> opened = tapRow(advanced, row, screen);
        until(() -> !Screen.dialog().contains("Please wait."));
        // An empty dialog after the wait means the read ended without a failure dialog.
        assertEquals("", Screen.dialog());
        return opened;
    }

    /** Taps a row of the advanced list; the screen opens and asks the reader for its parameter. */
    static <T extends Activity> ActivityController<T> tapRow(Activity advanced, int row, Class<T> screen) {
        ListView rows = advanced.findViewById(R.id.listView_symbologies_advanced_config);
        // The shadow fires the list's item-click listener for that position, as a tap on the row
        // would.
        shadowOf(rows).performItemClick(row);
        return Flows.follow(advanced, screen);
    }

    /** Leaves a screen with back: it writes its parameter and closes on the reader's "ok". */
    static void leave(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        // Both conditions are needed: the screen finishes only once the reader has replied to the
        // write, and the wait dialog may still be closing at that moment.
        until(() -> screen.get().isFinishing() && !Screen.dialog().contains("Please wait."));
        // Fails if the write never completed within until's rounds.
        assertTrue(screen.get().isFinishing());
        // Taking the activity to destroyed runs its teardown, and idling runs whatever that
        // posted, before the next screen is opened.
        screen.pause().stop().destroy();
        Host.idle(0);
    }

    /** Edits a screen and leaves it, then opens it again to see what the reader kept. */
    static <T extends Activity> T editAndReopen(Activity advanced, int row, Class<T> screen, Edit edit) {
        // The order is edit, then write on leave, then reopen; the reopened screen's read shows
        // what the reader actually kept, not what the first screen still holds.
        ActivityController<T> first = open(advanced, row, screen);
        edit.on(first.get());
        Host.idle(0);
        leave(first);
        return open(advanced, row, screen).get();
    }

    interface Edit {
        void on(Activity screen);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static boolean ticked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    static void pick(Activity screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        Host.idle(0);
    }

    static String picked(Activity screen, int id) {
        return ((Spinner) screen.findViewById(id)).getSelectedItem().toString();
    }

    /** Presses OK on the screen's own dialog, the latest one shown. */
    static void ok() {
        // The cast fails with ClassCastException if the latest dialog is not an AppCompat
        // AlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    /** Lets the app and the reader talk until the condition holds, for at most 3 s. */
    static void until(BooleanSupplier condition) {
        // At most 30 rounds, each a 20 ms sleep plus Host.idle(100), which gives the 3 s of the
        // doc comment. The condition is tested before each round, so one that already holds
        // returns at once. An interrupt restores the flag and lets the loop go on.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Host.idle(100);
        }
    }
}
