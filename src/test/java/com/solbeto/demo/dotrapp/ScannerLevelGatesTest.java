/*
 * Reconnects with readers that report different scanner types and checks where the Barcode Config
 * tile leads: nowhere, to another app's settings, or into the menu with some tiles disabled.
 */
package com.solbeto.demo.dotrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.solbeto.demo.dotrlib.DeviceSettings;
import com.solbeto.demo.standin.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerLevelGatesTest {

    /** The reader is switched for one with another scanner: disconnect, then connect the saved reader again. */
    private static void reconnectWithScanner(MainActivity main, int scannerType) {
        // The type is set before reconnecting. Tapping tile 1 twice disconnects and connects
        // again, and 7.5 s of app time lets the connection and its queries finish.
        Flows.reader.scannerType = scannerType;
        Flows.tapTile(main, R.id.gridView_config, 1);
        Flows.tapTile(main, R.id.gridView_config, 1);
        Host.idle(7500);
        assertTrue(DeviceSettings.DeviceModels.BluetoothState.isActive());
    }

    private static int icon(GridView grid, int position) {
        ImageView image = grid.getChildAt(position).findViewById(R.id.imageView_config_image);
        // Returns the resource ID the drawable was made from, which tells enabled icons from
        // disabled ones.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void barcodeConfigFollowsTheScannerLevelTheReaderReports() {
        MainActivity main = Flows.connected().get();
        reconnectWithScanner(main, 0);
        Flows.tapTile(main, R.id.gridView_config, 5);
        // With type 0, the tile starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        reconnectWithScanner(main, 4);
        Flows.tapTile(main, R.id.gridView_config, 5);
        // With type 4, the tile sends an intent with this action instead of opening
        // ScannerConfigActivity.
        assertEquals("device.common.LAUNCH_SCAN_SETTING", shadowOf(main).getNextStartedActivity().getAction());

        reconnectWithScanner(main, 3);
        Flows.tapTile(main, R.id.gridView_config, 5);
        ScannerConfigActivity menu = Flows.follow(main, ScannerConfigActivity.class).get();
        GridView grid = menu.findViewById(R.id.gridView_scannerconfig);
        // With type 3, the Redundancy & Security and Delimiter tiles show disabled icons and open
        // nothing, while Data Format still opens.
        assertEquals(R.drawable.tile_icon_scan_rns_disable, icon(grid, 3));
        assertEquals(R.drawable.tile_icon_scan_delimiter_disable, icon(grid, 4));
        Flows.tapTile(menu, R.id.gridView_scannerconfig, 3);
        Flows.tapTile(menu, R.id.gridView_scannerconfig, 4);
        assertNull(shadowOf(menu).getNextStartedActivity());
        Flows.tapTile(menu, R.id.gridView_scannerconfig, 2);
        Flows.follow(menu, ScannerConfig_DataFormat_Activity.class);
    }
}
