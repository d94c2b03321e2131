/*
 * Backs a list of named on/off switches, one for each ToggleItem added through addItem. Each user
 * toggle is passed both to the item itself and to
 * ScannerConfig_SymbologiesActivity.applySymbology, together with the row's position.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

class SymbologySwitchAdapter extends BaseAdapter {

    /**
     * The order in which items are added fixes each item's position, and that position is the
     * index passed to applySymbology.
     */
    private ArrayList<ToggleItem> items;
    /**
     * Shared by getView and every row's listener, so its value reflects whichever of them ran
     * last.
     */
    private ToggleItem selectedItem;
    Context context;

    SymbologySwitchAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ToggleItem>();
    }

    void addItem(ToggleItem item) {
        items.add(item);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_switch_row, null);

        Switch toggleSwitch = convertView.findViewById(R.id.switch_symbologies);

        if (toggleSwitch != null)
        {
            // A new listener replaces the old one on every bind, so a recycled switch acts for its
            // current position. Because the listener is attached before setChecked below, a bind
            // that changes a reused switch's state fires it with this item's own state and
            // position.
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Looks the item up again by the captured position rather than relying on
                    // selectedItem, which a later bind may have changed.
                    selectedItem = (ToggleItem) getItem(position);

                    if (isChecked)
                        selectedItem.enable();
                    else
                        selectedItem.disable();

                    ScannerConfig_SymbologiesActivity.applySymbology(position, isChecked);
                }
            });
        }

        TextView nameText = convertView.findViewById(R.id.textView_symbologies);
        selectedItem = (ToggleItem) getItem(position);

        if (selectedItem != null)
        {
            if (toggleSwitch != null)
            {
                toggleSwitch.setChecked(selectedItem.isEnabled());
                // An item that is not visible still shows its checked state, but its switch cannot
                // be toggled.
                toggleSwitch.setEnabled(selectedItem.isVisible());
            }
            nameText.setText(selectedItem.getName());
        }

        return convertView;
    }
}
