/*
 * Supplies the six tiles of a grid, each bound by position: a row is inflated from one layout or
 * reused, given a title string, and given an icon from one of two parallel drawable arrays. The
 * array is chosen by BluetoothState.isActive(). When that is true, the string from
 * ModelDetector.detectModel() can still turn some tiles back to disabled icons, so each icon
 * reflects those states at the moment its row is bound.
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
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.ModelCodes.ModelDetector;

public class ConfigGridAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to load title strings in getView.
     */
    private Context context;

    public ConfigGridAdapter(Context c){
        context  = c;
    }

    /**
     * Enabled icons, indexed by tile position. getCount reads this array's length, so a new tile
     * needs an entry here, a matching entry in disabledTileIcons and a title case in getView.
     */
    private Integer[] tileIcons = {
            R.drawable.tile_icon_app_tagread,
            R.drawable.tile_icon_app_tagwrite,
            R.drawable.tile_icon_app_search,
            R.drawable.tile_icon_app_search,
            R.drawable.tile_icon_app_search,
            R.drawable.tile_icon_app_local_read,
    };

    /**
     * Must keep the same length and order as tileIcons, because getView indexes both arrays with
     * the same position.
     */
    private Integer[] disabledTileIcons = {
            R.drawable.tile_icon_app_tagread_disable,
            R.drawable.tile_icon_app_tagwrite_disable,
            R.drawable.tile_icon_app_search_disable,
            R.drawable.tile_icon_app_search_disable,
            R.drawable.tile_icon_app_search_disable,
            R.drawable.tile_icon_app_local_read_disable,
    };



    @Override
    public int getCount() {
        return tileIcons.length;
    }

    /**
     * No item objects back the tiles, so a tile is known only by its position.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowLayout = R.layout.activity_main_fragment_config_grid_row;

        View row = convertView;

        // A recycled row already carries the layout, so inflation happens only when convertView is
        // null. Passing false leaves attaching the row to the grid.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(rowLayout, parent, false);
        }

        ImageView tileIcon = row.findViewById(R.id.imageView_config_image);

        TextView tileTitle = row.findViewById(R.id.textView_config_title);
        TextView tileStatus = row.findViewById(R.id.textView_config_status);

        switch (position) {
            case 0:
                tileTitle.setText(context.getString(R.string.string_app_tile_readtag));
                break;

            case 1:
                tileTitle.setText(context.getString(R.string.string_app_tile_writetag));
                break;

            case 2:
                tileTitle.setText(context.getString(R.string.string_app_tile_single_search_tag));
                break;

            case 3:
                tileTitle.setText(context.getString(R.string.string_app_tile_multi_search_tag));
                break;

            case 4:
                tileTitle.setText(context.getString(R.string.string_app_tile_wildcard_search_tag));
                break;

            case 5:
                tileTitle.setText(context.getString(R.string.string_app_tile_read_local_tag));
                break;
        }

        // Set on every bind, so a reused row never shows status text.
        tileStatus.setVisibility(View.INVISIBLE);

        if (!BluetoothState.isActive()) {
            tileIcon.setImageResource(disabledTileIcons[position]);
        } else {
            tileIcon.setImageResource(tileIcons[position]);

            //check model
            String detectedModel = ModelDetector.detectModel();

            // The enabled icon was already set just above. For these two models, tiles 2, 3 and 4
            // are then switched back to disabled icons. For example, position 3 ends with
            // tile_icon_app_search_disable, while positions 0, 1 and 5 keep their enabled icons.
            if (detectedModel.equals("R900")
                    || detectedModel.equals("R900i")) {
                switch (position) {
                    case 2:
                    case 3:
                    case 4:
                        tileIcon.setImageResource(disabledTileIcons[position]);
                        break;

                    default:
                        break;
                }
            }
        }

        return row;
    }

}
