/*
 * Shows one picture through an image matrix made of two parts: baseMatrix fits the drawable,
 * centred, in the view, and zoomMatrix adds the user's zoom and pan on top. Touches feed a
 * ScaleGestureDetector and a GestureDetector; pinches and double taps go through zoomTo, drags
 * translate zoomMatrix, and each change ends in apply, which pulls the picture back into place and
 * sets the combined matrix. reset rebuilds the fit whenever the drawable or the view size changes.
 * Taps are reported as fractions of the shown picture.
 */
package com.daltetec.xichuangzhu.child.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view, zooms it between 1x and 4x with a pinch, toggles
 * 2.5x with a double tap, and pans it while zoomed. While zoomed, the parent pager does not take
 * the drag.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Zoom relative to the fit, kept in 1 to MAX_SCALE by zoomTo; zoomMatrix's scale tracks it.
     */
    private float scale = 1f;
    private PhotoViewAttacher.OnPhotoTapListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step factor multiplies the running scale, so the zoom builds up over the
                // course of one pinch.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At scale 1 the picture fits the view, so a drag does not move it.
                if (scale > 1f) {
                    // The scroll distances point against the finger's motion, hence the negation.
                    zoomMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to 1; otherwise it zooms to 2.5 around the tap point.
                zoomTo(scale > 1f ? 1f : 2.5f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener == null) {
                    return false;
                }
                RectF shown = displayRect();
                if (shown != null && shown.contains(e.getX(), e.getY())) {
                    // A tap at the middle of the shown picture gives 0.5, 0.5 at any zoom.
                    listener.onPhotoTap(PhotoView.this, (e.getX() - shown.left) / shown.width(),
                            (e.getY() - shown.top) / shown.height());
                } else {
                    listener.onOutsidePhotoTap();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The fit depends on the drawable's size, so a new picture drops any zoom.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent may take the gesture only at scale 1 with one finger; while zoomed or
            // pinching, drags stay with this view.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // The event is always consumed, so both detectors see the whole gesture.
        return true;
    }

    /**
     * Fits the picture into the view, centred, at scale 1.
     */
    private void reset() {
        Drawable d = getDrawable();
        // The super constructor can get here before the fields are set.
        if (zoomMatrix == null || d == null || getWidth() == 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        scale = 1f;
        apply();
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // Clamps, then turns the target into a step factor. From scale 2, a target of 8 becomes 4
        // with factor 2; from 1, a target of 0.5 becomes 1 with factor 1.
        target = Math.max(1f, Math.min(MAX_SCALE, target));
        float factor = target / scale;
        scale = target;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Keeps the picture centred when it is smaller than the view and its edges on the view's
     * edges when it is larger, then shows it.
     */
    private void apply() {
        RectF shown = displayRect();
        if (shown != null) {
            zoomMatrix.postTranslate(offset(shown.left, shown.right, getWidth()), offset(shown.top, shown.bottom, getHeight()));
        }
        setImageMatrix(drawMatrix());
    }

    /**
     * Shift for one axis: centre the picture if it fits, else close a gap at its start or end. A
     * picture spanning 50 to 250 in a 400 view fits, so it moves by (400 - 200) / 2 - 50 = 50, to
     * span 100 to 300.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view but with a gap at the start: shift back so the start sits at 0.
        if (start > 0) {
            return -start;
        }
        // Gap at the end: shift forward; otherwise the picture already covers the view.
        return end < size ? size - end : 0;
    }

    private Matrix drawMatrix() {
        // Base first, then zoom, so zoom focus points and pans are in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        return drawMatrix;
    }

    /**
     * Returns the shared rect field, which each call overwrites, so read it before calling again.
     */
    private RectF displayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }
}
