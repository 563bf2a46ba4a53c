/*
 * Shows a paged list of collections fetched from cloud functions, of one of three kinds picked by
 * the "type" intent extra: 0 calls getSelectedPostCollections, 1 calls getSelectedLists, and any
 * other value calls getWorkLists with the "workId" extra. initView runs the first fetch. After
 * that the swipe layout drives paging: onRefresh resets the shared page counter to 1, and onLoad
 * advances it before calling the same loader again. Each loader's callback replaces the rows (page
 * 1) or appends them (later pages) in the list the adapter shows, or else shows the empty view,
 * ends loading, or rolls the page back.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.PostSubAdapter;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑、诗单所有
 */
public class PostSubListActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter by reference, so the loaders change it in place and then call
     * notifyDataSetChanged.
     */
    private List<AVObject> collections = new ArrayList<>();
    private PostSubAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page of the latest request, shared by all three loaders; only onRefresh, onLoad and
     * loadFailed change it.
     */
    private int page = 1;
    private int type = 0;//0专辑，1诗单，2作品关联诗单
    private String workId;
    /**
     * Shown only while a later page loads; page 1 uses the refresh spinner instead.
     */
    private LoadingDialog dialog;
    private TextView title;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_sub_list);
        type = getIntent().getIntExtra("type", 0);
        workId = getIntent().getStringExtra("workId");
        title = (TextView) findViewById(R.id.title_text);
        // Any type other than 0 gets the list title, so type 2 shares type 1's title and also its
        // empty-view text below.
        title.setText(type == 0 ? "专辑" : "诗单");
        initView();
    }

    private void initView() {
        empty = (TextView) findViewById(R.id.empty);
        if (type == 0) {
            empty.setText("暂无专辑");
        } else {
            empty.setText("暂无诗单");
        }
        dialog = new LoadingDialog(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();

        recyclerView = (RecyclerView) findViewById(R.id.topic_rec_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new PostSubAdapter(this, collections);
        recyclerView.setAdapter(adapter);
        // First fetch is page 1, so it shows the refresh spinner rather than the dialog.
        if (type == 0) {
            getTopics();
        } else if (type == 1) {
            getPoetrys();
        } else {
            getPoetryLists();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /** A failed page 1 keeps the shown rows; a failed later page is stepped back to load again. */
    private void loadFailed() {
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Example: a failed page 3 leaves page at 2, so the next onLoad asks for page 3 again.
            page--;
            swipeRefreshLayout.setLoading(false, false);
        }
    }

    private void getTopics() {
        // Page 1 shows the pull-to-refresh spinner and later pages show the loading dialog, which
        // the callback dismisses on every outcome.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Page size is fixed at 10 in all three loaders.
        params.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getSelectedPostCollections", params, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> postCollections, AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                // A null list and an empty list are handled the same way. An error keeps the list.
                if (e == null && postCollections != null && postCollections.size() > 0) {
                    // A non-empty result makes the list visible again in case an earlier empty
                    // page 1 hid it.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Page 1 replaces the rows, so a refresh doesn't duplicate what was
                        // already shown.
                        collections.clear();
                    } else {
                        // The second argument is false after a successful or failed later page
                        // and true after an empty one.
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    collections.addAll(postCollections);
                    adapter.notifyDataSetChanged();
                } else {
                    // The error is checked before the empty case, so a failed request never shows
                    // the empty view.
                    if (e != null) {
                        loadFailed();
                        return;
                    }
                    // No error and no rows: on page 1 the list is swapped for the empty view; on a
                    // later page the layout is told there is nothing more.
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    /**
     * Same flow as getTopics, but calls getSelectedLists and receives PoetryList rows.
     */
    private void getPoetrys() {
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getSelectedLists", params, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> postCollections, AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                if (e == null && postCollections != null && postCollections.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        collections.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    collections.addAll(postCollections);
                    adapter.notifyDataSetChanged();
                } else {
                    if (e != null) {
                        loadFailed();
                        return;
                    }
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    /**
     * Same flow as getTopics, but calls getWorkLists and also sends workId, which is null if the
     * intent had no such extra.
     */
    private void getPoetryLists() {
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        params.put("page", page);
        params.put("perPage", 10);
        AVCloud.rpcFunctionInBackground("getWorkLists", params, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> postCollections, AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                if (e == null && postCollections != null && postCollections.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        collections.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    collections.addAll(postCollections);
                    adapter.notifyDataSetChanged();
                } else {
                    if (e != null) {
                        loadFailed();
                        return;
                    }
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // Advanced before the request; loadFailed steps it back if the request fails.
        page++;
        if (type == 0) {
            getTopics();
        } else if (type == 1) {
            getPoetrys();
        } else {
            getPoetryLists();
        }
    }

    @Override
    public void onRefresh() {
        // Reset so that the loader's callback clears the list and refills it from the first page.
        page = 1;
        if (type == 0) {
            getTopics();
        } else if (type == 1) {
            getPoetrys();
        } else {
            getPoetryLists();
        }
    }
}
