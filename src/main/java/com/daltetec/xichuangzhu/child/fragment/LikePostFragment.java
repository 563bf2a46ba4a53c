/*
 * Shows the posts that the profile user liked, in a list built by MyPostRecycleView and tied to
 * the host MyHomePageActivity's swipe refresh layout. The list calls getLikePostQuery with a page
 * number and page size to get each page of LikePost rows. attachRec, load and refresh forward to
 * the list once the view exists.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.utils.MyPostRecycleView;

public class LikePostFragment extends PostBaseFragment {
    private View view;
    private MyPostRecycleView postListView;
    private AVUser user;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // The host must be MyHomePageActivity, and its user is read once when the view is
         // created.
         user = ((MyHomePageActivity)getActivity()).user;
        postListView = new MyPostRecycleView(getActivity(),true,true, true,
                ((MyHomePageActivity)getActivity()).swipeRefreshLayout);
        view =  postListView.getView();
        postListView.setGetAvqueryListener(new MyPostRecycleView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int skip, int limit) {
                return getLikePostQuery(skip,limit);
            }
        });
        // Starts at page 1, matching the 1-based paging in getLikePostQuery.
        postListView.initData(1);
        return view;
    }

    /**
     * Like load and refresh below, this is a no-op until onCreateView has built the list.
     */
    public void attachRec() {
        if(postListView!=null&&postListView.getPostListView()!=null) {
            postListView.attachrec();
        }
    }
    public void load(){
        if(postListView!=null&&postListView.getPostListView()!=null) {
            postListView.onLoad();
        }
    }
    public void refresh(){
        if(postListView!=null&&postListView.getPostListView()!=null) {
            postListView.onRefresh();
        }
    }
    @Override
    public AVQuery<AVObject> getLikePostQuery(int skip,int limit){
        AVQuery<AVObject> query = AVQuery.getQuery("LikePost");
        query .whereEqualTo("user",user);
        // Asks the network first and falls back to the local cache when the network request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        query.skip((skip-1)*limit);
        query.addDescendingOrder("createdAt");
        query.include("post");
        query.include("post.user");
        query.include("post.channel");
        query.include("post.work");
        return query;
    }

}
