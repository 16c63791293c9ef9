/*
 * Supplies list rows for the display names from ListController. Each row shows its name and tags
 * its share and play buttons with the row position. MainActivity.onClick reads that tag back to
 * find the sound or file. Item ids are the positions themselves and are reported as stable.
 */
package com.galtania.animal;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class StableArrayAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private Activity activity;

    public StableArrayAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    @NonNull
    public View getView(int position,  View convertView, @NonNull  ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a fresh row.
        View row = inflater.inflate(R.layout.list_item, parent, false);

        TextView title = row.findViewById(R.id.tvTitle);
        title.setText(items.get(position));

        ImageView iv_share = row.findViewById(R.id.btn_share);
        // MainActivity reads both position tags back as int.
        iv_share.setTag(position);

        ImageView iv_play = row.findViewById(R.id.btn_play);
        iv_play.setTag(position);

        return row;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so row 2 has id 2.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
