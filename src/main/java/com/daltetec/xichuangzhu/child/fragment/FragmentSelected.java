/*
 * Builds the discover page: a tab strip over a ViewPager, a search button that opens
 * SearchAllActivity, and a shop button that opens a web page through Utils.gotoMarket. The pager
 * holds a single TopicFragment supplied through the child fragment manager, and every tab is
 * titled "发现".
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
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.ArrayList;

public class FragmentSelected extends Fragment {

    /**
     * Public, so code outside this fragment can reach the pager after onCreateView has run.
     */
    public ViewPager vp;

    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;
    private RelativeLayout search, leaf;
    private TabLayout tabLayout;

    public FragmentSelected() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.find_tab);
        vp = (ViewPager) view.findViewById(R.id.sel_vp);
        search = (RelativeLayout) view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
            }
        });
        leaf = (RelativeLayout) view.findViewById(R.id.leaf);
        leaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLeaf();
            }
        });
        // initVp uses tabLayout and vp, so it runs only after both are looked up.
        initVp();
        return view;
    }

    private void gotoLeaf() {
        String url = "https://shop.example/v2/showcase/homepage?alias=demo";
        Utils.gotoMarket(getActivity(), url);
    }

    private void initVp() {
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        adapter = new MyAdapter(getChildFragmentManager());
        // fragmentList must be filled before setAdapter, because the pager and tab strip ask the
        // adapter for getCount right away.
        fragmentList = new ArrayList<>();
        fragmentList.add(new TopicFragment());
        vp.setAdapter(adapter);
        // A zero-height indicator hides the underline, so the selected tab is marked only by its
        // text color.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.cursor_handle_color));
        // Creates one tab for each adapter page, titled by getPageTitle, and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(vp);
    }

    /**
     * Reads the outer fragmentList, so the number of pages equals its size at the time the pager
     * asks.
     */
    private class MyAdapter extends FragmentPagerAdapter {


        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position gets the same title, so a page's tab label does not depend on its
            // index.
            return "发现";
        }
    }
}
