/*
 * Shows a store page as one list. Position 0 is always a header built from a Store, and every
 * later position is a Product card. getItemViewType decides by position alone, so the caller must
 * put the Store first and only Products after it, matching the holders' casts. Each card sizes its
 * image to the screen width from the product's cover dimensions and opens the product's link
 * through Utils.gotoMarket on a tap.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.Product;
import com.daltetec.xichuangzhu.child.model.Store;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.List;

public class MarketSubAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> datas;
    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder tests.
     */
    private final int head = 0;
    private final int item = 1;

    public MarketSubAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == head) {
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.market_head, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.market_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checking the holder class matches the position-based type, since head builds a
        // HeadHolder and item builds an ItemHolder.
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).bindData();
        } else {
            ((ItemHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with [Store, Product, Product], positions 0, 1 and 2 give head, item and item.
        return position == 0 ? head : item;
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView desc;

        public HeadHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.store_img);
            desc = (TextView) itemView.findViewById(R.id.store_desc);
        }


        public void bindData() {
            // Always reads entry 0, the only position typed as head. It throws ClassCastException
            // if that entry is not a Store.
            Store store = (Store) datas.get(0);
            ImageUtils.loadImage(store.getBanner(), imageView);
            desc.setText(store.getDesc());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView name, fix, desc;
        private ImageView imageView;
        private LinearLayout root;

        public ItemHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.pro_root);
            name = (TextView) itemView.findViewById(R.id.pro_name);
            fix = (TextView) itemView.findViewById(R.id.pro_fix);
            desc = (TextView) itemView.findViewById(R.id.pro_desc);
            imageView = (ImageView) itemView.findViewById(R.id.pro_img);
        }

        public void bindData(int position) {
            // Positions index the same list that holds the Store, so the product at position n is
            // datas.get(n), with no offset for the header.
            final Product product = (Product) datas.get(position);
            name.setText(product.getName());
            fix.setText(product.getuffix());
            desc.setText(product.getDesc());
            // Scales the cover so its width fills the screen and the aspect ratio is kept.
            // Example: a 1080 px screen with a 540×300 cover gives 1080/540×300 = 600. A cover
            // width of 0 or less leaves the height to wrap the loaded image.
            imageView.getLayoutParams().height = product.getCoverWidth() > 0
                    ? (int) (((float) Utils.getScreenWidth(context) / product.getCoverWidth()) * product.getCoverHeight())
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width is forced to fill the parent, so the image spans the screen width the height
            // above was computed for.
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            ImageUtils.loadImage(product.getBanner(), imageView);
            // A new listener on each bind captures this row's Product, so a recycled card opens
            // the link of the product it currently shows.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.gotoMarket(context, product.getLinkurl());
                }
            });
        }
    }
}
