/*
 * Feeds a ViewPager from a caller-owned list of fragments, with optional tab titles that line up
 * with that list by index.
 */
package com.daltetec.xichuangzhu.child.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments. titles, when given, are the tab titles in the same order.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles;

    public HomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public HomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The FragmentManager can hand back a fragment it already holds instead of the list's
        // instance, for example after a restore; writing it back keeps fragments.get(position)
        // pointing at the fragment actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles array every page title is null; when an array is given it needs at least
        // getCount() entries.
        return titles == null ? null : titles[position];
    }
}
