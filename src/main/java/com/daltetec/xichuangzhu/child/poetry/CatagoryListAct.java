/*
 * Shows one collection, passed in as a serialized Collections extra, as a list under a header that
 * holds its cover, name, description and a two-tab bar. Each tab swaps the data of the one shared
 * adapter: works come from CollectionKindListDao, quotes from CollectionQuoteDao are reshaped into
 * CollectionWorks rows, and posts are paged from a cloud function and then marked with the current
 * user's likes before being appended. The field type records the shown tab and steers both item
 * clicks and scroll paging, with isLoading keeping paging requests from overlapping. Scrolling
 * past the header fades the title text in, and scrolling back fades it out.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.dao.ReViewDao;
import com.daltetec.xichuangzhu.child.fragment.FragmentCategoryV;
import com.daltetec.xichuangzhu.child.model.Collections;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.child.poetry.dao.CollectionQuoteDao;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionQuotes;
import com.daltetec.xichuangzhu.child.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll and item-click listener, so paging, title fading and clicks all read the
 * same fields.
 */
public class CatagoryListAct extends XCZBaseFragmentActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView lvList;
    private Collections collections;
    private CollectionWorkAdapter adapter;
    private TextView tvTitle;
    /**
     * Empty list handed to the adapter at creation; setData replaces it as soon as loadData runs.
     */
    private List<Object> simplList = new ArrayList<>();

    /**
     * Per-tab caches, each filled only while empty, so returning to a tab reuses rows instead of
     * querying again.
     */
    private List<Object> collectionKindses = new ArrayList<>();
    private List<Object> eqKindsList = new ArrayList<Object>();
    private List<Object> postList = new ArrayList<Object>();
    /**
     * Kept in the same order as eqKindsList, so a clicked row's position minus one indexes its
     * quote here.
     */
    private List<CollectionQuotes> cquos = new ArrayList<>();
    /**
     * 0 for works, 1 for quotes, 2 for posts; set only after the matching loader has run.
     */
    private int type = 0;

    /**
     * One-based page number sent as "page", raised by one before each further request.
     */
    private int postPageIndex = 1;
    private int postPageCount = 10;
    private LoadingDialog dialog;
    /**
     * True from sending a post request until its cloud callback returns.
     */
    private boolean isLoading = false;
    /**
     * True while a hide animation runs, so a new show request can interrupt it.
     */
    private boolean fadingOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        dialog = new LoadingDialog(this);
        lvList = (ListView) findViewById(R.id.eLvKindsList);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvBackText= (TextView) findViewById(R.id.back_text);
        String from=getIntent().getStringExtra("from");
        // The back label depends on whether the caller's "from" extra equals FragmentCategoryV's
        // simple class name.
        if (FragmentCategoryV.class.getSimpleName().equals(from)){
            tvBackText.setText("分类");
        }else {
            tvBackText.setText("返回");
        }
        collections = (Collections) getIntent().getSerializableExtra(Collections.class.getSimpleName());
        // Without a collection the header, adapter and listeners are never set up, so the screen
        // stays empty.
        if (collections == null) {
            return;
        }
        lvList.setOnScrollListener(this);
        lvList.setOnItemClickListener(this);
        // The header goes in before the adapter; older Android versions only accept ListView
        // headers added before setAdapter.
        addHeader();
        adapter = new CollectionWorkAdapter(this, simplList);
        lvList.setAdapter(adapter);
        // Tab 0 is selected by default and type starts at 0, so the works are loaded here to
        // match.
        loadData();
    }

    private void addHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.activity_category_list_header, null);
        CircleImageView imgCover = (CircleImageView) header.findViewById(R.id.img_cover);
        TextView tvName = (TextView) header.findViewById(R.id.tv_name);
        TextView tvDesc = (TextView) header.findViewById(R.id.tv_desc);
        TabLayout mTablayout = (TabLayout) header.findViewById(R.id.cate_tab);
        mTablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_clolr));
        mTablayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        mTablayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.app_theme_clolr));
        mTablayout.addTab(mTablayout.newTab().setText("作品"));
        mTablayout.addTab(mTablayout.newTab().setText("摘录"));
        // Only fires on a change of tab, which is why the first tab's data is loaded directly in
        // onCreate.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case refills the adapter first and then records the tab in type for clicks
                // and paging.
                switch (tab.getPosition()) {
                    case 0:
                        loadData();
                        type = 0;
                        break;
                    case 1:
                        loadDataT();
                        type = 1;
                        break;
                    case 2:
                        loadDataP();
                        type = 2;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        ImageUtils.loadImage(collections.getCover(imgCover.getWidth()), imgCover);
        tvName.setText(collections.getName());
        tvDesc.setText(collections.getDesc());
        tvTitle.setText(collections.getName());
        lvList.addHeaderView(header);
    }

    /**
     * A null DAO result returns before setData, so the adapter keeps its current rows; an empty
     * result leaves the cache empty and is queried again on the next visit.
     */
    private void loadData() {
        if (collectionKindses.size() == 0) {
            List<CollectionWorks> datas = new CollectionKindListDao(this).getCollectioinWorks(collections);
            if (datas == null) {
                return;
            }
            L.i("ww--"+datas.size());
            for (CollectionWorks kinds : datas) {
                collectionKindses.add(kinds);
            }
        }
        adapter.setData(collectionKindses);
    }

    /**
     * Each quote becomes a CollectionWorks with an empty author and dynasty, the quote as title,
     * and the content built as author《work》; an author A with work B gives A《B》.
     */
    private void loadDataT() {
        if (eqKindsList.size() == 0) {
            cquos = new CollectionQuoteDao(this).getQuts(collections.getId());
            if (cquos == null) {
                return;
            }
            for (CollectionQuotes kinds : cquos) {
                CollectionWorks works=new CollectionWorks();
                works.setWork_author("");
                works.setWork_dynasty("");
                works.setWork_title(kinds.getQuote());
                works.setWork_content(kinds.getQuote_author()+"《"+kinds.getQuote_work()+"》");
                eqKindsList.add(works);
            }
        }
        adapter.setData(eqKindsList);
    }

    /**
     * The first visit starts a network fetch that fills the adapter when it finishes; later visits
     * show the posts already collected.
     */
    private void loadDataP() {
        if (postList.size() == 0) {
            getPostFromServer();
        } else {
            adapter.setData(postList);
        }
    }

    /* 从服务端获取贴子 */
    private void getPostFromServer() {
        isLoading = true;
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("page", postPageIndex + "");
        map.put("perPage", postPageCount + "");
        map.put("collectionId", collections.getId());
        AVCloud.rpcFunctionInBackground("getCollectionPosts", map, new FunctionCallback<List<LikePost>>() {

            @Override
            public void done(List<LikePost> result, AVException e) {
                // The error is not read; a null result from a failure is shown as having no more
                // posts.
                if (result != null && result.size() > 0) {
                    queryCurrentUserIsLiked(result);
                } else {
                    dialog.dismiss();
                    ToastUtils.shortShowToast("暂无更多创作");
                }
                isLoading = false;
            }
        });
    }

    /**
     * Indexes the page by objectId, then queries LikePost rows whose user is the current user and
     * whose post is on this page. Matching posts are flagged as liked and keep their like record,
     * and the whole page is appended in server order.
     */
    private final void queryCurrentUserIsLiked(List<LikePost> posts) {
        final LinkedHashMap<String, LikePost> postMap = queryListPosts(posts);
        AVQuery<AVObject> query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereContainedIn("post", posts);
        // Asks the network first and falls back to a cached result when the network fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // 172800000 ms is 48 hours, the longest age of a cached result the query will accept.
        query.setMaxCacheAge(172800L * 1000L);
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                // On a null list the dialog still closes, but this page's posts are not added to
                // postList.
                if (null == list) {
                    return;
                }
                for (AVObject itemObj : list) {
                    // Like rows whose post is missing from this page's map are skipped.
                    if (null == postMap.get(itemObj.getAVObject("post").getObjectId())) {
                        continue;
                    }
                    postMap.get(itemObj.getAVObject("post").getObjectId()).setLiked(true);
                    postMap.get(itemObj.getAVObject("post").getObjectId()).setLikeRecord(itemObj);
                }
                // Appending lets later pages extend the list rather than replace it.
                postList.addAll(postMap.values());
                adapter.setData(postList);
            }

        });
    }

    /* 以 objectId 为键建立贴子索引 */
    private final LinkedHashMap<String, LikePost> queryListPosts(List<LikePost> posts) {
        LinkedHashMap<String, LikePost> postMap = new LinkedHashMap<>();
        for (LikePost post : posts) {
            postMap.put(post.getObjectId(), post);
        }
        return postMap;
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once scrolling stops with the last row in view; getCount includes the header. Only
        // the posts tab pages, and not while a request is in flight.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && lvList.getLastVisiblePosition() == lvList.getCount() - 1) {
            if (type == 2) {
                // The index is raised before the request, so each stop at the bottom asks for the
                // next page.
                postPageIndex++;
                getPostFromServer();
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem above 1 means the header and the first row have scrolled off; at 2 the
        // title is shown, at 0 or 1 it is hidden.
        startAnim(firstVisibleItem > 1);
    }

    /**
     * Skips a show when the title is already visible and not fading out, and skips a hide when it
     * is gone or already fading. A show during a fade-out restarts the animation as a fade-in and
     * clears fadingOut.
     */
    private void startAnim(final boolean show) {
        if (tvTitle.getVisibility() == View.VISIBLE && show && !fadingOut) {
            return;
        }
        if ((tvTitle.getVisibility() == View.GONE || fadingOut) && !show) {
            return;
        }
        fadingOut = !show;
        float from = 1;
        float to = 0;
        if (show) {
            from = 0;
            to = 1;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(200);
        tvTitle.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // The title must be visible for a fade-in to be seen; for a fade-out it already
                // is.
                tvTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
                if (!show) {
                    fadingOut = false;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so data rows are read at position minus one.
        if (position == 0) {
            return;
        }
        switch (type) {
            case 0:
                // Passes every work id plus the tapped index so the viewer can page through the
                // whole collection; the cast expects collectionKindses to hold only
                // CollectionWorks.
                ArrayList<Object> workList = new ArrayList<>();
                for (CollectionWorks collectionWorks : (List<CollectionWorks>)(List<?>)collectionKindses) {
                    workList.add(collectionWorks.getWork_id());
                }
                Intent intent = new Intent(this, PoetryVpActivity.class);
                intent.putExtra("workList", workList);
                intent.putExtra("position", position-1);
                startActivity(intent);
                break;
            case 1:
                final ReViewDao dao = new ReViewDao(this);
                // Any failure in the lookup or the index is swallowed and the tap does nothing.
                try {
                    final Review q = dao.getQuote(cquos.get(position-1).getQuote_id());
                    if (q == null) {
                        return;
                    }
                    Intent itntQuote = new Intent(this, QuotesAct.class);
                    itntQuote.putExtra(QuotesAct.class.getSimpleName(), q);
                    itntQuote.putExtra("isCatagory", true);
                    itntQuote.putExtra("workId", q.getWork_id());
                    startActivity(itntQuote);
                } catch (Exception e) {
                }
                break;
            case 2:
                Intent itntPost = new Intent(this, CommentListAct.class);
                try {
                    // If the cast or index fails, CommentListAct is still started, without the
                    // post extra.
                    itntPost.putExtra(LikePost.class.getSimpleName(), (LikePost) postList.get(position-1));
                } catch (Exception e) {
                }
                itntPost.putExtra("title", "返回");
                startActivity(itntPost);
                break;
            default:
                break;
        }

    }
}
