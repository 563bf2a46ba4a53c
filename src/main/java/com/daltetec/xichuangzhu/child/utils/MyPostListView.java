/*
 * Shows a paged list of posts inside an inflated layout that holds a ListView, a pull-to-refresh
 * container and an empty-state label. onRefresh, onLoad and initData set pageIndex and call
 * loadSpecifiedRangeLikesPosts. That method asks the PostQUeryListener for the query for that
 * page, runs it in the background and unwraps the rows into LikePost objects.
 * queryCurrentUserIsLiked then marks the posts the signed-in user has liked, and either replaces
 * postList (page 1) or appends to it, before notifying the adapter. setGetAvqueryListener must be
 * called before any load, or loads return at once. Tapping a post opens its detail screen.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.PostAdapter;
import com.daltetec.xichuangzhu.child.adapter.PostItemView;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.widget.SelectBannerPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyPostListView implements PostItemView.OnPostClickListener, SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {


    private Context context;
    private ListView postListView;
    private PostAdapter postAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean showJing;


    /**
     * Holds the query for the most recent request; each load replaces it.
     */
    private AVQuery avQuery;
    /**
     * One-based. Page 1 replaces the shown rows, and higher pages append to them.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;
    /**
     * Handed to the adapter at construction; it is changed only in queryCurrentUserIsLiked, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<Object> postList = new ArrayList<Object>();
    private TextView empty;
    /**
     * Set as soon as initData starts the request, not when the results arrive.
     */
    public boolean isLoaded=false;

    private View view;
    private LoadingDialog dialog;
    private String from;

    /**
     * Supplies the query for a page number and size; while null, every load is a no-op.
     */
    PostQUeryListener listener;

    /**
     * Inflates the layout with no parent, so the caller must attach getView() itself. Tapping the
     * empty label runs a fresh page-1 load.
     */
    public MyPostListView(Context context, boolean showUser, boolean showComment, boolean showJing) {
        super();
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        this.showJing = showJing;
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onRefresh();
            }
        });
        postListView = (ListView) view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        postAdapter = new PostAdapter(context, postList, true, showUser, showComment, showJing);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);

    }


    /**
     * Like the first constructor, but from changes the empty text and the adapter. An empty string
     * keeps the default text yet is still non-null, so it selects the adapter constructor that
     * takes from.
     */
    public MyPostListView(Context context, boolean showUser, boolean showComment, boolean showJing, String from) {
        super();
        this.context = context;
        this.from = from;
        this.showJing=showJing;
        view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        empty = (TextView) view.findViewById(R.id.empty);
        if (!TextUtils.isEmpty(from)) {
            empty.setText("暂无" + from + "，点击重试");
        }
        empty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onRefresh();
            }
        });
        postListView = (ListView) view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        if (from != null) {
            postAdapter = new PostAdapter(context, postList, true, showUser, showComment, showJing, from);
        } else {
            postAdapter = new PostAdapter(context, postList, true, showUser, showComment, showJing);
        }
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);

    }

    /**
     * The view parameter becomes a list header, not the root; this.view is always the newly
     * inflated layout. The header is added before setAdapter, which older ListView versions
     * require.
     */
    public MyPostListView(Context context, boolean showUser, boolean showComment, boolean showJing, String from, View view) {
        super();
        this.context = context;
        this.from = from;
        this.showJing=showJing;
        this.view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        empty = (TextView) this.view.findViewById(R.id.empty);
        if (!TextUtils.isEmpty(from)) {
            empty.setText("暂无" + from + "，点击重试");
        }
        empty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onRefresh();
            }
        });
        postListView = (ListView) this.view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) this.view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        if(view!=null){
            postListView.addHeaderView(view);
        }
        if (from != null) {
            postAdapter = new PostAdapter(context, postList, true, showUser, showComment, showJing, from);
        } else {
            postAdapter = new PostAdapter(context, postList, true, showUser, showComment, showJing);
        }
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);

    }

    public View getView() {
        return view;
    }

    /**
     * Page 1 clears the list when its results arrive; a higher number appends to whatever is
     * shown.
     */
    public void initData(int pageIndex) {
        this.pageIndex = pageIndex;
        loadSpecifiedRangeLikesPosts(this.pageIndex, pageCount);
        isLoaded=true;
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
        // dialog instead.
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
                // A failed later page rolls pageIndex back. If onLoad moves it from 2 to 3 and the
                // request fails, the next onLoad asks for page 3 again. A failed page 1 keeps the
                // rows on screen.
                if (pageIndex == 1 && avException != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (pageIndex > 1 && avException != null) {
                    ToastUtils.shortShowToast("请检查网络后再试");
                    MyPostListView.this.pageIndex = pageIndex - 1;
                    dialog.dismiss();
                    swipeRefreshLayout.setLoading(false, false);
                    return;
                }
                // An empty page that did not fail also ends here in the else branch, so it shows
                // the empty label on page 1.
                if (avObjects != null && !avObjects.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // 成功获得查询结果
                    List<LikePost> posts = new ArrayList<LikePost>();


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
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page closes loading with the second flag true, where
                        // failures pass false; pageIndex is not moved back here.
                        swipeRefreshLayout.setLoading(false, true);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * With no signed-in user, posts are shown unmarked. Otherwise a second query fetches this
     * user's LikePost records for these posts, and each matching post is flagged as liked and
     * given its record.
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
        // 48 h × 60 min × 60 s × 1000 ms = 172,800,000 ms; the long suffix keeps the product in
        // long arithmetic.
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
                // Each like record is matched back to its post through the post's objectId, using
                // the map built by queryListPosts.
                for (AVObject aVObject : posts) {
                    //服务器上为null,postMap没有查到，
                    if (postMap.get(aVObject.getAVObject("post").getObjectId()) == null) continue;
                    postMap.get(aVObject.getAVObject("post").getObjectId()).setLiked(true);
                    postMap.get(aVObject.getAVObject("post").getObjectId()).setLikeRecord(aVObject);
                }
                // This reads the page this reply belongs to.
                if (requestedPage == 1) {
                    postList.clear();
                }
                postList.addAll(postMap.values());
                postAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Keys posts by objectId in page order. A post that appears twice keeps its first position but
     * holds the later object, so it is shown only once.
     */
    private final LinkedHashMap<String, LikePost> queryListPosts(List<LikePost> lists) {
        final LinkedHashMap<String, LikePost> postMap = new LinkedHashMap<String, LikePost>();
        for (LikePost likePost : lists) {
            postMap.put(likePost.getObjectId(), likePost);
        }
        return postMap;
    }

    @Override
    public void onClick(Works works) {
        // A null works is ignored; otherwise it is passed to the detail screen under the key
        // "Works".
        if (works == null) {
            return;
        }
        Intent intent = new Intent(context, PoetryDetailAct.class);
        intent.putExtra(Works.class.getSimpleName(), works);
        context.startActivity(intent);
    }

    public void onLoad() {
        // Pre-increment: with pageIndex at 1, this requests page 2 and leaves pageIndex at 2.
        loadSpecifiedRangeLikesPosts(++pageIndex, pageCount);
    }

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

    private void addHeader() {
        SelectBannerPager bannerPager = new SelectBannerPager(context);
        postListView.addHeaderView(bannerPager);
    }

}
