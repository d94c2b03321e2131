package com.solbeto.demo.dotrapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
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
        Flows.searchAndConnect(main).get().finish();
        Host.idle(1000);
        Flows.tapTile(main, R.id.gridView_config, 4);
        ActivityController<UHFConfigActivity> uhf = Flows.follow(main, UHFConfigActivity.class);
        idle(2500);
        return uhf;
    }

    /**
     * Lets time pass as Host.idle does, but before each step gives the reader the real time to
     * answer what it was sent: these screens send their reads a few hundred ms apart and file
     * each reply under the read pending when it arrives, as a reader answering at once allows.
     */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    /** Waits until the link is quiet: all sent was read and answered, and the answers handled. */
    private static void settle() {
        for (int quiet = 0; quiet < 2; ) {
            int heard = Flows.reader.received.size();
            try {
                Thread.sleep(10);
                BluetoothSocket link = Flows.reader.getDevice().createRfcommSocketToServiceRecord(UUID.randomUUID());
                Host.idle(0);
                boolean busy = heard != Flows.reader.received.size() || link.getInputStream().available() > 0
                        || shadowOf(link).getOutputStreamSink().available() > 0;
                quiet = busy ? 0 : quiet + 1;
            } catch (InterruptedException | IOException e) {
                return;
            }
        }
    }

    /** Taps a tile and waits out its tap guard, giving the reader time to answer what it sets. */
    static void tap(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        grid.performItemClick(null, position, 0);
        idle(1100);
    }

    /** The texts a grid shows, read at its top and again scrolled to its last tile. */
    static String tiles(Activity activity, int gridId) {
        GridView grid = activity.findViewById(gridId);
        grid.setSelection(0);
        Host.idle(0);
        String top = Screen.text(activity);
        grid.setSelection(grid.getCount() - 1);
        Host.idle(0);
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
        shadowOf(under).receiveResult(picker.getIntent(), shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        idle(1000);
    }

    /** Presses a dial's step button and lets it go at once, as a finger's short tap. */
    static void press(Activity activity, int buttonId, int times) {
        View button = activity.findViewById(buttonId);
        for (int i = 0; i < times; i++) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        Host.idle(0);
    }

    /** Presses a button of the (support library) dialog shown last. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle(0);
    }
}
