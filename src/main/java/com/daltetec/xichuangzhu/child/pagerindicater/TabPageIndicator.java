/*
 * Keeps a tab strip in step with a ViewPager. setViewHolderCreator must come before setViewPager,
 * because attaching a pager rebuilds every tab through the creator. Holder i always draws tab i. A
 * tab tap only sets the pager's item, and the pager's page-selected callback then marks the
 * holders and scrolls the strip.
 */
package com.daltetec.xichuangzhu.child.pagerindicater;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling tab strip for a ViewPager. Its only child is a LinearLayout holding one tab view per
 * page, made by the ViewHolderCreator's holders. A tap on a tab selects its page, and each page
 * change tells every holder whether its tab is the selected one.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabLayout;
    /**
     * Kept in the same order as the tab views, so index i in both means page i.
     */
    private final List<ViewHolderBase> holders = new ArrayList<>();
    private ViewHolderCreator creator;
    private ViewPager viewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewHolderCreator(ViewHolderCreator creator) {
        this.creator = creator;
    }

    public void setViewPager(ViewPager viewPager) {
        // Removes this listener from the old pager so a replaced pager no longer drives the strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Needs a creator set and an adapter already on the pager.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's pages.
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        holders.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The count is read only here, so this method must be called again whenever the adapter's
        // page count changes.
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ViewHolderBase holder = creator.createViewHolder();
            View tab = holder.createView(inflater, i);
            // Copied into a final local so each click handler keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab);
            holders.add(holder);
        }
        // Marks the current page at once, since no page-selected event arrives for a page that is
        // already current.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).updateView(i, i == position);
        }
        // getChildAt returns null for a position past the tabs, as with an empty adapter.
        final View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout, when the tab's left edge and width are
            // known.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: with a 400px strip and a 100px tab at left 500, it scrolls
                    // to 500 - 150 = 350, which HorizontalScrollView clamps to its scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface ViewHolderCreator {
        ViewHolderBase createViewHolder();
    }

    /**
     * createView is called once per tab when the tabs are built; updateView then runs for every
     * holder on each selection.
     */
    public static abstract class ViewHolderBase {
        public abstract View createView(LayoutInflater inflater, int position);

        public abstract void updateView(int position, boolean isSelected);
    }
}
