/*
 * Shows each element of the given list as one line of text, from the platform's simple one-line
 * list item. Rows are recycled through convertView.
 */
package com.teltario.mbsw.vivowatch_2.matrix.medication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text row per medication name of a diary card. A null list shows no rows.
 */
public class MedListViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList mData;

    public MedListViewAdapter(Context context, ArrayList data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // getItem is only reached for positions below this count, so a null list is never read.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows come from simple_list_item_1, whose root is a TextView, so the cast holds.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // String.valueOf prints any element, and a null element shows as "null".
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
