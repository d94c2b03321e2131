/*
 * Helpers that the UHF tests share to act like a user. open connects the reader, opens UHF Config
 * from tile 4 of the Config tab and waits for its reads. tap, pick and press then work tiles,
 * pickers and dial buttons, and answer presses dialog buttons. Every step ends with a Host.idle,
 * so posted work and reader replies are done before the caller checks anything.
 */
package com.solbeto.demo.dotrapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.util.function.Consumer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the UHF settings screens, step by step, for the UHF tests. */
class UhfSteps {

    /** Connects the stand-in reader, opens UHF Config from the Config tab and waits out its reads. */
    static ActivityController<UHFConfigActivity> open() {
        return open(Flows.start().get());
    }

    /** The same from a started app, its stand-in reader set up by the test. */
    static ActivityController<UHFConfigActivity> open(MainActivity main) {
        // The search screen that connects is finished once connected, so the main screen is in
        // front again.
        Flows.searchAndConnect(main).get().finish();
        Host.idle(1000);
        // Tile 4 of the Config tab opens UHF Config.
        Flows.tapTile(main, R.id.gridView_config, 4);
        ActivityController<UHFConfigActivity> uhf = Flows.follow(main, UHFConfigActivity.class);
        // 2500 ms covers the seven reads UHF Config makes on opening.
        Host.idle(2500);
        return uhf;
    }

    /** Taps a tile and waits out its tap guard, giving the reader time to answer what it sets. */
    static void tap(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        // A null view and id 0 are passed; only the position picks the tile.
        grid.performItemClick(null, position, 0);
        // 1100 ms waits out the guard, so a following tap is not ignored.
        Host.idle(1100);
    }

    /** The texts a grid shows, read at its top and again scrolled to its last tile. */
    static String tiles(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        // The grid lays out only the rows in view, so it is read once at the top and once at the
        // last tile. Host.idle(0) lets each scroll finish before the text is taken.
        grid.setSelection(0);
        Host.idle(0);
        String top = Screen.text(activity);
        grid.setSelection(grid.getCount() - 1);
        Host.idle(0);
        // Tiles seen in both views appear twice; callers only look for contained text.
        return top + Screen.text(activity);
    }

    /**
     * Taps the tile that opens a picker, lets the user work it, closes it with back and hands its
     * result to the screen under it, as Android does.
     */
    static <T extends Activity> void pick(Activity under, int gridId, int tile, Class<T> screen, Consumer<T> use) {
        tap(under, gridId, tile);
        ActivityController<T> picker = Flows.follow(under, screen);
        use.accept(picker.get());
        Flows.back(picker, under);
        // receiveResult hands the picker's result to the screen under it, since the picker's
        // finish does not deliver it here.
        shadowOf(under).receiveResult(picker.getIntent(), shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        // 1000 ms gives the write and read-back that the result starts time to finish.
        Host.idle(1000);
    }

    /** Presses a dial's step button and lets it go at once, as a finger's short tap. */
    static void press(Activity activity, int buttonId, int times) {
        View button = activity.findViewById(buttonId);
        for (int i = 0; i < times; i++) {
            // ACTION_UP follows ACTION_DOWN at once, so each loop counts as a single step and
            // never as a held press.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        Host.idle(0);
    }

    /** Presses a button of the (support library) dialog shown last. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Host.idle(0) runs whatever the button posted before the caller checks the result.
        Host.idle(0);
    }
}
