/*
 * Drives the Scanning Preferences grid from the Barcode Config menu (tile 0) and changes all
 * twelve preferences. It first checks each tile's title and starting value, then flips seven of
 * them with a single tap and edits the other five on their own screens. After that it leaves,
 * reopens the grid and checks that every tile shows the new value, so each change must have been
 * written to the reader and read back. The order is required: each sub-screen is passed to
 * ScannerFlows.pick and returns to the grid before the next tile is tapped, because every tap and
 * follow acts on prefs.get().
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solbeto.demo.standin.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The h1200dp qualifier gives a 1200dp-tall screen, which leaves room for the whole grid whose
 * twelve tiles tiles() reads in one pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScanningPreferencesTest {

    private static final int GRID = R.id.gridView_scan_scanning_pref;

    /**
     * Sends a down and an up touch with the same timestamp at the view's corner, so the button is
     * driven through its touch handling rather than through performClick.
     */
    private static void press(Activity screen, int id) {
        View button = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The twelve tiles' titles and states, as a user scrolling the grid reads them. */
    private static String tiles(Activity prefs) {
        String text = Screen.text(prefs);
        // Cuts the screen text where the app title starts, keeping only the grid's title and value
        // pairs. If the title is absent, indexOf returns -1 and substring throws, which fails the
        // test.
        return text.substring(0, text.indexOf("RFID Reader Demo"));
    }

    @Test
    public void eachPreferenceChangedIsWrittenReadBackAndKeptByTheReader() {
        ScannerConfigActivity menu = ScannerFlows.menu();
        ActivityController<ScannerConfig_Scanning_Preferences_Activity> prefs =
                ScannerFlows.open(menu, R.id.gridView_scannerconfig, 0, ScannerConfig_Scanning_Preferences_Activity.class);
        // Starting values, in grid order from tile 0 (Decode Session Timeout) to tile 11 (Fuzzy 1D
        // Processing); tile 9 and tiles 0 to 3 need their own screens and are handled below.
        assertEquals("Decode Session Timeout\n99\nFNC1\nDisable\nInverse 1D\nRegular\nInverse 2D\nRegular\n"
                + "Picklist Mode\nEnable\nMirrored Image\nDisable\nMobile Phone Mode\nDisable\n"
                + "Decoding Illumination\nEnable\nDecode Aiming Pattern\nEnable\n1D Quiet Zone Level\nAggressive\n"
                + "Intercharacter Gap Size\nNormal\nFuzzy 1D Processing\nEnable\n", tiles(prefs.get()));
        // One tap each flips Picklist, Mirrored, Mobile Phone, Illumination, Aiming,
        // Intercharacter Gap and Fuzzy 1D; the second assertion shows each one moved to its other
        // value, for example Gap going from Normal to Large.
        for (int tile : new int[]{4, 5, 6, 7, 8, 10, 11}) {
            ScannerFlows.tap(prefs.get(), GRID, tile);
        }

        Flows.tapTile(prefs.get(), GRID, 0);
        ActivityController<ScannerConfig_Scanning_Preferences_DecodeSession_Activity> dst =
                Flows.follow(prefs.get(), ScannerConfig_Scanning_Preferences_DecodeSession_Activity.class);
        // One press of the minus-1000 button is enough to take the shown 99 to the 89 checked
        // after the grid is reopened.
        press(dst.get(), R.id.imageButton_DST_minus1000);
        ScannerFlows.pick(dst, prefs.get());

        Flows.tapTile(prefs.get(), GRID, 1);
        ActivityController<ScannerConfig_Scanning_Preferences_FNC1_Activity> fnc1 =
                Flows.follow(prefs.get(), ScannerConfig_Scanning_Preferences_FNC1_Activity.class);
        // Enables FNC1 and sets its ASCII field to 29; the tile shows only Enable, so the 29 is
        // checked separately at the end.
        fnc1.get().findViewById(R.id.checkBox_fnc1_enable).performClick();
        ((EditText) fnc1.get().findViewById(R.id.editText_fnc1_ascii)).setText("29");
        ScannerFlows.pick(fnc1, prefs.get());

        Flows.tapTile(prefs.get(), GRID, 2);
        ActivityController<ScannerConfig_Scanning_Preferences_Inverse1D_Activity> inverse1d =
                Flows.follow(prefs.get(), ScannerConfig_Scanning_Preferences_Inverse1D_Activity.class);
        inverse1d.get().findViewById(R.id.toggleButton_scanning_pref_1d_inverse_auto).performClick();
        ScannerFlows.pick(inverse1d, prefs.get());

        Flows.tapTile(prefs.get(), GRID, 3);
        ActivityController<ScannerConfig_Scanning_Preferences_Inverse2D_Activity> inverse2d =
                Flows.follow(prefs.get(), ScannerConfig_Scanning_Preferences_Inverse2D_Activity.class);
        inverse2d.get().findViewById(R.id.toggleButton_scanning_pref_2d_inverse_inverse).performClick();
        ScannerFlows.pick(inverse2d, prefs.get());

        Flows.tapTile(prefs.get(), GRID, 9);
        ActivityController<ScannerConfig_Scanning_Preferences_1DQuietZoneLevel_Activity> quietZone =
                Flows.follow(prefs.get(), ScannerConfig_Scanning_Preferences_1DQuietZoneLevel_Activity.class);
        quietZone.get().findViewById(R.id.toggleButton_scan_1d_quietzone_anything).performClick();
        ScannerFlows.pick(quietZone, prefs.get());
        // After the last pick no dialog is left open. The reader received the write for sc.param
        // 20 with its value, and the last line it received is the read-back "g,sc.param,20" of
        // that same parameter.
        assertEquals("", Screen.dialog());
        assertTrue(Flows.reader.received.contains("sc.param,20,241580889"));
        assertEquals("g,sc.param,20", Flows.reader.received.get(Flows.reader.received.size() - 1));

        // Leaving and reopening makes the grid read its values from the reader again, rather than
        // showing what it held in memory.
        ScannerFlows.leave(prefs, menu);
        prefs = ScannerFlows.open(menu, R.id.gridView_scannerconfig, 0, ScannerConfig_Scanning_Preferences_Activity.class);
        assertEquals("Decode Session Timeout\n89\nFNC1\nEnable\nInverse 1D\nAuto\nInverse 2D\nInverse\n"
                + "Picklist Mode\nDisable\nMirrored Image\nEnable\nMobile Phone Mode\nEnable\n"
                + "Decoding Illumination\nDisable\nDecode Aiming Pattern\nDisable\n1D Quiet Zone Level\nAnything\n"
                + "Intercharacter Gap Size\nLarge\nFuzzy 1D Processing\nDisable\n", tiles(prefs.get()));
        // The FNC1 ASCII value is not shown on any tile, so the FNC1 screen is opened again to
        // confirm that 29 was kept.
        Flows.tapTile(prefs.get(), GRID, 1);
        fnc1 = Flows.follow(prefs.get(), ScannerConfig_Scanning_Preferences_FNC1_Activity.class);
        assertEquals("29", ((EditText) fnc1.get().findViewById(R.id.editText_fnc1_ascii)).getText().toString());
    }
}
