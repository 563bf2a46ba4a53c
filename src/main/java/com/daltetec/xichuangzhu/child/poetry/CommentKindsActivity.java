/*
 * Lists the posts made for one work in three channel tabs (voice, writing, drawing), and lets a
 * logged-in user add a post from a menu. onCreate reads the Works extra and returns before setting
 * up the pager if the extra is missing. Each pager page is a MyPostListView that pages through
 * getLikePostQuery for that page's channel id. The add button opens a MenuDialog whose entries
 * start the recording or upload screen for a result. onActivityResult then reloads the list whose
 * index equals the request code.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.pagerindicater.TabPageIndicator;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.daltetec.xichuangzhu.child.widget.TabViewItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentKindsActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

    /**
     * Paired by index with channelName: page position, tab index and menu entry all use this
     * order, and the upload calls repeat the second and third ids literally.
     */
    private String[] channel = {"56ebd9e57db2a20052ff4c96","56ebd9b4816dfa0052dc3618","56ebdd3f731956005d0d557f",};
    private String[] channelName = {"语音","写字","绘画"};
    private ViewPager vp;
    private TabPageIndicator indicator;
    /**
     * Filled in the order the pager instantiates pages; onActivityResult uses these indexes as
     * request codes.
     */
    private List<MyPostListView> postListViews = new ArrayList<>();
    private ImageView add;
    private Works work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_kinds);
        work = (Works)getIntent().getParcelableExtra(Works.class.getSimpleName());
        if(work == null) return;
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        vp = (ViewPager) findViewById(R.id.fragment_day_vp);
        add = (ImageView)findViewById(R.id.comment_img_add);
        add.setOnClickListener(this);
        initVp();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initVp() {
        vp.setAdapter(new MyAdapter());
        // The limit equals the page count, so all three pages stay instantiated; the adapter never
        // needs destroyItem, which it does not override.
        vp.setOffscreenPageLimit((channel.length));
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int i) {
                        return new TabViewItem(CommentKindsActivity.this,channelName[i]);
                    }

                    @Override
                    public void updateView(int i, boolean b) {
                        // The indicator's first child is the row of TabViewItems, one per
                        // position, so i picks the tab that matches the page.
                        TabViewItem view = (TabViewItem) ((LinearLayout) indicator.getChildAt(0)).getChildAt(i);
                        if (b) {
                            view.show();
                        } else {
                            view.hide();
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
    }


    @Override
    public void onClick(View v) {
        initPopWindow();
    }

    private void initPopWindow() {
        // Same order as channelName, so menu index i matches page i.
        final List<String> items = Arrays.asList(new String[]{"语音","写字","绘画"});// 弹框
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A user who is not logged in is sent to login, and the return skips dismiss, so
                // the menu stays open.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(CommentKindsActivity.this,LoginActivity.class));
                    return;
                }else {
                    switch (i){
                        case 0:
                            openRecordActivity();
                            break;
                        case 1:
                            openUploadWritingActivity("56ebd9b4816dfa0052dc3618",1);
                            break;
                        case 2:
                            openUploadWritingActivity("56ebdd3f731956005d0d557f",2);
                            break;
                    }
                }
                builder.dismiss();
            }
        });
    }
    private void openWriteNoteActivity(){
        Intent intent = new Intent(this, WriteNoteActivity.class);
        intent.putExtra("from", CommentKindsActivity.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), work);
        startActivityForResult(intent,0);
    }

    /**
     * The parameter hides the channel array field; the work goes under the key "work", while the
     * recorder gets it under the Works simple name.
     */
    private void openUploadWritingActivity(String channel, int code){
        Intent intent = new Intent(this, UploadWritingActivity.class);
        intent.putExtra("work",work);
        intent.putExtra("channel", channel);
        startActivityForResult(intent, code);
    }
    private void openRecordActivity(){
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), work);
        startActivityForResult(intent,4);
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MyPostListView postlist = new MyPostListView(CommentKindsActivity.this,false,false,true,channelName[position]);
            postListViews.add(postlist);
            postlist.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int page, int perPage) {
                    // position is final and captured, so every page load of this list queries its
                    // own channel id.
                    return getLikePostQuery(page,perPage,channel[position]);
                }
            });
            // Loads page 1 as soon as the page is built.
            postlist.initData(1);
            View v = postlist.getView();
            container.addView(v);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return v;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With three lists, request codes 1 and 2 reload the writing and drawing lists; code 4
        // from recording is not below 3 and reloads nothing.
        if(requestCode < postListViews.size()){
            postListViews.get(requestCode).initData(1);
        }
    }
    public void onComeBackForFinish(View view) {
        finish();
    }
    /**
     * 喜欢时间线
     */
    private final AVQuery<LikePost> getLikePostQuery(int page, int perPage,String channelId) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        // This branch returns every post that is not hidden.
        query.whereEqualTo("hide", false);
        // 登录时也取回自己隐藏的帖子
        if (AVUser.getCurrentUser() != null) {
            AVQuery<LikePost> innerQuery = AVQuery.getQuery(LikePost.class);
            innerQuery.whereEqualTo("hide", true);
            innerQuery.whereEqualTo("user", AVUser.getCurrentUser());
            // The result is the visible posts plus the current user's own hidden ones; the
            // constraints below are set on this combined query.
            query = AVQuery.or(Arrays.asList(query, innerQuery));
        }
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(perPage);
        // Pages start at 1: page 3 with perPage 20 skips 40 rows, and page 0 would give a negative
        // skip.
        query.skip((page - 1) * perPage);
        // Within these pages work is never null, because onCreate returns before initVp when the
        // extra is missing.
        if (work != null){
            query.whereEqualTo("work",work);
        }
        // Builds a pointer to the Channel from its id alone, with no fetch, so the query can
        // compare against it.
        query.whereEqualTo("channel", AVObject.createWithoutData("Channel",channelId));
        // Sorts by most likes, then by comments on ties, then newest first.
        query.addDescendingOrder("likesCount");
        query.addDescendingOrder("commentsCount");
        query.addDescendingOrder("createdAt");
        // Includes user, images and work, so they come back with each post and the list needs no
        // separate fetches.
        query.include("user");
        query.include("images");
        query.include("work");
        return query;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
