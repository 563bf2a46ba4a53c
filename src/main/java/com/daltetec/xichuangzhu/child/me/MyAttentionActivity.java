/*
 * Two-tab screen of follow lists: tab 0 "我关注的" and tab 1 "关注我的", each a MyAttentionListView built
 * for the signed-in user with its tab position. The pager adapter creates the list views on demand
 * and records them in attentionListViews. onResume refreshes the entry found at the pager's
 * current index.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.widget.MyAttentionListView;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends MyBaseActivity {
    private ViewPager vp;
    private TabLayout tabLayout;
    /**
     * An entry is appended each time instantiateItem runs, and onResume reads it by the pager's
     * current index.
     */
    List<MyAttentionListView> attentionListViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initView();
    }

    public void onComeBackForFinish(View v){
        finish();
    }

    private void initView() {
        ((TextView) findViewById(R.id.back_text)).setText("我");
        vp = findViewById(R.id.attention_vp);
        tabLayout = findViewById(R.id.att_tab);
        // The tab underline is hidden, so the selected tab is shown only by its text color.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.cursor_handle_color));
        // Once linked, the tab strip takes its labels from getPageTitle when the adapter is set on
        // the next line.
        tabLayout.setupWithViewPager(vp);
        vp.setAdapter(new MyPagerAdapter());
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, because instantiateItem returns the added
            // view.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "我关注的" : "关注我的";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyAttentionListView attentionListView =
                    new MyAttentionListView(MyAttentionActivity.this, position,
                            AVUser.getCurrentUser());
            attentionListViews.add(attentionListView);
            View view = attentionListView.getView();
            container.addView(view);
            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the refresh while the pager has not yet created any page.
        if(attentionListViews != null && attentionListViews.size() > 0){
            attentionListViews.get(vp.getCurrentItem()).onRefresh();
        }
    }
}
