/*
 * Backs a ListView of posts, each drawn by a PostItemView stored on its row view under the tag
 * R.id.tag_first. getView reuses a convertView that carries that tag and otherwise inflates a new
 * row. bindViews then fills it from the LikePost at that position. The constructor flags control
 * works, channel-name and "jing" display and the like-count click handling. The collect callbacks
 * remove posts from the shared list: delete removes in every case, while cancle removes only when
 * from equals "收藏".
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter {

    private Context context;
    /**
     * Every element is cast to LikePost when bound. The same list object is handed to each
     * PostItemView.
     */
    private List<Object> likePosts;
    private PostItemView.OnPostClickListener postClickListener;
    private boolean isItemClick;
    private boolean showWorks;
    private boolean showChannelName;
    private boolean showJing;
    /**
     * Stays null with the first constructor, so cancelling a collect never removes rows there.
     */
    private String from;

    /**
     * Accepts a raw List, so element types are not checked until bindViews casts them.
     */
    public PostAdapter(Context context, List likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing = showJing;
    }

    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks,
                       boolean showChannelName, boolean showJing, String from) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from = from;
        this.showJing = showJing;
    }

    public void setOnPostClickListener(PostItemView.OnPostClickListener clickListener) {
        postClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return likePosts == null ? 0 : likePosts.size();
    }

    @Override
    public Object getItem(int i) {
        return likePosts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;

        if (convertView == null) {
            // The current postClickListener is fixed into each PostItemView when it is created, so
            // setOnPostClickListener must be called before rows are built to reach them.
            PostItemView post = new PostItemView(context, postClickListener, likePosts);
            view = View.inflate(context, R.layout.fragment_post_item, null);
            post.initView(view);
            view.setTag(R.id.tag_first, post);
        } else {
            // A recycled view without the tag is not reused, and a fresh row is inflated instead.
            PostItemView post = (PostItemView) convertView.getTag(R.id.tag_first);
            if (post == null) {
                post = new PostItemView(context, postClickListener, likePosts);
                view = View.inflate(context, R.layout.fragment_post_item, null);
                post.initView(view);
                view.setTag(R.id.tag_first, post);
            } else
                view = convertView;
        }
        bindViews(position, view);

        return view;
    }

    private void bindViews(int position, View view) {
        final LikePost post = (LikePost) getItem(position);
        PostItemView postItemView = (PostItemView) view.getTag(R.id.tag_first);
        postItemView.setJing(showJing);
        postItemView.fillListViewItem(post, showWorks, showChannelName);
        postItemView.setLikeCountOnClickListener(post, isItemClick, position);
        postItemView.setAudioPlarImageOnClickListener(post);
        // Each bind attaches a new listener capturing this row's post, so callbacks remove the
        // post currently shown rather than a stale position.
        postItemView.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void update() {
            }

            @Override
            public void cancle() {
                // The null check comes first so from.equals is never called on null.
                if (from != null && from.equals("收藏")) {
                    // Removes the first element equal to the post, then redraws the list.
                    likePosts.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void delete() {
                likePosts.remove(post);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the contents of the held list in place, so other holders of that list see the
     * change. A null list is replaced by a new one.
     */
    public void update(List<Object> list) {
        if (likePosts != null) {
            likePosts.clear();
            likePosts.addAll(list);
        } else {
            likePosts = new ArrayList<>();
            likePosts.addAll(list);
        }
        notifyDataSetChanged();
    }
}
