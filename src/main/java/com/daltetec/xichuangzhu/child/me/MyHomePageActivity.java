/*
 * Shows a user profile, either the signed-in user's own page or another user's page, chosen by the
 * "flag" extra, which defaults to the own page. onCreate runs initViews, which reads the extras
 * and sets user. When no user results, the activity finishes before checkStatus and initVP, which
 * both use user. The follow state is updated from the getUserRelationData cloud call in
 * checkStatus, which runs on create and on every resume, and from the follow and unfollow
 * callbacks. Pull-to-refresh and load-more are passed to the post fragments on tabs 0 and 2.
 */
package com.daltetec.xichuangzhu.child.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.adapter.HomePagerAdapter;
import com.daltetec.xichuangzhu.child.fragment.ChannelListFragment;
import com.daltetec.xichuangzhu.child.fragment.LikePostFragment;
import com.daltetec.xichuangzhu.child.fragment.MyPostFragment;
import com.daltetec.xichuangzhu.child.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.UserHeaderView;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomePageActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private UserHeaderView userLyout;
    private TextView followedUser, chat, title;
    private LinearLayout titleAtten;
    private Bundle extras;
    private ImageButton button;
    /**
     * True for the signed-in user's own page; set in initUserHeader and read by initVP and the app
     * bar listener.
     */
    private boolean flag;
    public AVUser user;
    private AppBarLayout appBarLayout;
    private MyPostFragment myPostFragment;
    private LikePostFragment likePostFragment;
    public SwipeRefreshLayout swipeRefreshLayout;
    private boolean blocked;
    private boolean blockedBy;
    /**
     * Last known relation between the signed-in user and user; followed decides whether a tap on
     * followedUser follows at once or asks before unfollowing.
     */
    private boolean followed;
    private boolean followedBy;
    public int pageIndex = 1;
    public final int pageCount = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        initViews();
        // user stays null when the own page is requested with nobody signed in, or when no "user"
        // extra is given; the early return keeps checkStatus and initVP from running.
        if (user == null) {
            finish();
            return;
        }
        checkStatus();
        initVP();
    }

    private void initVP() {
        viewPager = (ViewPager) findViewById(R.id.my_vp);
        tabLayout = (TabLayout) findViewById(R.id.my_tab);
        myPostFragment = new MyPostFragment();
        // The fragment order matters: onPageSelected, onLoad and onRefresh treat index 0 as
        // myPostFragment and index 2 as likePostFragment.
        fragments.add(myPostFragment);//0
        fragments.add(new ChannelListFragment());//1
        likePostFragment = new LikePostFragment();
        fragments.add(likePostFragment);//2
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);
        PoetryListFragment pListFragment = new PoetryListFragment();
        pListFragment.setArguments(bundle);
        fragments.add(pListFragment);//3
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_clolr));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(MyHomePageActivity.this,1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray),getResources().getColor(R.color.app_theme_clolr));
        // The titles of tabs 2 and 3 depend on flag: the own page shows the full listsCount, and
        // another user's page shows only publicListsCount.
        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{"按时间", "按频道", flag ? "我的点赞" : "TA的点赞", flag ? "诗单 " + user.getInt("listsCount") : "诗单 " + user.getInt("publicListsCount")});
        viewPager.setAdapter(homePagerAdapter);
        // A limit of 4 is at least the page count minus one (3), so all four fragments stay alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // alpha runs from 0 when the bar is expanded to 1 when it is fully collapsed. With
                // a range of 300 and an offset of -150, alpha is 0.5: the report button is half
                // faded and still visible. At -200 (alpha about 0.67) the button is hidden.
                float alpha = (float) Math.abs(i) / totalScrollRange;
                title.setAlpha(alpha);
                if (!flag) {
                    titleAtten.setAlpha(alpha);
                    button.setAlpha(1 - alpha);
                    button.setVisibility(alpha > 0.5 ? View.GONE : View.VISIBLE);
                }
                // Refresh is allowed only while the app bar is fully expanded, so a downward drag
                // in any other state moves the bar instead of starting a refresh.
                if (i == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                 // Selecting a post tab calls attachRec on that tab's fragment; tabs 1 and 3 need
                 // no call here.
                 if( position==0){
                    myPostFragment.attachRec();
                }else if(position==2){
                    likePostFragment.attachRec();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries the relation again each time the page comes back to the front, so the follow
        // button reflects follows made on other screens; on first launch this runs right after the
        // call in onCreate.
        checkStatus();
    }

    /**
     * 返回键
     * @param view
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        followedUser = (TextView) findViewById(R.id.my_followed_btn);
        followedUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs a signed-in user; without one the login screen opens instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                    return;
                }
                // When not followed, follow at once; when followed, confirm first and then
                // unfollow. On success either path flips followed and refreshes both this button
                // and the header view; on error nothing changes.
                if (!followed) {
                    AVUser.getCurrentUser().followInBackground(user.getObjectId(), new FollowCallback() {
                        @Override
                        public void done(AVObject object, AVException e) {
                            if (e == null) {
                                followed = !followed;
                                ToastUtils.shortShowToast("关注成功");
                                updateFllowState(followed,followedBy);
                                userLyout.updateFllowState(followed,followedBy);
                            }
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyHomePageActivity.this);
                    builder.setMessage("确定取消关注吗？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), new
                                    FollowCallback() {
                                        @Override
                                        public void done(AVObject object, AVException e) {
                                            if (e == null) {
                                                followed = !followed;
                                                updateFllowState(followed,followedBy);
                                                userLyout.updateFllowState(followed,followedBy);
                                                ToastUtils.shortShowToast("取消关注成功");
                                            }
                                        }
                                    });
                        }
                    }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        chat = (TextView) findViewById(R.id.my_edit_chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                    return;
                }


            }
        });
        title = (TextView) findViewById(R.id.title_text);
        titleAtten = (LinearLayout) findViewById(R.id.title_atten);
        appBarLayout = (AppBarLayout) findViewById(R.id.myhome_appBar);
        button = (ImageButton) findViewById(R.id.button_one);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow();
            }
        });

        // The back label is "我" unless the caller passes its own text under "back".
        extras = getIntent().getExtras();
        String str = "我";
        if (extras != null && extras.containsKey("back")) {
            str = extras.getString("back");
        }
        TextView tv_back_my = (TextView) findViewById(R.id.back_text);
        tv_back_my.setText(str);
        initUserHeader();
    }

    private void initUserHeader() {
        // Defaults to the own page when no "flag" extra is given.
        flag = true;
        if (extras != null && extras.containsKey("flag")) {
            flag = extras.getBoolean("flag");
        }
        userLyout = (UserHeaderView) findViewById(R.id.userheader);
        // The own page hides the follow title and the report button and shows the signed-in user.
        // Another user's page takes the user from the "user" extra. The early returns on null
        // leave user null, which onCreate treats as a reason to finish.
        if (flag) {
            titleAtten.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            user = AVUser.getCurrentUser();
            if (user == null) return;
            userLyout.setData(user, true);
        } else {
            titleAtten.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            user = (AVUser) extras.get("user");
            if (user == null) return;
            userLyout.setData(user, false);
        }

        title.setText(user.getUsername());
    }

    private void popupWindow() {
        List<String> items = new ArrayList<>();
        items.add("举报");

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // A report is a ReportUser object holding the target user and, when
                        // someone is signed in, the reporter; the toast tells whether the
                        // background save succeeded.
                        AVObject reportUser = new AVObject("ReportUser");
                        if (AVUser.getCurrentUser() != null) {
                            reportUser.put("user", AVUser.getCurrentUser());
                        }
                        reportUser.put("targetUser", user);
                        reportUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    showToastInfo("举报成功！");
                                } else {
                                    showToastInfo("举报失败，请重试！");
                                }
                            }
                        });
                        break;

                }
                builder.dismiss();
            }
        });
    }

    private void checkStatus() {
        // The relation is queried only for a signed-in user, and targetUserId is sent only when
        // user is set.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        Map map = new HashMap();
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        if (null != user) {
            map.put("targetUserId", user.getObjectId());
        }
        AVCloud.callFunctionInBackground("getUserRelationData", map, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e != null) {


                } else if (o != null) {
                    try {
                        // The result is read as a map with four Boolean entries. A missing entry
                        // throws on unboxing and is caught below, so the earlier state stays
                        // unchanged; a failed call likewise changes nothing.
                        Map result = (Map) o;
                        blocked = (Boolean) result.get("blocked");
                        blockedBy = (Boolean) result.get("blockedBy");
                        boolean fed = (Boolean) result.get("followed");
                        boolean fedb = (Boolean) result.get("followedBy");
                        updateFllowState(fed,fedb);
                        if (userLyout != null) {
                            userLyout.updateFllowState(fed,fedb);
                        }
                    } catch (Exception e1) {
                    }
                }
            }
        });
    }

    public void updateFllowState(boolean fed,boolean fedb){
        followed = fed;
        followedBy = fedb;
        // When not followed, the button shows the follow label and the title is capped at 5 ems.
        // When followed, the button's text and selection still change but the button is hidden,
        // and the title may use up to 10 ems.
        if (!fed) {
            followedUser.setText("关注");
            followedUser.setSelected(false);
            followedUser.setVisibility(View.VISIBLE);
            title.setMaxEms(5);

        } else {
            followedUser.setText("√ 已关注");
            followedUser.setSelected(true);
            followedUser.setVisibility(View.GONE);
            title.setMaxEms(10);
        }
    }

    @Override
    public void onLoad() {
       // Load-more goes only to the post fragments on tabs 0 and 2; on tabs 1 and 3 the gesture
       // triggers nothing here.
       if(viewPager.getCurrentItem()==0){
           myPostFragment.load();
       }else if(viewPager.getCurrentItem()==2){
           likePostFragment.load();
       }
    }

    @Override
    public void onRefresh() {
        // Uses the same tab mapping as onLoad, so a refresh on tab 1 or 3 reaches no fragment.
        if(viewPager.getCurrentItem()==0){
            myPostFragment.refresh();
        }else if(viewPager.getCurrentItem()==2){
            likePostFragment.refresh();
        }
    }
}
