/*
 * Image-loading callback that sets each target ImageView to center-crop scaling and fades a bitmap
 * in only the first time its URI completes loading. One shared instance, reachable through the
 * public static field, keeps a process-wide list of URIs already faded. A later load of the same
 * URI, even into another view, therefore appears without animation.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    public static AnimateFirstDisplayListener instance = new AnimateFirstDisplayListener();


    private AnimateFirstDisplayListener() {
    }

    /**
     * Synchronized wrapper, so calls from different threads do not corrupt the list; entries are
     * only added, never removed.
     */
    List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());


    @Override
    public void onLoadingStarted(String imageUri, View view) {
        ImageView imageView = (ImageView) view;
        // 动态设置图片，并让图片居中裁减
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ImageView imageView = (ImageView) view;
        if (imageView != null) {
            // 动态设置图片，并让图片居中裁减
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap leaves the URI unrecorded, so a later successful load of it still fades
        // in.
        if (loadedImage == null || view == null) {
            return;
        }
        ImageView imageView = (ImageView) view;
        // 动态设置图片，并让图片居中裁减
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        boolean firstDisplay = !displayedImages.contains(imageUri);
        if (firstDisplay) {
            FadeInBitmapDisplayer.animate(imageView, 500);
            displayedImages.add(imageUri);
        }
    }
}
