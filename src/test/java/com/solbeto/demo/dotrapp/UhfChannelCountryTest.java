/*
 * Opens the UHF channel and country screens straight from Robolectric once the reader is
 * connected. Each must show its title and finish when its own back button is pressed.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UhfChannelCountryTest {

    @Test
    public void theChannelAndCountryScreensOpenAndCloseByTheirBackButtons() {
        // Called only to connect the reader and read its settings; the controller it returns is
        // not used.
        UhfSteps.open();
        Activity channel = Robolectric.buildActivity(UHFConfigChannelActivity.class).setup().get();
        assertTrue(Screen.text(channel).contains("Channel"));
        channel.findViewById(R.id.imageButton_uhf_channel_back).performClick();
        // isFinishing is already true right after the click, so the back button finishes the
        // screen at once.
        assertTrue(channel.isFinishing());
        Activity country = Robolectric.buildActivity(UHFConfigCountryActivity.class).setup().get();
        assertTrue(Screen.text(country).contains("Country"));
        country.findViewById(R.id.imageButton_uhf_country_back).performClick();
        assertTrue(country.isFinishing());
    }
}
