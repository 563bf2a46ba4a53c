/*
 * Builds the profile header for one user: avatar, name, bio, post, like and follower counts, and a
 * follow button whose label tracks the follow relationship. The host calls setData first, which
 * inflates the layout, wires the click handlers and fills the fields. The followed and followedBy
 * flags start false and are set through updateFllowState. A successful follow or unfollow flips
 * followed, relabels this button and reports the new state back to the hosting MyHomePageActivity.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.me.UserFollFansActivity;
import com.daltetec.xichuangzhu.child.poetry.BigImageActivity;
import com.daltetec.xichuangzhu.child.widget.XCRoundRectImageView;

import java.util.ArrayList;

public class UserHeaderView extends LinearLayout {

    private TextView postsCount, receivedLikesCount, followersCount, userDesc;
    private XCRoundRectImageView userAvatar;
    private AVUser user;
    private TextView userName, followedUser;
    /**
     * When true, the follow button is hidden, as set at the end of initView.
     */
    private boolean flag;
    Context context;
    /**
     * Whether the signed-in user follows the shown user. It is flipped after each successful
     * follow or unfollow call.
     */
    private boolean followed;
    /**
     * Whether the shown user follows the signed-in user. It is only changed through
     * updateFllowState.
     */
    private boolean followedBy;
    private TextView chat;

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * The views exist only after initView has run here, so initUserData and updateFllowState need
     * this call to have happened first.
     */
    public void setData(AVUser user, boolean flag) {
        this.user = user;
        this.flag = flag;
        initView();
        initUserData();
    }

    private void initView() {
        inflate(context, R.layout.user_page_info, this);
        userAvatar = (XCRoundRectImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        userDesc = (TextView) findViewById(R.id.user_desc);
        postsCount = (TextView) findViewById(R.id.content_num);
        receivedLikesCount = (TextView) findViewById(R.id.beliked_num);
        followersCount = (TextView) findViewById(R.id.followed_num);
        // Tapping the follower count opens the follower/following list for this user, which is
        // passed as the "user" extra.
        followersCount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                context.startActivity(new Intent(context, UserFollFansActivity.class).putExtra("user", user));
            }
        });

        chat = (TextView) findViewById(R.id.edit_chat);
        chat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The chat button only checks sign-in: when nobody is signed in it opens the login
                // screen.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
            }
        });

        followedUser = (TextView) findViewById(R.id.followed_btn);
        followedUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Following happens at once, but unfollowing first asks for confirmation in a
                // dialog. Both paths change the state only when the server call returns no
                // exception.
                if (!followed) {
                    AVUser.getCurrentUser().followInBackground(user.getObjectId(), new FollowCallback() {
                        public void done(AVObject object, AVException e) {
                            if (e == null) {
                                followed = !followed;
                                ToastUtils.shortShowToast("关注成功");
                                updateFllowState(followed, followedBy);
                                ((MyHomePageActivity) context).updateFllowState(followed, followedBy);
                            }
                        }
                    });
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setMessage("确定取消关注吗？");
                    dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), new FollowCallback() {
                                public void done(AVObject object, AVException e) {
                                    if (e == null) {
                                        followed = !followed;
                                        updateFllowState(followed, followedBy);
                                        ((MyHomePageActivity) context).updateFllowState(followed, followedBy);
                                        ToastUtils.shortShowToast("取消关注成功");
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        if (flag) {
            followedUser.setVisibility(View.GONE);
        } else {
            followedUser.setVisibility(View.VISIBLE);
        }
    }

    public void initUserData() {
        // The avatar view's current width in pixels is used as the resize width in the image URL.
        // For example, a 120 px view requests "?imageView2/2/w/120".
        String imgPrame = "?imageView2/2/w/" + String.valueOf(userAvatar.getWidth());
        // Any exception while reading the avatar, such as a user with no avatar file, skips both
        // the image load and the enlarge-on-tap handler. The name, bio and counts below are still
        // filled.
        try {
            ImageUtils.loadImage(user.getAVFile("avatar").getUrl() + imgPrame, userAvatar);
            userAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BigImageActivity.class);
                    // The full-size avatar URL, without the resize suffix, is passed as a one-item
                    // list opened at position 0.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(user.getAVFile("avatar").getUrl());
                    intent.putStringArrayListExtra("urls", urls);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);

                }
            });
        } catch (Exception e) {

        }
        userName.setText(user.getUsername());
        // An empty or missing bio hides the bio line instead of showing blank text.
        if (!TextUtils.isEmpty(user.getString("desc")))
            userDesc.setText(user.getString("desc"));
        else {
            userDesc.setVisibility(View.GONE);
        }
        postsCount.setText(user.getInt("postsCount") + " 内容");
        receivedLikesCount.setText(user.getInt("receivedLikesCount") + " 喜欢");
        followersCount.setText(user.getInt("followersCount") + " 关注");
    }

    public void updateFllowState(boolean followed, boolean followedBy) {
        this.followed = followed;
        this.followedBy = followedBy;
        // The three branches cover all four flag combinations. Whenever followed is false, the
        // plain follow label shows, whatever followedBy is. The button's selected state is true
        // exactly when followed is true.
        if (followed && followedBy) {
            followedUser.setText("⇄ 互相关注");
            followedUser.setSelected(true);
        } else if (!followed) {
            followedUser.setText("  + 关注  ");
            followedUser.setSelected(false);
        } else if (followed && !followedBy) {
            followedUser.setText("√ 已关注");
            followedUser.setSelected(true);
        }
    }


}
