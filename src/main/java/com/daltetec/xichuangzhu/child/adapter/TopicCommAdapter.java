/*
 * Shows one topic reply followed by its comments in a single RecyclerView list, where element 0 is
 * expected to be a TopicReply and every later element a TopicReplyComment. getItemViewType and
 * onBindViewHolder both use the same position-0 test, so the header layout is always paired with
 * HeadHolder and every other row with ITEMHolder. The header renders the reply and wires avatar,
 * report, comment and like taps; likes go through cloud functions and then reload the first page
 * of likers into a strip of small avatars. Comment rows render each comment, prefixing "@name："
 * when it targets a user, and hand row taps to the listener registered through
 * setOnCommentEventListener. Actions that need an account open LoginActivity instead when nobody
 * is signed in.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.model.TopicReplyComment;
import com.daltetec.xichuangzhu.child.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.child.poetry.LikeUserListActivity;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.FlowLayout;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题评论列表
 */
public class TopicCommAdapter extends RecyclerView.Adapter{

    /**
     * View type codes; HEAD is returned only for position 0, ITEM for every other position.
     */
    private final int HEAD = 0, ITEM = 1;
    private Context context;
    /**
     * Mixed-type list held by reference, so the caller's later changes show up once the adapter is
     * notified.
     */
    private List<Object> commentList;
    /**
     * Stays null until setOnCommentEventListener is called; while null, taps on comment rows do
     * nothing.
     */
    private DoTopicCommentListener listener;

    /**
     * Implemented by the hosting screen to present actions for the comment whose row was tapped.
     */
    public interface DoTopicCommentListener {
        void showMenu(TopicReplyComment commentTopic);
    }

    /**
     * The context is used both to inflate every row layout and to start each screen the rows open.
     */
    public TopicCommAdapter(Context context, List<Object> commentList) {
        this.context = context;
        this.commentList = commentList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value getItemViewType produced for this position.
        if (viewType == HEAD) {
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.topic_comm_head, parent, false));
        } else
            return new ITEMHolder(LayoutInflater.from(context).inflate(R.layout.topic_comm_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same test as getItemViewType, so each cast matches the holder type that
        // onCreateViewHolder built.
        if (position == 0)
            ((HeadHolder) holder).bindData(position);
        else
            ((ITEMHolder) holder).bindData(position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return commentList == null ? 0 : commentList.size();
    }

    public void setOnCommentEventListener(DoTopicCommentListener l){
        this.listener = l;
    }
    /**
     * The header is chosen by position alone, whatever the element's type; each bindData then
     * checks the type and binds nothing on a mismatch.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEAD : ITEM;
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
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
        private LinearLayout dolikeLine;
        private FlowLayout flLayout;
        private LinearLayout likeuserLine;
        private TextView comm_sl;

        public HeadHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.game_root);
            head = (XCRoundRectImageView) view.findViewById(R.id.img_avatar);
            menu = (ImageView) view.findViewById(R.id.img_menu);
            name = (TextView) view.findViewById(R.id.author_name);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            time = (TextView) view.findViewById(R.id.date_time);
            commCounts = (TextView) view.findViewById(R.id.comments_count);
            likeCounts = (TextView) view.findViewById(R.id.likes_count);
            likeView = (ImageView) view.findViewById(R.id.like_view);
            commLine = (LinearLayout) view.findViewById(R.id.comm_line);
            dolikeLine = (LinearLayout) view.findViewById(R.id.like_line);
            flLayout = (FlowLayout) view.findViewById(R.id.like_user);
            likeuserLine = (LinearLayout) view.findViewById(R.id.likeuser_line);
            comm_sl = (TextView) view.findViewById(R.id.comm_sl);
        }

        /**
         * The position argument is ignored: the header always reads element 0, and if that is not
         * a TopicReply the views keep whatever they showed before.
         */
        public void bindData(int position){
            if (!(commentList.get(0) instanceof TopicReply)) return;
            final TopicReply topicReply =(TopicReply) commentList.get(0);
            // The header requests the avatar at size 150, while comment rows use 120.
            ImageUtils.loadImage(topicReply.getAvatarUrl(150),head);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A reply without a user makes the avatar tap do nothing.
                    if (topicReply.getUser() == null) return;
                    AVUser user = AVUser.getCurrentUser();
                    // When signed out the empty string stands in for the id, so the equals check
                    // below yields false.
                    String userId1 = user != null ? user.getObjectId():"";
                    String userId2 = topicReply.getUser().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", topicReply.getUser());
                    // The flag tells the home page whether the profile opened belongs to the
                    // signed-in user.
                    intent.putExtra("flag", userId1.equals(userId2));
                    context.startActivity(intent);
                }
            });
            name.setText(topicReply.getUser() != null ? topicReply.getUser().getUsername() : "");
            content.setText(topicReply.getContent());
            time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
            // Counts are turned into strings first, because TextView.setText with an int argument
            // treats it as a string resource id.
            commCounts.setText(topicReply.getCommCount()+"");
            likeCounts.setText(topicReply.getLikeCount()+"");
            likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);
            // The likers are fetched again on every bind, as well as after each successful like or
            // unlike.
            getLikeusers(topicReply);
            // The menu holds one entry, so position 0 in the item callback is always the report
            // action.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> strs = new ArrayList<>();
                    strs.add("举报");
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(strs, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // When signed out this returns before dismiss, so the menu stays open
                            // behind the login screen.
                            if (AVUser.getCurrentUser() == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                                return;
                            }
                            if (position == 0) {
                                report(topicReply.getObjectId());
                            }
                            builder.dismiss();
                        }
                    });
                }
            });
            // The comment button requires a signed-in user and passes the whole reply to
            // AddCommentActivity.
            commLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    Intent in = new Intent(context,AddCommentActivity.class);
                    in.putExtra("topicReply", topicReply);
                    context.startActivity(in);
                }
            });
            dolikeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("topicReplyId", topicReply.getObjectId());
                    // isLiked picks which cloud function to call; local state changes only after
                    // the server confirms, so the heart always shows the last confirmed state.
                    if (!topicReply.isLiked()) {
                        AVCloud.callFunctionInBackground("likeTopicReply", params, new FunctionCallback<HashMap<String,Boolean>>() {
                            @Override
                            public void done(HashMap<String, Boolean> stringBooleanHashMap, AVException e) {
                                // Success needs no exception, a non-null result map and a true
                                // "succeeded" entry; anything else leaves the count and heart
                                // untouched.
                                if (e == null && stringBooleanHashMap!=null && stringBooleanHashMap.get("succeeded")) {
                                    topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                    topicReply.setLiked(true);
                                    likeView.setImageResource(R.drawable.heart_on);
                                    likeCounts.setText(topicReply.getLikeCount() + "");
                                    likedAnim(likeView);
                                    // Reloading the likers lets the strip gain the current user's
                                    // avatar after a like and lose it after an unlike.
                                    getLikeusers(topicReply);
                                }
                            }
                        });
                    } else {
                        AVCloud.callFunctionInBackground("unlikeTopicReply", params, new FunctionCallback<HashMap<String,Boolean>>() {
                            @Override
                            public void done(HashMap<String, Boolean> stringBooleanHashMap, AVException e) {
                                if (e == null && stringBooleanHashMap!=null && stringBooleanHashMap.get("succeeded")) {
                                    // Example: a liked reply showing 5 likes drops to 4 and
                                    // switches to the empty heart; no animation is played on
                                    // unlike.
                                    topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                    topicReply.setLiked(false);
                                    likeView.setImageResource(R.drawable.heart_off);
                                    likeCounts.setText(topicReply.getLikeCount() + "");
                                    getLikeusers(topicReply);
                                }
                            }
                        });
                    }
                }
            });

        }

        /**
         * Only page "1" is requested, so the strip shows at most the first page of likers the
         * server returns.
         */
        private void getLikeusers(final TopicReply topicReply) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", "1");
            params.put("topicReplyId", topicReply.getObjectId());
            AVCloud.rpcFunctionInBackground("getTopicReplyLikers", params, new FunctionCallback<List<AVUser>>() {
                @Override
                public void done(final List<AVUser> results, AVException e) {
                    // Errors and null results leave the strip as it was; an empty result hides it
                    // through initLikeUser.
                    if (e == null && results!=null) {
                        initLikeUser(results, topicReply);
                    }
                }
            });
        }

        private void initLikeUser(final List<AVUser> results, final TopicReply topicReply) {
            // With no likers the whole strip is hidden, so an empty row is never shown.
            if (results==null || results.size()==0){
                likeuserLine.setVisibility(View.GONE);
                return;
            }
            likeuserLine.setVisibility(View.VISIBLE);
            // Old avatars are removed first, because this runs on every bind and after each like
            // change and would otherwise append duplicates.
            flLayout.removeAllViews();
            // Tapping anywhere on the strip opens the full liker list for this reply.
            likeuserLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, LikeUserListActivity.class).putExtra("topicReply", topicReply));
                }
            });
            for (int i=0; i<results.size(); i++) {
                XCRoundRectImageView likeUser = new XCRoundRectImageView(context);
                // Each liker avatar is a 25dp square, converted to pixels for the current screen
                // density.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.dip2px(context, 25),
                        Utils.dip2px(context, 25));
                likeUser.setLayoutParams(params);
                // Any exception while reading a liker's avatar URL is swallowed, so that slot is
                // still added but shows no image.
                try {
                    String url = results.get(i).getAVFile("avatar").getUrl();
                    ImageUtils.loadImage(url + "?imageView2/2/w/100", likeUser);
                } catch (Exception ignored) {
                }
                flLayout.addView(likeUser);
            }
        }

        /**
         * A 200 ms vertical scale from 1.2 back to 1.0 gives the heart a short bounce after a
         * like.
         */
        private void likedAnim(View view) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
            animator.setDuration(200);
            animator.start();
        }
        /**
         * The report request is sent without waiting: its result and any error are ignored and the
         * user gets no feedback.
         */
        private void report(String topicReplyId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("topicReplyId", topicReplyId);
            AVCloud.callFunctionInBackground("reportTopicReply", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {

                }
            });
        }
    }

    private class ITEMHolder extends RecyclerView.ViewHolder {
        private LinearLayout topic_itemroot;
        private ImageView imgAvatar;
        private TextView userName;
        private TextView commentContent;
        private TextView createTime;
        private ImageView imgMenu;

        public ITEMHolder(View view) {
            super(view);
            topic_itemroot = (LinearLayout) view.findViewById(R.id.topic_itemroot);
            imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
            userName = (TextView) view.findViewById(R.id.user_name);
            commentContent = (TextView) view.findViewById(R.id.comment_content);
            createTime = (TextView) view.findViewById(R.id.create_time);
            imgMenu = (ImageView) view.findViewById(R.id.img_menu);
        }

        /**
         * Rows whose element is not a TopicReplyComment are left with their previous content.
         */
        public void bindData(int position){
            if (!(commentList.get(position) instanceof TopicReplyComment)) return;
            final TopicReplyComment topicReplyComment =(TopicReplyComment) commentList.get(position);
            ImageUtils.loadImage(topicReplyComment.getAvatarUrl(120), imgAvatar);
            userName.setText(topicReplyComment.getUser() != null ? topicReplyComment.getUser().getUsername() : "");
            // The reply target is read by key; for example, target "li" with content "好" displays
            // "@li：好".
            if (topicReplyComment.getAVUser("targetUser") != null)
                commentContent.setText("@" + topicReplyComment.getAVUser("targetUser").getUsername() + "："
                        + topicReplyComment.getContent());
            else
                commentContent.setText(topicReplyComment.getContent());
            createTime.setText(DateTimeFormat.convertDataTime(topicReplyComment.getCreatedAt()));
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same profile-opening rule as the header avatar: no user means no action, and
                    // the flag marks the signed-in user's own page.
                    if (topicReplyComment.getUser() == null) return;
                    AVUser user = AVUser.getCurrentUser();
                    String userId1 = user != null ? user.getObjectId():"";
                    String userId2 = topicReplyComment.getUser().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", topicReplyComment.getUser());
                    intent.putExtra("flag", userId1.equals(userId2));
                    context.startActivity(intent);
                }
            });
            // Row taps go to the registered listener, which receives the comment itself rather
            // than its position.
            topic_itemroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        listener.showMenu(topicReplyComment);
                    }
                }
            });

        }

    }
}
