/*
 * Lists topic replies as cards, one per element of the list given to the constructor, all built
 * from a single layout. bindData fills the texts and wires each tap: the card opens the reply's
 * comment list, the avatar opens the author's page, the menu reports the reply, and the comment
 * and like buttons act only for a signed-in user. Like and unlike go through cloud functions, and
 * the callback first updates the reply model, then redraws only if the holder's heart view is
 * still tagged with that same reply, since the holder may have been reused for another row while
 * the request was pending. The animation and the report call live on the adapter and are shared by
 * all holders.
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
import com.daltetec.xichuangzhu.child.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicCommListActivity;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicGameAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference and never changed here, so the row count always reflects the caller's
     * current list.
     */
    private List<TopicReply> datas;


    public TopicGameAdapter(Context context, List<TopicReply> datas) {
        this.context = context;
        this.datas = datas;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so there is only one view type.
        return new GameHolder(LayoutInflater.from(context).inflate(R.layout.topic_game_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GameHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas==null ? 0 : datas.size();
    }

    private class GameHolder extends RecyclerView.ViewHolder {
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


        public GameHolder(View view) {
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
            likeLine = (LinearLayout) view.findViewById(R.id.like_line);
        }

        public void bindData(int position){
            // Reads the reply at this position; the list must hold at least position + 1 elements.
            final TopicReply topicReply = datas.get(position);
            ImageUtils.loadImage(topicReply.getAvatarUrl(150),head);
            name.setText(topicReply.getUser() != null ? topicReply.getUser().getUsername() : "");
            content.setText(topicReply.getContent());
            time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
            commCounts.setText(topicReply.getCommCount()+"");
            likeCounts.setText(topicReply.getLikeCount()+"");
            likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);
            // The tag records which reply this view currently shows; like callbacks compare it by
            // identity before touching the views.
            likeView.setTag(topicReply);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the comment list needs no sign-in and passes the whole reply.
                    context.startActivity(new Intent(context, TopicCommListActivity.class).putExtra("topicReply", topicReply));
                }
            });
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topicReply.getUser() == null) return;
                    AVUser user = AVUser.getCurrentUser();
                    // Signed out compares against the empty string, so the flag is false and the
                    // page opens as someone else's profile.
                    String userId1 = user != null ? user.getObjectId():"";
                    String userId2 = topicReply.getUser().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", topicReply.getUser());
                    intent.putExtra("flag", userId1.equals(userId2));
                    context.startActivity(intent);
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> strs = new ArrayList<>();
                    // The menu holds one entry, so position 0 below is always the report action.
                    strs.add("举报");
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(strs, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // When signed out this returns before dismiss, leaving the menu open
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
            // Adding a comment requires a signed-in user and passes the whole reply to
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
            likeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AVUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("topicReplyId", topicReply.getObjectId());
                    // isLiked picks the cloud function, and local state changes only after the
                    // server confirms the change.
                    if (!topicReply.isLiked()) {
                        AVCloud.callFunctionInBackground("likeTopicReply", params, new FunctionCallback<HashMap<String,Boolean>>() {
                            @Override
                            public void done(HashMap<String, Boolean> stringBooleanHashMap, AVException e) {
                                // Only a reported success bumps the count and, if the row still shows this reply, shows the animation.
                                // Example: 4 likes becomes 5.
                                if (e == null && stringBooleanHashMap!=null && stringBooleanHashMap.get("succeeded")) {
                                    // The model is updated even when the row now shows another
                                    // reply, so the right count appears once this reply is bound
                                    // again.
                                    topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                    topicReply.setLiked(true);
                                    if (likeView.getTag() == topicReply) {
                                        likeView.setImageResource(R.drawable.heart_on);
                                        likeCounts.setText(topicReply.getLikeCount() + "");
                                        likedAnim(likeView);
                                    }
                                }
                            }
                        });
                    } else {
                        AVCloud.callFunctionInBackground("unlikeTopicReply", params, new FunctionCallback<HashMap<String,Boolean>>() {
                            @Override
                            public void done(HashMap<String, Boolean> stringBooleanHashMap, AVException e) {
                                // Mirrors the like path without the animation; example: 5 likes
                                // becomes 4 and the heart turns empty if the tag still matches.
                                if (e == null && stringBooleanHashMap!=null && stringBooleanHashMap.get("succeeded")) {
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
    /**
     * A 200 ms vertical scale from 1.2 back to 1.0 gives the heart a short bounce after a like.
     */
    private void likedAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }
    /**
     * The report request is sent without waiting: its result and any error are ignored and the
     * user sees no confirmation.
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
