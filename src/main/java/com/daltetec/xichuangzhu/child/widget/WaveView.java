package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.xichuangzhu.child.utils.Utils;

/**
 * Moving sine wave shown while a recording runs; it animates only while visible.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dip2px(context, 2));
        paint.setColor(0xffd33a31);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 0; x <= w; x += 4) {
            double angle = 4 * Math.PI * x / w;
            // The envelope keeps the ends of the wave on the middle line.
            path.lineTo(x, mid + (float) (mid * 0.8 * Math.sin(Math.PI * x / w) * Math.sin(angle + phase)));
        }
        canvas.drawPath(path, paint);
        phase += 0.15f;
        postInvalidateOnAnimation();
    }
}
