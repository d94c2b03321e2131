/*
 * Backs a list of MultiSearchItem rows, each showing an index, an EPC, a read-state icon and write
 * and delete buttons. Every button gets the one listener passed to the constructor, with the row
 * position stored as the button's tag so the listener can tell which row was pressed. removeAt
 * blanks and resets an entry but keeps its slot, so positions and counts stay stable.
 */
package com.solbeto.demo.dotrapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MultiSearchAdapter extends BaseAdapter {

    Context context;
    private ArrayList<MultiSearchItem> items;

    TextView indexText,epcText;
    ImageView readIcon;
    ImageButton writeButton,deleteButton;
    MultiSearchItem currentItem;

    /**
     * Shared by the write and delete buttons of every row; it is set once in the constructor.
     */
    private View.OnClickListener clickListener=null;

    public MultiSearchAdapter(Context appContext, View.OnClickListener listener) {
        context = appContext;
        items = new ArrayList<>();
        clickListener=listener;
    }

    /**
     * The entry stays in the list, so later rows keep their positions and the tags already on
     * their buttons remain valid.
     */
    public void removeAt(int position) {
        items.get(position).setEpc("");
        items.get(position).reset();
    }

    public void add(MultiSearchItem item) {
        items.add(item);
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
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        LayoutInflater layoutInflater;

        if(row == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.item_multisearch_row, null);
        }

        indexText = row.findViewById(R.id.textView_app_tag_multisearch_index);
        epcText   = row.findViewById(R.id.textView_app_tag_multisearch_epc);

        readIcon    = row.findViewById(R.id.imageView_app_tag_multisearch_isread);
        writeButton = row.findViewById(R.id.imageButton_app_tag_multisearch_write);
        // The tag is rewritten on every bind because a recycled row may have held another
        // position, and a stale tag would act on the wrong item.
        if (writeButton != null) {
            writeButton.setTag(position);
            writeButton.setOnClickListener(clickListener);
        }

        deleteButton = row.findViewById(R.id.imageButton_app_tag_multisearch_delete);
        if (deleteButton != null) {
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(clickListener);
        }

        currentItem = (MultiSearchItem) getItem(position);

        if(currentItem != null) {
            indexText.setText(String.valueOf(currentItem.getIndex()));
            epcText.setText(String.valueOf(currentItem.getEpc()));

            // Read items show the ok icon. An unread item whose EPC is empty or a single space
            // shows no icon, because resource 0 clears the image. Any other unread EPC shows the
            // nok icon.
            if (currentItem.isRead()) {
                readIcon.setImageResource(R.drawable.icon_ok);
            } else if (currentItem.getEpc().isEmpty() || currentItem.getEpc().equalsIgnoreCase(" ")) {
                readIcon.setImageResource(0);
            } else {
                readIcon.setImageResource(R.drawable.icon_nok);
            }
        }

        return row;
    }
}
