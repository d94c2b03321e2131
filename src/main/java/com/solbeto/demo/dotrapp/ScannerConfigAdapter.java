/*
 * Supplies the six tiles of the scanner configuration grid, reusing the main grid's row layout.
 * Each position gets a fixed title and icon, and every tile hides its status label. The RNS and
 * String Delimiter tiles switch to a disabled icon when ScannerType.get() returns 3; the other
 * tiles do not depend on scanner state.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType;

public class ScannerConfigAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount reads only this array's length, which fixes the grid at six tiles.
     */
    private Integer[] placeholderIcons =
            {
                    R.drawable.dummy,
                    R.drawable.dummy,
                    R.drawable.dummy,
                    R.drawable.dummy,
                    R.drawable.dummy,
                    R.drawable.dummy
            };

    public ScannerConfigAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return placeholderIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // Tiles have no backing object, so every position returns null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View tile = convertView;

        if(tile == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed with attachToRoot false to get its layout params without
            // attaching the tile twice.
            tile = layoutInflater.inflate(R.layout.activity_main_fragment_config_grid_row, parent, false);
        }

        ImageView tileImage = tile.findViewById(R.id.imageView_config_image);

        TextView tileTitle = tile.findViewById(R.id.textView_config_title);
        // The label's visibility is not reset here. Every case hides it, so with positions 0 to 5
        // it never shows.
        TextView tileStatus = tile.findViewById(R.id.textView_config_status);


        switch (position) {
            // Scanning Preferences
            case 0:
                tileImage.setImageResource(R.drawable.tile_icon_scan_general);
                tileTitle.setText(R.string.string_scanningpreferences_title);
                tileStatus.setVisibility(View.INVISIBLE);

                break;

            // Symbologies
            case 1:
                tileImage.setImageResource(R.drawable.tile_icon_scan_symbologies);
                tileTitle.setText(R.string.string_symbologies_title);
                tileStatus.setVisibility(View.INVISIBLE);

                break;

            // Data Format
            case 2:
                tileImage.setImageResource(R.drawable.tile_icon_scan_dataformat);
                tileTitle.setText(R.string.string_scanner_dataformat_title);
                tileStatus.setVisibility(View.INVISIBLE);

                break;

            // RNS
            case 3:
                tileTitle.setText(R.string.string_rns_title);
                // The normal icon goes first so a recycled disabled icon is replaced when the
                // scanner type is not 3.
                tileImage.setImageResource(R.drawable.tile_icon_scan_rns);
                tileStatus.setVisibility(View.INVISIBLE);

                // Only the value 3 disables this tile; any other ScannerType value leaves the
                // normal RNS icon.
                if (ScannerType.get() == 3) {
                    tileImage.setImageResource(R.drawable.tile_icon_scan_rns_disable);
                }

                break;

            // String Delimiter
            case 4:
                tileImage.setImageResource(R.drawable.tile_icon_scan_delimiter);
                tileTitle.setText(R.string.string_delimiter_title);

                tileStatus.setVisibility(View.INVISIBLE);

                // Same rule as the RNS tile: type 3 swaps in the disabled delimiter icon after the
                // normal one was set.
                if (ScannerType.get() == 3) {
                    tileImage.setImageResource(R.drawable.tile_icon_scan_delimiter_disable);
                }

                break;

            // Scanner Reset
            case 5:
                // The reset tile always uses the default icon and does not look at scanner state.
                tileImage.setImageResource(R.drawable.tile_icon_default);
                tileTitle.setText(R.string.string_factoryreset_title);
                tileStatus.setVisibility(View.INVISIBLE);

                break;

        }

        return tile;
    }
}
