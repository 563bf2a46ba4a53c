/*
 * Shows one user's posts in one channel, with both the user and the channel passed in the intent.
 * A MyPostListView is created and given a query factory that it calls with a page and page size
 * whenever it loads, and initData(1) starts it at page 1. getLikePostQuery builds a LikePost query
 * filtered by that user and channel, newest first, with related objects embedded. Hidden posts are
 * left out unless the viewer is that user.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;

public class MyChannelPostActivity extends XCZBaseFragmentActivity {
    private TextView title;
    private LinearLayout cv;
    private AVUser user;
    private AVObject channel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel_post);
        user = getIntent().getParcelableExtra("user");
        channel = getIntent().getParcelableExtra("channel");
        title = findViewById(R.id.title_text);
        if (channel != null) {
            title.setText(channel.get("name") + "");
        }
        cv = findViewById(R.id.cv);
        // The channel name is passed to the list view as a string, and a missing name becomes
        // "null" through the concatenation.
        MyPostListView listView = new MyPostListView(this, true, false, true, channel.get("name") + "");
        listView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int page, int pageSize) {
                return getLikePostQuery(page, pageSize);
            }
        });
        listView.initData(1);
        cv.addView(listView.getView());
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private final AVQuery<LikePost> getLikePostQuery(int page, int pageSize) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Pages are 1-based: page 2 with size 20 skips the first 20 posts.
        query.skip((page - 1) * pageSize);
        query.orderByDescending("createdAt");
        // other users only see posts that are not hidden
        AVUser currentUser = AVUser.getCurrentUser();
        // The viewer counts as the owner when both are the same object, or both are non-null with
        // equal object ids; if either one is null, only visible posts are queried.
        if (user != currentUser && (user == null || currentUser == null
                || !TextUtils.equals(user.getObjectId(), currentUser.getObjectId()))) {
            query.whereEqualTo("hide", false);
        }
        query.whereEqualTo("user", user);
        // Channel, user, images and work come back as full objects inside each post instead of
        // bare pointers.
        query.include("channel");
        query.include("user");
        query.whereEqualTo("channel", channel);
        query.include("images");
        query.include("work");
        return query;
    }
}
