/*
 * Shows two paged lists of posts in a two-tab pager. The first tab lists LikePost records made by
 * the signed-in user, and the second lists that user's own posts that have at least one like. Each
 * page is a MyPostListView that asks a query callback for every page it loads, and the callback
 * picks one of the two query builders by tab position. Both builders page by skipping whole
 * earlier pages and try the network before the cache.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.utils.MyPostListView;

public class MyLikeActivity extends XCZBaseFragmentActivity {
    private ViewPager vp;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_like);
        vp = (ViewPager) findViewById(R.id.like_vp);
        tabLayout = (TabLayout) findViewById(R.id.like_tab);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.cursor_handle_color));
        tabLayout.setupWithViewPager(vp);
        MyAdapter adapter = new MyAdapter();
        vp.setAdapter(adapter);
    }
    /**
     * Selects the current user's LikePost rows, newest first; page 3 of size 20 skips 40 rows. The
     * include calls fetch the liked post and its user, channel and work in the same request, so
     * list rows can read them without further lookups.
     */
    private AVQuery getLikePostQuery(int pageNo, int pageSize) {
        AVQuery<AVObject> query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        query.skip((pageNo - 1) * pageSize);
        query.addDescendingOrder("createdAt");

        query.include("post");
        query.include("post.user");
        query.include("post.channel");
        query.include("post.work");

        return query;
    }
    /**
     * Unlike the first tab, this queries Post directly and keeps only the current user's posts
     * whose likesCount is above zero, with the post's own pointers included.
     */
    public AVQuery<AVObject> getOtherLike(int page, int pageSize) {
        AVQuery<AVObject> query = AVQuery.getQuery("Post");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        query.skip((page - 1) * pageSize);
        query.orderByDescending("createdAt");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereGreaterThan("likesCount",0);
        query.include("channel");
        query.include("user");
        query.include("images");
        query.include("work");
        return query;
    }
    private class MyAdapter extends PagerAdapter{
        @Override
        public CharSequence getPageTitle(int position) {
            return position==0?"我的点赞":"点赞我的";
        }
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test here and
            // destroyItem can cast the object back to a View.
            return view == object;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged
            // and rebuild it.
            return POSITION_NONE;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MyPostListView listView = new MyPostListView(MyLikeActivity.this, true, true, true);

            listView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int pageIndex, int pageSize) {
                    // position is captured per page, so each list keeps its own query for every
                    // later page load.
                    if (position ==0)return getLikePostQuery(pageIndex, pageSize);
                    else return getOtherLike(pageIndex, pageSize);

                }
            });
            // Loads the first page at once; page numbers start at 1 to match the skip arithmetic
            // in both builders.
            listView.initData(1);
            View view = listView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    public void onComeBackForFinish(View view) {
        finish();
    }
}
