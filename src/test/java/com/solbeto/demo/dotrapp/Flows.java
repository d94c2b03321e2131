package com.solbeto.demo.dotrapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.StandInReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** What a user does in the app, step by step, for the tests. */
class Flows {

    /** The stand-in reader of this run. */
    static StandInReader reader;

    /** Starts the app on a phone with Bluetooth on and the stand-in reader in range. */
    static ActivityController<MainActivity> start() {
        // The reader returned here is what later helpers and tests reach through reader.
        reader = Host.setUp(true, 0);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        return app;
    }

    /** Starts the app and connects the stand-in reader through the search screen. */
    static ActivityController<MainActivity> connected() {
        ActivityController<MainActivity> app = start();
        // The search screen is finished right after connecting so the main screen is on top again;
        // its controller is not taken through destroy.
        searchAndConnect(app.get()).get().finish();
        Host.idle(1000);
        return app;
    }

    /**
     * Lets time pass until the condition holds, for at most thirty seconds of the machine's time:
     * a connection is made on a thread of its own, however slow the machine is.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // The loop ends at the deadline without failing, so callers check the condition themselves
        // afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.idle(100);
        }
    }

    /** Taps a tile of a grid and waits out its one-second tap guard. */
    static void tapTile(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        grid.performItemClick(null, position, 0);
        Host.idle(1100);
    }

    /** The screen the app asked Android to open last, opened over the one that asked. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each opened screen can be
        // followed only once and a later check sees the next one.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("not opened: " + screen.getSimpleName() + ", got " + intent);
        }
        // The caller loses window focus, as it would when a screen opens over it, before the new
        // screen is created, started and resumed.
        from.onWindowFocusChanged(false);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Closes a screen as the back button does, and gives the window focus back to the one under it. */
    static void back(ActivityController<? extends Activity> screen, Activity under) {
        screen.get().onBackPressed();
        Host.idle(0);
        // Only a screen that the back press finished is taken through pause, stop and destroy; one
        // that stays open is left as it is.
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
        under.onWindowFocusChanged(true);
        Host.idle(0);
    }

    /** Searches from the Config tab, taps the stand-in reader and confirms the connection. */
    static ActivityController<ConfigSearchReaderActivity> searchAndConnect(MainActivity main) {
        tapTile(main, R.id.gridView_config, 2);
        ActivityController<ConfigSearchReaderActivity> search = follow(main, ConfigSearchReaderActivity.class);
        Host.discover(reader);
        ListView list = search.get().findViewById(R.id.listView_btlist);
        // Row 0 is the device Host.discover reported; tapping it brings up the connect dialog that
        // confirm then accepts.
        shadowOf(list).performItemClick(0);
        confirm();
        // The 5.5 second idle lets the connection finish before the search controller is handed
        // back.
        Host.idle(5500);
        return search;
    }

    /** Whether a screen of this kind still receives the reader's replies. */
    static boolean listening(Class<? extends Activity> screen) {
        // An intent whose action is the screen's class name matches only while such a screen has
        // its receiver registered.
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(screen.getName()));
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog gives null when no dialog was shown, so calling this without one
        // fails here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }
}
