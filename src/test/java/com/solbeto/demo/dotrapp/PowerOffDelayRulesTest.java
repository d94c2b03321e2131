/*
 * Opens the power-off delay screen directly with a delay in seconds. It checks the dial, which
 * counts whole minutes, against its limits of 0 and 120, and checks how a held button repeats.
 * press taps a button for 0 ms and asserts the minute shown afterwards. The touch and hold helpers
 * come from PowerOffDelayTest.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.view.CircleViewPowerOffDelay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerOffDelayRulesTest {

    @Test
    public void theDialStepsInMinutesWithinZeroTo120() {
        Device_Operation_PoweroffDelay screen = open(90);
        CircleViewPowerOffDelay dial = screen.findViewById(R.id.circleViewPowerOffDelay);
        // 90 seconds shows as 1 minute: 90 / 60 = 1.5 with the fraction dropped, not rounded up to
        // 2.
        assertEquals(1, dial.getDisplay1Value());
        press(screen, R.id.imageButton_PowerOffDelay_minus10, 0);
        // From 1, minus 10 stops at 0 instead of going below.
        assertEquals(0, dial.getDisplay1Value());
        press(screen, R.id.imageButton_PowerOffDelay_plus1, 1);
        float c = dial.getWidth() / 2f, r = c * 0.8f;
        // The centre is not on the dial; just past its end, 305 degrees on from its start, is its end.
        PowerOffDelayTest.touch(dial, MotionEvent.ACTION_DOWN, c, c);
        assertEquals(1, dial.getDisplay1Value());
        // The point lies at radius r, 80% of half the view's width, from the centre, at the angle
        // the comment above gives; screen y grows downward.
        double end = Math.toRadians(120 + 305);
        PowerOffDelayTest.touch(dial, MotionEvent.ACTION_DOWN, c + r * (float) Math.cos(end), c + r * (float) Math.sin(end));
        assertEquals(120, dial.getDisplay1Value());
        // At 120, plus 10 leaves the value at 120.
        press(screen, R.id.imageButton_PowerOffDelay_plus10, 120);
        press(screen, R.id.imageButton_PowerOffDelay_minus1, 119);
        screen.onBackPressed();
        // The result goes back in seconds, as a string: 119 × 60 = 7140.
        assertEquals("7140", shadowOf(screen).getResultIntent().getStringExtra("INTENT_POWEROFFDELAY"));
    }

    @Test
    public void aHeldButtonRepeatsUntilLetGo() {
        Device_Operation_PoweroffDelay screen = open(0);
        CircleViewPowerOffDelay dial = screen.findViewById(R.id.circleViewPowerOffDelay);
        // Once on press, then after 400 ms and every 100 ms.
        PowerOffDelayTest.hold(screen.findViewById(R.id.imageButton_PowerOffDelay_plus1), 700);
        // Held for 700 ms, the button steps at 0, 400, 500, 600 and 700 ms, five steps from 0 to
        // 5.
        assertEquals(5, dial.getDisplay1Value());
        Host.idle(1000);
        // A further second with the button released adds no step, so the repeat stops on release.
        assertEquals(5, dial.getDisplay1Value());
    }

    private static Device_Operation_PoweroffDelay open(int seconds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Device_Operation_PoweroffDelay.class)
                .putExtra("INTENT_POWEROFFDELAY", seconds);
        return Robolectric.buildActivity(Device_Operation_PoweroffDelay.class, intent).setup().get();
    }

    private static void press(Device_Operation_PoweroffDelay screen, int button, int shown) {
        PowerOffDelayTest.hold(screen.findViewById(button), 0);
        assertEquals(shown, ((CircleViewPowerOffDelay) screen.findViewById(R.id.circleViewPowerOffDelay)).getDisplay1Value());
    }
}
