/*
 * Shows one post collection passed as the parcelable "postCollection" extra: its name, a
 * description panel that slides in, and a paged list of its visible items that MyPostListView
 * builds from getLikePostQuery. When the collection allows submissions, an add button opens a menu
 * of post kinds. Each entry starts the matching editor, or the login screen if no user is signed
 * in. Constant.staticPostID carries a post id between screens. onCreate clears it. Each onResume
 * sends any non-empty value to the addPostToPostCollection cloud function, clears it, and on
 * success reloads the list from page 1.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.OriginalActivity;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.SubjectListHeader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑详情
 */
public class PostSubjectActivity extends XCZBaseFragmentActivity implements View.OnClickListener, SubjectListHeader.OnclickDescListener {

    private LinearLayout cv;
    private ImageView add;
    private PostCollection postCollection;
    private MyPostListView postListView;
    private RelativeLayout sub_desRel;
    private TextView sub_des;
    private ScrollView sub_scroll;
    private TextView sub_name;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_subject);
        // Cleared first so a leftover id isn't added to this collection on the first resume; this
        // also makes updata return early when the null check below ends setup.
        Constant.staticPostID = "";
        postCollection = getIntent().getParcelableExtra("postCollection");
        // Without the extra, nothing below is set up and the screen stays bare.
        if (postCollection == null) return;
        sub_desRel = (RelativeLayout) findViewById(R.id.sub_desRel);
        sub_name = (TextView) findViewById(R.id.sub_name);
        sub_name.setText(postCollection.getName());
        sub_des= (TextView) findViewById(R.id.sub_des);
        sub_des.setText(postCollection.getDesc());
        sub_scroll= (ScrollView) findViewById(R.id.sub_scroll);
        sub_desRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSub();
            }
        });

        add = (ImageView) findViewById(R.id.day_img_add);
        add.setOnClickListener(this);

        if (postCollection.allowSubmitPost()) {
            add.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
        }

        cv = ((LinearLayout) findViewById(R.id.cv));
        initData();
    }

    private void initData() {
        // The header shows the collection and reports description taps back through onClick().
        SubjectListHeader header = new SubjectListHeader(PostSubjectActivity.this, postCollection);
        header.setOnClickDesc(this);
        postListView = new MyPostListView(this, true, false, true, "", header);
        postListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int page, int length) {
                return getLikePostQuery(page, length);
            }
        });
        // Loads page 1 before the list's view is attached to the layout.
        postListView.initData(1);
        cv.addView(postListView.getView());
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Builds one page of PostCollectionItem rows: page 3 with length 10 skips 20 rows and takes
     * the next 10. Sticked rows sort first, then newest; hidden items are excluded, and each post
     * comes with its user, work, channel and images in the same response. NETWORK_ELSE_CACHE falls
     * back to cached results when the network request fails.
     */
    private AVQuery<AVObject> getLikePostQuery(int page, int length) {
        AVQuery<AVObject> followQuery = AVQuery.getQuery("PostCollectionItem");
        followQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        followQuery.limit(length);
        followQuery.skip((page - 1) * length);
        followQuery.whereEqualTo("collection", postCollection);
        followQuery.addDescendingOrder("sticked");
        followQuery.addDescendingOrder("createdAt");
        followQuery.whereEqualTo("hide",false);
        followQuery.include("post");
        followQuery.include("post.user");
        followQuery.include("post.work");
        followQuery.include("post.channel");
        followQuery.include("post.images");
        return followQuery;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_img_add:
                initPopWindow();
                break;
        }
    }

    private void initPopWindow() {
        final List<String> items = Arrays.asList("笔记",
                "写字",
                "语音",
                "绘画",
                "配图",
                "原创");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {

                // Every menu entry needs a signed-in user; without one the login screen opens and
                // the handler returns before dismissing the menu.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(PostSubjectActivity.this, LoginActivity.class));
                    return;
                }
                // Indices follow the items list: 0 opens the note editor, 2 the audio recorder, 5
                // the original-work screen, and 1, 3 and 4 go to the upload editor.
                if (position == 0) {
                    openWriteNoteActivity();
                } else if(position == 5){
                    openOriginalActivity();
                } else if (position == 2) {
                    openRecordActivity();
                } else {
                    openUploadWritingActivity(position);
                }
                builder.dismiss();
            }
        });

    }

    private void openWriteNoteActivity() {
        Intent intent = new Intent(this, WriteNoteActivity.class);
        startActivity(intent);
    }

    private void openOriginalActivity() {
        Intent intent = new Intent(PostSubjectActivity.this,
                OriginalActivity.class);
        startActivity(intent);
    }
    private void openUploadWritingActivity(int position) {
        Intent intent = new Intent(this, UploadWritingActivity.class);
        String topicId = "";
        // Positions 1, 3 and 4 each map to a fixed channel id, passed as the "channel" extra.
        if (position == 4) {
            topicId = "56ebd7ebda2f60004c8218d2";
        }else if(position == 3){
            topicId = "56ebdd3f731956005d0d557f";
        }else if(position == 1){
            topicId = "56ebd9b4816dfa0052dc3618";
        }
        intent.putExtra("channel", topicId);
        startActivity(intent);
    }

    private void openRecordActivity() {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updata();
    }

    private void updata() {
        // Runs on every resume but only does work when another screen has left a post id in the
        // shared constant.
        if (TextUtils.isEmpty(Constant.staticPostID)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("postId", Constant.staticPostID);
        params.put("postCollectionId", postCollection.getObjectId());
        AVCloud.callFunctionInBackground("addPostToPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Success reloads page 1 so the new item appears; a failure only shows a toast.
                if (e == null&&postListView!=null) {
                    postListView.initData(1);
                } else if (e != null) {
                    ToastUtils.shortShowToast("添加到专辑失败");
                }
                // Cleared on both outcomes, so a failed add is not retried on the next resume.
                Constant.staticPostID="";
            }
        });
    }

    /**
     * Called by the header when its description is tapped; shows the panel and slides its scroll
     * view in.
     */
    @Override
    public void onClick() {
        sub_desRel.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.window_in);
        sub_scroll.startAnimation(animation);
    }
    /**
     * Tapping the panel's background calls this. It plays the exit animation first and hides the
     * panel only when the animation ends, so the animation stays visible.
     */
    private void hideSub() {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.window_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sub_desRel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        sub_scroll.startAnimation(animation);
    }
}
