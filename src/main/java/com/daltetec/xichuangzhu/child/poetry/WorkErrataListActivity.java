/*
 * Shows the errata records of one work as a paged list with pull-to-refresh and load-more; the
 * work id comes from the launching intent's workId extra. onRefresh and onLoad set the shared
 * pageIndex and call loadData. The query callback reads that field to decide whether to replace
 * the list or append to it. The add action opens the errata form for signed-in users, and a
 * successful return triggers a refresh. ErrataAdapter draws each record with a status badge.
 */
package com.daltetec.xichuangzhu.child.poetry;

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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WorkErrataListActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private ListView recmdsListView;
    private ErrataAdapter recommandAdapter;
    private TextView empty;
    private LoadingDialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared with ErrataAdapter by reference, so clearing or appending here and then
     * notifying the adapter updates the rows.
     */
    private List<AVObject> recmds = new ArrayList<>();
    /**
     * 1-based page number; page 1 replaces recmds, and any higher page appends to it.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        initToolbar();
        initViews();

    }
    public void onComeBackForFinish(View v){
        finish();
    }
    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("勘误记录");
        TextView action = (TextView) findViewById(R.id.action_text);
        action.setVisibility(View.VISIBLE);
        action.setText("添加");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not signed in are sent to login instead of the form.
                if(AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(WorkErrataListActivity.this, LoginActivity.class));
                    return;
                } else {
                    Intent intent = new Intent(WorkErrataListActivity.this, AddWorkErrataActivity.class);
                    // Passes on this screen's own workId, or -1 when the screen was started
                    // without one.
                    intent.putExtra("workId", getIntent().getIntExtra("workId", -1));
                    startActivityForResult(intent, Constant.REQ_CODE_ADD_ERRATA);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code REQ_CODE_ADD_ERRATA comes from the add action. After a successful add, the list reloads
        // from page 1.
        if (requestCode == Constant.REQ_CODE_ADD_ERRATA && resultCode == RESULT_OK) {
            onRefresh();
        }
    }
    private void initViews() {
        recmdsListView = (ListView) findViewById(R.id.list_view);
        recommandAdapter = new ErrataAdapter(recmds);
        recmdsListView.setAdapter(recommandAdapter);
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        loadData(pageIndex,pageSize);
    }
    private void loadData(int index,int pageSize) {
        // A first-page load shows the pull spinner; a later page shows the loading dialog instead.
        if(index==1){
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("WorkErrata");
        // Tries the network first and falls back to the local query cache when the network call
        // fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Offset for a 1-based page: page 3 with size 15 skips 30 records and returns records 31
        // to 45.
        query.skip((index-1)*pageSize);
        query.whereEqualTo("workId",getIntent().getIntExtra("workId", -1));
        // Records still marked processing sort first, and records within each group are ordered
        // newest first.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Dismissed on every result, including first-page loads where the dialog was never
                // shown.
                dialog.dismiss();
                if (e != null) {
                    // Branches on the field pageIndex rather than the index argument; the two
                    // match because every caller passes the field.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Stepping back after a failed load-more makes the next onLoad request the
                        // same page again.
                        pageIndex--;
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    return;
                }
                // A null list is handled the same way as an empty page.
                if(list!=null&&!list.isEmpty()){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(pageIndex ==1){
                        swipeRefreshLayout.setRefreshing(false);
                        recmds.clear();
                    }else{
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    recmds.addAll(list);
                    recommandAdapter.notifyDataSetChanged();
                }else{
                    // An empty first page hides the list and shows the empty view; an empty later
                    // page keeps the current rows and ends loading with true as the second
                    // argument.
                    if(pageIndex ==1){
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }
    @Override
    public void onLoad() {
        // Advances the page before loading; the error path in loadData steps it back.
        pageIndex++;
        loadData(pageIndex,pageSize);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback clear recmds before it adds the new results.
        pageIndex = 1;
        loadData(pageIndex,pageSize);
    }
    class ErrataAdapter extends BaseAdapter {
        private List data;
        public ErrataAdapter(List data){
            this.data = data;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrataViewHolder errataViewHolder;
            // For a recycled row, the holder stored in the view's tag is reused instead of looking
            // up the child views again.
            if(convertView ==null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_work_errata_item, parent, false);
                errataViewHolder = new ErrataViewHolder(convertView);
                convertView.setTag(errataViewHolder);
            }else{
                errataViewHolder = (ErrataViewHolder)convertView.getTag();
            }
            AVObject errata = (AVObject)data.get(position);

            errataViewHolder.errataName.setText(errata.getString("content"));
            // processing is checked before passed, so a record with both flags set shows the
            // pending badge.
            if(errata.getBoolean("processing")){
                errataViewHolder.errtaHint.setText("待处理");
                errataViewHolder.errtaHint.setTextColor(Color.parseColor("#808080"));
                errataViewHolder.errtaHint.setBackgroundResource(R.drawable.recmd_todo_style);
            }else if(errata.getBoolean("passed")){
                errataViewHolder.errtaHint.setText("已收录");
                errataViewHolder.errtaHint.setTextColor(Color.parseColor("#4cae4c"));
                errataViewHolder.errtaHint.setBackgroundResource(R.drawable.recmd_done_style);
            }else{
                errataViewHolder.errtaHint.setText(getString(R.string.recomment_collenction_not));
                errataViewHolder.errtaHint.setTextColor(Color.parseColor("#BBBBBB"));
                errataViewHolder.errtaHint.setBackgroundResource(R.drawable.recmd_undo_style);
            }
            return convertView;
        }
        class ErrataViewHolder{
            TextView errataName;
            TextView errtaHint;
            public ErrataViewHolder(View v){
                errataName = (TextView)v.findViewById(R.id.tv_name);
                errtaHint = (TextView)v.findViewById(R.id.tv_hint);
            }
        }
    }
}
