/*
 * Shows the given user's collected posts as a paged list. The user arrives as a parcelable
 * argument in onCreate, before any view exists. onCreateView builds a MyPostListView, gives it a
 * listener that returns getLikePostQuery for each requested page, and starts it with initData(1).
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;

public class CollectPostFragment extends PostBaseFragment{

    private AVUser avUser;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // The user is read once here and then captured by every query built later.
            avUser= getArguments().getParcelable("user");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyPostListView myPostListView=new MyPostListView(getActivity(),true,true,true,"收藏");
        view =myPostListView.getView();
        // The list view asks this listener for a fresh query each time it needs a page, so the
        // paging numbers come from it.
        myPostListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int page, int pageCount) {
                return   getLikePostQuery(page,pageCount);
            }
        });
        myPostListView.initData(1);
        return view;
    }

    @Override
    public AVQuery<AVObject> getLikePostQuery(int page, int pageCount) {
        // Each row is a CollectPost record, and the post itself is pulled in through the include
        // calls below.
        AVQuery<AVObject> query = AVQuery.getQuery("CollectPost");
        query.whereEqualTo("user",avUser);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageCount);
        // Pages are 1-based: with pageCount 15, page 1 skips 0 rows and page 3 skips 30.
        query.skip((page - 1) * pageCount);
        query.addDescendingOrder("createdAt");
        query.include("post");
        query.include("post.user");
        query.include("post.channel");
        query.include("post.images");
        query.include("post.work");
        return query;
    }
}
