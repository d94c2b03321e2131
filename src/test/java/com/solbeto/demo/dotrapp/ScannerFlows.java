/*
 * Shared steps for the scanner settings tests: opening Barcode Config, tapping tiles, and leaving
 * screens or pickers while replies from Flows.reader arrive. Each step ends in settle, which runs
 * the main looper until no "Please wait." dialog shows, so a test never reads a screen that is
 * still waiting on the reader.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.robolectric.android.controller.ActivityController;

/** What a user does in the scanner settings screens, for their tests. */
class ScannerFlows {

    /** Connects the stand-in reader and opens Barcode Config from the Config tab. */
    static ScannerConfigActivity menu() {
        MainActivity main = Flows.connected().get();
        Flows.tapTile(main, R.id.gridView_config, 5);
        return Flows.follow(main, ScannerConfigActivity.class).get();
    }

    /** Waits, without moving the app's clock, until the reader has answered and no wait dialog shows. */
    static void settle() {
        // Runs up to 300 rounds 10 ms apart, about 3 s of wall time. The app's clock is never
        // advanced, so timers in the app do not fire while a reply is awaited. Running out of
        // rounds returns silently.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!Screen.dialog().contains("Please wait.")) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so an interrupted wait is not hidden from callers.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Taps a tile and waits for the reader to answer what it sent. */
    static void tap(Activity screen, int gridId, int position) {
        Flows.tapTile(screen, gridId, position);
        settle();
    }

    /** Taps a tile and waits for the screen it opens to read the reader. */
    static <T extends Activity> ActivityController<T> open(Activity from, int gridId, int position, Class<T> screen) {
        Flows.tapTile(from, gridId, position);
        ActivityController<T> opened = Flows.follow(from, screen);
        settle();
        return opened;
    }

    /** Presses back on a settings screen, waits for it to save and close, and returns to the one under it. */
    static void leave(ActivityController<? extends Activity> screen, Activity under) {
        screen.get().onBackPressed();
        settle();
        assertTrue(screen.get().isFinishing());
        // Moves the finished screen through pause, stop and destroy, then gives the screen beneath
        // focus, as when the device returns to it.
        screen.pause().stop().destroy();
        under.onWindowFocusChanged(true);
        Host.idle(0);
    }

    /** Leaves a picker and hands its result to the screen that opened it, as Android does. */
    static void pick(ActivityController<? extends Activity> picker, Activity caller) {
        Activity screen = picker.get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The result reaches the caller before the picker is destroyed. It carries the picker's
        // own intent, result code and result intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        picker.pause().stop().destroy();
        caller.onWindowFocusChanged(true);
        settle();
    }
}
