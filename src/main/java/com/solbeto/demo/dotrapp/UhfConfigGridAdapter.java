/*
 * Fills the UHF RFID settings grid. Each tile's title, icon and status come from the reader's
 * current values, read through com.solbeto.demo.dotrlib.DeviceSettings when the tile is bound.
 * getView detects the device model once per call and uses it to grey out some tiles on certain
 * models. radioPowerIcon and txCycleIcon turn numeric settings into one of six level icons. The
 * tile count is the icon array's length minus one, and content is picked by position only, so
 * getItem and getItemId return fixed values.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class UhfConfigGridAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Only the length of this array is read, in getCount. The icons actually shown are chosen
     * inside getView.
     */
    private Integer [] tileIcons = {
        R.drawable.tile_icon_session_0,
        R.drawable.tile_icon_uhf_inventoryq,
        R.drawable.tile_icon_uhf_target_ab,
        R.drawable.tile_icon_uhf_radiopower_100,
        R.drawable.tile_icon_uhf_txcycle_100,
        R.drawable.tile_icon_inventory_config,
        R.drawable.tile_icon_uhf_tagfocus,
        R.drawable.tile_icon_uhf_fastid,
        R.drawable.tile_icon_scan_dataformat,
        R.drawable.tile_icon_device_data_lcd,
        R.drawable.tile_icon_default,
        R.drawable.tile_icon_uhf_linkprofile,
    };

    UhfConfigGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sorts power into six icons in steps of 6, checking bounds from low to high so the first
     * match wins. For example, 5 gives the 0 icon, 17 gives the 40 icon, and 30 or any higher
     * value gives the 100 icon. Negative values fall into the lowest bucket.
     */
    private int radioPowerIcon(int radioPower) {
        if (radioPower < 6) {
            return R.drawable.tile_icon_uhf_radiopower_0;
        }
        else if (radioPower < 12) {
            return R.drawable.tile_icon_uhf_radiopower_20;
        }
        else if (radioPower < 18) {
            return R.drawable.tile_icon_uhf_radiopower_40;
        }
        else if (radioPower < 24) {
            return R.drawable.tile_icon_uhf_radiopower_60;
        }
        else if (radioPower < 30) {
            return R.drawable.tile_icon_uhf_radiopower_80;
        }
        else {
            return R.drawable.tile_icon_uhf_radiopower_100;
        }
    }

    /**
     * Uses the same six-bucket scheme in steps of 20. For example, 19 gives the 0 icon, 55 the 40
     * icon, 99 the 80 icon, and 100 or more the 100 icon.
     */
    private int txCycleIcon(int txCycle) {
        if (txCycle < 20) {
            return R.drawable.tile_icon_uhf_txcycle_0;
        }
        else if (txCycle < 40) {
            return R.drawable.tile_icon_uhf_txcycle_20;
        }
        else if (txCycle < 60) {
            return R.drawable.tile_icon_uhf_txcycle_40;
        }
        else if (txCycle < 80) {
            return R.drawable.tile_icon_uhf_txcycle_60;
        }
        else if (txCycle < 100) {
            return R.drawable.tile_icon_uhf_txcycle_80;
        }
        else {
            return R.drawable.tile_icon_uhf_txcycle_100;
        }
    }

    @Override
    public int getCount() {
        // Twelve entries minus one gives 11 tiles, so the grid requests positions 0 to 10.
        return tileIcons.length - 1;
    }

    @Override
    public Object getItem(int i) {
        // There are no item objects, because tile content comes from the position and the live
        // settings.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled row when one is given. A new row is inflated, with the parent
        // supplying layout parameters but not attached, only when convertView is null.
        View tileView = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tileView = inflater.inflate(R.layout.activity_main_fragment_config_grid_row, parent,  false);
        }

        ImageView iconImage = tileView.findViewById(R.id.imageView_config_image);
        TextView iconTitle  = tileView.findViewById(R.id.textView_config_title);
        TextView iconStatus            = tileView.findViewById(R.id.textView_config_status);
        // A recycled row may come from a tile that hid its status, so the status is shown again
        // before this tile decides.
        iconStatus.setVisibility(View.VISIBLE);

        // Detected again on every bind, and one result serves all the model checks for this tile.
        // Tiles 6 to 9 compare it against fixed model names.
        String modelName = com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.ModelCodes.ModelDetector.detectModel();

        switch (position)
        {
            case 0:
                iconTitle.setText(R.string.string_session_title);
                // Orange is set before the session switch. A session value outside 0 to 3
                // therefore keeps the orange but sets no icon or text, leaving whatever the
                // recycled row held.
                iconStatus.setBackgroundResource(R.color.colorOrange);
                switch (com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.Session.getSession()) {
                    case 0:
                        iconImage.setImageResource(R.drawable.tile_icon_session_0);
                        iconStatus.setText(R.string.string_uhf_session0);
                        break;
                    case 1:
                        iconImage.setImageResource(R.drawable.tile_icon_session_1);
                        iconStatus.setText(R.string.string_uhf_session1);
                        break;
                    case 2:
                        iconImage.setImageResource(R.drawable.tile_icon_session_2);
                        iconStatus.setText(R.string.string_uhf_session2);
                        break;
                    case 3:
                        iconImage.setImageResource(R.drawable.tile_icon_session_3);
                        iconStatus.setText(R.string.string_uhf_session3);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                iconTitle.setText(R.string.string_q_title);
                // The Q value is shown as a plain number on an orange background, with a fixed
                // icon.
                iconStatus.setText(String.valueOf(com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.QValue.getQ()));
                iconStatus.setBackgroundResource(R.color.colorOrange);
                iconImage.setImageResource(R.drawable.tile_icon_uhf_inventoryq);
                break;
            case 2:
                iconTitle.setText(R.string.string_target_title);
                iconStatus.setBackgroundResource(R.color.colorOrange);
                
                // Target values 0, 1 and 2 map to the A, B and AB icons and texts. Any other value
                // sets neither.
                switch (com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.Target.getTarget()) {
                    case 0:
                        iconImage.setImageResource(R.drawable.tile_icon_uhf_target_a);
                        iconStatus.setText(R.string.string_uhf_targeta);
                        break;
                    case 1:
                        iconImage.setImageResource(R.drawable.tile_icon_uhf_target_b);
                        iconStatus.setText(R.string.string_uhf_targetb);
                        break;
                    case 2:
                        iconImage.setImageResource(R.drawable.tile_icon_uhf_target_ab);
                        iconStatus.setText(R.string.string_uhf_targetab);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                iconTitle.setText(R.string.string_radiopower_title);
                iconStatus.setBackgroundResource(R.color.colorOrange);
                {
                    int radioPower = com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.RadioPower.getCurrentPower();
                    iconImage.setImageResource(radioPowerIcon(radioPower));
                    // For example, a power of 17 shows "17dBm" with the 40 icon from
                    // radioPowerIcon.
                    iconStatus.setText("" + radioPower + "dBm");
                }
                break;
            case 4:
                iconTitle.setText(R.string.string_txcycle_title);
                {
                    int txCycle = com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.Ratio.getPercent();
                    iconImage.setImageResource(txCycleIcon(txCycle));
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                    // For example, a cycle of 55 shows "55%" with the 40 icon from txCycleIcon.
                    iconStatus.setText("" + txCycle + "%");
                }
                break;
            case 5:
                iconTitle.setText(R.string.string_inventoryconfig_title);
                iconImage.setImageResource(R.drawable.tile_icon_inventory_config);
                // This tile has no status, only a title and an icon.
                iconStatus.setVisibility(View.INVISIBLE);
                break;
            case 6:
                iconTitle.setText(R.string.string_tagfocus_title);
                // Tag focus is offered only when session is 1, target is 0 and the model is
                // neither R900 nor R900i. Any other combination greys the tile and breaks early,
                // skipping the status text and colour. For example, session 1 with target 2 is
                // greyed out on any model.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.Session.getSession() != 1
                        || com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.Target.getTarget() != 0
                        || modelName.equals("R900") || modelName.equals("R900i"))
                {
                    iconStatus.setVisibility(View.INVISIBLE);
                    iconImage.setImageResource(R.drawable.tile_icon_uhf_tagfocus_disable);
                    break;
                }

                iconImage.setImageResource(R.drawable.tile_icon_uhf_tagfocus);
                iconStatus.setVisibility(View.VISIBLE);
                // Uses orange with "enable" or colorDemo3 with "disable", the same scheme as the
                // other on/off tiles.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.TagFocus.isEnabled()) {
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                    iconStatus.setText(R.string.string_enable);
                }
                else
                {
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                    iconStatus.setText(R.string.string_disable);
                }
                break;
            case 7:
                iconTitle.setText(R.string.string_fastid_title);
                iconImage.setImageResource(R.drawable.tile_icon_uhf_fastid);
                // On R900 and R900i the disabled icon replaces the one just set and the status is
                // hidden. The enable or disable text and colour below are still written behind it.
                if(modelName.equals("R900") || modelName.equals("R900i"))
                {
                    iconStatus.setVisibility(View.INVISIBLE);
                    iconImage.setImageResource(R.drawable.tile_icon_uhf_fastid_disable);
                }

                if(com.solbeto.demo.dotrlib.DeviceSettings.Config.Rfid.FastId.isEnabled()) {
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                    iconStatus.setText(R.string.string_enable);
                }
                else
                {
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                    iconStatus.setText(R.string.string_disable);
                }
                break;
            case 8:
                iconTitle.setText(R.string.string_rfid_data_format_title);
                iconStatus.setVisibility(View.INVISIBLE);
                // The status is hidden on every model, and only the icon depends on the model
                // name.
                iconImage.setImageResource(modelName.equals("R900") || modelName.equals("R900i") ? R.drawable.tile_icon_scan_dataformat_disable : R.drawable.tile_icon_scan_dataformat);
                break;
            case 9:
                iconTitle.setText(R.string.string_data_lcd_title);
                iconImage.setImageResource(R.drawable.tile_icon_device_data_lcd);
                // When enabled, the tile keeps the normal icon. When disabled, it switches to the
                // lcd_off icon.
                if(com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Features.InvLcdOff.isEnabled()) {
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                    iconStatus.setText(R.string.string_enable);
                }
                else
                {
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                    iconStatus.setText(R.string.string_disable);
                    iconImage.setImageResource(R.drawable.tile_icon_device_data_lcd_off);
                }

                // Checked last, so on R900, R900i or R3000 the disabled icon overrides whichever
                // icon was chosen above, and the status is hidden.
                if(modelName.equals("R900") || modelName.equals("R900i")
                        || modelName.equals("R3000"))
                {
                    iconStatus.setVisibility(View.INVISIBLE);
                    iconImage.setImageResource(R.drawable.tile_icon_device_data_lcd_disable);
                }
                break;
            case 10:
                iconTitle.setText(R.string.string_rfid_default);
                // A title and icon only, with no status.
                iconStatus.setVisibility(View.INVISIBLE);
                iconImage.setImageResource(R.drawable.tile_icon_default);
                break;
            case 12:
                iconTitle.setText(R.string.string_channel_title);
                iconImage.setImageResource(R.drawable.tile_icon_uhf_radioch_100);
                iconStatus.setBackgroundResource(R.color.colorDemo3);
                iconStatus.setText("All");
                break;
            case 13:
                iconTitle.setText(R.string.string_lbt_title);
                iconImage.setImageResource(R.drawable.tile_icon_uhf_lbtmode);
                iconStatus.setBackgroundResource(R.color.colorDemo3);
                iconStatus.setText("TRUE");
                break;
            case 14:
                iconTitle.setText(R.string.string_country_title);
                iconImage.setImageResource(R.drawable.tile_icon_uhf_country);
                iconStatus.setBackgroundResource(R.color.colorDemo3);
                iconStatus.setText("World");
                break;
            default:
                break;
        }

        // When a row was recycled, this is the view that was passed in, now filled for this
        // position.
        return tileView;
    }
}
