/*
 * Shows the featured-post feed as one swipeable page per subscribed channel, with a tab strip
 * above the pages. The channel list comes from the local cache at view creation or later through
 * changeData, and is stored in two parallel arrays of names and ids. The adapter sizes itself from
 * those arrays and builds one list view per page, each running a query built by getLikePostQuery
 * for its own channel id. Only the page showing when it is built loads at once; other pages load
 * the first time they are selected, through the page map shared by the adapter and the page
 * listener.
 */
package com.daltetec.xichuangzhu.child.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.ChannelModel;
import com.daltetec.xichuangzhu.child.pagerindicater.TabPageIndicator;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.CacheUtils;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;
import com.daltetec.xichuangzhu.child.widget.SelectBannerPager;
import com.daltetec.xichuangzhu.child.widget.TabViewItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectChannelFragment extends Fragment {

    private TabPageIndicator indicator;
    private ViewPager vp;
    private MyAdapter adapter;
    /**
     * Names and ids stay index-aligned: entry i of each array describes tab i. The default is a
     * single tab whose id is empty, which getLikePostQuery treats as "no channel filter".
     */
    private String[] channelName = {"全部"};
    private String[] channel = new String[]{""};
    /**
     * Keyed by pager position and filled in instantiateItem, so onPageSelected can find the page's
     * list and start its first load.
     */
    private Map<Integer, MyPostListView> myPostListViews = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_channel, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        indicator = (TabPageIndicator) view.findViewById(R.id.sel_indicator);
        vp = (ViewPager) view.findViewById(R.id.fragment_sel_vp);
        // A missing or empty cache keeps the single default tab and hides the strip. This must run
        // before setAdapter, because getCount reads channel.length.
        List<ChannelModel> channelModels = (List<ChannelModel>) CacheUtils.readObject(getActivity(), "SELECT_CHANNEL_SUBSC");
        if (null != channelModels && channelModels.size() > 0) {
            changeLocalChannel(channelModels);
        } else {
            indicator.setVisibility(View.GONE);
        }
        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // Keeps every page alive, so all pages are built up front. That is why instantiateItem
        // loads only the current page and the rest wait for selection.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int position) {
                        return new TabViewItem(getActivity(), channelName[position]);
                    }

                    @Override
                    public void updateView(int position, boolean isSelect) {
                        // Relies on the indicator's first child being a LinearLayout that holds
                        // one TabViewItem per tab, in position order.
                        LinearLayout layout = (LinearLayout) indicator.getChildAt(0);
                        TabViewItem item = (TabViewItem) layout.getChildAt(position);
                        if (isSelect) {
                            item.show();
                        } else {
                            item.hide();
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                L.i("po--se" + position);
                // Null if the page has not been built yet. The isLoaded check keeps a page that
                // has already loaded from reloading each time it is reselected.
                MyPostListView view = myPostListViews.get(position);
                if ((null != view) && (!view.isLoaded)) {
                    view.initData(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * 得到查询精选帖子的Query
     *
     * @param page    当前页数
     * @param limit   每页条数
     * @param channel 频道id，为空时不按频道过滤
     */
    private AVQuery<LikePost> getLikePostQuery(int page, int limit, String channel) {
        AVQuery<LikePost> postQuery = AVQuery.getQuery(LikePost.class);
        postQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        postQuery.limit(limit);
        // Pages are 1-based. For example, page 3 with limit 20 skips 40 rows and returns rows 41
        // to 60.
        postQuery.skip((page - 1) * limit);
        //精选帖子，置顶的都要排在前面
        postQuery.addDescendingOrder("sticked");
        postQuery.addDescendingOrder("createdAt");
        if (!channel.equals("")) {
            // Builds a pointer to the Channel row by id alone, so the filter matches posts that
            // reference that channel without fetching it.
            AVObject channelObjectFilter = AVObject.createWithoutData("Channel", channel);
            postQuery.whereEqualTo("channel", channelObjectFilter);
        }

        postQuery.whereEqualTo("selected", true);
        postQuery.whereEqualTo("hide", false);
        // The include calls return the linked channel, user, images and work objects in the same
        // response.
        postQuery.include("channel");
        postQuery.include("user");
        postQuery.include("images");
        postQuery.include("work");
        return postQuery;
    }

    public void changeData(List<ChannelModel> channelModels) {
        // Old page views are dropped before the early return, so stale positions are never reused,
        // even when the new data is ignored.
        myPostListViews.clear();
        // indicator is null until onCreateView runs. A call made earlier only clears the map and
        // leaves hasSelectChannel unchanged.
        if (null == channelModels || indicator == null) {
            return;
        }
        // The arrays must be replaced before the notify calls so that getCount and the tab titles
        // read the new channel set.
        changeLocalChannel(channelModels);
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        Constant.hasSelectChannel = false;
    }

    private void changeLocalChannel(List<ChannelModel> channelModels) {
        // A single channel needs no tab strip. An empty list leaves the strip visible with zero
        // pages.
        if (channelModels.size() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        channelName = new String[channelModels.size()];
        channel = new String[channelModels.size()];
        for (int i = 0; i < channelModels.size(); i++) {
            channelName[i] = channelModels.get(i).getName();
            channel[i] = channelModels.get(i).getId();
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            SelectBannerPager selectTopBanner = new SelectBannerPager(getActivity());
            // position == 0 is passed as a flag, so only the first tab's list is built with it
            // true. Each page gets its own banner view.
            final MyPostListView postListView = new MyPostListView(getActivity(), true, position == 0, false, channelName[position], selectTopBanner);
            myPostListViews.put(position, postListView);

            postListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int page, int limit) {
                    // Reads channel[position] when the query runs, not when the page is built, so
                    // it uses whatever array is current then.
                    return getLikePostQuery(page, limit, channel[position]);
                }
            });
            if (position == vp.getCurrentItem()) {
                postListView.initData(1);
            }
            View root = postListView.getView();
            container.addView(root);
            return root;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;

        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be destroyed and rebuilt on notifyDataSetChanged, which
            // changeData depends on after it swaps the arrays.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The myPostListViews entry for this position stays until changeData clears the map.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

    }


}
