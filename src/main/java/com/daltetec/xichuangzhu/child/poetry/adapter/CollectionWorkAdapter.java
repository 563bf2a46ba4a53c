/*
 * Backs a list that mixes saved notes (LikePost) with saved works (CollectionWorks). Notes are
 * drawn by a shared PostItemView, and works by a small local holder. getItemViewType splits the
 * rows into types 0 and 1, so ListView recycles a row only into a row of the same kind. The item
 * list is shared with every PostItemView created here, and a note is removed from it when that
 * row's collect listener reports delete. Taps on a work inside a note row come back through
 * onClick, which opens that work's detail screen. setData replaces the list contents in place and
 * refreshes the view.
 */
package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.PostItemView;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself into each PostItemView as the click listener, so work taps inside note rows arrive
 * at onClick below.
 */
public class CollectionWorkAdapter extends BaseAdapter implements PostItemView.OnPostClickListener {
    private Context context;
    /**
     * Holds LikePost and CollectionWorks objects; bindViews casts anything that is not a LikePost
     * to CollectionWorks.
     */
    private List<Object> items;

    public CollectionWorkAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never reached while the list is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned values must stay below getViewTypeCount; for example, a LikePost gives 0
        // and a CollectionWorks gives 1.
        return getItem(position) instanceof LikePost ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof LikePost) {   // 笔记收藏
            PostItemView postItemView = null;
            if (convertView == null) {
                postItemView = new PostItemView(context, this, items);
                convertView = View.inflate(context, R.layout.fragment_post_item, null);
                postItemView.initView(convertView);
                // Note rows keep their holder under R.id.tag_first, and work rows use the plain
                // tag, so each kind looks only in its own slot.
                convertView.setTag(R.id.tag_first, postItemView);
            } else {
                postItemView = (PostItemView) convertView.getTag(R.id.tag_first);
                // A recycled view that has no PostItemView under that tag is dropped and a fresh
                // note row is inflated in its place.
                if (postItemView == null) {
                    postItemView = new PostItemView(context, this, items);
                    convertView = View.inflate(context, R.layout.fragment_post_item, null);
                    postItemView.initView(convertView);
                    convertView.setTag(R.id.tag_first, postItemView);
                }
            }
            final LikePost post = (LikePost) getItem(position);
            // These setters run on every bind because a recycled row may have shown a different
            // note before.
            postItemView.setJing(true);
            postItemView.showLine();
            postItemView.fillListViewItem(post, true, true);
            postItemView.setLikeCountOnClickListener(post, true, position);
            postItemView.setAudioPlarImageOnClickListener(post);
            // The listener is replaced on every bind so that delete removes this row's current
            // post.
            postItemView.setCollectListener(new PostItemView.CollectListener() {
                @Override
                public void delete() {
                    // Removes the post by object rather than by position; PostItemViews share this
                    // list, so they see the removal too.
                    items.remove(post);
                    notifyDataSetChanged();
                }

                @Override
                public void cancle() {
                }

                @Override
                public void update() {
                }
            });
        } else {  // 作品收藏
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.activity_category_list_item, null);
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.activity_category_list_item, null);
                    holder.initView(convertView);
                    convertView.setTag(holder);
                }
            }
            bindViews(position, holder);
        }
        return convertView;
    }

    private void bindViews(int position, ViewHolder holder) {
        CollectionWorks works = (CollectionWorks) getItem(position);
        holder.tv_title.setText(works.getWork_title());
        // An empty dynasty clears the text so a recycled row does not keep the old value; dynasty
        // "X" is shown as "[X]".
        if (TextUtils.isEmpty(works.getWork_dynasty())) {
            holder.tv_dynasty.setText("");
        } else {
            holder.tv_dynasty.setText("[" + works.getWork_dynasty() + "]");
        }
        holder.tv_author.setText(works.getWork_author());
        holder.tv_sub_title.setText(works.getWork_content());
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_author;
        TextView tv_dynasty;
        TextView tv_sub_title;

        public void initView(View convertView) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_dynasty = (TextView) convertView.findViewById(R.id.tv_dynasty);
            // The author field is bound to the view with id author_and_title.
            tv_author = (TextView) convertView.findViewById(R.id.author_and_title);
            tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
        }
    }

    @Override
    public void onClick(Works seletedWorks) {
        Intent intent = new Intent(context, PoetryDetailAct.class);
        // Tells the detail screen that the caller was CommentListAct, even though this is a
        // collection list.
        intent.putExtra("from", CommentListAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), seletedWorks);
        context.startActivity(intent);
    }

    /**
     * Copies the new items into the existing list instead of swapping the reference, so
     * PostItemViews that hold the old list stay in sync; a null list is replaced by a new
     * ArrayList.
     */
    public void setData(List<Object> items) {
        if(this.items != null){
            this.items.clear();
            this.items.addAll(items);
        }else{
            this.items = new ArrayList<Object>();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
