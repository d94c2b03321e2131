/*
 * Checks the App tab's tiles 2 to 5 against the connected reader. Before any connection their taps
 * open nothing. A reader reporting version "3.10" gets disabled search icons on tiles 2 to 4, and
 * none of the four tiles opens a screen. With the model name set to "6.00", tile 4 opens the wild
 * tag search while tile 5 still opens nothing. Each tap is judged by getNextStartedActivity, which
 * also consumes an intent if one was started.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.solbeto.demo.dotrlib.DeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelGateTest {

    @Test
    public void anR900RefusesTheSearchToolsAndTheStoredTags() {
        MainActivity main = Flows.start().get();
        // Before any reader has connected, the tools' taps do nothing.
        AppTools.tab(main, 2);
        for (int tile = 2; tile < 6; tile++) {
            Flows.tapTile(main, R.id.gridView_app, tile);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        AppTools.tab(main, 0);
        // Set before connecting, so the model name the app detects during this connection is
        // "3.10".
        Flows.reader.version = "3.10";
        Flows.searchAndConnect(main).get().finish();
        AppTools.until(() -> "3.10".equals(DeviceSettings.DeviceModels.ModelCodes.ModelDetector.getModelName()));
        AppTools.tab(main, 2);
        GridView grid = main.findViewById(R.id.gridView_app);
        int[] icons = new int[6];
        for (int i = 0; i < 6; i++) {
            // getChildAt reaches only rows that have been laid out, so all six tiles must be on
            // screen for this loop to find their icons.
            ImageView icon = grid.getChildAt(i).findViewById(R.id.imageView_config_image);
            icons[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(new int[]{R.drawable.tile_icon_app_tagread, R.drawable.tile_icon_app_tagwrite,
                R.drawable.tile_icon_app_search_disable, R.drawable.tile_icon_app_search_disable,
                R.drawable.tile_icon_app_search_disable, R.drawable.tile_icon_app_local_read}, icons);
        for (int tile = 2; tile < 6; tile++) {
            Flows.tapTile(main, R.id.gridView_app, tile);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // An R3000 has the searches but not the stored tags.
        DeviceSettings.DeviceModels.ModelCodes.ModelDetector.setDeviceModelName("6.00");
        Flows.tapTile(main, R.id.gridView_app, 5);
        assertNull(shadowOf(main).getNextStartedActivity());
        Flows.tapTile(main, R.id.gridView_app, 4);
        assertEquals(AppSearchWildTagActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
