/*
 * Shows one list fragment in R.id.coll_content under a titled header, and hands the header's
 * action button clicks to that fragment. onCreate reads the "type", "isMe" and "user" extras, sets
 * the title and button visibility, and builds the fragment with its arguments. It adds the
 * fragment only when none was restored into the container. Each button click flips the button
 * between two states and then calls updata() on the fragment for types 0, 2 and 3.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.fragment.CollectPostFragment;
import com.daltetec.xichuangzhu.child.me.LikeQuoteFragment;
import com.daltetec.xichuangzhu.child.me.LikeWorksFragment;

/**
 * 评论 收藏 一类的头部
 */

public class CollectReviewActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private TextView coll_title;
    private FrameLayout frameLayout;
    private int type;
    public static TextView deleteButton;
    /**
     * Defaults to true when the caller sends no "isMe" extra, so the manage button shows unless
     * another user's list is opened.
     */
    private Boolean isMe = true;
    private AVUser avUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_review);
        coll_title = (TextView) findViewById(R.id.coll_title);
        // Public and static, so it can be reached without this activity instance. onResume points
        // it at this screen's button; onDestroy clears it only while it still points here.
        deleteButton = (TextView) findViewById(R.id.action_text);
        deleteButton.setOnClickListener(this);
        // A missing extra gives 0, the quote list; any value outside 0–3 matches no case, so no
        // title is set and fragment stays null.
        type = getIntent().getIntExtra("type", 0);
        isMe = getIntent().getBooleanExtra("isMe", true);//是否的本人
        avUser = (AVUser) getIntent().getParcelableExtra("user");
        deleteButton.setVisibility(isMe ? View.VISIBLE : View.GONE);//不是自己隐藏管理
        switch (type) {
            case 0://收藏的诗歌
                coll_title.setText(getResources().getString(R.string.home_tab_review));
                fragment = new LikeQuoteFragment();
                break;
            case 1://收藏的文章
                coll_title.setText(getResources().getString(R.string.home_tab_day));
                // Type 1 hides the button even when isMe is true, and onClick has no branch for
                // this type.
                deleteButton.setVisibility(View.GONE);
                fragment = new CollectPostFragment();
                //需要传递user  适配器判断
                Bundle args = new Bundle();
                // Passes the logged-in user rather than the "user" extra, unlike type 2.
                args.putParcelable("user", AVUser.getCurrentUser());
                fragment.setArguments(args);
                break;
            case 2://收藏的作品
                coll_title.setText("作品");
                fragment = new LikeWorksFragment();
                Bundle args1 = new Bundle();
                args1.putInt("type", 0);
                args1.putBoolean("isMe", isMe);
                args1.putParcelable("user", avUser);
                fragment.setArguments(args1);
                break;
            case 3://收藏的作者
                coll_title.setText("作者");
                fragment = new LikeWorksFragment();
                Bundle args2 = new Bundle();
                // Only the kind is passed here, with no isMe or user, unlike type 2.
                args2.putInt("type", 1);
                fragment.setArguments(args2);
                break;
        }
        // After a recreate the restored fragment is reused instead of adding a second copy.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.coll_content);
        if (restored != null) {
            fragment = restored;
        } else {
        getSupportFragmentManager().beginTransaction().add(R.id.coll_content, fragment, "").commit();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * The fragment in coll_content; onClick casts it by type, so it must be the class that
     * onCreate chose for that type.
     */
    private Fragment fragment = null;

    @Override
    protected void onResume() {
        super.onResume();
        deleteButton = (TextView) findViewById(R.id.action_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check leaves the field alone if another instance has already pointed it at
        // its own button in onResume.
        if (deleteButton == findViewById(R.id.action_text)) deleteButton = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text:
                deleteButton = (TextView) v;
                // A null tag means the list is not being managed: the first click sets "完成" with
                // tag 1, and the second sets "管理" and clears the tag.
                final boolean pre_tag = deleteButton.getTag() == null;
                deleteButton.setText(pre_tag ? "完成" : "管理");
                deleteButton.setTag(pre_tag ? 1 : null);
                // The fragment is told to update only after the tag and text have changed.
                if (type == 0) {
                    ((LikeQuoteFragment) fragment).updata();
                } else if (type == 2) {
                    ((LikeWorksFragment) fragment).updata();//更新作品
                } else if (type == 3) {
                    ((LikeWorksFragment) fragment).updata();//更新作者
                }
        }
    }
}
