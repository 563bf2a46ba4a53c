/*
 * Lists topics of one kind, or quizzes when the kind is 100, ten per page through cloud functions,
 * in a swipe layout that refreshes from the top and loads more at the bottom. The kind comes from
 * the intent, defaulting to 1, and decides both the title and which fetch runs. Both fetch methods
 * share the page counter and the topicModels list the adapter also holds, so results go into that
 * list before the adapter is notified. Page 1 replaces the list and shows the refresh spinner;
 * later pages append and show a loading dialog.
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
import com.daltetec.xichuangzhu.child.adapter.TopicSubAdapter;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.question.Quiz;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicSubActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter; holds Quiz or TopicModel objects depending on kind.
     */
    private List<AVObject> topicModels = new ArrayList<>();
    private TopicSubAdapter adapter;
    /**
     * Page number sent to the server, starting at 1; reset by onRefresh and advanced by onLoad.
     */
    private int page = 1;
    private LoadingDialog dialog;
    private TextView title;
    private int kind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_sub);
        // Kinds other than 1, 2, 3 and 100 keep whatever title the layout provides.
        kind = getIntent().getIntExtra("kind", 1);
        title = findViewById(R.id.title_text);
        switch (kind) {
            case 1:
                title.setText("话题");
                break;
            case 2:
                title.setText("诗词接龙");
                break;
            case 3:
                title.setText("飞花令");
                break;
            case 100:
                title.setText("答题");
                break;
        }
        initView();
    }

    private void initView() {
        dialog = new LoadingDialog(this);
        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();

        recyclerView = findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new TopicSubAdapter(this, topicModels);
        recyclerView.setAdapter(adapter);
        // The first page loads as soon as the view is built.
        if (kind == 100)
            getQuizs();
        else
            getTopics();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onRefresh() {
        // Going back to 1 makes the fetch clear and replace the list instead of appending to it.
        page = 1;
        if (kind == 100)
            getQuizs();
        else
            getTopics();
    }

    @Override
    public void onLoad() {
        // The page advances before the request. An empty result does not roll it back, but a
        // failed later page does.
        page += 1;
        if (kind == 100)
            getQuizs();
        else
            getTopics();
    }


    private void getQuizs() {
        // The spinner covers page 1 and the dialog covers later pages; the callback dismisses the
        // dialog in every outcome.
        if (page == 1)
            swipeRefreshLayout.setRefreshing(true);
        else
            dialog.show();
        Map<String, Object> dimens = new HashMap<>();
        dimens.put("page", page);
        dimens.put("perPage", 10);
        // Runs the getQuizs cloud function off the main thread with the page and a page size of
        // 10.
        AVCloud.rpcFunctionInBackground("getQuizs", dimens, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> quizs, AVException ex) {
                if (dialog != null)
                    dialog.dismiss();
                // An error or an empty result clears nothing, so a failed refresh keeps the old
                // items. Later pages that come back empty end loading with a different flag than on success.
                if (ex == null && quizs != null && quizs.size() > 0) {
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        topicModels.clear();
                    } else
                        swipeRefreshLayout.setLoading(false, false);
                    topicModels.addAll(quizs);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1)
                        swipeRefreshLayout.setRefreshing(false);
                    else {
                        if (ex != null)
                            page -= 1;
                        // The second flag is true for an empty page and false for an error.
                        swipeRefreshLayout.setLoading(false, ex == null);
                    }
                }
            }
        });
    }

    private void getTopics() {
        if (page == 1)
            swipeRefreshLayout.setRefreshing(true);
        else
            dialog.show();
        Map<String, Object> dimens = new HashMap<>();
        dimens.put("page", page);
        dimens.put("perPage", 10);
        // kind is the one parameter getQuizs does not send; it picks which topics the server
        // returns.
        dimens.put("kind", kind);
        AVCloud.rpcFunctionInBackground("getTopicsByKind", dimens, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> topicModels, AVException ex) {
                if (dialog != null)
                    dialog.dismiss();
                if (ex == null && topicModels != null && topicModels.size() > 0) {
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        TopicSubActivity.this.topicModels.clear();
                    } else
                        swipeRefreshLayout.setLoading(false, false);
                    TopicSubActivity.this.topicModels.addAll(topicModels);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1)
                        swipeRefreshLayout.setRefreshing(false);
                    else {
                        // Rolling back on error means the next onLoad asks for the same page
                        // again, while an empty page keeps the advanced number.
                        if (ex != null)
                            page -= 1;
                        swipeRefreshLayout.setLoading(false, ex == null);
                    }
                }
            }
        });
    }
}
