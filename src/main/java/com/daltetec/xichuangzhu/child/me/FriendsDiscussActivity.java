/*
 * Loads the people the signed-in user follows into FriendModel rows, lets the user toggle rows
 * between check state 0 and 2, and on the action button opens a RongIM discussion with the checked
 * ones. The friends list is shared by the adapter, the row click handler and startDiscussion. The
 * discussion title is built from the current user's name followed by the chosen names.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.FriendSelectAdapter;
import com.daltetec.xichuangzhu.child.model.FriendModel;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;

/**
 * Lists the people the signed-in user follows; the checked ones (check state 2) are put in a new
 * RongIM discussion.
 */
public class FriendsDiscussActivity extends XCZBaseFragmentActivity {
    private List<FriendModel> friends = new ArrayList<>();
    private FriendSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_discuss);
        ListView lv = (ListView) findViewById(R.id.friend_list);
        adapter = new FriendSelectAdapter(this, friends);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendModel friend = friends.get(position);
                // Toggles between 2 (checked) and 0; adapter.check updates only the tapped row's
                // view instead of rebinding the list.
                friend.setCheckState(friend.getCheckState() == 2 ? 0 : 2);
                adapter.check(view, friend.getCheckState() == 2);
            }
        });
        findViewById(R.id.action_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscussion();
            }
        });
        // _Followee rows link user to followee; include fetches each followee in the same query.
        AVQuery<AVObject> query = new AVQuery<>("_Followee");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("followee");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("加载好友失败");
                    return;
                }
                // A null result leaves the list empty without a message.
                if (list == null) return;
                for (AVObject follow : list) {
                    // Friends are appended, not replaced; this load runs once, from onCreate.
                    friends.add(new FriendModel(follow.getAVUser("followee"), 0));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void startDiscussion() {
        List<String> ids = new ArrayList<>();
        // Example: current user A checking B and C gives the title A、B、C.
        StringBuilder title = new StringBuilder(AVUser.getCurrentUser().getUsername());
        for (FriendModel friend : friends) {
            if (friend.getCheckState() == 2) {
                ids.add(friend.getAvUser().getObjectId());
                title.append("、").append(friend.getAvUser().getUsername());
            }
        }
        // ids hold only the checked friends' object ids; with none checked the screen stays open
        // with a prompt.
        if (ids.isEmpty()) {
            ToastUtils.shortShowToast("请选择好友");
            return;
        }
        RongIM.getInstance().createDiscussionChat(this, ids, title.toString());
        // The screen closes right after asking RongIM to open the discussion.
        finish();
    }
}
