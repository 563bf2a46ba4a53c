/*
 * Builds an auto-scrolling, endlessly looping image banner whose entries come from the cloud
 * function "getBannerImagesForChild". getUrlData fetches the list in the background. Only a
 * non-empty result builds the pages, dots and listeners in initData; otherwise the whole banner is
 * hidden. The pager holds n + 2 pages, with a copy of the last banner in front and a copy of the
 * first at the end, so swiping past either edge lands on a duplicate that is then silently snapped
 * to the real page. A Handler message (what == 1) advances currentPosition every three seconds and
 * reschedules itself, and touch, attach and detach stop or restart it.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.model.BannerImage;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectBannerPager extends LinearLayout{
    private Context context;
    private ViewPager vp;
    private LinearLayout dotLine;
    private List<View> dots = new ArrayList<>();
    private List<BannerImage> banList = new ArrayList<>();
    /**
     * Pager index of the page being shown; it starts at 1 because index 0 is the duplicate of the
     * last banner.
     */
    private int currentPosition = 1;
    /**
     * dotPosition is the real banner index (pager index minus one), and prePosition is the dot
     * that was last highlighted.
     */
    private int dotPosition = 0;
    private int prePosition=0;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message moves one page forward and queues the next, so the loop runs until
            // removeMessages(1) is called. Stepping onto a duplicate end page is wrapped back by
            // onPageSelected and onPageScrollStateChanged.
            if (msg.what == 1) {
                currentPosition++;
                vp.setCurrentItem(currentPosition);
                handler.sendEmptyMessageDelayed(1, 3 * 1000);
            }
        }
    };
    private ArrayList<ImageView> mImageViewList;


    public SelectBannerPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.select_banner, this);
        vp = (ViewPager) findViewById(R.id.select_banVp);
        dotLine = (LinearLayout) findViewById(R.id.select_dol);
        // Root height is three-sevenths of the screen width; for example, 1080 px wide gives 462
        // px.
        findViewById(R.id.sb_root).getLayoutParams().height = Utils.getScreenWidth(context) * 3 / 7;
     // initData runs later from the fetch callback, since pages can't be built until the banner
     // list arrives.
     getUrlData();
    }

    private void initData() {
        initimgData();//加载图片
        // One 6 dp round dot per real banner; the duplicate pages get no dot.
        for (int i = 0; i < banList.size(); i++) {
            View view = new View(context);
            int width = Utils.dip2px(context, 6);
            LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(width, width);
            view.setLayoutParams(left);
            view.setBackgroundResource(R.drawable.dot_round);
            // The margin is set on the same params object already given to the view, before the
            // view is added, so it still applies at layout.
            left.leftMargin = Utils.dip2px(context, 6);
            dots.add(view);
            dotLine.addView(view);
        }
        // With a single banner the dots are hidden. dots.get(0) below is reached only with a
        // non-empty banList, which getUrlData guarantees.
        if (dots.size()<2)
            dotLine.setVisibility(GONE);
        dots.get(0).setSelected(true);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Maps a pager index to the real page. With three banners the pages are 0 to 4.
                // Selecting 0 sets currentPosition 3 and dot 2, selecting 4 sets currentPosition 1
                // and dot 0, and selecting 2 sets currentPosition 2 and dot 1.
                if (position == 0) {//最后一张
                    currentPosition = banList.size();
                    dotPosition = banList.size()-1;
                } else if (position == banList.size() + 1) {
                    currentPosition = 1;
                    dotPosition = 0;
                } else {
                    currentPosition = position;
                    dotPosition = position-1;
                }
                dots.get(prePosition).setSelected(false);
                dots.get(dotPosition).setSelected(true);
                prePosition = dotPosition;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state. Jumping without animation only once the
                // scroll settles swaps a duplicate end page for the real page it copies, so the
                // loop looks seamless.
                if (state == 0) {
                    // 跳到第 currentPosition 页
                    vp.setCurrentItem(currentPosition, false);
                }
            }
        });
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // mImageViewList already holds all n + 2 image views, so pages reuse those views
                // instead of being created per position.
                return mImageViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mImageViewList.get(position));
                return mImageViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Starts on index 1, the first real banner, before auto-play begins.
        vp.setCurrentItem(currentPosition);
        // While a finger is down, the grandparent SwipeRefreshLayout is disabled so horizontal
        // drags don't start a refresh, and auto-play pauses. Both resume on ACTION_UP or ACTION_CANCEL. The cast
        // requires the grandparent to be a SwipeRefreshLayout. Returning false leaves the event to
        // the pager.
        vp.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                L.i("tou---vp"+event.getAction());
                switch (event.getAction()) {
                case     MotionEvent.ACTION_DOWN:
                    case     MotionEvent.ACTION_MOVE:
                        ((SwipeRefreshLayout) getParent().getParent()).setEnabled(false);
                        handler.removeMessages(1);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((SwipeRefreshLayout) getParent().getParent()).setEnabled(true);
                        autoPlay();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        autoPlay();
    }


    /**
     * Builds n + 2 image views: index 0 shows the last banner, index n + 1 shows the first, and
     * each index i in between shows banner i − 1. Each view's click opens the target chosen by its
     * banner's kind.
     */
    private void initimgData() {
        mImageViewList = new ArrayList<>();
        for (int i = 0; i < banList.size() + 2; i++) {
            ImageView imageView = new ImageView(context);
            BannerImage bi = null;
            if (i == 0) {
                bi = banList.get(banList.size() - 1);
            } else if (i == banList.size() + 1) {
                bi = banList.get(0);
            } else {
                bi = banList.get(i - 1);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is requested at screen width by 150 dp.
            ImageUtils.loadImage(bi.getImageUrl(), imageView, Utils.getScreenWidth(context), Utils.dip2px(context, 150));
            mImageViewList.add(imageView);
            final BannerImage finalBi = bi;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                 // Kind 1 opens the post's comment list, and kind 2 opens getUrl() with
                 // ACTION_VIEW. Kind 3 opens the subject page for the post collection, or does
                 // nothing if it is null. Kind 4 passes getUrl() as an app id to Utils.gotoMarket,
                 // and any other kind does nothing.
                 if (finalBi.getKind() == 1) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra(LikePost.class.getSimpleName(), finalBi.getPost());
                        context.startActivity(intent);
                    } else if (finalBi.getKind() == 2) {
                        Uri uri = Uri.parse(finalBi.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else if (finalBi.getKind() == 3) {
                        PostCollection pc = finalBi.getPostColl();
                        if (pc == null) return;
                        context.startActivity(new Intent(context, PostSubjectActivity.class).putExtra("postCollection", pc));
                    } else if (finalBi.getKind() == 4) {
                        String appid = finalBi.getUrl();
                        Utils.gotoMarket(context,appid);
                    }
                }
            });
        }
    }

    private void getUrlData() {
        AVCloud.rpcFunctionInBackground("getBannerImagesForChild", null, new FunctionCallback<ArrayList<BannerImage>>() {
            @Override
            public void done(ArrayList<BannerImage> result, AVException e) {
                // An error, a null list or an empty list all hide the banner; initData is not
                // called then, so dots and pages stay empty.
                if (e == null && result != null && result.size() > 0) {
                    banList = result;
                    initData();
                } else {
                    findViewById(R.id.sb_root).setVisibility(GONE);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending advances are cleared before autoPlay, so reattaching doesn't leave two
        // self-rescheduling messages in the queue.
        handler.removeMessages(1);
        autoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the loop on detach keeps the handler from scrolling a pager that is off screen.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    private void autoPlay() {
        // A single banner needs no rotation. banList is also empty until a fetch succeeds, so an
        // attach before then schedules nothing.
        if (banList.size() < 2)
            return;
        handler.sendEmptyMessageDelayed(1, 3 * 1000);
    }

}
