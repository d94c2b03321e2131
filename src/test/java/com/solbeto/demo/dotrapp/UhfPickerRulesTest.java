/*
 * Opens each UHF picker directly with a starting value, works its buttons and reads what back
 * returns. Choice pickers must return the toggle left checked, or "0" for a value they do not
 * offer. Dials must step as pressed and stop at their bounds. The results are compared as the
 * strings placed in the result intent.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UhfPickerRulesTest {

    /** Opens a picker with the value its caller passes, lets the user work it and returns what back hands over. */
    private static <T extends Activity> String picked(Class<T> screen, String key, int value, int... taps) {
        // The starting value goes in under the same key the result is read from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        T picker = Robolectric.buildActivity(screen, intent).setup().get();
        // taps holds pairs of view id and count. A count of 0 means one plain click; any other
        // count means that many press-and-release taps.
        for (int i = 0; i < taps.length; i += 2) {
            if (taps[i + 1] == 0) {
                picker.findViewById(taps[i]).performClick();
            } else {
                UhfSteps.press(picker, taps[i], taps[i + 1]);
            }
        }
        picker.onBackPressed();
        // Back must return RESULT_OK, or the result intent read below would not be the picker's
        // answer.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra(key);
    }

    @Test
    public void choicePickersReturnTheOneCheckedAndZeroForAValueTheyDoNotOffer() {
        // Clicking session2 twice still returns 2, so tapping a checked toggle leaves it checked.
        assertEquals("2", picked(UHFConfigSessionActivity.class, "INTENT_UHF_SESSION", 0,
                R.id.toggleButton_session2, 0, R.id.toggleButton_session2, 0));
        // 7 is not an offered session, so the picker returns "0".
        assertEquals("0", picked(UHFConfigSessionActivity.class, "INTENT_UHF_SESSION", 7));
        // Starting at the unoffered 2 and checking targetB returns "1", the value of B.
        assertEquals("1", picked(UHFConfigTargetActivity.class, "INTENT_UHF_TARGET", 2,
                R.id.toggleButton_targetB, 0, R.id.toggleButton_targetB, 0));
        // Profile 4 is not offered and gives "0".
        assertEquals("0", picked(UHFConfigLinkProfileActivity.class, "INTENT_UHF_LINKPROFILE", 4));
        assertEquals("3", picked(UHFConfigLinkProfileActivity.class, "INTENT_UHF_LINKPROFILE", 1,
                R.id.toggleButton_LinkProfile3, 0));
    }

    @Test
    public void dialsStepAndStopAtTheirBounds() {
        // 14 plus 5 is 19, which the dial holds at 15.
        assertEquals("15", picked(UHFConfigQueueActivity.class, "INTENT_UHF_QUEUE", 14, R.id.imageButton_Queue_plus5, 1));
        // Ending at 0 needs the start of 20 held to at most 15. From 15, three minus-5 presses
        // give 0, plus-1 gives 1, and two minus-1 presses stop at 0.
        assertEquals("0", picked(UHFConfigQueueActivity.class, "INTENT_UHF_QUEUE", 20, R.id.imageButton_Queue_minus5, 3,
                R.id.imageButton_Queue_plus1, 1, R.id.imageButton_Queue_minus1, 2));
        // Without a reader the power dial tops out at 30 dBm.
        assertEquals("30", picked(UHFConfigRadioPowerActivity.class, "INTENT_UHF_RADIOPOWER", 25, R.id.imageButton_RadioPower_plus1, 7));
        // 12 minus 20 stops at 0.
        assertEquals("0", picked(UHFConfigRadioPowerActivity.class, "INTENT_UHF_RADIOPOWER", 12, R.id.imageButton_RadioPower_minus10, 2));
        // The Tx cycle moves in 5 % and 10 % steps between 20 % and 100 %.
        assertEquals("20", picked(UHFConfigTxCycleActivity.class, "INTENT_UHF_TXCYCLE", 35, R.id.imageButton_TxCycle_minus10, 2));
        // From 0 the dial must begin at its 20 floor. Eight plus-10 presses reach 100, and plus-1
        // cannot pass it.
        assertEquals("100", picked(UHFConfigTxCycleActivity.class, "INTENT_UHF_TXCYCLE", 0, R.id.imageButton_TxCycle_plus10, 8,
                R.id.imageButton_TxCycle_plus1, 1));
        // A start of 97, which is not a multiple of 5, comes back as 95.
        assertEquals("95", picked(UHFConfigTxCycleActivity.class, "INTENT_UHF_TXCYCLE", 97));
        // 115 plus 10 would be 125; it is held at 120.
        assertEquals("120", picked(UHFConfigInventoryTimeoutActivity.class, "INTENT_UHF_INVENTORYTIMEOUT", 115,
                R.id.imageButton_InvenTimeout_plus10, 1));
        // minus-1 cannot go below 0, so plus-10 gives 10 and minus-1 gives 9.
        assertEquals("9", picked(UHFConfigInventoryTimeoutActivity.class, "INTENT_UHF_INVENTORYTIMEOUT", 0,
                R.id.imageButton_InvenTimeout_minus1, 1, R.id.imageButton_InvenTimeout_plus10, 1, R.id.imageButton_InvenTimeout_minus1, 1));
    }
}
