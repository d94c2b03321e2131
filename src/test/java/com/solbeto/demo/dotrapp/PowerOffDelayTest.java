/*
 * Opens the power-off delay screen for a result from the main screen, sets the delay by touching
 * the dial and holding buttons, and checks the seconds given back on closing. hold and touch are
 * shared with PowerOffDelayRulesTest: hold presses, lets the main looper run for the given time so
 * repeat steps fire, then releases.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.view.CircleViewPowerOffDelay;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PowerOffDelayTest {

    @Test
    public void theDialAndButtonsSetTheDelayGivenBack() {
        MainActivity main = Flows.start().get();
        main.startActivityForResult(new Intent(main, Device_Operation_PoweroffDelay.class)
                .putExtra("INTENT_POWEROFFDELAY", 600), 1);
        ActivityController<Device_Operation_PoweroffDelay> screen = Flows.follow(main, Device_Operation_PoweroffDelay.class);
        CircleViewPowerOffDelay dial = screen.get().findViewById(R.id.circleViewPowerOffDelay);
        // 600 seconds passed in show as 10 minutes.
        assertEquals(10, dial.getDisplay1Value());
        // The top of the dial is its middle: 60 minutes.
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() * 0.1f);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, dial.getHeight() * 0.1f);
        assertEquals(60, dial.getDisplay1Value());
        hold(screen.get().findViewById(R.id.imageButton_PowerOffDelay_plus10), 450);
        // Held for 450 ms, plus 10 steps on press and again at 400 ms: 60 + 20 = 80.
        assertEquals(80, dial.getDisplay1Value());
        hold(screen.get().findViewById(R.id.imageButton_PowerOffDelay_minus1), 0);
        assertEquals(79, dial.getDisplay1Value());
        Flows.back(screen, main);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // The 79 minutes come back as seconds: 79 × 60 = 4740.
        assertEquals("4740", shadowOf(screen.get()).getResultIntent().getStringExtra("INTENT_POWEROFFDELAY"));
    }

    /** Presses a button, keeps it down for the given time, and lets it go. */
    static void hold(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        // Running the main looper for this long fires the repeat steps the press scheduled on it,
        // in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        Host.idle(0);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and x and y are in the view's own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
