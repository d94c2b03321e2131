/*
 * Fills a grid of scanner-setting tiles, each showing a title, an icon and a status built from the
 * current scanner profile, which is read through com.solbeto.demo.dotrlib.DeviceSettings. The
 * number of tiles comes from the length of the icon array. getView then chooses each tile's
 * content by its position alone, so the adapter keeps no item objects and getItem and getItemId
 * return fixed values. Every bind reads the settings again, so a tile shows the values as they are
 * when its view is bound. For tiles 2 to 11 the bind also reads ScannerType, which decides whether
 * the tile is drawn normally or greyed out.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds only the context. All tile content is worked out inside getView from the position and the
 * live settings.
 */
public class ScanConfigGridAdapter extends BaseAdapter
{
    /**
     * Used only to fetch the layout inflater when no recycled row is available.
     */
    private Context context;
    /**
     * Only the length of this array is read, by getCount. Its twelve entries set the tile count to
     * 12, which matches cases 0 to 11 in getView. Adding or removing an entry changes how many
     * positions the grid asks for, so the switch in getView must then cover each new position.
     */
    private Integer [] placeholderIcons =
    {
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy,
        R.drawable.dummy
    };

    public ScanConfigGridAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The grid asks getView for positions 0 through this count minus one. This value therefore
        // limits which switch cases can be reached.
        return placeholderIcons.length;
    }

    @Override
    public Object getItem(int i) {
        // There are no item objects. A tile's content comes from its position and the live
        // settings, so callers get null here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every tile reports id 0, so ids cannot be used to tell tiles apart.
        return 0;
    }

    /**
     * Binds one tile. The title, icon and status are all chosen from the position and the current
     * scanner preferences. A tile is greyed out by a "_disable" icon and a hidden status,
     * depending on the ScannerType value.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Starts from the recycled row if one was given. It is replaced below only when
        // convertView is null.
        View tile = convertView;

        // A recycled row is reused. Only a null convertView inflates a new row, with the parent
        // passed for layout params but not attached.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tile = inflater.inflate(R.layout.activity_main_fragment_config_grid_row, parent,  false);
        }

        // All three child views are looked up on every bind, whether the row was just inflated or
        // reused, because every case below writes into them.
        ImageView iconImage = tile.findViewById(R.id.imageView_config_image);
        TextView iconTitle  = tile.findViewById(R.id.textView_config_title);
        TextView iconStatus            = tile.findViewById(R.id.textView_config_status);
        // A recycled row may come from a greyed-out or coloured tile, so its status is shown again
        // and its colour cleared before this tile sets its own.
        iconStatus.setVisibility(View.VISIBLE);
        iconStatus.setBackgroundResource(0);

        // ScannerType greys out tiles as follows: tile 2 at level 3; tiles 3, 4, 7 and 8 at level
        // 1; tiles 5, 6, 9, 10 and 11 at either level 1 or 3. Tiles 0 and 1 never depend on it.
        switch(position)
        {
            // Tile 0 has no ScannerType check, so it is never greyed out, and its status is always
            // orange.
            case 0:
                iconTitle.setText(R.string.string_scan_scanning_pref_decode_title);
                iconImage.setImageResource(R.drawable.tile_icon_scangen_decodesession);
                iconStatus.setBackgroundResource(R.color.colorOrange);
                // Shows the raw FieldAt0 value as text through String.valueOf, with no mapping to
                // a string resource.
                iconStatus.setText(String.valueOf(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.FieldAt0.get()));
                break;
            case 1:
                iconTitle.setText(R.string.string_scan_scanning_pref_fnc1_title);
                iconImage.setImageResource(R.drawable.tile_icon_scangen_fnc1);
                // When Bit8AndFieldAt9 is set the tile shows "enable" on orange; when it is clear,
                // "disable" on colorDemo3. The icon is the same in both cases and does not depend
                // on the scanner type.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit8AndFieldAt9.isSet())
                {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }
                break;
            case 2:
                iconTitle.setText(R.string.string_scan_scanning_pref_inverse1d_title);
                // FieldAt16 values 0, 1 and 2 map to the regular, inverse and auto texts, and the
                // field is read again for each comparison. Any other value sets no text, so the
                // status keeps whatever text the row already had. No colour is set, so the status
                // keeps the background cleared above.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt16.get() == 0)
                    iconStatus.setText(R.string.string_scanning_pref_inverse_regular);
                else if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt16.get() == 1)
                    iconStatus.setText(R.string.string_scanning_pref_inverse_inverse);
                else if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt16.get() == 2)
                    iconStatus.setText(R.string.string_scanning_pref_inverse_auto);

                // The status text is written before this check. A greyed-out tile therefore still
                // holds its text, only hidden. INVISIBLE keeps the status's space in the layout,
                // so greyed and normal tiles stay the same size.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_1d_inverse1d_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_1d_inverse1d);
                break;
            case 3:
                iconTitle.setText(R.string.string_scan_scanning_pref_inverse2d_title);
                // Uses the same three-way mapping as tile 2, but reads FieldAt18. Like tile 2, it
                // sets no background colour.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt18.get() == 0)
                    iconStatus.setText(R.string.string_scanning_pref_inverse_regular);
                else if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt18.get() == 1)
                    iconStatus.setText(R.string.string_scanning_pref_inverse_inverse);
                else if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.TwoBitFields.FieldAt18.get() == 2)
                    iconStatus.setText(R.string.string_scanning_pref_inverse_auto);

                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_2d_inverse2d_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_2d_inverse2d);
                break;
            case 4:
                iconTitle.setText(R.string.string_scan_scanning_pref_picklist_mode_title);
                // Uses the same enable/disable pattern and colours as tile 1, read from Bit20.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit20.isSet()) {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_2d_picklistmode_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_2d_picklistmode);
                break;
            case 5:
                iconTitle.setText(R.string.string_scan_scanning_pref_mirrored_image_title);
                // Bit21 drives the same on/off text and colours as tiles 1 and 4.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit21.isSet()) {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }

                // ScannerType is read twice here. A value of 1 or 3 gives the disabled
                // mirrored-image icon and hides the status. Any other value, for example 2, keeps
                // the normal icon and leaves the status visible.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3 || com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_2d_mirroredimg_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_2d_mirroredimg);
                break;
            case 6:
                iconTitle.setText(R.string.string_scan_scanning_pref_mobile_phone_mode_title);

                // Bit22 drives the on/off status, the same way as the other on/off tiles.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit22.isSet()) {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }

                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3 || com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_2d_mobiledisplay_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_2d_mobiledisplay);
                break;
            case 7:
                iconTitle.setText(R.string.string_scan_scanning_pref_decoding_illumination_title);

                // Bit23 drives the on/off status. Only ScannerType 1 greys out this tile.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit23.isSet()) {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }

                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_2d_illumination_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_2d_illumination);
                break;
            case 8:
                iconTitle.setText(R.string.string_scan_scanning_pref_decode_aiming_pattern_title);

                // Bit24 drives the on/off status, with the same greying rule as tile 7.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit24.isSet()) {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }

                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_2d_decodeamingpattern_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_2d_decodeamingpattern);
                break;
            case 9:
                iconTitle.setText(R.string.string_scan_scanning_pref_1d_quiet_zone_title);
                // FieldAt25 values 0 to 3 each pick one of four quiet-zone texts. The default
                // branch sets nothing, so any other value leaves the row's previous text in place.
                // This tile also sets no background colour.
                switch(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.FieldAt25.get())
                {
                    case 0:
                        iconStatus.setText(R.string.string_scanning_pref_1d_quietzone_normally_tiletext);
                        break;
                    case 1:
                        iconStatus.setText(R.string.string_scanning_pref_1d_quietzone_aggressive_tiletext);
                        break;
                    case 2:
                        iconStatus.setText(R.string.string_scanning_pref_1d_quietzone_onsideeb_tiletext);
                        break;
                    case 3:
                        iconStatus.setText(R.string.string_scanning_pref_1d_quietzone_anything_tiletext);
                        break;
                    default:
                        break;
                }

                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3 || com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_1d_quietzonelevel_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_1d_quietzonelevel);
                break;
            case 10:
                iconTitle.setText(R.string.string_scan_scanning_pref_intercharacter_gap_size_title);

                // Only a Bit27 value of exactly 1 shows "large". Zero, or any other value, shows
                // "normal". So a value of 2 would also read "normal".
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit27.get() == 1)
                    iconStatus.setText(R.string.string_scanning_pref_intercharacter_large);
                else
                    iconStatus.setText(R.string.string_scanning_pref_intercharacter_normal);

                // Uses the same greying rule as tiles 5, 6, 9 and 11: ScannerType 1 or 3 hides the
                // status and shows the disabled icon.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3 || com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_1d_interchargap_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_1d_interchargap);
                break;
            case 11:
                iconTitle.setText(R.string.string_scan_scanning_pref_fuzzy_1d_processing_title);
                // Bit28 drives the on/off status, with the same orange and colorDemo3 colours as
                // the other on/off tiles.
                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.Profile.Bit28.isSet()) {
                    iconStatus.setText(R.string.string_enable);
                    iconStatus.setBackgroundResource(R.color.colorOrange);
                }
                else
                {
                    iconStatus.setText(R.string.string_disable);
                    iconStatus.setBackgroundResource(R.color.colorDemo3);
                }

                if(com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 3 || com.solbeto.demo.dotrlib.DeviceSettings.Scanner.ScannerType.get() == 1)
                {
                    iconImage.setImageResource(R.drawable.tile_icon_1d_fuzzy_disable);
                    iconStatus.setVisibility(View.INVISIBLE);
                }
                else
                    iconImage.setImageResource(R.drawable.tile_icon_1d_fuzzy);
                break;
            // The grid does not request this position while getCount returns 12. If it did, the
            // row would be returned with only its status visibility and background reset.
            default:
                break;
        }

        // When a row was recycled, this is the same view object that was passed in, filled with
        // this position's content.
        return tile;
    }
}
