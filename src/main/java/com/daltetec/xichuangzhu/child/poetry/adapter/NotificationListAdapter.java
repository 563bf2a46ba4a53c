/*
 * Shows the user's notifications. Each row has the sender's avatar and name, an action title
 * chosen from the numeric "kind" field, optional body text and a timestamp. getView recycles rows
 * through a ViewHolder stored in the view's plain tag. bindViews maps the kind to the title line
 * and body, and hides the body when it is empty. Tapping the avatar opens the sender's home page,
 * with a flag saying whether the sender is the signed-in user.
 */
package com.daltetec.xichuangzhu.child.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;

import java.util.List;

/**
 * 通知列表适配器
 */
public class NotificationListAdapter extends BaseAdapter {
    private Context context;
    /**
     * getCount needs this list to be non-null.
     */
    private List<UserNotification> items;

    public NotificationListAdapter(Context context, List<UserNotification> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserNotification getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_notification_list_item, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViews(position, holder);
        return convertView;
    }

    private void bindViews(int position, ViewHolder holder) {
        final UserNotification model = getItem(position);

        // 组织URL地址
        String avatarUrl = "";
        // The avatar is sized to the view's current width; for example, 96 appends
        // "?imageView2/2/w/96".
        avatarUrl += "?imageView2/2/w/" + String.valueOf(holder.imgAvatar.getWidth());
        try {
            // Failures here clear the avatar; the user is read again below without a guard, so it
            // must be present.
            ImageUtils.loadImage(model.getUSER().getAVFile("avatar").getUrl() + avatarUrl, holder.imgAvatar);   // 头像
        } catch (Exception e) {
            ImageUtils.loadImage(null, holder.imgAvatar);
        }

        // The cast unboxes the field, so every notification must carry "kind"; a missing value
        // throws here.
        int kind = (Integer) model.get("kind");
        String title = "";
        String commentContent = model.getCONTENT();
        // Kinds 1 and 5 hide the title line, and kinds 2, 3, 4, 6, 9 and 10 show one of four
        // titles, with 9 and 10 reusing the titles of 3 and 4. Any other kind leaves the title
        // empty and keeps whatever title-line visibility the recycled row had.
        if (kind == 1) {
            holder.title_line.setVisibility(View.GONE);
        } else if (kind == 2) {
            // 回复你的评论
            title = "回复了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 3) {
            // 评论你的帖子
            title = "评论了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 4) {
            // 顶你的评论
            title = "赞了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 5) {
            //帖子被推荐
            commentContent="您的内容已被收录为精选";
            holder.title_line.setVisibility(View.GONE);
        } else if (kind == 6) {
            title = "关注了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 9) {
            title = "评论了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 10) {
            title = "赞了你";
            holder.title_line.setVisibility(View.VISIBLE);
        }
        holder.tv_username.setText(model.getUSER().getUsername());                            // 用户名
        holder.tv_upvotesCount.setText(title);
        // An empty body hides its view, and the else branch makes it visible again so recycled
        // rows do not stay hidden.
        if(TextUtils.isEmpty(commentContent)){
        	holder.tv_comment_content.setVisibility(View.GONE);
        } else{
        	holder.tv_comment_content.setVisibility(View.VISIBLE);
        	// The "url" field is appended directly to the body; content "C" with url "U" shows
        	// "CU", and a missing url adds nothing.
        	String originalText = TextUtils.isEmpty(model.getString("url")) ? "" : model.getString("url");
            holder.tv_comment_content.setText(commentContent + originalText);                       // 评论内容
        }
        // The notification must have a creation time, because getTime is called on it without a
        // check.
        holder.tv_create_time.setText(DateTimeFormat.dateToStrLong(model.getCreatedAt().getTime()));        // 创建时间

        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The flag is true when the sender's id equals the signed-in user's id.
                intent.putExtra("flag", myUserId.equals(userId));
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        ImageView imgAvatar;
        TextView tv_username;
        TextView tv_upvotesCount;
        TextView tv_comment_content;
        TextView tv_create_time;
        LinearLayout title_line;

        public void initView(View convertView) {
            imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            tv_username = (TextView) convertView.findViewById(R.id.user_name);
            // Despite its name, this field is bound to R.id.title and shows the action title.
            tv_upvotesCount = (TextView) convertView.findViewById(R.id.title);
            tv_comment_content = (TextView) convertView.findViewById(R.id.comment_content);
            tv_create_time = (TextView) convertView.findViewById(R.id.create_time);
            title_line=(LinearLayout) convertView.findViewById(R.id.title_line);
        }
    }
}
