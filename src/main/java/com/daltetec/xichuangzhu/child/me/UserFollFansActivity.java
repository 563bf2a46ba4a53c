/*
 * Shows two pages in a ViewPager, tabbed by a TabLayout: page 0 is titled "关注" and page 1 "粉丝".
 * Each page is a new MyAttentionListView built from its position and the user read from the "user"
 * extra. The view is added to and removed from the pager's container as the pager asks, and the
 * pager starts on page 1.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.widget.MyAttentionListView;

/**
 * The followees (tab 0) and followers (tab 1) of the "user" extra, opened on the followers tab.
 */
public class UserFollFansActivity extends XCZBaseFragmentActivity {
    /**
     * Read once in onCreate and shared by both pages.
     */
    private AVUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foll_fans);
        user = getIntent().getParcelableExtra("user");
        ViewPager vp = (ViewPager) findViewById(R.id.foll_fans_vp);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view itself, since instantiateItem returns the view it
                // added.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "关注" : "粉丝";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The position is passed through, so this index alone is what tells the two pages
                // apart.
                View view = new MyAttentionListView(UserFollFansActivity.this, position, user).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((TabLayout) findViewById(R.id.foll_fans_tab)).setupWithViewPager(vp);
        // Set after the tabs are linked, so the tab strip also shows page 1 as selected.
        vp.setCurrentItem(1);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
