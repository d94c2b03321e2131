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

/**
 * Rows of index, EPC and read mark. The write and delete buttons of every row share one click
 * listener.
 */
public class MultiSearchAdapter extends BaseAdapter {

    Context context;
    private ArrayList<MultiSearchItem> items;

    TextView indexText,epcText;
    ImageView readIcon;
    ImageButton writeButton,deleteButton;
    MultiSearchItem currentItem;

    private View.OnClickListener clickListener=null;

    public MultiSearchAdapter(Context c, View.OnClickListener l) {
        context = c;
        items = new ArrayList<>();
        clickListener=l;
    }

    /**
     * Blanks the EPC and resets the read flag but keeps the row and its index.
     */
    public void removeAt(int i) {
        items.get(i).setEpc("");
        items.get(i).reset();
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
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View line = view;

        LayoutInflater layoutInflater;

        if(line == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            line = layoutInflater.inflate(R.layout.item_multisearch_row, null);
        }

        indexText = (TextView)line.findViewById(R.id.textView_app_tag_multisearch_index);
        epcText   = (TextView)line.findViewById(R.id.textView_app_tag_multisearch_epc);

        readIcon    = (ImageView) line.findViewById(R.id.imageView_app_tag_multisearch_isread);
        writeButton = (ImageButton) line.findViewById(R.id.imageButton_app_tag_multisearch_write);
        if (writeButton != null) {
            // The tag carries the row position so the shared listener can tell which row was
            // clicked. It is rewritten on every bind because recycled views change position.
            writeButton.setTag(i);
            writeButton.setOnClickListener(clickListener);
        }

        deleteButton = (ImageButton) line.findViewById(R.id.imageButton_app_tag_multisearch_delete);
        if (deleteButton != null) {
            deleteButton.setTag(i);
            deleteButton.setOnClickListener(clickListener);
        }

        currentItem = (MultiSearchItem) getItem(i);

        if(currentItem != null) {
            indexText.setText(String.valueOf(currentItem.getIndex()));
            epcText.setText(String.valueOf(currentItem.getEpc()));

            // A read mark wins. An empty or single-space EPC shows no icon (resource 0 clears it),
            // and any other unread EPC shows the failure icon.
            if (currentItem.isRead()) {
                readIcon.setImageResource(R.drawable.icon_ok);
            } else if (currentItem.getEpc().isEmpty() || currentItem.getEpc().equalsIgnoreCase(" ")) {
                readIcon.setImageResource(0);
            } else {
                readIcon.setImageResource(R.drawable.icon_nok);
            }
        }

        return line;
    }
}
