/*
 * Shows a grouped list in which MyModel entries become headers and all other entries are cast to
 * Collections tiles. Each tile shows getName_tr in a font loaded from assets, with getShort_desc
 * below it, and has no cover image. View types come from each entry's class, and onBindViewHolder
 * dispatches by holder class. Tapping a tile opens CatagoryListAct with the Collections entry and
 * FragmentCategoryV's simple name as "from".
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.fragment.FragmentCategoryV;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.MyModel;
import com.daltetec.xichuangzhu.child.poetry.CatagoryListAct;

import java.util.Arrays;
import java.util.List;

public class CollectionKindsAdapterV extends RecyclerView.Adapter {
    private Context context;
    private List<Object> collectionKindsList;
    /**
     * Loaded once in the constructor from fonts/wyue.otf in assets and shared by every tile.
     * Typeface.createFromAsset throws if the asset cannot be loaded, so a missing file makes
     * construction fail.
     */
    private Typeface typeface;

    public CollectionKindsAdapterV(Context context, List<Object> list) {
        this.context = context;
        this.collectionKindsList = list;
        typeface = Typeface.createFromAsset(context.getResources()
                .getAssets(), "fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 comes from MyModel entries and builds a header. Any other value builds a
        // tile.
        if (viewType == 0)
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_group_itemv, null));
        else
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching on holder class matches viewType, because each type maps to one holder
        // class.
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
        // Example: [MyModel, Collections, MyModel, Collections] gives types 0, 1, 0, 1, which is
        // two headers, each followed by one tile.
        return collectionKindsList.get(position) instanceof MyModel ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title, tvdesc;
        LinearLayout root;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvName);
            tvdesc = (TextView) itemView.findViewById(R.id.tvDesc);
            root = (LinearLayout) itemView.findViewById(R.id.fc_root);

        }

        private void bindViews(int position) {
            final Collections collections = (Collections) collectionKindsList.get(position);
            // The title uses getName_tr drawn in the asset font, not getName.
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(collections.getName_tr());
            tvdesc.setText(collections.getShort_desc());
            // A new listener on each bind captures this row's Collections entry, so a recycled
            // tile never opens the entry it showed before.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toCategoryListIntent = new Intent(context, CatagoryListAct.class);
                    // The "from" extra carries FragmentCategoryV's simple name.
                    toCategoryListIntent.putExtra("from", FragmentCategoryV.class.getSimpleName());
                    toCategoryListIntent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(toCategoryListIntent);
                }
            });
        }

    }

    class HeadHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        LinearLayout root;

        public HeadHolder(View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvGroup);
            root = (LinearLayout) itemView.findViewById(R.id.head_line);
        }

        private void bindViews(int position) {
            final MyModel model = (MyModel) collectionKindsList.get(position);
            if (model != null) {
                tv_category_title.setText(model.getName());
            }
        }

    }

    private List<String> cIDs = Arrays.asList("",
            "4", "5", "9");
}
