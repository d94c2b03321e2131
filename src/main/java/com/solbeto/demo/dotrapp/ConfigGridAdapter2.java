/*
 * Supplies the six tiles of the main configuration grid and fills each one from live device state
 * every time the grid asks for a view. getView reuses or inflates a shared row layout, then picks
 * title, icon and status label by position. It reads BluetoothState and ScannerType at that
 * moment, so nothing is cached. Tiles 0 and 1 show a coloured status label. Tiles 2 to 5 hide the
 * label and signal availability only through their icon.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.BluetoothState;
import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;

public class ConfigGridAdapter2 extends BaseAdapter {

    /**
     * Used only to fetch the LayoutInflater when a tile has to be created.
     */
    private Context context;
    /**
     * getCount reads only the length of this array, so it fixes the grid at six tiles. Adding a
     * tile needs both a new entry here and a matching case in getView.
     */
    private Integer[] iconIds =
            {
                    R.drawable.tile_icon_main_bluetooth_off,
                    R.drawable.tile_icon_main_connect_0ff,
                    R.drawable.tile_icon_main_search_off,
                    R.drawable.tile_icon_main_device_config,
                    R.drawable.tile_icon_main_uhfconfig,
                    R.drawable.tile_icon_main_scanner
            };

    public ConfigGridAdapter2(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return iconIds.length;
    }

    /**
     * Tiles carry no data object, so every position returns null here and 0 from getItemId; click
     * handlers have to work from the position alone.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The grid passes back an old tile for reuse when it can. The inflation below runs only
        // for the first tiles created.
        View tile = view;

        if(tile == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the tile the grid's layout params
            // without adding it to the grid; the grid adds it itself.
            tile = layoutInflater.inflate(R.layout.activity_main_fragment_config_grid_row, viewGroup, false);
        }

        ImageView tileImage = tile.findViewById(R.id.imageView_config_image);

        TextView tileTitle = tile.findViewById(R.id.textView_config_title);
        TextView tileStatus = tile.findViewById(R.id.textView_config_status);
        // A recycled tile may have hidden its status, so it is shown again before this tile decides.
        tileStatus.setVisibility(View.VISIBLE);


        // Each case sets every field it uses, because a recycled tile still holds another
        // position's icon, text and colour. Positions above 5 never arrive, since getCount returns
        // six.
        switch (i) {
            // Bluetooth
            case 0:
                tileTitle.setText(R.string.string_bluetooth_title);

                // Enabled gives the on icon with an orange "on" label. Otherwise the off icon is
                // shown with a colorDemo4 "off" label.
                if (BluetoothState.BluetoothController.isEnabled()) {
                    tileImage.setImageResource(R.drawable.tile_icon_main_bluetooth_on);
                    tileStatus.setText(R.string.string_bluetooth_status_on);
                    tileStatus.setBackgroundResource(R.color.colorOrange);
                } else {
                    tileImage.setImageResource(R.drawable.tile_icon_main_bluetooth_off);
                    tileStatus.setText(R.string.string_bluetooth_status_off);
                    tileStatus.setBackgroundResource(R.color.colorDemo4);
                }

                break;

            // UHF Connect
            case 1:
                tileTitle.setText(R.string.string_uhfconnect_title);

                // Three outcomes: enabled and active shows connected in orange, enabled but not
                // active shows disconnected, and not enabled shows the off icon. isActive is not
                // consulted at all when isEnabled is false.
                if (BluetoothState.BluetoothController.isEnabled()) {
                    if (BluetoothState.isActive()) {
                        tileImage.setImageResource(R.drawable.tile_icon_main_connect_connect);
                        tileStatus.setText(R.string.string_uhfconnect_status_connected);
                        tileStatus.setBackgroundResource(R.color.colorOrange);
                    } else {
                        tileImage.setImageResource(R.drawable.tile_icon_main_connect_disconnect);
                        tileStatus.setText(R.string.string_uhfconnect_status_disconnected);
                        tileStatus.setBackgroundResource(R.color.colorDemo4);
                    }
                } else {
                    tileImage.setImageResource(R.drawable.tile_icon_main_connect_0ff);
                    tileStatus.setText(R.string.string_uhfconnect_status_disconnected);
                    tileStatus.setBackgroundResource(R.color.colorDemo4);
                }

                break;

            // UHF Search
            case 2:
                tileTitle.setText(R.string.string_uhfsearch_title);
                // INVISIBLE rather than GONE keeps the label's space, so this tile lays out like
                // tiles 0 and 1.
                tileStatus.setVisibility(View.INVISIBLE);

                // Only the icon reflects whether Bluetooth is enabled here; the title is the same
                // in both states.
                if (BluetoothState.BluetoothController.isEnabled()) {
                    tileImage.setImageResource(R.drawable.tile_icon_main_search_on);
                } else {
                    tileImage.setImageResource(R.drawable.tile_icon_main_search_off);
                }

                break;

            // Device Config
            case 3:
                tileTitle.setText(R.string.string_deviceconfig_title);
                tileStatus.setVisibility(View.INVISIBLE);

                // The normal icon is set first and overwritten below when there is no active
                // connection. Dropping this line would leave a recycled tile's old icon in the
                // active case.
                tileImage.setImageResource(R.drawable.tile_icon_main_device_config);

                if(!BluetoothState.isActive()) {
                    tileImage.setImageResource(R.drawable.tile_icon_main_device_config_disable);
                }


                break;

            // UHF Config
            case 4:
                tileTitle.setText(R.string.string_uhfconfig_title);
                tileStatus.setVisibility(View.INVISIBLE);

                // Same two-step pattern as the device config tile: normal icon first, disabled
                // icon if not active.
                tileImage.setImageResource(R.drawable.tile_icon_main_uhfconfig);

                if(!BluetoothState.isActive()) {
                    tileImage.setImageResource(R.drawable.tile_icon_main_uhfconfig_disable);
                }


                break;

            // Scanner
            case 5:
                tileTitle.setText(R.string.string_scannerconfig_title);
                tileStatus.setVisibility(View.INVISIBLE);

                // Set unconditionally so that a recycled disabled icon is cleared when the scanner
                // is usable.
                tileImage.setImageResource(R.drawable.tile_icon_main_scanner);

                // The scanner tile is greyed out when there is no active connection, and also when
                // ScannerType reports level 0 even with a connection.
                if(!BluetoothState.isActive() || ScannerType.get() == 0) {
                    tileImage.setImageResource(R.drawable.tile_icon_main_scanner_disable);
                }

                break;

        }

        // The same tile object is returned whether it was recycled or freshly inflated.
        return tile;
    }
}
