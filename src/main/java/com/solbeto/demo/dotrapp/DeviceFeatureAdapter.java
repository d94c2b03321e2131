/*
 * Builds a two-tile grid for device feature settings, the buzzer and the vibrator, using the same
 * row layout as the main configuration grid. Each getView call reads Features and ModelCodes at
 * that moment and sets icon, title, status text and colour. The status label is made visible again
 * on every call, and the vibrator tile may hide it again for particular models.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.ModelCodes;
import com.solbeto.demo.dotrlib.DeviceSettings.DeviceModels.Features;

class DeviceFeatureAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount reads only this array's length, so the grid has exactly two tiles.
     */
    private Integer[] iconIds =
            {
                    R.drawable.dummy,
                    R.drawable.dummy
            };

    DeviceFeatureAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return iconIds.length;
    }

    @Override
    public Object getItem(int i) {
        // No backing object exists per tile; callers get null here and 0 from getItemId and must
        // act on position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View tile = view;

        if(tile == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed with attachToRoot false so the grid's layout params apply, but
            // the grid still attaches the view itself.
            tile = layoutInflater.inflate(R.layout.activity_main_fragment_config_grid_row, viewGroup, false);
        }

        ImageView tileImage = tile.findViewById(R.id.imageView_config_image);

        TextView tileTitle = tile.findViewById(R.id.textView_config_title);
        TextView tileStatus = tile.findViewById(R.id.textView_config_status);
        // A tile hidden for an earlier model or tile is shown again before this one decides.
        tileStatus.setVisibility(View.VISIBLE);


        switch (i) {
            // Buzzer
            case 0:
                tileTitle.setText(R.string.string_buzzer_title);

                // Volume 0 shows mute on colorDemo3, 1 shows low on orange and 2 shows high on
                // orange. Any other value matches no case, so the tile keeps whatever icon and
                // status it had from an earlier use or the layout.
                switch (Features.Volume.getVolume()) {
                    case 0:
                        tileImage.setImageResource(R.drawable.tile_icon_device_buzzer_mute);
                        tileStatus.setText(R.string.string_buzzer_mute);
                        tileStatus.setBackgroundResource(R.color.colorDemo3);
                        break;

                    case 1:
                        tileImage.setImageResource(R.drawable.tile_icon_device_buzzer_low);
                        tileStatus.setText(R.string.string_buzzer_low);
                        tileStatus.setBackgroundResource(R.color.colorOrange);
                        break;

                    case 2:
                        tileImage.setImageResource(R.drawable.tile_icon_device_buzzer_high);
                        tileStatus.setText(R.string.string_buzzer_high);
                        tileStatus.setBackgroundResource(R.color.colorOrange);
                        break;
                }

                break;

            // Vibrator
            case 1:
                tileTitle.setText(R.string.string_vibrator_title);
                // The normal icon is set before the model check, so a recycled disabled icon is
                // cleared for other models.
                tileImage.setImageResource(R.drawable.tile_icon_device_vibration);

                // Colour and text are chosen together: orange with the enable string when on,
                // colorDemo3 with the disable string when off.
                if (Features.Vibration.isOn()) {
                    tileStatus.setBackgroundResource(R.color.colorOrange);
                    tileStatus.setText(R.string.string_enable);
                } else {
                    tileStatus.setBackgroundResource(R.color.colorDemo3);
                    tileStatus.setText(R.string.string_disable);
                }

                // equals is called on the returned model below, so detectModel must not return
                // null here.
                String model = ModelCodes.ModelDetector.detectModel();

                // For the two listed models the label filled in above is hidden. It is still set,
                // so it is correct if the label is shown again later.
                if (model.equals("R900")
                        || model.equals("R900i")) {

                    tileStatus.setVisibility(View.INVISIBLE);

                }

                // The same two models also get the disabled vibration icon in place of the one set
                // above.
                if (model.equals("R900")
                        || model.equals("R900i")) {

                    tileImage.setImageResource(R.drawable.tile_icon_device_vibration_disable);

                }

                break;

    }

        return tile;
    }
}
