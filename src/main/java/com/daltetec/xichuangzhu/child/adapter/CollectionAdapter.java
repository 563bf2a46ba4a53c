/*
 * Shows Collections entries as tiles with a name and a cover image. Tapping a tile opens
 * CatagoryListAct with that Collections entry and a "from" extra set to FragmentCategory's simple
 * name. Each holder attaches its click listener once, in its constructor, and looks the entry up
 * by position when clicked. bindViews fills the text and the image for each bound position.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.fragment.FragmentCategory;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.CircleImageView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Collections> collectionses;

    public CollectionAdapter(Context context, List<Collections> list) {
        this.context = context;
        this.collectionses = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, parent, false);
        return new CAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CAViewHolder) holder).bindViews(position);
    }

    @Override
    public int getItemCount() {
        return collectionses.size();
    }

    /**
     * Ids are the positions themselves, so they identify slots rather than collections and shift
     * whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class CAViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        CircleImageView imgPic;

        public CAViewHolder(View view) {
            super(view);
            tv_category_title = (TextView) view.findViewById(R.id.tvName);
            imgPic = (CircleImageView) view.findViewById(R.id.imgPic);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener outlives any single bind, so the row's current position is read
                    // on each click rather than captured.
                    Collections collections = collectionses.get(getAdapterPosition());
                    Intent toCategoryListIntent = new Intent(context, CatagoryListAct.class);
                    toCategoryListIntent.putExtra("from", FragmentCategory.class.getSimpleName());
                    // The Collections object is sent under a key equal to its class's simple name,
                    // and the receiver has to use that same key to read it back.
                    toCategoryListIntent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(toCategoryListIntent);
                }
            });
        }

        public void bindViews(int position) {
            Collections collections = collectionses.get(position);
            tv_category_title.setText(collections.getName());
            // The cover URL depends on the view's current pixel width. Before the first layout
            // pass, getWidth returns 0.
            ImageUtils.loadImage(collections.getCover(imgPic.getWidth()), imgPic);
        }
    }
}
