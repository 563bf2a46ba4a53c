/*
 * Shows one paged post list per channel in a `ViewPager`, with a tab indicator. Channel ids and
 * names are kept in two parallel arrays: built-in defaults, replaced by the cached "CHANNEL_SUBSC"
 * list at start when it is non-empty, or later by `changeData`. Each page creates a
 * `MyPostListView` whose query callback builds an `AVQuery` for that channel's visible posts. The
 * current page loads page 1 at once, and every other page loads the first time it is selected.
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
import com.daltetec.xichuangzhu.child.widget.TabViewItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日赏二级主题
 * A simple {@link Fragment} subclass.
 */
public class FragmentChannel extends Fragment {
    private ViewPager vp;
    private View view;
    private TabPageIndicator indicator;
    private MyAdapter adapter;
    /**
     * Channel object ids, matched by index to `channelName`. Both arrays must stay the same
     * length, since the page count comes from this one and the titles from the other.
     */
    private String[] channel = {"56ebd926f3609a00545a5a73","56f5f82a75c4cd4ccfc39ba3",
                                "56ebd9b4816dfa0052dc3618",
                                "56ebd9e57db2a20052ff4c96","56ebdd3f731956005d0d557f","56ebd7ebda2f60004c8218d2",
                                "56ebdbaf731956005c24be9a",
                                "58e728258d6d81006174b7f1",
                                "58ca1ff5570c3500588e9d70"};
    private String [] channelName = {"日赏","笔记","写字","语音","绘画","配图","原创","音乐", "市集"};
    /**
     * Maps each page position to its list view. `instantiateItem` fills it, `onPageSelected` reads
     * it, and `changeData` empties it.
     */
    private Map<Integer,MyPostListView> myPostListViews = new HashMap<Integer,MyPostListView>();
    public FragmentChannel() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_channel, container, false);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        vp = (ViewPager) view.findViewById(R.id.fragment_day_vp);
        //换取内存中的
        initVp();

        return view;
    }

    private void initVp() {
        // The cached object is cast without a check. When it is null or empty, the built-in
        // channels stay.
        List<ChannelModel> cs = (List<ChannelModel>) CacheUtils.readObject(getActivity(),"CHANNEL_SUBSC");
        if (cs!=null && cs.size()>0){//自定义频道,进行变换
            changeChannel(cs);
        }
        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // The offscreen limit equals the channel count, so every page is instantiated and kept,
        // and each list keeps its loaded content.
        vp.setOffscreenPageLimit(channel.length);//缓存数量
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        return new TabViewItem(getActivity(), channelName[position]);
                    }

                    @Override
                    public void updateView(int position,boolean isSelected) {
                        // Reaches the tab through the indicator's first child, a `LinearLayout`
                        // holding one `TabViewItem` per position.
                        TabViewItem item = (TabViewItem) ((LinearLayout) indicator.getChildAt(0)).getChildAt(position);
                        if (isSelected){
                            item.show();
                        }else {
                            item.hide();
                        }

                    }
                };
            }
        });
        //viewpager 选中自动请求第一页
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                L.i("po--se"+position);
                MyPostListView plv = myPostListViews.get(position);
                // Loads page 1 only for a list not yet loaded; a list that has already loaded
                // keeps its content when shown again.
                if (plv!=null && !plv.isLoaded){
                    plv.initData(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Replaces both arrays with new ones built from the same list, so ids and names stay paired by
     * index.
     */
    private void changeChannel(List<ChannelModel> cs) {
        channelName = new String[cs.size()];
        channel = new String[cs.size()];
        for (int i=0;i<cs.size();i++){
            channelName[i]=cs.get(i).getName();
            channel[i]=cs.get(i).getId();
        }

    }
    /**
     * Needs `onCreateView` to have run so that `adapter` exists. Because `getItemPosition` returns
     * `POSITION_NONE`, the notify call destroys and rebuilds every page for the new channels. The
     * map is cleared first so that old list views are not looked up.
     */
    public void changeData(List<ChannelModel> cs){
        myPostListViews.clear();
        changeChannel(cs);
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        Constant.hasDayChannel = false;//切换频道
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            //添加postListView
            MyPostListView plv = new MyPostListView(getActivity(),true,false,true,channelName[position]);
            myPostListViews.put(position,plv);
            plv.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int page, int limit) {
                    // Reads `channel[position]` each time a page of posts is requested, so the
                    // query uses whichever array is current at that time.
                    return getLikePostQuery(page,limit,channel[position]);
                }
            });
            // Only the visible page fetches at once; the others wait for `onPageSelected`.
            if (position==vp.getCurrentItem()){//默认ing
                plv.initData(1);
            }

            View plvView = plv.getView();
            container.addView(plvView);
            // The view itself is the page key, which `isViewFromObject` checks by identity.
            return plvView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes `notifyDataSetChanged` recreate all pages, not
            // just the ones whose count changed.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 获取日赏Query
     * @param page
     * @param limit
     * @return
     */
    private final AVQuery<LikePost> getLikePostQuery(int page, int limit,String channelId) {
        // Builds a reference to the Channel object by id without fetching it, for use in the
        // equality filter.
        AVObject add = AVObject.createWithoutData("Channel",channelId);
        AVQuery<LikePost> avQuery =AVQuery.getQuery(LikePost.class);
        avQuery.whereEqualTo("channel", add);
        avQuery.whereEqualTo("hide", false);
        avQuery.limit(limit);
        // Pages count from 1: page 3 with a limit of 20 skips 40 posts and returns posts 41 to 60.
        avQuery.skip((page - 1) * limit);
        // Posts are sorted by `stickedInChannel`, descending, and ties are broken by newest
        // `createdAt`.
        avQuery.addDescendingOrder("stickedInChannel");
        avQuery.addDescendingOrder("createdAt");
        // The referenced user, channel, images and work objects are fetched in the same request.
        avQuery.include("user");
        avQuery.include("channel");
        avQuery.include("images");
        avQuery.include("work");
        // Tries the network first and falls back to the local cache when that fails.
        avQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // The maximum cache age is 172800 seconds times 1000, which is 172,800,000 ms, or two
        // days.
        avQuery.setMaxCacheAge(172800L * 1000L);
        return avQuery;
    }
}
