/*
 * Extends the support SwipeRefreshLayout with pull-up loading. dispatchTouchEvent watches raw
 * touch positions, and when the finger lifts after an upward drag of at least 100 px it checks a
 * set of conditions before firing onLoad. The target must be unable to scroll further down, not be
 * marked empty, and hold at least 10 items, and canUp must be true. After the callback it marks
 * itself loading, so the caller must call setLoading(false, ...) when loading ends to allow
 * another. The scrollable target comes from attachRecycleView or is found among the children at
 * layout time.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public static class Mode {
        public static int PULL_FROM_END=1;
        public static int BOTH=1;
    }

    private int mTouchSlop;
    private View mTarget;
    private OnLoadListener mOnLoadListener;
    /**
     * Raw screen y at ACTION_DOWN. mLastY holds the latest ACTION_MOVE y and is reset to 0 on each
     * down, so a tap with no movement can never trigger a load.
     */
    private int mYDown;
    private int mLastY;
    /**
     * While true, further pull-ups are ignored; only setLoading clears it.
     */
    private boolean isLoading = false;
    private boolean canUp = true;
    /**
     * Set through setLoading when there is no more data. attachRecycleView and setRefreshing clear
     * it again.
     */
    private boolean isEmpty = false;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public void setCanUp(boolean canUp) {
        this.canUp = canUp;
    }

    /**
     * Setting the target here stops the onLayout search from replacing it, and resets the
     * no-more-data flag.
     */
    public void attachRecycleView(View target){
        this.isEmpty = false;
        this.mTarget = target;
    }
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The child search runs only while no target is known, so an attached view is kept.
        if (mTarget == null) {
            getListView();
        }
    }

    /**
     * The loop does not break, so when several children match, the last ListView, ScrollView or
     * RecyclerView wins.
     */
    private void getListView() {
        int childs = getChildCount();
        for (int i = 0; i < childs; i++) {
            View childView = getChildAt(i);
            if (childView instanceof ListView || childView instanceof ScrollView || childView instanceof RecyclerView)
                mTarget = getChildAt(i);
        }
    }

    /**
     * With no target this returns true, which blocks pull-up loading. On API 14 and up it asks
     * ViewCompat whether the target can scroll in the positive (downward) direction.
     */
    public boolean canChildScrollDown() {
        if (mTarget == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mTarget instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mTarget;
                final View lastChild = absListView.getChildAt(absListView.getChildCount() - 1);
                if (lastChild != null) {

                    // Example: height 800 with bottom padding 20 gives a target of 780. A last
                    // child ending at 780 while the last visible position is count-1 means the
                    // list is at its end, so the method returns false.
                    final int target = absListView.getHeight() - absListView.getPaddingBottom();

                    //如果最后可见的item的角标为总个数-1，并且最后一个元素的底部未超出底部内边距，则已到底
                    return !(absListView.getLastVisiblePosition() == (absListView.getCount() - 1) && lastChild.getBottom() <= target);
                } else {
                    // A list with no visible children counts as being at the bottom.
                    return false;
                }
            } else {
                return (mTarget.getHeight() - mTarget.getScrollY()) > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(mTarget, 1);
        }
    }

    /**
     * Returns true once the visible extent plus the scroll offset reaches the full range. For
     * example, 500 + 1500 >= 2000 means the RecyclerView is at its end.
     */
    private boolean canScrollDown(RecyclerView view) {
        if (view == null) {
            return false;
        } else {
            if (view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view
                    .computeVerticalScrollRange()) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下
                mYDown = y;
                mLastY = 0;
                break;
            case MotionEvent.ACTION_UP:
                // 抬起
                L.i("aaayyy"+mYDown + "--" + mLastY);
                // Example: a down at y=900 with a last move at y=780 is a 120 px upward drag,
                // which passes the 100 px threshold. mLastY > 0 requires that at least one move
                // was seen.
                if (mLastY > 0 && (mYDown - mLastY >= 100)
                        && !this.isLoading) {
                    // Loading is marked before the listener runs, so a second gesture during the
                    // callback cannot start another load.
                    if (!canChildScrollDown() && !isEmpty && isGtthanTen() && canUp) {
                        setLoading(true,false);
                        if (mOnLoadListener != null) {
                            mOnLoadListener.onLoad();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();
            default:
                break;
        }
        // Every event still reaches the parent implementation, so pull-down refresh and child
        // scrolling behave as usual.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Requires at least 10 adapter items for a ListView or RecyclerView. Other target types always
     * pass, and any exception, such as a missing adapter, counts as too few.
     */
    private boolean isGtthanTen(){
        try {
            if (mTarget instanceof ListView) {
                if (((ListView) mTarget).getAdapter().getCount() < 10){
                    return false;
                }
            } else if (mTarget instanceof RecyclerView) {
                if (((RecyclerView) mTarget).getAdapter().getItemCount() < 10){
                    return false;
                }
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Passing isEmpty true marks the end of the data: later pull-ups do nothing and a no-more-data
     * toast is shown.
     */
    public void setLoading(boolean loading, boolean isEmpty) {
        this.isLoading = loading;
        this.isEmpty = isEmpty;
        if (isEmpty) {
            ToastUtils.shortShowToast("暂无更多数据");
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    public void setLoadNoFull(boolean nofull) {
        //do nothing
    }

    /**
     * Sets the refresh spinner to cycle through four holo colours.
     */
    public void setColors() {
        super.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    /**
     * Any refresh clears the no-more-data flag. Starting a refresh moves the spinner to end 24dp
     * from the top, converted to pixels through Utils.dip2px.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        this.isEmpty = false;
        if (refreshing) {
            setProgressViewOffset(false, 0, Utils.dip2px(getContext(), 24.0F));
        }
        super.setRefreshing(refreshing);
    }

    /**
     * Called from dispatchTouchEvent once per pull-up that passes every check.
     */
    public interface OnLoadListener {
        public void onLoad();
    }

}
