/*
 * Header for a post collection's list, showing the cover, name, owner avatar and name, description
 * and post count. Everything is filled once from the PostCollection given to the constructor. Taps
 * on the description go to a listener set with setOnClickDesc, and taps on the owner's avatar or
 * name open MyHomePageActivity for that owner.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;

public class SubjectListHeader extends LinearLayout implements View.OnClickListener {

    private Context context;
    private PostCollection postCollection;
    private ImageView psIv, userIv;

    private TextView psName, userName, desc, count;
    private OnclickDescListener clickListener;

    /**
     * postCollection must be non-null and hold a "user" entry, since initView reads it at once and
     * dereferences getAVUser("user").
     */
    public SubjectListHeader(Context context, PostCollection postCollection) {
        super(context);
        this.context = context;
        this.postCollection = postCollection;
        initView();
    }
    private void initView() {
        inflate(context, R.layout.subject_list_header, this);
        psIv = (ImageView) findViewById(R.id.ps_cover);
        userIv = (ImageView) findViewById(R.id.ps_usiv);
        psName = (TextView) findViewById(R.id.ps_name);
        userName = (TextView) findViewById(R.id.ps_usname);
        desc = (TextView) findViewById(R.id.ps_des);

        userIv.setOnClickListener(this);
        userName.setOnClickListener(this);
        desc.setOnClickListener(this);

        count = (TextView) findViewById(R.id.ps_count);

        // Cover and avatar are both requested at size 200.
        ImageUtils.loadImage(postCollection.getCover(200), psIv);
        ImageUtils.loadImage(postCollection.getUserCover(200), userIv);
        psName.setText(postCollection.getName());
        userName.setText(postCollection.getAVUser("user").getUsername());
        desc.setText(postCollection.getDesc());
        // The count text is the post count followed by a fixed suffix.
        count.setText(postCollection.getPostsCount() + " 创作");

    }

    @Override
    public void onClick(View v) {

        // Only the three views registered in initView are routed here; any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.ps_des:
                if (clickListener != null)
                    clickListener.onClick();
                break;
            case R.id.ps_usiv:
            case R.id.ps_usname:
                // cuId is the signed-in user's id, or an empty string when no one is signed in.
                // The "flag" extra is cuId.equals(userId), which tells the home page whether the
                // owner is the signed-in user.
                AVUser cu = AVUser.getCurrentUser();
                String cuId = cu != null ? cu.getObjectId() : "";
                String userId = postCollection.getAVUser("user").getObjectId();
                Intent homeIntent = new Intent(context, MyHomePageActivity.class);
                homeIntent.putExtra("back", "返回");
                homeIntent.putExtra("user", postCollection.getAVUser("user"));
                homeIntent.putExtra("flag", cuId.equals(userId));
                context.startActivity(homeIntent);
                break;

        }
    }

    public interface OnclickDescListener {
        void onClick();
    }

    public void setOnClickDesc(OnclickDescListener listener) {
        this.clickListener = listener;
    }
}
