/*
 * Lists the users who liked either a post or a topic reply, whichever the launching intent
 * carries, with the post taking precedence when both are present. onCreate fixes type from that
 * choice, and onRefresh and onLoad use it to pick loadPostData or loadTopicData after setting or
 * raising pageIndex. Both loaders fill the list that MyAttentionAdapter shows, replacing it on
 * page 1 and appending on later pages, and both hand errors to loadFailed. Tapping a user opens
 * that user's home page.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.MyAttentionAdapter;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeUserListActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,  android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{

    private TextView title;
    private ListView lv;
    private MyAttentionAdapter adapter;
    /**
     * The loaders change this list in place and then call notifyDataSetChanged on the adapter
     * built over it.
     */
    private List<AVUser> list = new ArrayList<>();
    private int pageIndex = 1;
    /**
     * Sent only by loadPostData; loadTopicData's request has no perPage.
     */
    private int pageCount = 15;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    private LikePost post;

    private TopicReply topicReply;
    private int type;//0.post  1.topic

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_user_list);
        post = getIntent().getParcelableExtra("post");
        topicReply = getIntent().getParcelableExtra("topicReply");
        // With neither extra, onCreate returns before initView, so the swipe layout and list are
        // never set up and type keeps its default 0.
        if (post == null && topicReply == null) return;
        title = findViewById(R.id.title_text);
        if (post != null){
            // The title uses the like count carried in the extra, so it can differ from the number
            // of rows that load.
            title.setText(post.getLikesCount()+"人赞过");
            type = 0;
        }else if (topicReply!=null){
            title.setText(topicReply.getLikeCount()+"人赞过");
            type = 1;
        }
        initView();
    }
    private void initView(){
        dialog = new LoadingDialog(this);
        swipeRefreshLayout =  findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        lv = findViewById(R.id.user_list_view);
        adapter = new MyAttentionAdapter(this,list,false);
        lv.setAdapter(adapter);
        // Calling onRefresh directly loads page 1 on open, with the refresh spinner.
        onRefresh();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is empty; otherwise position picks the user from
                // list.
                if (list!=null&&list.size()>0){
                    AVUser cuser = AVUser.getCurrentUser();
                    String cuserId = "";
                    if (cuser!=null) {
                        cuserId = cuser.getObjectId();
                    }
                    String userId = list.get(position).getObjectId();
                    Intent intent = new Intent();
                    intent.setClass(LikeUserListActivity.this, MyHomePageActivity.class);
                    intent.putExtra("back","返回");
                    intent.putExtra("user",list.get(position));
                    // flag is true only when the tapped user's id equals the signed-in user's; a
                    // signed-out viewer is compared as an empty string.
                    intent.putExtra("flag",cuserId.equals(userId));
                    startActivity(intent);
                }
            }
        });
    }
    public void onComeBackForFinish(View v) {
        finish();
    }

    @Override
    public void onLoad() {
        // Raised before the request; loadFailed lowers it again if this page fails.
        pageIndex ++;
        if(type==0) {
            loadPostData();
        }else {
            loadTopicData();
        }

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (type == 0) {
            loadPostData();
        } else {
            loadTopicData();
        }
    }

    /** A failed page 1 keeps the shown rows; a failed later page is stepped back to load again. */
    private void loadFailed() {
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            pageIndex--;
            swipeRefreshLayout.setLoading(false, false);
        }
    }

    private void loadPostData(){
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, String> params = new HashMap<>();
        //参数
        params.put("page", ""+pageIndex);
        params.put("perPage", ""+pageCount);
        params.put("postId", post.getObjectId());
        AVCloud.rpcFunctionInBackground("getPostLikers",params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> object, AVException avException) {
                // A failed call stops the indicator and steps the page number back, so the same
                // page is asked for on the next load.
                dialog.dismiss();
                if (avException != null) {
                    loadFailed();
                    return;
                }
                // An empty page 1 leaves the rows already shown. An empty later page passes true
                // to setLoading and keeps pageIndex on that page, so a further load asks for the
                // next number.
                if (object == null || object.size() == 0) {
                    if (pageIndex == 1){
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                } else{
                    // A non-empty page 1 replaces the list, so a refresh after several pages keeps
                    // only the first: 45 rows from three pages of 15 become the 15 users page 1
                    // returns.
                    if (pageIndex == 1) {
                        list.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    list.addAll(object);
                    // Only a non-empty page notifies the adapter; the other outcomes leave list
                    // unchanged.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void loadTopicData(){
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, String> params = new HashMap<>();
        //参数
        params.put("page", ""+pageIndex);
        // With no perPage sent, the page size is whatever getTopicReplyLikers uses.
        params.put("topicReplyId", topicReply.getObjectId());
        AVCloud.rpcFunctionInBackground("getTopicReplyLikers",params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> object, AVException avException) {
                dialog.dismiss();
                // Error handling and the list update follow loadPostData step for step.
                if (avException != null) {
                    loadFailed();
                    return;
                }
                if (object == null || object.size() == 0) {
                    if (pageIndex == 1){
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                } else{
                    if (pageIndex == 1) {
                        list.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    list.addAll(object);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
