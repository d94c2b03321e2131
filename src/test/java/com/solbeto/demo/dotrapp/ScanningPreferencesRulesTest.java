/*
 * Builds the scanning preferences screen at a chosen scanner type with no reader answering. It
 * checks that a failed read or write leaves Profile as it was, that a reused grid row shows its
 * new tile's status, and which of the 12 tiles each type accepts.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;
import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The scanning preferences screen with no reader answering: its restore on failure and its level gates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScanningPreferencesRulesTest {

    private static final int GRID = R.id.gridView_scan_scanning_pref;

    private static ScannerConfig_Scanning_Preferences_Activity open(int level) {
        // The type is set before setup, so it is already in place when the screen is created.
        DeviceSettings.Scanner.ScannerType.set(level);
        return Robolectric.buildActivity(ScannerConfig_Scanning_Preferences_Activity.class).setup().get();
    }

    @Test
    public void aFailedReadOrWriteKeepsTheValueHeldBeforeIt() {
        // Profile starts from its default, so the later checks compare against a known value.
        int before = DeviceSettings.Scanner.Profile.defaultValue();
        DeviceSettings.Scanner.Profile.setValue(before);
        ScannerConfig_Scanning_Preferences_Activity prefs = open(2);
        // The screen's start-up read gets no reply. After 5 s of app time the failure dialog
        // shows, and Profile keeps its value.
        Host.idle(5000);
        assertTrue(Screen.dialog().contains("Communication failure, please check the device."));
        assertEquals(before, DeviceSettings.Scanner.Profile.getValue());

        // Tapping tile 4 does not set Bit20 before an answer comes, and the answer sent next is
        // "err".
        Flows.tapTile(prefs, GRID, 4);
        assertFalse(DeviceSettings.Scanner.Profile.Bit20.isSet());
        Intent reply = new Intent("com.solbeto.demo.dotrapp.ScannerConfig_Scanning_Preferences_Activity");
        // The reply reaches the screen as a broadcast whose action is its class name.
        RuntimeEnvironment.getApplication().sendBroadcast(reply.putExtra("DATA", "err"));
        Host.idle(0);
        assertTrue(Screen.dialog().contains("Communication failure, please check the device."));
        assertTrue(Screen.text(prefs).contains("Picklist Mode\nEnable\n"));

        // Tile 11 also gets no answer, and after 4 s Profile still holds its earlier value.
        Flows.tapTile(prefs, GRID, 11);
        Host.idle(4000);
        assertEquals(before, DeviceSettings.Scanner.Profile.getValue());
    }

    @Test
    public void aRowRecycledFromAGreyedOutTileShowsTheStatusOfItsNewTile() {
        ScannerConfig_Scanning_Preferences_Activity prefs = open(1);
        GridView grid = prefs.findViewById(GRID);
        ScanConfigGridAdapter tiles = (ScanConfigGridAdapter) grid.getAdapter();
        // Picklist Mode is greyed out at level 1; scrolling hands its row to Decode Session Timeout.
        View row = tiles.getView(0, tiles.getView(4, null, grid), grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textView_config_status).getVisibility());
    }

    /** The tiles that open a picker or start a write at a scanner level; the others are refused. */
    private static String answered(int level) {
        ScannerConfig_Scanning_Preferences_Activity prefs = open(level);
        StringBuilder tiles = new StringBuilder();
        GridView grid = prefs.findViewById(GRID);
        for (int tile = 0; tile < 12; tile++) {
            Dialog latest = ShadowDialog.getLatestDialog();
            grid.performItemClick(null, tile, 0);
            // A tile counts as answered if it started an activity or raised a dialog other than
            // the latest one before the click, compared by identity.
            if (shadowOf(prefs).getNextStartedActivity() != null || ShadowDialog.getLatestDialog() != latest) {
                tiles.append(tile).append(' ');
            }
        }
        return tiles.toString();
    }

    @Test
    public void levelsOneAndThreeRefuseTheTilesTheirScannerLacks() {
        assertEquals("0 1 2 3 4 5 6 7 8 9 10 11 ", answered(2));
        // Type 3 refuses tiles 2, 5, 6, 9, 10 and 11, and type 1 accepts only tiles 0 to 2.
        assertEquals("0 1 3 4 7 8 ", answered(3));
        assertEquals("0 1 2 ", answered(1));
        DeviceSettings.Scanner.ScannerType.set(3);
        // At type 3, the inverse toggle on the Inverse2D screen is disabled.
        assertFalse(Robolectric.buildActivity(ScannerConfig_Scanning_Preferences_Inverse2D_Activity.class).setup().get()
                .findViewById(R.id.toggleButton_scanning_pref_2d_inverse_inverse).isEnabled());
    }
}
