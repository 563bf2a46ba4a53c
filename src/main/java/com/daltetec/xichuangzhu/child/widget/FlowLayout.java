/*
 * Measures and places child views in wrapping rows. onMeasure measures every child against the
 * parent's specs, then calls arrange without placing anything to get the total width and height of
 * the rows. onLayout runs the same arrange walk again with placing turned on, so both passes use
 * one rule to break rows. Taps on children added through addChildView go, with the index given at
 * add time, to one listener field that is read at tap time, so it can be set or replaced after
 * children are added.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.xichuangzhu.child.utils.Utils;

/**
 * Lays its children out left to right, starting a new row when the next one does not fit, with
 * 5dp between them.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels, used both between items in a row and between rows; it is fixed at
     * construction from 5dp.
     */
    private final int space;
    /**
     * While null, taps on added children are ignored.
     */
    private OnItemClickListener listener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = Utils.dip2px(context, 5);
    }

    /**
     * Adds child; a tap on it reports position to the OnItemClickListener.
     */
    public void addChildView(View child, final int position) {
        addView(child);
        // The position is captured when the child is added, so removing or reordering children
        // later does not change the number a tap reports.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItenClick(position);
                }
            }
        });
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width every child stays on one row; otherwise a row may use the spec
        // size less the horizontal padding, e.g. 360px with 16px padding on each side gives 328px.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children must be measured before arrange reads their measured widths and heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = arrange(maxWidth, false);
        // resolveSize lets an EXACTLY spec override the content size and lets an AT_MOST spec cap
        // it.
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the children row by row, placing them when layout is set. Returns the used width and
     * height.
     */
    private int[] arrange(int maxWidth, boolean layout) {
        // x is the next child's left edge within its row, y is the top of the current row, and
        // width is the widest right edge seen so far.
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test keeps a child wider than maxWidth on its own row instead of leaving
            // an empty row before it. Example: with maxWidth 100, space 10 and three 40px
            // children, the second starts at x=50 (50+40=90 fits); the third would start at x=100
            // and end at 140, so it wraps to y = rowHeight + 10.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + space;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // Measured before x moves on, so the trailing gap after the last item is not counted.
            width = Math.max(width, x + w);
            x += w + space;
            rowHeight = Math.max(rowHeight, h);
        }
        // The height includes the last row; with no visible children the result is {0, 0}.
        return new int[]{width, y + rowHeight};
    }

    public interface OnItemClickListener {
        void onItenClick(int position);
    }
}
