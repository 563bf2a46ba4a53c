/*
 * Shows the current user's feed in a MyPostListView. The list view calls back into
 * getLikePostQuery for each page it loads. updata reloads from page 1 once the view exists.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;

/**
 * 关注
 */

public class AttentionPostFragment extends PostBaseFragment {

    private MyPostListView postListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getParentFragment() must be non-null here, so this fragment works only when hosted as a
        // child fragment.
        postListView=new MyPostListView(getParentFragment().getActivity(),true,true,true);
        postListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int page, int pageSize) {
                return getLikePostQuery(page,pageSize);
            }
        });
        postListView.initData(1);
        return postListView.getView();
    }

    @Override
    public AVQuery<AVObject> getLikePostQuery(int page, int pageSize) {
        // Queries Feed entries belonging to the current user, newest associated object first. page
        // is 1-based, so page 2 with pageSize 20 skips 20 rows. The include calls fetch the linked
        // post and its channel, user, images and work in the same request.
        AVQuery<AVObject> query = AVQuery.getQuery("Feed");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        query.skip((page - 1) * pageSize);
        query.orderByDescending("associatedObjectCreatedAt");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("post");
        query.include("post.channel");
        query.include("post.user");
        query.include("post.images");
        query.include("post.work");
        return query;
    }


    /**
     * Does nothing until onCreateView has created the list view.
     */
    public void updata(){
        if (postListView!=null){
            postListView.initData(1);
        }
    }
}
