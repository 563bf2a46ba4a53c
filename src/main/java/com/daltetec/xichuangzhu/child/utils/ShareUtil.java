/*
 * Shares content through the Umeng social SDK: a screenshot of a view, a web link, an image from a
 * URL, resource or bitmap, or a video link. Each method builds a media object, then a ShareAction
 * with an anonymous UMShareListener that shows a result toast. One overload sends straight to a
 * given platform with share(). All the others open the SDK's share board, listing the platforms in
 * displaylist, with open(). In the board variants, onStart shows the activity's loading dialog
 * when the activity is an XCZBaseFragmentActivity, and onResult, onError and onCancel dismiss it
 * before showing their toast.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {
    /**
     * The five platforms offered on the share board, in display order. Every overload except the
     * platform-specific one uses this list.
     */
    private static final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,};
    /**
     * Renders the view to a bitmap at the given width through ScreenshotUtil and sends it directly
     * to plat, with no board. Only success and failure get a toast; start and cancel do nothing,
     * and no loading dialog is shown.
     */
    public static void share(SHARE_MEDIA plat, final Activity activity, View view, int width){
        Bitmap bitmap = ScreenshotUtil.viewToBitmap(activity,view,width);
        UMImage image = new UMImage(activity, bitmap);
        // The thumbnail is a second UMImage built over the same bitmap, so the preview matches the
        // full image.
        image.setThumb(new UMImage(activity, bitmap));
        // The listener is an anonymous class that captures activity, which is why the parameter is
        // final; a new listener is made for every share.
        new ShareAction(activity).setPlatform(plat).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Success toast; the same message is used by every overload.
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).withMedia(image).share();

    }
    /**
     * Takes the same screenshot as the platform-specific overload but opens the share board
     * instead. It adds the loading dialog and a cancellation toast.
     */
    public static void share(final Activity activity, View view, int width){
        Bitmap bitmap = ScreenshotUtil.viewToBitmap(activity,view,width);
        UMImage image = new UMImage(activity, bitmap);
        image.setThumb(new UMImage(activity, bitmap));
        new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // The instanceof check only guards showing the dialog, because xczLoadingDialog
                // exists only on XCZBaseFragmentActivity.
                if (activity instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) activity).xczLoadingDialog.show();
                }

            }

            // Each terminal callback dismisses the dialog opened in onStart before it shows its
            // toast.
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                // Board shares also report a cancellation, which the direct share leaves silent.
                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withMedia(image).open();

    }
    /**
     * Shares a web link with a title, a description and a thumbnail fetched from imgUrl. A null
     * url returns before anything is built, so no board and no toast appear.
     */
    public static void share(final Activity activity, String url, String imgUrl,
                             String title,String content) {
        if ( url== null) return;
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        // This UMImage is built from a URL string, so the SDK loads the thumbnail from that
        // address rather than from local data.
        web.setThumb(new UMImage(activity, imgUrl));  //缩略图
        web.setDescription(content);//描述

        // The UMWeb built above is attached with withMedia, so the board shares a link card rather
        // than a bare image.
        new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) activity).xczLoadingDialog.show();
                }

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withMedia(web).open();
    }

    /**
     * Shares one image that the SDK loads from imageurl. There is no null check here, unlike the
     * link and video overloads.
     */
    public static void share(final Activity activity, String imageurl) {
        new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) activity).xczLoadingDialog.show();
                }

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withMedia(new UMImage(activity, imageurl)).open();

    }

    /**
     * Shares an image taken from an Android resource id, for example a drawable.
     */
    public static void share(final Activity activity,int imageRes) {
        new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) activity).xczLoadingDialog.show();
                }

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withMedia(new UMImage(activity, imageRes)).open();

    }
    /**
     * Shares the given bitmap as it is, with no rendering, scaling or thumbnail, unlike the
     * screenshot overloads.
     */
    public static void share(final Activity activity, Bitmap bitmap) {
        new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) activity).xczLoadingDialog.show();
                }

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withMedia(new UMImage(activity, bitmap)).open();

    }

    /**
     * Works like the web-link share but wraps url in a UMVideo. A null url returns at once without
     * opening the board.
     */
    public static void shareVideo(final Activity activity,String url,String imgUrl,String title,String content){
        if ( url== null) return;
        UMVideo video = new UMVideo(url);
        video.setTitle(title);//标题
        // The thumbnail is loaded from imgUrl, the same way as in the web-link share.
        video.setThumb(new UMImage(activity, imgUrl));  //缩略图
        video.setDescription(content);//描述

        new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof XCZBaseFragmentActivity) {
                    ((XCZBaseFragmentActivity) activity).xczLoadingDialog.show();
                }

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ((XCZBaseFragmentActivity) activity).xczLoadingDialog.dismiss();
                Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }).withMedia(video).open();
    }
}
