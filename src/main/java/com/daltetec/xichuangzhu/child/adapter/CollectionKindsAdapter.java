/*
 * Shows a mixed list in which MyModel entries are group headers and every other entry is cast to
 * Collections and shown as a tile with a name and a cover. getItemViewType maps each entry to type
 * 0 or 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on the
 * holder's class. Tapping a tile opens CatagoryListAct with that Collections entry and
 * FragmentCategory's simple name as "from". Headers show only the group name.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.fragment.FragmentCategory;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.MyModel;
import com.daltetec.xichuangzhu.child.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.CircleImageView;

import java.util.List;

public class CollectionKindsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds MyModel and Collections objects in display order. Any entry that is not a MyModel must
     * be a Collections, or the cast in ItemHolder.bindViews throws.
     */
    private List<Object> collectionKindsList;

    public CollectionKindsAdapter(Context context, List<Object> list) {
        this.context = context;
        this.collectionKindsList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns type 0 for MyModel entries, which build a header. Every other
        // type value builds an ItemHolder.
        if (viewType == 0)
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_group_item, null));
        else
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching on holder class agrees with viewType, because each type creates exactly one
        // holder class.
        if (holder instanceof ItemHolder)
            ((ItemHolder) holder).bindViews(position);
        else ((HeadHolder) holder).bindViews(position);
    }

    @Override
    public int getItemCount() {
        return collectionKindsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: the list [MyModel, Collections, Collections] yields types 0, 1, 1, which is one
        // header row above two tiles.
        return collectionKindsList.get(position) instanceof MyModel ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow slots and change whenever entries are
        // inserted or removed.
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        CircleImageView imgPic;
        LinearLayout root;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvName);
            imgPic = (CircleImageView) itemView.findViewById(R.id.imgPic);
            root = (LinearLayout) itemView.findViewById(R.id.fc_root);

        }

        private void bindViews(int position) {
            final Collections collections = (Collections) collectionKindsList.get(position);
            tv_category_title.setText(collections.getName());
            ImageUtils.loadImage(collections.getCover(imgPic.getWidth()), imgPic);
            // The listener is replaced on each bind and captures that bind's Collections entry, so
            // a recycled holder opens the entry it currently shows.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toCategoryListIntent = new Intent(context, CatagoryListAct.class);
                    toCategoryListIntent.putExtra("from", FragmentCategory.class.getSimpleName());
                    toCategoryListIntent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(toCategoryListIntent);
                }
            });
        }

    }

    class HeadHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        ImageView more;
        LinearLayout root;

        public HeadHolder(View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvGroup);
            more = (ImageView) itemView.findViewById(R.id.ca_more);
            root = (LinearLayout) itemView.findViewById(R.id.head_line);
        }

        private void bindViews(int position) {
            final MyModel model = (MyModel) collectionKindsList.get(position);
            if (model != null) {
                tv_category_title.setText(model.getName());
            }
        }

    }

}
