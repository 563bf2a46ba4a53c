/*
 * Inflates the festival content layout and keeps its cv container. getFeedPostQuery builds a
 * paged, newest-first query for posts not marked hidden whose workId is among the work ids the
 * local DAO lists for collection "6". That list is read from the DAO each time a query is built.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:  节假日内容
 */

public class FestivalContentFragment extends Fragment {

    private MyPostListView postListView;
    private LinearLayout cv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_content, container, false);
        initView(view);
        return view;

    }


    private void initView(View view) {

        cv = (LinearLayout) view.findViewById(R.id.cv);
    }

    public AVQuery<LikePost> getFeedPostQuery(int page, int pageCount) {
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
        // A null result from the DAO becomes an empty list, so the loop below simply adds nothing.
        List<CollectionWorks> collectionKindsList = collectionKindListDao.getCollectioinWorks("6");
        if (collectionKindsList == null) {
            collectionKindsList = new ArrayList<>();
        }
        L.i("pp----s" + collectionKindsList.size());
        List<Integer> works=new ArrayList<>();
        for (CollectionWorks works1:collectionKindsList){
            L.i("pp----"+works1.getId());
            // Work ids are parsed with Integer.valueOf, which throws NumberFormatException on a
            // non-numeric id.
            works.add(Integer.valueOf(works1.getWork_id()));
        }
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageCount);
        // Pages are 1-based: with pageCount 20, page 2 skips 20 posts.
        query.skip((page - 1) * pageCount);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("hide", false);
        // Only posts whose workId appears in the collected works list match.
        query.whereContainedIn("workId",works);
        query.include("channel");
        query.include("user");
        query.include("images");
        query.include("post.work");
        return query;
    }


}
