/*
 * Lists posts from one fixed channel in a MyPostListView, which asks getLikePostQuery for each
 * page it loads. updata reloads the list from page 1 once the view has been created.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;

public class AudioPostFragment extends PostBaseFragment {
    private MyPostListView postListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
    public final AVQuery<AVObject> getLikePostQuery(int page, int pageSize) {
        // Only posts in this channel that are marked didCopyToChild and are not hidden match.
        // Posts sticked in the channel sort first, then the newest.
        AVObject channel = AVObject.createWithoutData("Channel", "56ebd9e57db2a20052ff4c96");
        AVQuery<AVObject> query = AVQuery.getQuery("Post");
        query.whereEqualTo("didCopyToChild", true);
        query.whereEqualTo("channel", channel);
        query.whereEqualTo("hide", false);
        query.limit(pageSize);
        // Pages are 1-based: page 1 skips nothing, and page 3 with pageSize 10 skips 20.
        query.skip((page-1) * pageSize);
        query.addDescendingOrder("stickedInChannel");
        query.addDescendingOrder("createdAt");
        query.include("user");
        query.include("channel");
        query.include("images");
        query.include("work");
        // The network is tried first, with the cache as fallback. 172800 × 1000 caps the age of
        // cached results at 172,800,000 ms, which is two days.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.setMaxCacheAge(172800L * 1000L);
        return query;
    }

    public void updata(){
        if (postListView!=null){
            postListView.initData(1);
        }
    }

}
