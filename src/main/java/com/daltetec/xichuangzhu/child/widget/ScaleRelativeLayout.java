/*
 * A LinearLayout that behaves as a swipeable card. While it is marked top and flipping is allowed,
 * a horizontal drag rotates it and, past a threshold, moves it with the finger; on release it
 * either flies off left or right or springs back. dispatchTouchEvent sees each event first and
 * decides whether ancestors may intercept, onTouchEvent tracks the drag and updates
 * mCurrentStatus, and setOnUpLayoutStat picks the exit or return animation from that status.
 * mRecorderX/Y and mRecordRotation carry the last drag offset to the animators, which reset the
 * view and report through OnDismissListener.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ScaleRelativeLayout extends LinearLayout {

    /**
     * Set to PULL on down, to LOAD_LEFT or LOAD_RIGHT once the horizontal drag passes
     * DISTANCE_FRASH, to RETURN_PULL when it comes back inside that distance, and to NORMAL after
     * up or cancel.
     */
    private int mCurrentStatus;

    private final int SCALE_ADD = 30;
    /**
     * Horizontal distance in raw pixels that must be exceeded for a release to dismiss; a drag of
     * -200 gives LOAD_LEFT, while 150 exactly does not count.
     */
    private final int DISTANCE_FRASH = 150;
    private int mStandardLocationViewId;
    private int mDownX;
    private int mDownY;
    /**
     * Captured on the first layout pass only.
     */
    public int mRecordLeft;
    public int mRecordTop;
    public int mRecordRight;
    public int mRecordBotton;
    private float mRecorderX;
    private float mRecorderY;
    private int mMoveX;
    private int mMoveY;

    public final int STATUS_NORMAL = 0;
    public final int STATUS_PULL = 1;
    public final int STATUS_LOAD_LEFT = 2;
    public final int STATUS_LOAD_RIGHT = 3;
    public final int STATUS_RETURN_PULL = 4;
    /**
     * Read from the layout params on each measure and written back after a drag that grew past the
     * threshold.
     */
    private int mOriginalHeight;
    private int mOriginalWidth;
    private boolean mFirstLayoutFlag = true;
    private boolean mFirstMoveFlag = true;
    private OnDismissListener mDismissListener;
    private float mRecordRotation;
    private boolean isTop;
    private Context mCtx;
    /**
     * When false, onTouchEvent consumes nothing unless isCatagory is set.
     */
    boolean canFlip = true;


    public boolean isCanFlip() {
        return canFlip;
    }

    public void setCanFlip(boolean canFlip) {
        this.canFlip = canFlip;
    }

    public ScaleRelativeLayout(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    private void init() {
        isTop = false;
        mCurrentStatus = STATUS_NORMAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initSize();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mFirstLayoutFlag) {
            mRecordLeft = l;
            mRecordTop = t;
            mRecordRight = r;
            mRecordBotton = b;
            mFirstLayoutFlag = false;
        }
        switch (mCurrentStatus) {
            case STATUS_NORMAL:
                break;
            case STATUS_PULL:
                break;
            case STATUS_LOAD_RIGHT:
                break;
            case STATUS_LOAD_LEFT:
                break;
            default:
                break;
        }


    }

    private void initSize() {
        // Requires layout params to exist already, and they may hold MATCH_PARENT or WRAP_CONTENT
        // constants rather than pixel sizes.
        ViewGroup.LayoutParams params = getLayoutParams();
        mOriginalHeight = params.height;
        mOriginalWidth = params.width;
    }

    /**
     * View-local down position used only for the intercept decision, separate from the raw
     * mDownX/mDownY used for dragging.
     */
    int dx;
    int dy;
    boolean isMove;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dx = (int) event.getX();
                dy = (int) event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int mx = (int) event.getX();
                int my = (int) event.getY();
                isMove = true;
                // A mostly vertical move lets ancestors intercept, for example to scroll. A
                // horizontal move frees them only when it goes left, so a rightward drag stays
                // with the card. From (100,100) to (60,110): 10 < 40 and 60 - 100 = -40 < 0, so
                // the parent may take over.
                if (Math.abs(my - dy) > Math.abs(mx - dx)) {//不禁止
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {//禁止
                    if (mx - dx < 0)
                        getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores the block so the next gesture again starts owned by the card.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isCatagory;
    /**
     * When true, every touch gets plain LinearLayout handling, checked even before canFlip.
     */
    public void setCanClick(boolean r){
        this.isCatagory = r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCatagory){
            return super.onTouchEvent(event);
        }
        if (!isCanFlip()) {
            return false;
        }
        if (isTop) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because getX would shift as the view itself
                    // is translated during the drag.
                    mDownX = (int) event.getRawX();
                    mDownY = (int) event.getRawY();
                    setOnDownLayoutStat();
                    mRecorderX = 0;
                    mRecorderY = 0;
                    mFirstMoveFlag = true;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Runs at most once per gesture, and the cleared flag later tells
                    // setOnUpLayoutStat to restore the size again.
                    if (mFirstMoveFlag && Math.abs(mMoveX - mDownX) > DISTANCE_FRASH) {
                        setScaleBigger();
                        mFirstMoveFlag = false;
                    }

                    mMoveX = (int) event.getRawX();
                    mMoveY = (int) event.getRawY();
                    setOnMoveLayoutStat(mMoveX - mDownX, mMoveY - mDownY);
                    break;
                case MotionEvent.ACTION_UP:
                    // isMove is set by dispatchTouchEvent on any move.
                    if (isMove) {
                        setOnUpLayoutStat();
                    }
                    mCurrentStatus = STATUS_NORMAL;
                    if (isMove) {
                        // Consumes the up after a drag; super gets a cancel instead, so it clears
                        // the pressed state without treating it as a click.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The finger never released, so a pulled-out card springs back, not off.
                    if (mCurrentStatus == STATUS_LOAD_LEFT || mCurrentStatus == STATUS_LOAD_RIGHT) {
                        mCurrentStatus = STATUS_RETURN_PULL;
                    }
                    setOnUpLayoutStat();
                    mCurrentStatus = STATUS_NORMAL;
                    break;
                default:
                    break;
            }
            // Forwarding to super keeps the pressed state and click handling in step, and
            // returning true keeps the rest of the gesture coming to this view.
            super.onTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void setOnMoveLayoutStat(int movex, int movey) {

        // Rotation in degrees is the horizontal offset divided by 12 with integer division, so 150
        // gives 12 and -30 gives -2.
        int move = movex / 12;
        mRecordRotation = move;
        setRotation(move);


        if (Math.abs(movex) > DISTANCE_FRASH) {
            //位移
            if (movex < 0) {
                mCurrentStatus = STATUS_LOAD_LEFT;
            } else if (movex > 0) {
                mCurrentStatus = STATUS_LOAD_RIGHT;
            }

        } else {
            // Coming back inside the threshold after crossing it demotes the card so that release
            // springs it back.
            if (mCurrentStatus == STATUS_LOAD_LEFT || mCurrentStatus == STATUS_LOAD_RIGHT) {
                mCurrentStatus = STATUS_RETURN_PULL;
            }
        }

        // Translation follows the finger only after status leaves PULL, meaning after the offset
        // first passes 150. Before that only rotation tracks the drag: movex 100 rotates by 8
        // without moving, while 200 sets LOAD_RIGHT and translates by 200.
        if (mCurrentStatus != STATUS_PULL) {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            int sc = Math.abs(movey);

            this.setLayoutParams(params);
            float recorderX = 1 * movex;
            float recorderY = 1 * movey;
            // Saved as the starting point of the release animations.
            mRecorderX = recorderX;
            mRecorderY = recorderY;
            setTranslationX(recorderX);
            setTranslationY(recorderY);
        }
    }

    private void setOnDownLayoutStat() {
        mCurrentStatus = STATUS_PULL;
    }

    private void setScaleBigger() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        //恢复高度
        params.height = mOriginalHeight;
        //恢复宽度
        params.width = mOriginalWidth;

        this.setLayoutParams(params);
    }

    /**
     * In NORMAL status no animation starts, and the size is restored only when the growth step ran
     * during this gesture.
     */
    private void setOnUpLayoutStat() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (mCurrentStatus == STATUS_LOAD_LEFT) {
            dissmissAnimator(this, 0);
        } else if (mCurrentStatus == STATUS_LOAD_RIGHT) {
            dissmissAnimator(this, 1);
        } else if (mCurrentStatus == STATUS_PULL || mCurrentStatus == STATUS_RETURN_PULL) {
            reductionAnimator(this);
        }

        if (!mFirstMoveFlag) {
            //恢复高度
            params.height = mOriginalHeight;
            //恢复宽度
            params.width = mOriginalWidth;
        }

        this.setLayoutParams(params);
    }

    private void dissmissAnimator(final View view, final int status) {

        // Flies out linearly over 200ms by 600dp, which is 1200px at density 2. The card also
        // slides downward, and its rotation keeps following translation / 12.
        int dimensionPixelSize = dip2px(mCtx, 600);
        ValueAnimator animator = ValueAnimator.ofInt(0, dimensionPixelSize);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animator.getAnimatedValue();
                //位移动画实现
                if (status == 0) {
                    float moveX = mRecorderX - value;
                    view.setTranslationX(moveX);
                    view.setRotation(moveX / 12);
                } else {
                    float moveXL = mRecorderX + value;
                    view.setTranslationX(moveXL);
                    view.setRotation(moveXL / 12);
                }

                view.setTranslationY(mRecorderY + value);

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //结束 处理回调 dismiss
                setRotation(0);
                mRecorderX = 0;
                mRecorderY = 0;
                setTranslationX(0);
                setTranslationY(0);
                if (mDismissListener != null) {
                    if (status == 0) {
                        mDismissListener.onLeftDismiss(view);
                    } else if (status == 1) {
                        mDismissListener.onRightDismiss(view);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void reductionAnimator(final View view) {
        // A tiny drag, such as movex 5, leaves rotation at 0 (5 / 12) and no translation. Clearing
        // isMove here lets the up event reach super as a normal up, so it still counts as a click.
        if (mRecordRotation == 0 && mRecorderX == 0 && mRecorderY == 0) {
            isMove = false;
            return;
        }
        // Rotation runs back to 0 over 100ms, and translation is scaled by the same fraction so
        // both finish together; with a recorded 20 degrees and 240px, reaching 10 degrees places
        // the card at 120px.
        ValueAnimator animator = ValueAnimator.ofFloat(mRecordRotation, 0);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float rotation = (Float) animator.getAnimatedValue();
                view.setRotation(rotation);
                float scale = 0;
                if (mRecordRotation != 0) {
                    scale = rotation / mRecordRotation;
                }
                float moveX = mRecorderX * scale;
                float moveY = mRecorderY * scale;
                view.setTranslationX(moveX);
                view.setTranslationY(moveY);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // mRecordRotation keeps its value, but the zeroed offsets stop a later spring-back
                // from reusing this drag's translation.
                mRecorderX = 0;
                mRecorderY = 0;
                if (mDismissListener != null) {
                    mDismissListener.onReduction(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();


    }

    public int getmCurrentStatus() {
        return mCurrentStatus;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;

    }

    public boolean getIsTop() {
        return isTop;
    }

    /**
     * Despite its name, this stores the given id.
     */
    public void getStandardLocationViewId(int viewId) {
        mStandardLocationViewId = viewId;

    }

    public int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The result is truncated, so 600dp at density 2.75 gives 1650px.
        return (int) (dpValue * scale);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mDismissListener = onDismissListener;
    }

    /**
     * The left and right callbacks fire after the fly-out animation, and onReduction fires after
     * the spring-back animation.
     */
    public interface OnDismissListener {
        void onLeftDismiss(View view);

        void onRightDismiss(View view);

        void onReduction(View view);
    }
}
