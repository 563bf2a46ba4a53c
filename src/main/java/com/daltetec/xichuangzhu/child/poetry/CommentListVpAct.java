/*
 * Shows a swipeable pager of comment pages, one per post id passed in the intent, and keeps the
 * title-bar buttons in step with the visible page. The adapter keeps a map from position to the
 * fragment currently attached, and frposition tracks the selected page; every button and the
 * activity result read the visible CommentFragment through that map. The starting page alone is
 * handed the parcelled post, while other pages get only their post id. The create-card button
 * saves an OriginalWork object and opens QuotesAct, and the share button builds share data from
 * the visible post's kind.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.PostItemView;
import com.daltetec.xichuangzhu.child.fragment.CommentFragment;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.ShareContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentListVpAct extends XCZBaseFragmentActivity implements PostItemView.OnPostClickListener {

    private ImageView create_quote;
    private RelativeLayout comm_write_line;
    private ViewPager comment_vp;
    private CommVPAdapter adapter;
    private int frposition;
    private ArrayList<String> idList;
    private LikePost currPost;
    private ImageButton share;
    private int oringinPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list_vp);
        // Defaults to page 0 when no position extra is sent; oringinPosition keeps the starting
        // page after frposition starts following swipes.
        frposition = getIntent().getIntExtra("position", 0);
        oringinPosition=frposition;
        idList = getIntent().getStringArrayListExtra("idList");
        currPost = getIntent().getParcelableExtra("post");
        // If either extra is missing, both init calls are skipped, so no adapter and no listeners
        // are set up.
        if (idList == null || currPost == null) return;
        // initTitle must run first, because initView sets visibility on share and create_quote,
        // which are only assigned in initTitle.
        initTitle();
        initView();
    }

    private void initView() {
        // The first page gets its button visibility from currPost here because the page listener
        // is added after setCurrentItem and does not run for the starting page.
        share.setVisibility(currPost.isDayRewarPost()?View.GONE:View.VISIBLE);
        create_quote.setVisibility(currPost.isOriginalPost()? View.VISIBLE:View.GONE);
        comm_write_line = (RelativeLayout) findViewById(R.id.comm_write_line);
        comm_write_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing a comment needs a signed-in user; otherwise the login screen opens and
                // nothing else happens.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(CommentListVpAct.this, AddCommentActivity.class);
                // Sends the post of the visible page. The result comes back under request code
                // REQ_CODE_POST_COMMENT.
                intent.putExtra(LikePost.class.getSimpleName(),((CommentFragment)adapter.getCurrentFragmennt(frposition)).post);
                startActivityForResult(intent, Constant.REQ_CODE_POST_COMMENT);
            }
        });
        comment_vp = (ViewPager) findViewById(R.id.comment_vp);
        adapter = new CommVPAdapter(getSupportFragmentManager());
        comment_vp.setAdapter(adapter);
        // Jumps straight to the tapped post; setAdapter must come first so the position exists.
        comment_vp.setCurrentItem(frposition);
        comment_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // frposition is the single source of the visible page for every click handler and
                // for onActivityResult.
                frposition = position;
                CommentFragment fragment = (CommentFragment) adapter.getCurrentFragmennt(position);
                // The map only holds attached fragments, and a fragment's post may not be loaded
                // yet, so visibility is left as it was in those cases.
                if (fragment != null && fragment.post != null) {
                    share.setVisibility(fragment.post.isDayRewarPost() ? View.GONE : View.VISIBLE);
                    create_quote.setVisibility(fragment.post.isOriginalPost() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.back_text)).setText("返回");
        create_quote = (ImageView) findViewById(R.id.button_two);
        create_quote.setImageResource(R.drawable.create_quote);
        create_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }
                // Uses the post of the visible page; nothing is saved when that fragment has no
                // post yet.
                final LikePost post = ((CommentFragment) adapter.getCurrentFragmennt(frposition)).post;
                if (post == null) return;
                // Missing or empty title, quote or author are stored as empty strings, because
                // TextUtils.isEmpty is true for null as well.
                AVObject avObject = new AVObject("OriginalWork");
                avObject.put("user", AVUser.getCurrentUser());
                avObject.put("title", TextUtils.isEmpty(post.getTitle()) ? "" : post.getTitle());
                avObject.put("content", TextUtils.isEmpty(post.getQuote()) ? "" : post.getQuote());
                avObject.put("author", TextUtils.isEmpty(post.getAuthorName()) ? "" : post.getAuthorName());
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // On success the card is built from the saved fields and QuotesAct gets
                        // the new object id; on failure only a toast is shown.
                        if (e == null) {
                            Review review = new Review();
                            review.setTitle(avObject.getString("title"));
                            review.setQuote(avObject.getString("content"));
                            review.setAuthor(avObject.getString("author"));
                            Intent intent = new Intent(CommentListVpAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                            intent.putExtra("quoteId", avObject.getObjectId());
                            startActivity(intent);
                        } else {
                            ToastUtils.shortShowToast("生成卡片失败");
                        }
                    }
                });
            }
        });
        share = (ImageButton) findViewById(R.id.button_one);
        share.setImageResource(R.drawable.share_btn2);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }

                final LikePost post = ((CommentFragment) adapter.getCurrentFragmennt(frposition)).post;
                if (post == null) return;
                // Checked in order: video URL first, then audio post, then music post, else an
                // image of the rendered post. The targetUrl, userImg, shType, title, content
                // fields are inherited and set before showSharePopupWindow is called.
                if (!TextUtils.isEmpty( post.getVideoUrl())) {
                    targetUrl = post.getVideoUrl();
                    userImg = post.getAvatarUrl(200);
                    shType=6;
                    title = TextUtils.isEmpty(post.getTitle()) ? post.getAuthorName() + "发布了视频" : post.getTitle();
                    content = post.getQuote();
                    showSharePopupWindow();
                } else if(post.isAudioPost()){
                    targetUrl = "http://www.poetry-app.example/h5/work_audio/" + post.getObjectId();
                    userImg = post.getAvatarUrl(200);
                    // When the post has no work, title, content and shType keep whatever values
                    // they already held.
                    if(post.getWorks()!=null) {
                        title = post.getAuthorName() + "刚给《" + post.getWorks().getTitle() + "》录了音，快来听啊";
                        content = post.getWorks().getContent();
                        shType=1;
                    }
                    showSharePopupWindow();
                } else if (post.isMusicPost()) {
                    targetUrl = "http://www.poetry-app.example/h5/work_audio/" + post.getObjectId();
                    userImg = post.getAvatarUrl(200);
                    if(post.getWorks()!=null) {
                        title = post.getAuthorName() + "发表了音乐，快来听啊";
                        content = post.getWorks().getContent();
                        shType=1;
                    }
                    showSharePopupWindow();
                } else{
                    // Image share: the fragment's ShareContentView renders the post, and that view
                    // is captured once loading completes.
                    final ShareContentView shareContent = ((CommentFragment) adapter.getCurrentFragmennt(frposition)).shareContent;
                    if (shareContent == null) return;
                    LoadingDialog dialog=new LoadingDialog(CommentListVpAct.this);
                    dialog.show();
                    // The completion listener is registered before setData so a load that finishes
                    // right away is still reported.
                    shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                        @Override
                        public void loadComplete() {
                            dialog.dismiss();
                            shareContent.requestLayout();
                            screenShotView = shareContent.getShareView();
                            isAdd = 2;
                            shType=4;
                            // The popup is posted to the view's queue so it runs after the layout
                            // pass requested just above, once the view has been measured.
                            shareContent.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSharePopupWindow();
                                }
                            });
                        }
                    });
                    shareContent.setData(post);
                }
            }
        });
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Opens the tapped work's detail page, tagged as coming from CommentListAct; a null work is
     * ignored.
     */
    @Override
    public void onClick(Works work) {
        if (work == null) return;
        Intent intent = new Intent(this, PoetryDetailAct.class);
        intent.putExtra("from", CommentListAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), work);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||. Request REQ_CODE_ORI_UPDATE refreshes whatever the result code
        // is, while REQ_CODE_POST_COMMENT and REQ_CODE_REPLY_COMMENT refresh only on RESULT_OK.
        if (requestCode == Constant.REQ_CODE_ORI_UPDATE || (requestCode == Constant.REQ_CODE_POST_COMMENT || requestCode == Constant.REQ_CODE_REPLY_COMMENT) && resultCode == RESULT_OK) {
            if (data!=null) {
                LikePost news = data.getParcelableExtra("post");
                // A post returned by the child screen replaces the visible fragment's post before
                // the refresh, so the refresh uses the updated post.
                if (news != null &&adapter.getCurrentFragmennt(frposition)!=null) {
                    ((CommentFragment) adapter.getCurrentFragmennt(frposition)).post=news;
                }
            }
            if (adapter.getCurrentFragmennt(frposition)!=null) {
                ((CommentFragment) (adapter.getCurrentFragmennt(frposition))).onRefresh();
            }
        }
    }

    /**
     * A FragmentPagerAdapter that also remembers which fragment is attached at each position, so
     * the activity can reach the visible page.
     */
    private class CommVPAdapter extends FragmentPagerAdapter {
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public CommVPAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for any position whose fragment is not currently attached.
         */
        public Fragment getCurrentFragmennt(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            CommentFragment fragment = new CommentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("postId", idList.get(position));
            // Only the page the user opened gets the full post; every other page has just its
            // postId in the arguments.
            if(position==oringinPosition){
                bundle.putParcelable("post",currPost);
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return idList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call may return an existing fragment restored by the FragmentManager
            // instead of one from getItem, so the map stores the instance actually shown.
            Fragment commentFragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, commentFragment);
            return commentFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping destroyed pages keeps the map to attached fragments only, so stale
            // instances are never returned.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
