/*
 * Wraps the given Review list without copying it. getView reuses the platform's simple_list_item_1
 * row and fills text1 with the quote. getItemId is only the position, so ids shift if the list
 * changes.
 */
package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.model.Review;

import java.util.List;

/**
 * Quotes taken from one work, one line each. getItem gives the Review that a tap opens.
 */
public class CollectionWorkQuotesAdapter extends BaseAdapter {
    private Context context;
    private List<Review> list;

    public CollectionWorkQuotesAdapter(Context context, List<Review> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Review getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the row's own layout parameters are dropped and the
            // list lays it out with defaults.
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getQuote());
        return convertView;
    }
}
