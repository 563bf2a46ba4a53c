/*
 * Lists RecommendWork objects page by page, with pull-to-refresh and load-more driven by the
 * project's SwipeRefreshLayout. onRefresh resets pageIndex to 1 and onLoad increments it, and both
 * then call loadData. loadData fetches one page using limit and skip and sorts by "processing" and
 * then "createdAt", both descending. Page 1 replaces the shared recmds list, while later pages are
 * appended to it. The action text opens AddRecmdActivity, and a RESULT_OK return triggers a
 * refresh from page 1.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RecmdsListActivity extends MyBaseActivity
        implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private ListView recmdsListView;

    private RecmdAdapter recommandAdapter;
    /**
     * The same list object is passed to RecmdAdapter, so clearing or adding here and then calling
     * notifyDataSetChanged changes what the list shows.
     */
    private List<AVObject> recmds = new ArrayList<>();
    private LoadingDialog dialog;
    private TextView empty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page number. If loading a later page fails, the callback decrements it, undoing
     * the increment made in onLoad.
     */
    private int pageIndex = 1;
    /**
     * With 15 rows per page, skip is (pageIndex - 1) * 15. For example, page 3 skips 30 rows and
     * asks for rows 31 to 45.
     */
    private int pageSize = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.back_text)).setText("我");
        ((TextView) findViewById(R.id.title_text)).setText("推荐收录");
        TextView actionTv = (TextView) findViewById(R.id.action_text);
        actionTv.setTextSize(16);
        actionTv.setVisibility(View.VISIBLE);
        actionTv.setText(getString(R.string.recomment_collenction_editor));
        actionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code REQ_CODE_ADD_RECMD must match the check in onActivityResult.
                startActivityForResult(new Intent(RecmdsListActivity.this, AddRecmdActivity.class), Constant.REQ_CODE_ADD_RECMD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh happens only when the add screen reports RESULT_OK. It restarts from page 1,
        // so a new entry appears in its sorted position.
        if (requestCode == Constant.REQ_CODE_ADD_RECMD && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    private void initViews() {
        recmdsListView = (ListView) findViewById(R.id.list_view);
        recommandAdapter = new RecmdAdapter(recmds);
        recmdsListView.setAdapter(recommandAdapter);
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        // The first load is page 1, so it shows the pull-down spinner rather than the
        // LoadingDialog.
        loadData(pageIndex, pageSize);
    }

    /**
     * The parameters shadow the fields. The callback checks the parameter pageIndex, the page
     * this request asked for.
     */
    private void loadData(final int pageIndex, int pageSize) {
        // Page 1 shows the refresh spinner and later pages show the dialog. The callback dismisses
        // the dialog in every outcome, even when only the spinner was shown.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("RecommendWork");
        // Tries the network first and falls back to the local query cache if the network request
        // fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        query.skip((pageIndex - 1) * pageSize);
        // Objects with "processing" set come first. Within each group, newer objects come before
        // older ones by creation time.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Rolls the page back so the next load-more asks for the failed page
                        // again. For example, a failed page 3 leaves pageIndex at 2, and the next
                        // onLoad asks for 3 again.
                        RecmdsListActivity.this.pageIndex--;
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    return;
                }
                // A null list and an empty list are handled alike. On page 1 the empty
                // view replaces the list. On later pages loading stops with true as the second
                // argument, where a non-empty page passes false.
                if (list == null || list.isEmpty()) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                } else {
                    // The list is made visible again here because an earlier empty page 1 may have
                    // hidden it behind the empty view.
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing before addAll means a refresh replaces the rows instead of
                        // adding duplicates after the old ones.
                        recmds.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    recmds.addAll(list);
                    recommandAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // The increment happens before the request, and the failure path in loadData decrements it
        // again.
        pageIndex++;
        loadData(pageIndex, pageSize);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData(pageIndex, pageSize);
    }


    /**
     * Wraps the shared recmds list without copying it. Item ids are simply row positions.
     */
    class RecmdAdapter extends BaseAdapter {
        private List data;

        public RecmdAdapter(List data) {
            this.data = data;
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int i) {
            return data.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RecmdViewHolder viewHolder;
            // Inflates a row only when there is no view to reuse. Recycled rows get their holder
            // back from the tag instead of calling findViewById again.
            if (null == view) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_my_recmd_item, viewGroup, false);
                viewHolder = new RecmdViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (RecmdViewHolder) view.getTag();
            }
            AVObject recmd = (AVObject) data.get(i);
            viewHolder.recmdTitle.setText(recmd.getString("title"));
            viewHolder.recmdAuthor.setText(recmd.getString("author"));
            // A status badge has three states, and "processing" takes priority over "passed". A
            // processing entry is gray "pending"; otherwise, passed shows the green "included"
            // style and not passed shows the light "not included" style.
            if (recmd.getBoolean("processing")) {
                viewHolder.recmdHint.setText("待处理");
                viewHolder.recmdHint.setTextColor(Color.parseColor("#808080"));
                viewHolder.recmdHint.setBackgroundResource(R.drawable.recmd_todo_style);
            } else {
                if (recmd.getBoolean("passed")) {
                    viewHolder.recmdHint.setText("已收录");
                    viewHolder.recmdHint.setTextColor(Color.parseColor("#4cae4c"));
                    viewHolder.recmdHint.setBackgroundResource(R.drawable.recmd_done_style);
                } else {
                    viewHolder.recmdHint.setText(getString(R.string.recomment_collenction_not));
                    viewHolder.recmdHint.setTextColor(Color.parseColor("#BBBBBB"));
                    viewHolder.recmdHint.setBackgroundResource(R.drawable.recmd_undo_style);
                }
            }
            return view;
        }
        class RecmdViewHolder {
            TextView recmdTitle;
            TextView recmdAuthor;
            TextView recmdHint;

            public RecmdViewHolder(View view) {
                recmdTitle = (TextView) view.findViewById(R.id.item_name);
                recmdAuthor = (TextView) view.findViewById(R.id.item_desc);
                recmdHint = (TextView) view.findViewById(R.id.tv_hint);
            }
        }
    }

}
