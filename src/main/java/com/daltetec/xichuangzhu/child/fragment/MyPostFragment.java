/*
 * Lists posts written by the profile user, taken from the Post class, in a MyPostRecycleView tied
 * to the host MyHomePageActivity's swipe refresh layout. At creation it also attaches the list's
 * recycler view to that layout. It overrides getLikePostQuery from the base class to return the
 * user's own posts, one page per call, and attachRec, load and refresh forward to the list once it
 * exists.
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

public class MyPostFragment extends PostBaseFragment {
    private View view;
    private MyPostRecycleView postListView;
    private AVUser user;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be MyHomePageActivity, and its user is read once when the view is created.
        user = ((MyHomePageActivity)getActivity()).user;

        postListView = new MyPostRecycleView(getActivity(), true, true, true,
                ((MyHomePageActivity)getActivity()).swipeRefreshLayout);
        ((MyHomePageActivity)getActivity()).swipeRefreshLayout.attachRecycleView(postListView.getPostListView());
        view =  postListView.getView();
        postListView.setGetAvqueryListener(new MyPostRecycleView.PostQUeryListener() {
            @Override
            public AVQuery  getAvQuery(int skip, int limit) {
                return getLikePostQuery(skip, limit);
            }
        });
        // Starts at page 1, matching the 1-based paging in the query.
        postListView.initData(1);
        return view;
    }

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
    public AVQuery<AVObject> getLikePostQuery(int skip, int limit){
        AVQuery<AVObject> query = AVQuery.getQuery("Post");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        query.skip((skip - 1) * limit);
        query.orderByDescending("createdAt");
        // != compares references, so hidden posts are filtered out unless the host's user is the
        // very object getCurrentUser returns.
        if (user != AVUser.getCurrentUser()) {
            query.whereEqualTo("hide", false);
        }
        query.whereEqualTo("user", user);
        // The include calls return each post's channel, author, images and work in the same
        // response.
        query.include("channel");
        query.include("user");
        query.include("images");
        query.include("work");
        return query;
    }

}
