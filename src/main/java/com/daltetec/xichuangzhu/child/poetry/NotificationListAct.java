/*
 * Shows a notification list with pull-to-refresh and paged loading, plus a second tab for private
 * messages. The list holds notifications of kind 1 and, when a user is signed in, also those
 * addressed to that user. Refresh resets `page` to 1 and load-more increments it. Both go through
 * loadPosts, whose callback reads `page` to decide whether to replace or append to `comments`, the
 * list the adapter displays. Tapping a row opens a screen chosen by the notification's "kind".
 * onCreate also fetches a chat token from a cloud function and passes it to RongIM.connect.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.FriendsDiscussActivity;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.poetry.adapter.NotificationListAdapter;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论消息
 */
public class NotificationListAct extends MyBaseActivity  implements SwipeRefreshLayout.OnRefreshListener, com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout.OnLoadListener,View.OnClickListener {
    /**
     * Row that opens the friends discussion screen through onClick.
     */
    private RelativeLayout frinds;
    private com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter displays this same list object; loadPosts' callback clears and refills it in
     * place and then calls notifyDataSetChanged.
     */
    private List<UserNotification> comments = new ArrayList<>();
    private ListView lvCommentList;
    private NotificationListAdapter commentListAdapter;
    private LoadingDialog dialog;
    /**
     * 1-based page number; loadPosts' callback reads it to choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Page size: page 3 skips (3-1)*15 = 30 rows and fetches rows 31 to 45.
     */
    private int pageCount = 15;
    private TextView empty;
    private TabLayout tabLayout;
    private LinearLayout msgLine;
    private FrameLayout conversationLine;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        TextView titleText = (TextView) findViewById(R.id.back_text);
        titleText.setText("我");
        frinds=(RelativeLayout)findViewById(R.id.friend);
        frinds.setOnClickListener(this);
        lvCommentList = (ListView) findViewById(R.id.comment_list);
        msgLine=(LinearLayout)findViewById(R.id.msg_msgLine);
        conversationLine=(FrameLayout)findViewById(R.id.msg_conversation_line);

        // initRadio's tab listener toggles msgLine and conversationLine, which are looked up just
        // above.
        initRadio();
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        swipeRefreshLayout = (com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        commentListAdapter = new NotificationListAdapter(this , comments);
        lvCommentList.setAdapter(commentListAdapter);
        lvCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent , View view , int position , long id) {
                // The list has no header view, so position indexes `comments` directly.
                UserNotification userNotification = comments.get(position);
                if (userNotification == null) return;
                Integer kind = (Integer) userNotification.get("kind");
                // Kinds 2 to 5 carry a "post" and open its comment list, 6 opens the sender's home
                // page, and 9 and 10 open the topic reply thread; any other kind, such as 1, does
                // nothing on tap.
                if(kind == 2 || kind == 3 || kind == 4 || kind == 5) {
                    Intent intent = new Intent(NotificationListAct.this , CommentListAct.class);
                    LikePost post = (LikePost) userNotification.get("post");
                    intent.putExtra(LikePost.class.getSimpleName() , post);
                    intent.putExtra("title","返回");
                    startActivity(intent);
                }else if(kind == 6){
                    AVUser user = userNotification.getAVUser("sender");
                    // A notification without a sender is ignored.
                    if (user == null)  return;
                    String userId = user.getObjectId();
                    Intent intent = new Intent(NotificationListAct.this, MyHomePageActivity.class);
                    intent.putExtra("back","返回");
                    intent.putExtra("user", user);
                    intent.putExtra("flag",false);
                    startActivity(intent);
                } else if(kind==9||kind==10){
                    Intent intent = new Intent(NotificationListAct.this , TopicCommListActivity.class);
                    TopicReply topicReply = (TopicReply) userNotification.get("topicReply");
                    intent.putExtra("topicReply", topicReply);
                    intent.putExtra("from","notify");
                    startActivity(intent);
                }
            }
        });
        // getRongToken returns early when nobody is signed in.
        loadPostComment();
        getRongToken();
    }
    /**
     * Tab 0 shows the notification list; tab 1 shows the conversation area instead.
     */
    private void initRadio() {
        tabLayout = (TabLayout) findViewById(R.id.att_tab);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray) , getResources().getColor(R.color.cursor_handle_color));
        tabLayout.addTab(tabLayout.newTab().setText("通知"));
        tabLayout.addTab(tabLayout.newTab().setText("私信"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout. Tab tab) {
                if(tab.getPosition()==0){
                    msgLine.setVisibility(View.VISIBLE);
                    conversationLine.setVisibility(View.GONE);
                }else{
                    msgLine.setVisibility(View.GONE);
                    conversationLine.setVisibility(View.VISIBLE);
                    // Private messages need an account, so a signed-out user is sent to login.
                    if (AVUser.getCurrentUser() == null) {
                        startActivity(new Intent(NotificationListAct.this, LoginActivity.class));

                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout .Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout .Tab tab) {

            }
        });
    }

    private void loadPostComment () {
        // A first-page load makes the callback clear the old items before adding the results.
        page = 1;
        loadPosts(page ,pageCount);
    }

    private void loadPostCommentMore () {
        // Advanced before the request; nothing in this class moves it back if the page fails or
        // comes back empty.
        page++;
        loadPosts(page ,pageCount);
    }

    /**
     * Callers pass the field `page` as p, and the callback branches on the field, so the two stay
     * equal only through these callers.
     */
    public void loadPosts (int p , int pageNumber) {
        // The first page shows the pull spinner; later pages show the loading dialog instead.
        if(page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<UserNotification> query = AVQuery.getQuery(UserNotification.class);
        // Base condition: kind 1 notifications, not tied to any user.
        query.whereEqualTo("kind",1);
        if (AVUser.getCurrentUser() != null) {
            AVQuery<UserNotification> queryOther = AVQuery.getQuery(UserNotification.class);
            queryOther.whereEqualTo("user", AVUser.getCurrentUser());
            // Matches either condition. The includes fetch the post and topic reply objects that
            // the tap handler casts to LikePost and TopicReply; without a user they are not
            // requested.
            query = AVQuery.or(Arrays.asList(query, queryOther));
            query.include("post");
            query.include("post.user");
            query.include("post.images");
            query.include("post.work");
            query.include("topicReply");
            query.include("topicReply.topic");
            query.include("topicReply.user");
        }
        // Tries the network first and falls back to cached results if that fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageNumber);
        query.skip((p - 1) * pageNumber);
        query.include("sender");
        // Newest first, so each later page reaches further back in time.
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<UserNotification>() {
            @Override
            public void done (List<UserNotification> avObjects , AVException avException) {
                // Runs for every result, including page 1, where the dialog was not shown.
                dialog.dismiss();
                // A failed refresh keeps the old items and leaves the list shown so it can be
                // pulled again. A failed later page is still read as an empty one.
                if(avException != null && page == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if(avObjects != null && !avObjects.isEmpty()) {
                    // Page 1 replaces the whole list; later pages append after the existing rows.
                    if(page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        comments.clear();
                    }else {
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    comments.addAll(avObjects);
                    commentListAdapter.notifyDataSetChanged();
                }else {
                    // An empty first page swaps the list for the empty text.
                    if(page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else {
                        // A later empty page ends loading with setLoading's second argument true,
                        // unlike the false used after a page that had rows.
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }

    /**
     * Takes a View so it matches the android:onClick method signature.
     */
    public void onComeBackForFinish (View view) {

        finish();
    }

    @Override
    public void onRefresh () {
        loadPostComment();
    }

    @Override
    public void onLoad () {
        loadPostCommentMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.friend:
                Intent friend=new Intent(this, FriendsDiscussActivity.class);
                startActivity(friend);
                break;
        }
    }
        /**
         * Sends the current user's id and name, plus the avatar URL when it can be read, to the
         * "getRongCloudToken" cloud function.
         */
        private void getRongToken(){
            if (AVUser.getCurrentUser() == null) {
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AVUser.getCurrentUser().getObjectId());
            params.put("username", AVUser.getCurrentUser().getUsername());
            try {
                // If this line throws, for example for a user without an avatar, the exception is
                // dropped and the request goes out without avatarUrl.
                params.put("avatarUrl", AVUser.getCurrentUser().getAVFile("avatar").getUrl());
            } catch (Exception e) {

            }
            AVCloud.callFunctionInBackground("getRongCloudToken", params, new FunctionCallback() {
                @Override
                public void done(Object ob, AVException e) {
                    // Any non-null result is turned into the token string with toString.
                    if (e == null && ob != null) {
                     String token=  ob.toString();
                        lodingRongCloud(token);

                    }
                }
            });

        }

        /**
         * Both the success and error outcomes of the connection are ignored.
         */
        private void lodingRongCloud(String token){
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }

}
