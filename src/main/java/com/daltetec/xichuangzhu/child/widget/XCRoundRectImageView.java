/*
 * Clips the canvas to a rounded rectangle the size of the view with 5dp corners before ImageView
 * draws. Only the drawable is cut at the corners, because the background is drawn before onDraw.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltetec.xichuangzhu.child.utils.Utils;

/**
 * ImageView clipped to a rectangle with 5dp rounded corners.
 */
public class XCRoundRectImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Utils.dip2px(getContext(), 5);
        // The rectangle and path are rebuilt on every draw, so a change in size takes effect on
        // the next draw.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must come before super.onDraw to affect the picture.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
