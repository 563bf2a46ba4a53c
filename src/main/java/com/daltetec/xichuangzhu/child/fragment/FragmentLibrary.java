/*
 * Shows a three-tab pager of category, works and authors pages, with the tabs bound to the pager
 * through TabLayout. A search button opens SearchAllActivity. The works and authors pages load
 * their data only when their page is selected. MyAdapter.instantiateItem keeps fragmentList and
 * the two typed fields pointed at the fragments the pager actually shows. Those can be restored
 * instances rather than the fresh ones built in initVp.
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
import android.widget.RelativeLayout;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.SearchAllActivity;

import java.util.ArrayList;

/**
 * 汉诗
 */
public class FragmentLibrary extends Fragment implements View.OnClickListener {
    private ViewPager vp;
    private TabLayout tabLayout;
    private RelativeLayout search;
    private MyAdapter adapter;
    private ArrayList<Fragment> fragmentList;

    private FragmentPLibraryList fragmentPLibraryList;

    private FragmentAuthorLibrary fragmentAuthorLibrary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        initCanvasView(view);
        initVp(view);
        return view;
    }

    private void initVp(View v) {
        vp = (ViewPager) v.findViewById(R.id.library_vp);
        tabLayout = (TabLayout) v.findViewById(R.id.library_tab);
        // A zero-height indicator hides the underline, so only the text colour marks the selected
        // tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.cursor_handle_color));
        tabLayout.setupWithViewPager(vp);
        adapter = new MyAdapter(getChildFragmentManager());
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentCategoryV());//分类

        fragmentPLibraryList = new FragmentPLibraryList();
        fragmentList.add(fragmentPLibraryList);//作品list

        fragmentAuthorLibrary = new FragmentAuthorLibrary();
        fragmentList.add(fragmentAuthorLibrary);//作者
        vp.setAdapter(adapter);
        // A limit equal to the page count keeps all three pages alive once created, so none is
        // destroyed on swipe.
        vp.setOffscreenPageLimit(fragmentList.size());

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 loads nothing here. Selecting page 1 or 2 calls loadData on every
                // selection, not only the first one.
                if (position == 1)
                    fragmentPLibraryList.loadData();
                else if (position == 2)
                    fragmentAuthorLibrary.loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
                break;
            default:
                break;
        }
    }

    private void initCanvasView(View v) {
        search = (RelativeLayout) v.findViewById(R.id.search);
        search.setOnClickListener(this);
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment it finds in the FragmentManager instead of
            // calling getItem. Writing the result back makes onPageSelected call loadData on the
            // fragment that is really displayed.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (position == 1)
                fragmentPLibraryList = (FragmentPLibraryList) fragment;
            else if (position == 2)
                fragmentAuthorLibrary = (FragmentAuthorLibrary) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 2 get their titles; any other position gets an empty title.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.home_tab_catagory);
                case 1:
                    return "作品";
                case 2:
                    return "作者";
            }
            return "";
        }
    }
}
