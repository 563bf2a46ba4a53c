package com.daltetec.xichuangzhu.child;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.adapter.BlackListAdapter;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current user's BlockUser records, newest first and 15 per page. Pull-to-refresh
 * reloads page 1, and load-more appends the next page.
 */
public class BlackListActivity extends MyBaseActivity implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<AVObject>userList=new ArrayList<>();
    private BlackListAdapter adapter;
    private ItemTouchHelper helper;
    /**
     * pageIndex is 1-based. Page 1 skips nothing and later pages skip the rows already in userList,
     * so after two full pages the next load skips 30 and fetches rows 31 to 45.
     */
    private int pageIndex=1,pageCount=15;
    private LoadingDialog dialog;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        dialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.back_text)).setText("返回");
        ((TextView) findViewById(R.id.title_text)).setText("黑名单");
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.black_swipe);
        recyclerView= (RecyclerView) findViewById(R.id.black_list);
        empty= (TextView) findViewById(R.id.empty);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        adapter=new BlackListAdapter(this,userList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(adapter);
        helper=new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Rows can be swiped out in either direction but never reordered, because long-press drag is
     * off and onMove refuses every move.
     */
    ItemTouchHelper.Callback callback= new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            int swipeFlags = ItemTouchHelper.START|ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int pos = viewHolder.getAdapterPosition();
            // removeBlack is called before the row leaves userList, so pos still indexes the
            // swiped record when it runs.
            removeBlack(pos);
            userList.remove(pos);
            adapter.notifyItemRemoved(pos);



        }
    };

    private void loadData() {
         // Page 1 shows the pull spinner and later pages show the loading dialog. Both are cleared
         // in the callback.
         if(pageIndex==1){
             swipeRefreshLayout.setRefreshing(true);
         }else {
             dialog.show();
         }
        AVQuery<AVObject>query=AVQuery.getQuery("BlockUser");
        query.setLimit(pageCount);
        query.skip(pageIndex==1?0:userList.size());
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("targetUser");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                // Dismiss runs for every result, including page-1 loads where the dialog was never
                // shown.
                dialog.dismiss();
                if(e!=null&&pageIndex==1){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // A null list from a failed later page and an empty list take the same branch.
                if(list!=null&&list.size()!=0){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 replaces the list contents, while later pages append to them.
                    if(pageIndex==1){
                        userList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    userList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    if(pageIndex==1){
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else {
                        // A later page that returns nothing ends loading with the second flag set.
                        // A non-empty page ends it with the flag cleared.
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }

    private void removeBlack(int pos){
        userList.get(pos).deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if(e!=null){
                    onRefresh();
                }
            }
        });
    }
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here rather than in onCreate, and every return to the screen
        // reloads from page 1.
        onRefresh();

    }

    @Override
    public void onLoad() {
        pageIndex++;
        loadData();
    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        loadData();
    }
}
