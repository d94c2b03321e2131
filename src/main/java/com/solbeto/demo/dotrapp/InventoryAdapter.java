/*
 * Keeps an in-memory list of ScanRecord results for an inventory list and binds each one to a row
 * with icon, title, data, count and two extra columns. Reads with the same data are merged by
 * addOrIncrement into one row with a growing count, so the list holds one entry per distinct data
 * value. The view and item fields are scratch slots that getView, isRfid and getData overwrite on
 * every call. None of the mutators calls notifyDataSetChanged, so the caller must do that after
 * changing the list.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class InventoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds records in order of first arrival; a merge updates an entry in place and does not move
     * it.
     */
    private ArrayList<ScanRecord> items;

    /**
     * These hold only the most recently bound row; their values have no meaning between calls.
     */
    TextView typeText, dataText, countText, rssiText, timeText;
    ScanRecord currentItem;
    ImageView typeIcon;

    public InventoryAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ScanRecord>();
    }

    public void clear() {
        items.clear();
    }

    /**
     * ArrayList.remove shifts later entries down one place and throws IndexOutOfBoundsException
     * for a bad index.
     */
    public void removeAt(int i) {
        items.remove(i);
    }

    /**
     * Linear search by data, so each call costs one comparison per stored record. Example: a
     * stored record with count 3 that matches becomes 4 and takes the new record's subtype and
     * extra, while its title and type stay those of the first read. The incoming item's data must
     * be non-null because equals is called on it.
     */
    public void addOrIncrement(ScanRecord item) {
        for (int i = 0; i < getCount(); i++) {
            if (item.getData().equals(items.get(i).getData())) {
                int count = items.get(i).getCount();
                items.get(i).setCount(count+1);
                items.get(i).setSubType(item.getSubType());
                items.get(i).setExtra(item.getExtra());
                return ;
            }
        }
        items.add(item);

    }

    public boolean isRfid(int i) {
        currentItem = (ScanRecord) getItem(i);
        // The comparison ignores case and is called on the literal, so a null title gives false
        // instead of throwing.
        return "RFID".equalsIgnoreCase(currentItem.getTitle());
    }

    public String getData(int i) {
        currentItem = (ScanRecord) getItem(i);
        return currentItem.getData();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View line = view;

        LayoutInflater layoutInflater;

        if(line == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the row is built without parent layout params, so its root layout
            // attributes are not applied.
            line = layoutInflater.inflate(R.layout.item_inventory_row, null);
        }

        typeIcon = line.findViewById(R.id.imageView_inven_type);
        typeText     = line.findViewById(R.id.textView_type);
        dataText     = line.findViewById(R.id.textView_data);
        countText    = line.findViewById(R.id.textView_count);
        rssiText     = line.findViewById(R.id.textView_rssi);
        timeText     = line.findViewById(R.id.textView_time);

        currentItem = (ScanRecord) getItem(i);

        // getItem throws for out-of-range positions, so this check only guards against a null
        // record stored in the list.
        if(currentItem != null) {
            // Type 1 gets the tag icon; every other type value falls back to the 2D scanner icon.
            if (currentItem.getType()==1) {
                typeIcon.setImageResource(R.drawable.icon_inventory_uhf_tag);
            } else {
                typeIcon.setImageResource(R.drawable.icon_inventory_scanner_2d);
            }

            typeText.setText(currentItem.getTitle());
            dataText.setText(currentItem.getData());
            countText.setText(String.valueOf(currentItem.getCount()));
            // The subtype is shown in the rssi field and the extra in the time field.
            rssiText.setText(currentItem.getSubType());
            timeText.setText(currentItem.getExtra());
        }

        return line;
    }
}
