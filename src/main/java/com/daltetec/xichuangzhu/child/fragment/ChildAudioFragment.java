/*
 * Hosts a two-tab pager: the first tab shows AudioPostFragment and the second
 * AttentionPostFragment, with titles taken from channelName by position. The add button opens the
 * recording screen. update refreshes the second tab through the instance kept in fragmentList, and
 * MyAdapter keeps that list pointing at the fragments the pager actually uses. The two private
 * query builders create paged LeanCloud post queries filtered by channel.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.RecordAudioActivity;
import com.daltetec.xichuangzhu.child.poetry.UploadWritingActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;

import java.util.ArrayList;

public class ChildAudioFragment extends Fragment implements View.OnClickListener {

    private View view;
    private TabLayout tabLayout;
    private ViewPager vp;
    private MyAdapter myAdapter;
    private ArrayList<Fragment> fragmentList;
    private ImageView add;
    private String[] channel = {"56ebd9e57db2a20052ff4c96"};
    /**
     * Titles are looked up by page position, so this array needs at least as many entries as
     * fragmentList.
     */
    private String[] channelName = {"朗诵","关注"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_child_audio,container,false);
        initView();
        return view;
    }

    private void initView() {
        tabLayout=(TabLayout) view.findViewById(R.id.fr_tab);
        vp=(ViewPager) view.findViewById(R.id.fragment_day_vp);
        add=(ImageView) view.findViewById(R.id.comment_img_add);
        add.setOnClickListener(this);
        initVp();

    }

    private void initVp() {
        // The child fragment manager is used because these pages live inside this fragment.
        myAdapter = new MyAdapter(getChildFragmentManager());
        fragmentList = new ArrayList<>();
        // The order here sets the tab positions, and update relies on AttentionPostFragment being
        // at index 1.
        fragmentList.add( new AudioPostFragment());
        fragmentList.add( new AttentionPostFragment());

        vp.setAdapter(myAdapter);
        tabLayout.setSelectedTabIndicatorHeight(0);//不显示下划线
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.cursor_handle_color));//设置tab文字的默认颜色和选中颜色
        tabLayout.setupWithViewPager(vp);//把Vp和Tl联系起来（必须在配置完Vp后配置Tl）
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the pager restores pages after recreation, super returns the existing fragment
            // rather than the one from getItem. Storing it back keeps update talking to the
            // instance on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

    }


    /**
     * Builds a page of selected, visible posts copied to the child app, sticked first and then
     * newest. When chid equals "", no channel filter is added.
     */
    private final AVQuery<LikePost> getselectPostQuery( int page, int pageSize, String chid) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        query.skip((page - 1) * pageSize);
        query.addDescendingOrder("sticked");
        query.addDescendingOrder("createdAt");
        if (!chid.equals("")) {
            AVObject channel = AVObject.createWithoutData("Channel", chid);
            query.whereEqualTo("channel", channel);

        }
        query.whereEqualTo("didCopyToChild", true);
        query.whereEqualTo("selected", true);
        query.whereEqualTo("hide", false);
        query.include("channel");
        query.include("user");
        query.include("images");
        query.include("work");
        return query;
    }

    /**
     * Same filters, paging and two-day cache age as AudioPostFragment's query, but typed as
     * LikePost and filtered to the given channel.
     */
    private final AVQuery<LikePost> getLikePostQuery(int page, int pageSize,String chid) {


        AVObject channel = AVObject.createWithoutData("Channel", chid);
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("didCopyToChild", true);
        query.whereEqualTo("channel", channel);
        query.whereEqualTo("hide", false);
        query.limit(pageSize);
        query.skip((page-1) * pageSize);
        query.addDescendingOrder("stickedInChannel");
        query.addDescendingOrder("createdAt");
        query.include("user");
        query.include("channel");
        query.include("images");
        query.include("work");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.setMaxCacheAge(172800L * 1000L);
        return query;
    }

    @Override
    public void onClick(View v) {
        initPopWindow();
    }


    /**
     * Opens the recording screen directly, with no menu in between.
     */
    private void initPopWindow() {
        openRecordActivity();
    }

    /**
     * Package-visible so the item click listener can start an upload for a chosen channel.
     */
    final void openUploadWritingActivity(String channel) {
        Intent intent = new Intent(getActivity(), UploadWritingActivity.class);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    final void openRecordActivity() {
        startActivity(new Intent(getActivity(), RecordAudioActivity.class));
    }

    /**
     * Only the second tab is refreshed. The cast assumes index 1 holds an AttentionPostFragment.
     */
    public void update() {
        if (fragmentList!=null&&fragmentList.size()>0){
            AttentionPostFragment fragment=(AttentionPostFragment)fragmentList.get(1);
            if (fragment!=null){
                fragment.updata();
            }
        }

    }
}
