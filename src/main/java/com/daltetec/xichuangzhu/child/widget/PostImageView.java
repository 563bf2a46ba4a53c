/*
 * Draws the image as usual, then, once setGifShow has turned the badge on, paints a translucent
 * black box with white "GIF" text inset 3dp from the bottom-right corner. setGifShow invalidates
 * the view so the change shows at once.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltetec.xichuangzhu.child.utils.Utils;

/**
 * Post picture that can carry a "GIF" badge in its bottom-right corner.
 */
public class PostImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean gifShow;

    public PostImageView(Context context) {
        super(context);
    }

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifShow(boolean show) {
        gifShow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!gifShow) {
            return;
        }
        paint.setTextSize(Utils.dip2px(getContext(), 10));
        int pad = Utils.dip2px(getContext(), 3);
        float textWidth = paint.measureText("GIF");
        float right = getWidth() - pad;
        float bottom = getHeight() - pad;
        // The box is as tall as the text size plus 3dp of padding above and below, so 16dp for
        // 10dp text.
        float top = bottom - paint.getTextSize() - 2 * pad;
        paint.setColor(0x99000000);
        canvas.drawRect(right - textWidth - 2 * pad, top, right, bottom, paint);
        paint.setColor(Color.WHITE);
        // The baseline is raised by the font's descent so the letters sit inside the bottom
        // padding.
        canvas.drawText("GIF", right - textWidth - pad, bottom - pad - paint.descent(), paint);
    }
}
