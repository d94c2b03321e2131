/*
 * Opens the link-profile picker on profile 1, picks profile 3 and hands the result to UHF Config
 * by hand. UHF Config must then write "linkp,3", read the profile back, and show no failure
 * dialog.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UhfLinkProfileTest {

    @Test
    public void theProfilePickedIsAppliedByUhfConfig() {
        UHFConfigActivity uhf = UhfSteps.open().get();
        // The extra selects the toggle that starts checked; 1 checks LinkProfile1.
        Intent intent = new Intent(uhf, UHFConfigLinkProfileActivity.class).putExtra("INTENT_UHF_LINKPROFILE", 1);
        ActivityController<UHFConfigLinkProfileActivity> link = Robolectric.buildActivity(UHFConfigLinkProfileActivity.class, intent).setup();
        assertTrue(((ToggleButton) link.get().findViewById(R.id.toggleButton_LinkProfile1)).isChecked());
        link.get().findViewById(R.id.toggleButton_LinkProfile3).performClick();
        Flows.back(link, uhf);
        int sent = Flows.reader.received.size();
        // The result is handed over by calling onActivityResult directly, with the request code
        // UHF Config uses for this picker.
        uhf.onActivityResult(uhf.linkProfileRequest, shadowOf(link.get()).getResultCode(), shadowOf(link.get()).getResultIntent());
        Host.idle(1000);
        // The write is followed by a read-back, and nothing else is sent.
        assertEquals(Arrays.asList("linkp,3", "g,linkp,0"), Flows.reader.received.subList(sent, Flows.reader.received.size()));
        assertEquals("", Screen.dialog());
    }
}
