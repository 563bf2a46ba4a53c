/*
 * Shows the comments on a post. Each row has an avatar, a user name, an upvote count, the comment
 * text with an optional @-reply prefix, and the time it was posted. Rows recycle through a
 * ViewHolder stored under R.id.tag_second. Menu taps and upvote taps are forwarded to an optional
 * OnCommentEventListener set by the owner, and nothing happens when no listener is set. Tapping
 * the avatar opens the commenter's home page, with a flag saying whether the commenter is the
 * signed-in user.
 */
package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentListAdapter extends BaseAdapter {
    private Context context;
    private List<Object> items;
    /**
     * Optional receiver for menu and upvote taps; every call site checks it for null before
     * calling it.
     */
    private OnCommentEventListener listener;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public CommentListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public OnCommentEventListener getOnCommentEventListener() {
        return listener;
    }

    public void setOnCommentEventListener(OnCommentEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, unlike the null-tolerant count in CollectionWorkAdapter.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_comment_list_item, null);
            holder.initView(convertView);
            convertView.setTag(R.id.tag_second, holder);
        } else {
            // Recycled views are expected to carry a holder under tag_second, which only this
            // adapter sets.
            holder = (ViewHolder) convertView.getTag(R.id.tag_second);
        }
        bindViews(position, holder);
        return convertView;
    }

    private void bindViews(final int position, final ViewHolder holder) {
        final PostComment model = (PostComment) getItem(position);

        // 组织URL地址
        String avatarUrl = "";
        // The width is read at bind time; a width of 120 appends "?imageView2/2/w/120" to the
        // avatar URL, and a view not yet laid out gives "w/0".
        avatarUrl += "?imageView2/2/w/" + String.valueOf(holder.imgAvatar.getWidth());
        // A missing user, avatar file or URL is swallowed here and clears the image.
        try {
            ImageUtils.loadImage(model.getUSER().getAVFile("avatar").getUrl() + avatarUrl, holder.imgAvatar);   // 头像
        } catch (Exception e) {
            ImageUtils.loadImage(null, holder.imgAvatar);
        }
        // The user is read here with no guard, so a comment without a user throws at this line
        // even though the avatar failure was caught above.
        holder.userName.setText(model.getUSER().getUsername());                                                 // 用户名
        final int upvoteCount = model.getUPVOTESCOUNT();                                                        // 顶的数量
        // The tag carries the row's current comment, so the upvote listener, which is set only
        // once in initView, sends the right model after the row is recycled.
        holder.upvotesCount.setTag(model);
        // Both branches set the same colour, so liked and unliked comments differ only in their
        // selected state.
        if (model.isTop()) {
            holder.upvotesCount.setSelected(true);
            holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
        } else {
            holder.upvotesCount.setSelected(false);
            holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
        }
        // A count of 0 or less shows nothing; for example, 3 shows "3" and 0 shows "".
        holder.upvotesCount.setText("" + (upvoteCount > 0 ? upvoteCount : ""));
        if(model.getAVUser("targetUser") != null){
            // A reply to user "B" with content "hi" is shown as "@B：hi", using a full-width colon.
            holder.commentContent.setText("@" + model.getAVUser("targetUser").getUsername() + "：" + model.getCONTENT());  // 评论内容
        }else{
            holder.commentContent.setText(model.getCONTENT());
        }
        holder.createTime.setText(DateTimeFormat.convertDataTime(model.getCreatedAt()));                        // 创建时间

        // Set again on every bind so the captured model and position belong to the row's current
        // comment.
        holder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnCommentEventListener() != null) {
                    getOnCommentEventListener().onMenu(model, position);
                }
            }
        });
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment without a user ignores avatar taps.
                if (model.getUSER() == null) return;

                // 是否是自己的主页
                String myUserId = "";
                AVUser myUser = AVUser.getCurrentUser();
                if (myUser != null) {
                    myUserId = myUser.getObjectId();
                }

                String userId = model.getUSER().getObjectId();
                Intent intent = new Intent(context, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", model.getUSER());
                // The flag tells the home page whether the commenter's id equals the signed-in
                // user's id.
                intent.putExtra("flag", myUserId.equals(userId));
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        ImageView imgAvatar;
        TextView userName;
        TextView upvotesCount;
        TextView commentContent;
        TextView createTime;
        ImageView imgMenu;

        public void initView(View convertView) {
            imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            upvotesCount = (TextView) convertView.findViewById(R.id.upvotes_count);
            commentContent = (TextView) convertView.findViewById(R.id.comment_content);
            createTime = (TextView) convertView.findViewById(R.id.create_time);
            imgMenu = (ImageView) convertView.findViewById(R.id.img_menu);
            // Attached once per holder; it reads the tag at click time instead of capturing a
            // model.
            upvotesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnCommentEventListener() != null) {
                        getOnCommentEventListener().onTop((PostComment) upvotesCount.getTag());
                    }
                }
            });
        }
    }

    /**
     * Implemented by the owning screen to act on the row menu and on upvotes; onMenu also receives
     * the row index.
     */
    public interface OnCommentEventListener {
        public void onMenu(PostComment model, int index);

        public void onTop(PostComment model);
    }
}
