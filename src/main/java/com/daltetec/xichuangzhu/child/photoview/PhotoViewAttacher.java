package com.daltetec.xichuangzhu.child.photoview;

import android.view.View;

/**
 * Holds the tap callback type of PhotoView.
 */
public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /**
         * A tap on the picture; x and y are fractions (0 to 1) of the shown picture's width and height.
         */
        void onPhotoTap(View view, float x, float y);

        /**
         * A tap on the view outside the picture.
         */
        void onOutsidePhotoTap();
    }
}
