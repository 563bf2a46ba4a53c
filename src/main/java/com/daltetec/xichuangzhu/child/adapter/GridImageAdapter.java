/*
 * Backs a grid of picked image paths for a new post, where an empty entry marks the add cell.
 * getView shows each path as a file image with a delete button, or shows the add icon for an empty
 * entry. Taps go out through GridAdapterListener: add() from the add cell and delete(position)
 * from an image's delete button. The adapter only reads the list, so the host must change it and
 * notify when images are added or removed.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;

import java.util.List;

/**
 * Picked images (local paths) of a new post. The last item is "", the add cell.
 */
public class GridImageAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    private GridAdapterListener listener;

    public GridImageAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setListener(GridAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_image_item, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.grid_img);
        View add = convertView.findViewById(R.id.grid_add);
        View del = convertView.findViewById(R.id.grid_del);
        // TextUtils.isEmpty is true for both null and "", so either value is shown as the add cell
        // rather than loaded.
        final boolean isAdd = TextUtils.isEmpty(getItem(position));
        add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        del.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        if (isAdd) {
            img.setImageDrawable(null);
        } else {
            ImageUtils.loadImage("file://" + getItem(position), img);
        }
        // Listeners are set again on every bind because a recycled view may last have been the add
        // cell or an image; only the add cell reacts to a tap on the whole cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd && listener != null) listener.add();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, so the host must notify after
                // removing an item for later rows to report their new positions.
                if (listener != null) listener.delete(position);
            }
        });
        return convertView;
    }

    public interface GridAdapterListener {
        void add();

        void delete(int position);
    }
}
