/*
 * Turns a press-and-hold into repeated clicks. On ACTION_DOWN, onTouch starts a Runnable that
 * reschedules itself; on ACTION_UP or ACTION_CANCEL it removes it. The Runnable calls the click
 * listener with the view saved at the last press. All of this runs on the looper of the thread
 * that created the listener, through its Handler.
 */
package com.solbeto.demo.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed and, while it is held, again after initialInterval ms and
 * then every normalInterval ms, until it is released.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before the click, so the next repeat is already queued; removeCallbacks
            // on release cancels it.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any chain left from an earlier press, so only one repeat chain ever runs.
                handler.removeCallbacks(repeat);
                touchedView = view;
                handler.postDelayed(repeat, initialInterval);
                view.setPressed(true);
                clickListener.onClick(view);
                // Returning true claims the gesture, so the later UP or CANCEL events reach this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                return true;
        }
        return false;
    }
}
