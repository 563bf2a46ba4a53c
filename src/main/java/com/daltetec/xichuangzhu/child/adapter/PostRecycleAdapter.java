/*
 * Feeds a RecyclerView with posts, each row a PostRecycleItemView built from
 * R.layout.fragment_post_item. The display flags given to a constructor are handed to every row
 * when it is bound. The collect callbacks a row raises remove its post from the shared list and
 * redraw the whole list. update replaces the contents in place, so a list the caller passed to the
 * constructor is changed as well.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

public class PostRecycleAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Elements are stored as Object but each one must be a LikePost, since bindViews casts it; the
     * field holds the caller's list by reference.
     */
    private List<Object> likePosts;
    private boolean isItemClick;//是否使用item的点击
    private boolean showWorks;
    private boolean showChannelName;
    private String from;
    private boolean showJing;
    private PostRecycleItemView.OnPostClickListener postClickListener;

    public void setOnPostClickListener(PostRecycleItemView.OnPostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    public PostRecycleAdapter(Context context, List<Object> likePosts, boolean isItemClick,boolean showWorks,boolean showChannelName,boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks=showWorks;
        this.isItemClick=isItemClick;
        this.showChannelName=showChannelName;
        this.showJing=showJing;
    }
    public PostRecycleAdapter(Context context, List<Object> likePosts, boolean isItemClick,boolean showWorks,boolean showChannelName,boolean showJing,String from) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks=showWorks;
        this.isItemClick=isItemClick;
        this.showChannelName=showChannelName;
        this.from=from;
        this.showJing=showJing;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener and the list are read here when a row is created, so
        // setOnPostClickListener should run before any rows exist; inflating with a null root
        // drops the layout root's own layout params.
        return new PostRecycleItemView(context, View.inflate(context, R.layout.fragment_post_item,null),
                postClickListener,likePosts);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostRecycleItemView postRecycleItemView = (PostRecycleItemView) holder;
        postRecycleItemView.initView("");
        bindViews(position, postRecycleItemView);
    }

    @Override
    public int getItemCount() {
        return likePosts == null ? 0 : likePosts.size();
    }

    private void bindViews(final int position, PostRecycleItemView view) {
        final LikePost likePost = (LikePost) likePosts.get(position);
        view.setJing(showJing);
        view.fillListViewItem(likePost,showWorks,showChannelName);
        view.setLikeCountOnClickListener(likePost, isItemClick, position);
        view.setAudioPlarImageOnClickListener(likePost);
        view.setCollectListener(new PostRecycleItemView.CollectListener() {
            @Override
            public void cancle() {
                // Cancelling a collection removes the post only when the adapter was built with
                // from equal to "收藏"; with any other or no from value the row stays.
                if(from!=null&&from.equals("收藏")){
                    likePosts.remove(likePost);
                    PostRecycleAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void delete() {
                // Removal goes by the post object rather than the bound position, so it still
                // finds the right entry after earlier removals have shifted positions.
                likePosts.remove(likePost);
                PostRecycleAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void update() {
            }
        });

    }

    public void update(List<Object> posts) {
        if(likePosts!=null){//有数据
            // The copy matters when posts is the very list held in likePosts: clear would empty
            // the source too, so three items would end as zero rather than three.
            List<Object> newPosts = new ArrayList<>(posts);
            likePosts.clear();
            likePosts.addAll(newPosts);
        }else {
            likePosts=new ArrayList<>();
            likePosts.addAll(posts);
        }
        notifyDataSetChanged();
    }
}
