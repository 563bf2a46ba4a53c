/*
 * Each row gets a strip of space below it from getItemOffsets, and onDraw fills the same strip
 * with a grey rectangle. Both methods go through skip, so with firstNot set the first adapter row
 * gets neither the space nor the line.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given height under each row, inset by margin px on the left.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int margin;
    private final int height;
    private boolean firstNot;

    public DividerDecoration(Context context, int margin, int height) {
        this.margin = margin;
        this.height = height;
        paint.setColor(0xffe5e5e5);
    }

    /**
     * With firstNot set, the first row gets no line.
     */
    public DividerDecoration setFirstNot(boolean firstNot) {
        this.firstNot = firstNot;
        return this;
    }

    /**
     * This checks the adapter position, not the child index, so it keeps matching the first item
     * after scrolling. When that row is off screen, nothing is skipped.
     */
    private boolean skip(View child, RecyclerView parent) {
        return firstNot && parent.getChildAdapterPosition(child) == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, skip(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans from the left padding plus margin to the right padding edge. For example,
        // width 400, padding 0 and margin 16 give 16 to 400.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (skip(child, parent)) {
                continue;
            }
            // The bottom of the row's layout is where the gap reserved by getItemOffsets begins,
            // so the rectangle fills that gap exactly.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
