/*
 * Shows a paged list of posts in a RecyclerView, following the same load, like-marking and merge
 * flow as the ListView version. Here the pull-to-refresh container is supplied by the caller, and
 * attachrec passes the list to it. The caller must set the query listener before initData,
 * onRefresh or onLoad. postList is the list given to the adapter; it is cleared on page 1,
 * appended to on later pages, and the adapter is notified after each change.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.PostRecycleAdapter;
import com.daltetec.xichuangzhu.child.adapter.PostRecycleItemView;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyPostRecycleView implements PostRecycleItemView.OnPostClickListener {


    private Context context;
    private RecyclerView postListView;
    private PostRecycleAdapter postAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;


    private AVQuery avQuery;
    private int pageIndex = 1;
    private final int pageCount = 15;
    private List<Object> postList = new ArrayList<Object>();
    private TextView empty;

    private View view;
    private LoadingDialog dialog;

    PostQUeryListener listener;

    /**
     * Loads use swipeRefreshLayout without a null check, so it must be non-null by the time any
     * load runs; only attachrec tolerates null.
     */
    public MyPostRecycleView(Context context, boolean showTime, boolean showJing, boolean showComment,
                             SwipeRefreshLayout swipeRefreshLayout) {
        super();
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.post_recycle_view, null);
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onRefresh();
            }
        });
        postListView = (RecyclerView) view.findViewById(R.id.post_recycle_view);
        this.swipeRefreshLayout = swipeRefreshLayout;
        dialog = new LoadingDialog(context);
        postAdapter = new PostRecycleAdapter(context, postList, true, showTime, showJing, showComment);
        // Lays the rows out as a single vertical list.
        postListView.setLayoutManager(new LinearLayoutManager(context));
        postListView.addItemDecoration(new DividerDecoration(context, 0, 1));
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);

    }

    public View getView() {
        return view;

    }

    /**
     * Does nothing unless both the container and the list exist.
     */
    public void attachrec() {
        if (swipeRefreshLayout != null)
            if (postListView != null) {
                swipeRefreshLayout.attachRecycleView(postListView);
            }

    }

    public RecyclerView getPostListView() {
        return postListView;
    }

    /**
     * Unlike the ListView version, this sets no loaded flag.
     */
    public void initData(int pageIndex) {
        this.pageIndex = pageIndex;
        loadSpecifiedRangeLikesPosts(this.pageIndex, pageCount);
    }

    /**
     * 按照请求的范围查询文章
     *
     * @param pageIndex 要查询的页码
     * @param pageCount 每页的结果数目
     */
    private void loadSpecifiedRangeLikesPosts(final int pageIndex, final int pageCount) {
        if (listener == null) {
            return;
        }
        // A first-page load shows the pull-to-refresh spinner, while later pages show the modal
        // dialog.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }

        avQuery = listener.getAvQuery(pageIndex, pageCount);
        // 采用分页加载
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                // A failed request with no rows takes the else branch. On page 1 it keeps the rows;
                // on later pages it leaves loading open and moves pageIndex back so the page can be
                // requested again.
                if (avObjects != null && !avObjects.isEmpty()) {
                    // 成功获得查询结果
                    List<LikePost> posts = new ArrayList<LikePost>();
                    // Rows are used even when an exception comes with them; the exception is read
                    // only when no rows arrived.
                    postListView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);

                    // The type of the first row decides how the whole page is unwrapped: rows that
                    // are not LikePost carry the post under "post", and rows without one are
                    // skipped.
                    if (!(avObjects.get(0) instanceof LikePost)) {
                        for (AVObject aVObject : avObjects) {
                            if (aVObject.get("post") == null) {
                                continue;
                            }
                            posts.add((LikePost) aVObject.get("post"));
                        }
                    } else {
                        for (AVObject aVObject : avObjects) {
                            posts.add((LikePost) aVObject);
                        }
                    }
                    //判断当前用户是否喜爱过
                    queryCurrentUserIsLiked(posts, pageIndex);

                } else {
                    // 查询结果为空或获取失败
                    if (pageIndex == 1 && avException != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        postListView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        // Page 3 failing gives setLoading(false, false) and pageIndex 2. Page 3
                        // arriving empty without an error gives setLoading(false, true) and leaves
                        // pageIndex at 3.
                        swipeRefreshLayout.setLoading(false, avException == null);
                        if (avException != null) {
                            MyPostRecycleView.this.pageIndex = pageIndex - 1;
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * With no signed-in user, posts are shown unmarked. Otherwise this user's LikePost records for
     * these posts are fetched, and each matching post is flagged as liked and given its record.
     */
    private final void queryCurrentUserIsLiked(List<LikePost> posts, final int requestedPage) {
        //将要查询的列表按objectId映射
        final LinkedHashMap<String, LikePost> postMap = queryListPosts(posts);

        if (AVUser.getCurrentUser() == null) {
            if (requestedPage == 1) {
                swipeRefreshLayout.setRefreshing(false);
                postList.clear();
            } else {
                swipeRefreshLayout.setLoading(false, false);
                dialog.dismiss();
            }
            postList.addAll(postMap.values());
            postAdapter.notifyDataSetChanged();
            return;
        }

        AVQuery query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereContainedIn("post", posts);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // 48 h × 60 min × 60 s × 1000 ms = 172,800,000 ms, computed in long arithmetic.
        query.setMaxCacheAge(48 * 60 * 60 * 1000L);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> posts, AVException arg1) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false, false);
                dialog.dismiss();
                // With neither network nor cache results, the page is shown as not liked.
                if (posts == null){
                    posts = new ArrayList<AVObject>();
                }
                // Each like record is matched back to its post through the post's objectId.
                for (AVObject aVObject : posts) {
                    //服务器上为null,postMap没有查到，
                    if (postMap.get(aVObject.getAVObject("post").getObjectId()) == null) continue;
                    postMap.get(aVObject.getAVObject("post").getObjectId()).setLiked(true);
                    postMap.get(aVObject.getAVObject("post").getObjectId()).setLikeRecord(aVObject);
                }
                // requestedPage is this reply's own page, so a page-1 reply replaces the list and
                // any later page appends.
                if (requestedPage == 1) {
                    postList.clear();
                }
                postList.addAll(postMap.values());
                postAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Keys posts by objectId in page order. A duplicate objectId keeps its first position but
     * holds the later object.
     */
    private final LinkedHashMap<String, LikePost> queryListPosts(List<LikePost> lists) {
        final LinkedHashMap<String, LikePost> postMap = new LinkedHashMap<String, LikePost>();
        for (LikePost likePost : lists) {
            postMap.put(likePost.getObjectId(), likePost);
        }
        return postMap;
    }

    /**
     * A null works is ignored; otherwise it is passed to the detail screen under the key "Works".
     */
    @Override
    public void onClick(Works works) {
        if (works == null) {
            return;
        }
        Intent intent = new Intent(context, PoetryDetailAct.class);
        intent.putExtra(Works.class.getSimpleName(), works);
        context.startActivity(intent);
    }

    public void onLoad() {
        // Advances before the request and is moved back if the request fails.
        loadSpecifiedRangeLikesPosts(++pageIndex, pageCount);
    }

    /**
     * Resets to the first page, which clears the list once results arrive.
     */
    public void onRefresh() {
        pageIndex = 1;
        loadSpecifiedRangeLikesPosts(pageIndex, pageCount);
    }

    /**
     * Receives the one-based page number and the page size, which is always 15 here.
     */
    public interface PostQUeryListener {
        AVQuery getAvQuery(int pageIndex, int pageCount);
    }

    public void setGetAvqueryListener(PostQUeryListener listener) {
        this.listener = listener;
    }

}
