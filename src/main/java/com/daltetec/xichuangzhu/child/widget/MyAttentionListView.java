/*
 * Builds and drives one paged list of follow relations. The constructor inflates the page, wires
 * pull-to-refresh, pull-up loading and the retry on the empty text, then starts the first load.
 * load queries one page of relation rows, markOtherSide may run a second query for the reverse
 * relation, and show merges the result into the list the adapter reads; loadFailed handles a
 * failure of either query. position selects the entry of the three parallel arrays, and pageIndex
 * is the shared cursor that refresh resets and load-more advances.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.adapter.MyAttentionAdapter;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of MyAttentionActivity or UserFollFansActivity: position 0 lists the users that
 * user follows ("_Followee" rows), position 1 the users that follow user ("_Follower" rows), 15 a
 * page. On the signed-in user's own lists, each row's isFollowee / isFollower flags are set from
 * both sides, and MyAttentionAdapter shows them with the follow toggle.
 */
public class MyAttentionListView implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * The three arrays are indexed by position for this list and by 1 - position for the reverse
     * side, so position must be 0 or 1.
     */
    private static final String[] CLASSES = {"_Followee", "_Follower"};
    private static final String[] KEYS = {"followee", "follower"};
    private static final String[] FLAGS = {"isFollowee", "isFollower"};

    private Context context;
    private int position;
    private AVUser user;
    private boolean own;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView empty;
    private LoadingDialog dialog;
    private MyAttentionAdapter adapter;
    /**
     * The adapter is given this list, so it is changed in place and never replaced.
     */
    private List<AVUser> list = new ArrayList<>();
    /**
     * One-based page cursor; page n skips (n - 1) * 15 rows.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;

    public MyAttentionListView(Context context, int position, AVUser user) {
        this.context = context;
        this.position = position;
        this.user = user;
        view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(position == 0 ? "暂无关注，点击重试" : "暂无粉丝，点击重试");
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        ListView listView = (ListView) view.findViewById(R.id.attention_list_view);
        AVUser me = AVUser.getCurrentUser();
        // Compared by object id; with no signed-in user own is false, which skips the reverse
        // query and tells the adapter that this is not the user's own list.
        own = me != null && me.getObjectId().equals(user.getObjectId());
        adapter = new MyAttentionAdapter(context, list, own);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Intent intent = new Intent(MyAttentionListView.this.context, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", list.get(index));
                intent.putExtra("flag", false);
                MyAttentionListView.this.context.startActivity(intent);
            }
        });
        // The first page is requested as soon as the object is built, before its view is attached
        // anywhere.
        onRefresh();
    }

    public View getView() {
        return view;
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        load(pageIndex);
    }

    @Override
    public void onLoad() {
        // The cursor is advanced before the query runs; loadFailed steps it back if the query
        // fails.
        load(++pageIndex);
    }

    private void load(final int page) {
        // The first page shows the pull spinner and later pages show the loading dialog; show and
        // loadFailed clear both.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<AVObject> query = new AVQuery<>(CLASSES[position]);
        query.whereEqualTo("user", user);
        query.include(KEYS[position]);
        query.orderByDescending("createdAt");
        // Example: page 3 skips 30 rows and takes the next 15, newest first.
        query.skip((page - 1) * pageCount);
        query.limit(pageCount);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                if (e != null) {
                    loadFailed(page);
                    return;
                }
                List<AVUser> users = new ArrayList<>();
                for (AVObject object : objects) {
                    // Rows whose user pointer is empty are dropped, so a page can hold fewer than
                    // 15 users.
                    AVUser u = object.getAVUser(KEYS[position]);
                    if (u != null) {
                        // Every user on this list gets this side's flag, e.g. isFollowee on the
                        // followee list.
                        u.put(FLAGS[position], true);
                        users.add(u);
                    }
                }
                markOtherSide(page, users);
            }
        });
    }

    /** Tells of a failed query and steps a later page back so the next load asks for it again. */
    private void loadFailed(int page) {
        ToastUtils.shortShowToast("请检查网络后再试");
        // A failed first page leaves the cursor at 1; a failed page 3 sets it back to 2, so the
        // next onLoad asks for page 3 again.
        if (page > 1) {
            pageIndex = page - 1;
        }
        swipeRefreshLayout.setRefreshing(false);
        // The second argument is false, so a failure never marks the list as having no more pages.
        swipeRefreshLayout.setLoading(false, false);
        dialog.dismiss();
    }

    /**
     * Sets the other flag on the users that also follow user (page 0) or that user also follows
     * (page 1); other users' lists show no flags, so they skip this query.
     */
    private void markOtherSide(final int page, final List<AVUser> users) {
        // An empty page, or another user's list, goes straight to show without the reverse query.
        if (users.isEmpty() || !own) {
            show(page, users);
            return;
        }
        // other is 1 when position is 0, and 0 when position is 1.
        final int other = 1 - position;
        AVQuery<AVObject> query = new AVQuery<>(CLASSES[other]);
        query.whereEqualTo("user", user);
        // Restricted to this page's users, so only their reverse rows come back.
        query.whereContainedIn(KEYS[other], users);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                if (e != null) {
                    loadFailed(page);
                    return;
                }
                if (objects != null) {
                    for (AVObject object : objects) {
                        AVUser u = object.getAVUser(KEYS[other]);
                        // Matching is by object id, at most 15 page users for each returned row.
                        for (AVUser row : users) {
                            if (u != null && row.getObjectId().equals(u.getObjectId())) {
                                row.put(FLAGS[other], true);
                            }
                        }
                    }
                }
                show(page, users);
            }
        });
    }

    private void show(int page, List<AVUser> users) {
        swipeRefreshLayout.setRefreshing(false);
        // Load-more is marked finished only when a later page comes back empty; an empty first
        // page is handled by the empty text instead.
        swipeRefreshLayout.setLoading(false, page > 1 && users.isEmpty());
        dialog.dismiss();
        if (page == 1) {
            // A first page replaces the list, while later pages append to it.
            list.clear();
        }
        list.addAll(users);
        adapter.notifyDataSetChanged();
        // The list and the empty text swap places only when the whole list is empty, not when a
        // single page is empty.
        boolean none = list.isEmpty();
        swipeRefreshLayout.setVisibility(none ? View.GONE : View.VISIBLE);
        empty.setVisibility(none ? View.VISIBLE : View.GONE);
    }
}
