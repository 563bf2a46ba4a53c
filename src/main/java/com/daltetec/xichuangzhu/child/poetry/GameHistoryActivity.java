/*
 * Lists one player's entries in a topic game, with the ranking object from the launching intent as
 * the header and that player's replies, fetched from a cloud function that depends on the topic
 * kind, below it. getHistory is the only loader: onRefresh resets pageIndex to 1 and onLoad raises
 * it before calling getHistory, and the callback either rebuilds the list (page 1) or appends to
 * it. The datas list is shared by the loader and the adapter, which reads it by position, so index
 * 0 has to stay the ranking object. Reply rows open further screens, report a reply through a
 * cloud function, and like or unlike it, updating the row once the call succeeds.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.DividerDecoration;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one player's entries in a topic game: row 0 is the ranking entry passed in, and the rows
 * after it are that player's replies, loaded pageCount (20) per page.
 */
public class GameHistoryActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,  android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private TopicModel topicModel;
    private AVObject rankObject;
    /**
     * Page number sent to the cloud function, starting at 1; after a failed later page the
     * callback lowers it, so it names the last page that loaded.
     */
    private int pageIndex = 1;
    private final int pageCount = 20;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Index 0 is rankObject, added again whenever page 1 arrives; replies follow in the order
     * their pages came back.
     */
    private List<AVObject> datas = new ArrayList<>();
    private RecyclerView recycleView;
    /**
     * Shown only while a later page loads; page 1 uses the pull-to-refresh spinner instead.
     */
    private LoadingDialog dialog;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        topicModel = getIntent().getParcelableExtra("topicModel");
        rankObject = getIntent().getParcelableExtra("rankObject");
        // When either extra is missing, initView never runs, so every method below can assume both
        // are non-null.
        if (topicModel == null || rankObject == null)
            return;
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        dialog = new LoadingDialog(this);
        swipeRefreshLayout =  findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        recycleView = findViewById(R.id.rec_view);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new HistoryAdapter();
        recycleView.setAdapter(adapter);
        // The header row goes in before the first request, so it can show while page 1 is still
        // loading.
        datas.add(rankObject);
        getHistory();
    }

    private void getHistory() {
        // The callback dismisses the dialog on every outcome, including page 1, where it was never
        // shown.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("topicId", topicModel.getObjectId());
        // userId comes from the ranking entry's user pointer, so the history is that player's and
        // not the signed-in user's.
        params.put("userId",  rankObject.getAVUser("user").getObjectId());
        params.put("perPage", String.valueOf(pageCount));
        // Kind 2 reads from getUserJielongs and every other kind from getUserFeihuas; the header
        // label in initData makes the same split on kind.
        String url = topicModel.getKind() == 2 ?  "getUserJielongs" : "getUserFeihuas";
        AVCloud.rpcFunctionInBackground(url, params, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> object, AVException avException) {
                dialog.dismiss();
                // Only a non-empty page changes datas. Page 1 rebuilds it as the header plus the
                // new replies, so a refresh drops pages loaded earlier: with pages 1 and 2 shown
                // as 1 + 40 rows, a refresh that returns 20 replies leaves 1 + 20.
                if (avException == null && object != null && object.size() > 0) {
                    if (pageIndex == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        datas.clear();
                        datas.add(rankObject);
                    }else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // TopicReply rows go into this AVObject list, which is why bindData checks the
                    // type again before casting.
                    datas.addAll(object);
                } else {
                    // An empty or failed page 1 leaves the rows already shown, including later
                    // pages loaded before the refresh.
                    if (pageIndex == 1){
                        swipeRefreshLayout.setRefreshing(false);
                    }else if (avException != null) {
                        // A failed later page is stepped back so the next load asks for it again.
                        pageIndex--;
                        swipeRefreshLayout.setLoading(false, false);
                    }else {
                        // An empty later page without error keeps pageIndex on that page and
                        // passes true as the second setLoading argument; if another load runs, it
                        // asks for the next number: with pages 1 to 3 loaded and page 4 empty, the
                        // next onLoad requests page 5.
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
                // Runs on every outcome, including empty and failed pages.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoad() {
        // Raised before the request; the callback lowers it again if this page fails with an
        // error.
        pageIndex ++;
        getHistory();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the callback rebuild datas instead of appending to it.
        pageIndex = 1;
        getHistory();
    }


    /**
     * Reads datas directly: position 0 is bound as the player header and every other position as a
     * reply.
     */
    class HistoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HistoryHeadwHolder(LayoutInflater.from(GameHistoryActivity.this).inflate(R.layout.history_head, parent, false));
            } else {
                return new HistoryITEMwHolder(LayoutInflater.from(GameHistoryActivity.this).inflate(R.layout.topic_game_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the only position with view type 0, so it is the only one given a
            // HistoryHeadwHolder, and these casts match what onCreateViewHolder built.
            if (position == 0) {
                ((HistoryHeadwHolder) holder).initData(position);
            } else {
                ((HistoryITEMwHolder) holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so only position 0 gets the header layout, and a
            // recycled holder is reused only at the position it was created for.
            return position;
        }

        class HistoryHeadwHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatar;
            TextView name;
            TextView num;
            ImageView vip;
            private View convertView;

            public HistoryHeadwHolder(View view) {
                super(view);
                avatar = view.findViewById(R.id.rank_avatar);
                name = view.findViewById(R.id.rank_name);
                num = view.findViewById(R.id.rank_num);
                vip = view.findViewById(R.id.rank_vip);
                convertView = view;
            }

            public void initData(int position) {
                AVObject history = datas.get(position);
                final AVUser user = history.getAVUser("user");
                // The suffix appends the view's current pixel width to the URL; getWidth is 0
                // before the view has been laid out, and then 0 is sent.
                String suffix = "?imageView2/2/w/" + String.valueOf(avatar.getWidth());
                // Any exception while building the URL or starting the load is swallowed, so
                // binding still goes on to the name and count.
                try {
                    ImageUtils.loadImage( user.getAVFile("avatar").getUrl() + suffix, avatar);
                } catch (Exception e) {
                }
                name.setText(user.getUsername());
                if (topicModel.getKind() == 2) {
                    num.setText(history.getInt("repliesCount") + " 接龙");
                } else {
                    num.setText(history.getInt("repliesCount") + " 飞花");
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The click opens the player's home page; flag is true only when the
                        // signed-in user's id equals this player's, and a signed-out viewer is
                        // compared as an empty string.
                        AVUser cuser = AVUser.getCurrentUser();
                        String cuserId = "";
                        if (cuser != null) {
                            cuserId = cuser.getObjectId();
                        }
                        String userId = user.getObjectId();
                        Intent intent = new Intent();
                        intent.setClass(GameHistoryActivity.this, MyHomePageActivity.class);
                        intent.putExtra("back", "返回");
                        intent.putExtra("user", user);
                        intent.putExtra("flag", cuserId.equals(userId));
                        startActivity(intent);
                    }
                });
            }
        }

        private class HistoryITEMwHolder extends RecyclerView.ViewHolder {

            private LinearLayout root;
            private XCRoundRectImageView head;
            private ImageView menu;
            private TextView name;
            private TextView title;
            private TextView content;
            private TextView time;
            private TextView commCounts;
            private TextView likeCounts;
            private ImageView likeView;
            private LinearLayout commLine;
            private LinearLayout likeLine;
            private TextView work;

            public HistoryITEMwHolder(View itemView) {
                super(itemView);
                root = itemView.findViewById(R.id.game_root);
                head = itemView.findViewById(R.id.img_avatar);
                menu = itemView.findViewById(R.id.img_menu);
                name = itemView.findViewById(R.id.author_name);
                title = itemView.findViewById(R.id.title);
                content = itemView.findViewById(R.id.content);
                time = itemView.findViewById(R.id.date_time);
                commCounts = itemView.findViewById(R.id.comments_count);
                likeCounts = itemView.findViewById(R.id.likes_count);
                likeView = itemView.findViewById(R.id.like_view);
                commLine = itemView.findViewById(R.id.comm_line);
                likeLine = itemView.findViewById(R.id.like_line);
                work = itemView.findViewById(R.id.work);
            }

            public void bindData(int position) {
                // A row that is not a TopicReply leaves the holder as last bound; in datas only
                // index 0 is not a reply, and position 0 never reaches this method.
                if (!(datas.get(position) instanceof TopicReply)) return;

                final TopicReply topicReply = (TopicReply) datas.get(position);
                ImageUtils.loadImage(topicReply.getAvatarUrl(150), head);
                name.setText(topicReply.getUser() != null ? topicReply.getUser().getUsername() : "");
                content.setText(topicReply.getContent());
                time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
                commCounts.setText(topicReply.getCommCount() + "");
                likeCounts.setText(topicReply.getLikeCount() + "");
                likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);
                // The tag records which reply this row shows, so a like callback that finishes
                // later can tell whether the row still shows it.
                likeView.setTag(topicReply);
                // works may be null; the click listener below is still set, but the view is then
                // gone and cannot be tapped.
                final Works works = topicReply.getWork();
                if (works != null) {
                    work.setVisibility(View.VISIBLE);
                    work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
                } else {
                    work.setVisibility(View.GONE);
                }
                work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GameHistoryActivity.this, PoetryDetailAct.class);
                        // The poem travels under the Works class's simple name as its extra key.
                        intent.putExtra(Works.class.getSimpleName(), works);
                        startActivity(intent);
                    }
                });
                // Tapping anywhere else on the row opens the reply's comment list.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(GameHistoryActivity.this, TopicCommListActivity.class).putExtra("topicReply", topicReply));
                    }
                });
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A reply without a user opens nothing.
                        if (topicReply.getUser() == null) return;

                        AVUser cuser = AVUser.getCurrentUser();
                        String cuserId = "";
                        if (cuser != null) {
                            cuserId = cuser.getObjectId();
                        }
                        String userId = topicReply.getUser().getObjectId();
                        Intent intent = new Intent();
                        intent.setClass(GameHistoryActivity.this, MyHomePageActivity.class);
                        intent.putExtra("back", "返回");
                        intent.putExtra("user", topicReply.getUser());
                        intent.putExtra("flag", cuserId.equals(userId));
                        startActivity(intent);
                    }
                });
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The menu has a single item, so position 0 is the report entry.
                        final List<String> menus = new ArrayList<>();
                        menus.add("举报");
                        final MenuDialog.Builder builder = new MenuDialog.Builder(GameHistoryActivity.this);
                        builder.showItem(menus, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // A signed-out user is sent to login and the method returns before
                                // dismiss, so the menu is not closed.
                                if (null == AVUser.getCurrentUser()) {
                                    startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                                    return;
                                }
                                if (position == 0) {
                                    //举报
                                    report(topicReply.getObjectId());
                                }
                                builder.dismiss();
                            }
                        });
                    }
                });
                commLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commenting and liking both need a signed-in user, checked when tapped,
                        // not when bound.
                        if (null == AVUser.getCurrentUser()) {
                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        Intent intent = new Intent(GameHistoryActivity.this, AddCommentActivity.class);
                        intent.putExtra("topicReply", topicReply);
                        startActivity(intent);
                    }
                });

                likeLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null == AVUser.getCurrentUser()) {
                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("topicReplyId", topicReply.getObjectId());
                        // Like or unlike is chosen from isLiked at tap time, which changes only in
                        // a successful callback, so a second tap before the first call returns
                        // sends the same call again.
                        if (!topicReply.isLiked()) {
                            AVCloud.callFunctionInBackground("likeTopicReply", params, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> result, AVException e) {
                                    // The count and heart change only after the cloud function
                                    // returns succeeded, and the views only if the row still shows
                                    // this reply. A failed call leaves the row as it was.
                                    if (e == null && result != null && result.get("succeeded")) {
                                        topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                        topicReply.setLiked(true);
                                        if (likeView.getTag() == topicReply) {
                                            likeView.setImageResource(R.drawable.heart_on);
                                            likeCounts.setText(topicReply.getLikeCount() + "");
                                        }
                                    }
                                }
                            });
                        } else {
                            // Mirrors the like branch: on success the count drops by one and the
                            // heart turns off, with the same tag check before touching the views.
                            AVCloud.callFunctionInBackground("unlikeTopicReply", params, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> result, AVException e) {
                                    if (e == null && result != null && result.get("succeeded")) {
                                        topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                        topicReply.setLiked(false);
                                        if (likeView.getTag() == topicReply) {
                                            likeView.setImageResource(R.drawable.heart_off);
                                            likeCounts.setText(topicReply.getLikeCount() + "");
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

            }
        }
    }

    /**
     * Sends the report and ignores both the result and any error, so nothing on screen changes
     * whatever the outcome.
     */
    private void report(String replyId){
        Map<String, Object> params = new HashMap<>();
        params.put("topicReplyId", replyId);
        AVCloud.callFunctionInBackground("reportTopicReply", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
            }
        });
    }
}
