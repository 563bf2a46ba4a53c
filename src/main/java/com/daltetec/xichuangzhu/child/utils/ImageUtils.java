package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Image loading through Universal Image Loader, which XichuangzhuApplication configures.
 */
public class ImageUtils {
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Full-size images (the image viewer, shared pictures) go to the disk cache only.
     */
    private static final DisplayImageOptions localOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Decodes the image at about width x height px rather than at the view's size.
     */
    public static void loadImage(String url, ImageView imageView, int width, int height) {
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
                new ImageSize(width, height), null, null);
    }

    public static DisplayImageOptions getLocalOptions() {
        return localOptions;
    }

    /**
     * Draws the drawable resource into a width x height bitmap.
     */
    public static Bitmap compressImage(Context context, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
