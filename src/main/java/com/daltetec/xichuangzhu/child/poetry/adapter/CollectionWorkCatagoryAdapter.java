/*
 * Adapts the list given at construction without copying it: getCount and getItem read it directly,
 * and getView inflates the chip layout only when no recycled view is passed, then sets the name
 * from getCollection(). Changes to that list appear after notifyDataSetChanged.
 */
package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;

import java.util.List;

/**
 * Category chips of a work: one collection name per item, as PoetryDetailAct.filCategoryItem
 * builds them.
 */
public class CollectionWorkCatagoryAdapter extends BaseAdapter {
    private Context context;
    private List<CollectionWorks> list;

    public CollectionWorkCatagoryAdapter(Context context, List<CollectionWorks> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectionWorks getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_poetry_catagory_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tvCatagoryName)).setText(getItem(position).getCollection());
        return convertView;
    }
}
