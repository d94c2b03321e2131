/*
 * Test helpers that drive the app as a user would: switching tabs, opening tiles, tapping, typing,
 * long-pressing and answering dialogs. Host.idle advances test time, while idle and until also
 * sleep in real time, because the reader's answers need wall-clock time to arrive. open and
 * focused give each new screen window focus; the screens use onWindowFocusChanged to point the
 * reader's replies back to themselves.
 */
package com.solbeto.demo.dotrapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What a user does with the tag tools, for the tests. */
class AppTools {

    /** Lets time pass as Host.idle does, but as fast as on a device, so that the reader's answers keep up. */
    static void idle(long millis) {
        // Runs in 100 ms steps: each step sleeps 100 ms of real time, then advances test time by
        // 100 ms, except the last step, which only runs what is due. For example, idle(300) takes
        // four steps, and three of them advance time.
        for (long t = 0; t <= millis; t += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on, so the loop still advances the
                // clock.
                Thread.currentThread().interrupt();
            }
            Host.idle(t < millis ? 100 : 0);
        }
    }

    /** Lets time pass until the condition holds, for at most ten seconds of it. */
    static void until(java.util.function.BooleanSupplier condition) {
        // idle(100) advances 100 ms of test time and sleeps about 200 ms of real time, so 100
        // rounds give ten seconds of test time. If the condition never holds, the loop returns
        // without failing and leaves the assertions that follow to catch it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /** The screen's texts once they hold the given text, or after ten seconds. */
    static String shows(Activity screen, String text) {
        until(() -> Screen.text(screen).contains(text));
        return Screen.text(screen);
    }

    /** Starts the app and connects the stand-in reader, and waits for its model from the start-up exchange. */
    static MainActivity connected() {
        MainActivity main = Flows.connected().get();
        // The model name stays empty until the start-up exchange has been answered.
        until(() -> DeviceSettings.DeviceModels.ModelCodes.ModelDetector.getModelName().length() > 0);
        return main;
    }

    /** Taps a tile of the App tab and opens the screen it asks for. */
    static <T extends Activity> ActivityController<T> open(MainActivity main, int tile, Class<T> screen) {
        // Position 2 is the App tab, whose grid holds the tool tiles.
        tab(main, 2);
        Flows.tapTile(main, R.id.gridView_app, tile);
        return focused(Flows.follow(main, screen));
    }

    static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.view_main_tablayout)).getTabAt(position).select();
        Host.idle(0);
    }

    /** The window of a screen just opened takes the focus, as on a device. */
    static <T extends Activity> ActivityController<T> focused(ActivityController<T> screen) {
        screen.windowFocusChanged(true);
        Host.idle(0);
        return screen;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id, long waitMs) {
        screen.findViewById(id).performClick();
        idle(waitMs);
    }

    /** Runs an RFID inventory from the Scan tab's toggle until the stand-in's three tags are listed. */
    static void scan(MainActivity main) {
        tab(main, 1);
        ListView list = main.findViewById(R.id.listView_inven);
        tap(main, R.id.toggleButton_scan_rfid, 0);
        until(() -> list.getCount() >= 3);
        // A second tap on the toggle stops the inventory, and 300 ms lets the stop reach the
        // reader.
        tap(main, R.id.toggleButton_scan_rfid, 300);
    }

    /** Long-presses a row of the Scan tab's list and picks an item of its menu. */
    static void resultMenu(MainActivity main, int row, int item) {
        ListView list = main.findViewById(R.id.listView_inven);
        // Scrolling first makes the row a visible child; getChildAt counts from the first visible
        // position, so row 5 with row 3 first visible is child 2.
        list.setSelection(row);
        Host.idle(100);
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        Host.idle(0);
        // Picks the menu item by its position in the context dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
        Host.idle(0);
    }

    /** Types into the edit box of the dialog shown last and presses its positive button. */
    static void answer(String text) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The edit box is found by walking the dialog's view tree rather than by id.
        editBox(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    private static EditText editBox(View view) {
        // Depth-first: returns the first EditText met, or null when the tree holds none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText box = editBox(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }
}
