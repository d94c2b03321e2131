/*
 * Supplies four grid tiles that show the current RFID inventory settings: mode, timeout, time
 * report and RSSI report. Each getView call reads the live values from
 * DeviceSettings.Config.Rfid.Inventory, so calling notifyDataSetChanged is enough to show changed
 * settings. Rows are inflated once and reused through convertView, and every case sets the title,
 * status text, background and icon explicitly, because a reused row still shows another tile's
 * values.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.solbeto.demo.dotrlib.DeviceSettings;

public class ConfigGridAdapter3 extends BaseAdapter {
    private Context context;

    /**
     * The array length fixes the tile count at four, and each index is also that tile's position;
     * the position 0 icon is used only for continuous mode.
     */
    private Integer[] iconIds = {
            R.drawable.tile_icon_uhf_inventorymode_countinuos,
            R.drawable.tile_icon_uhf_inventorytimeout,
            R.drawable.tile_icon_uhf_inventory_time_report,
            R.drawable.tile_icon_uhf_inventory_rssi_report
    };

    public ConfigGridAdapter3(Context c) {
        context = c;
    }

    public int getCount() {
        return iconIds.length;
    }

    /**
     * No item objects are kept; callers go by position alone, so getItem always returns null and
     * getItemId always returns 0.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays 0 when the inventory mode is neither 0 nor 1, since neither branch assigns an
        // icon.
        int resId = 0;

        View row;


        // A recycled row is reused as is, so the title, status text and icon must be set again
        // below for the new position.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(
                    R.layout.activity_main_fragment_config_grid_row, parent,
                    false);
        } else {
            row = convertView;
        }

        ImageView image = row.findViewById(R.id.imageView_config_image);
        TextView text_title = row.findViewById(R.id.textView_config_title);
        TextView text_status = row.findViewById(R.id.textView_config_status);
        switch (position) {
            case 0:
                text_title.setText(R.string.string_inventorymode_title);
                // 0 = continuous, 1 = single
                if (DeviceSettings.Config.Rfid.Inventory.Mode
                        .get() == 0) {
                    resId = iconIds[position];
                    text_status.setText(R.string.string_continuous);
                }
                else if (DeviceSettings.Config.Rfid.Inventory.Mode
                        .get() == 1) {
                    resId = R.drawable.tile_icon_uhf_inventorymode_single;
                    text_status.setText(R.string.string_single);
                }
                text_status.setBackgroundResource(R.color.colorOrange);
                image.setImageResource(resId);
                break;
            case 1:
                text_title.setText(R.string.string_inventorytimeout_title);
                int timeout = DeviceSettings.Config.Rfid.Inventory.Timeout
                        .get();
                // Timeout 0 shows the infinite label; any other value is shown in minutes, for
                // example 5 becomes "5min".
                if (timeout == 0) {
                    text_status.setText(R.string.string_infinite);

                } else {
                    text_status.setText(timeout + "min");
                }
                text_status.setBackgroundResource(R.color.colorOrange);
                image.setImageResource(iconIds[position]);
                break;
            case 2:
                text_title.setText(R.string.string_inventoryconfig_time_report_title);
                // Orange is set first and replaced with colorDemo3 only when disabled, so a
                // recycled row never keeps the disabled colour for an enabled setting.
                text_status.setBackgroundResource(R.color.colorOrange);
                if (DeviceSettings.Config.Rfid.Inventory.Report.Time.isEnabled()) {
                    text_status.setText(R.string.string_enable);
                } else {
                    text_status.setText(R.string.string_disable);
                    text_status.setBackgroundResource(R.color.colorDemo3);
                }
                image.setImageResource(iconIds[position]);
                break;
            case 3:
                text_title.setText(R.string.string_inventoryconfig_rssi_report_title);
                text_status.setBackgroundResource(R.color.colorOrange);
                if (DeviceSettings.Config.Rfid.Inventory.Report.Rssi.isEnabled()) {
                    text_status.setText(R.string.string_enable);
                } else {
                    text_status.setText(R.string.string_disable);
                    text_status.setBackgroundResource(R.color.colorDemo3);
                }
                image.setImageResource(iconIds[position]);
                break;
            default:
                break;
        }

        return row;
    }

}
