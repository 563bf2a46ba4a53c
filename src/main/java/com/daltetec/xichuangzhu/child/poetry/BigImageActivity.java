/*
 * A full-screen pager over the image URLs or local paths passed in the Intent, starting at a given
 * index, with one indicator dot per page. initVp builds the PhotoViews and dots up front, one per
 * entry, and the pager adapter only attaches and detaches these prebuilt views. Images load
 * lazily: the start page loads in initVp or through onPageSelected, and every other page loads
 * when it is selected. A tap on an image closes the screen. The save button opens a menu that, for
 * a logged-in user, either downloads the current image to external storage and registers it with
 * the gallery, or starts sharing it.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.photoview.HackyViewPager;
import com.daltetec.xichuangzhu.child.photoview.PhotoView;
import com.daltetec.xichuangzhu.child.photoview.PhotoViewAttacher;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.MenuDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends XCZBaseFragmentActivity {

    private HackyViewPager vp;
    private List<View> dots = new ArrayList<>();
    private List<PhotoView> photoViews = new ArrayList<>();
    /**
     * position is the start page from the Intent. oldPosition is the page whose dot is currently
     * selected.
     */
    private int position, oldPosition;
    private LinearLayout dotLine;
    /**
     * One loading dialog serves both image loading and saving. It is shown when a load or save
     * starts and dismissed by their completion callbacks.
     */
    private LoadingDialog dialog;
    private List<String> urlList;
    private ImageView save;

    @Override
    protected Boolean getStatusbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(R.style.BigIMgTh);
        setContentView(R.layout.activity_big_image);

        dialog = new LoadingDialog(this);

        // With no urls extra, initVp returns early and no pages appear. The position extra must be
        // a valid index into this list, because it is used to pick a dot.
        urlList = getIntent().getStringArrayListExtra("urls");

        position = getIntent().getIntExtra("position", 0);

        save = (ImageView) findViewById(R.id.save_img);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });

        initVp();
    }

    private void initVp() {

        if (urlList == null || urlList.size() == 0) return;
        L.i("url--" + urlList.get(0));
        vp = (HackyViewPager) findViewById(R.id.bigimg_vp);
        dotLine = (LinearLayout) findViewById(R.id.bigimg_dol);
        for (int i = 0; i < urlList.size(); i++) {

            View dot = new View(this);
            // Each dot is a 6dp square. The 6dp left margin is set on lp before addView, so it
            // takes effect in the indicator row.
            int px = Utils.dip2px(this, 6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.dot_round);
            lp.leftMargin = Utils.dip2px(this, 6);
            dots.add(dot);
            dotLine.addView(dot);

            // There is one PhotoView per URL, kept at the same index in photoViews, so a page
            // index finds both its view and its URL.
            PhotoView photoView = new PhotoView(this);
            photoViews.add(photoView);
            // the first page is not reported by onPageSelected, so load it here
            if (this.position == 0 && i == 0) {
                // For a nonzero start page, setCurrentItem at the end of initVp moves the pager
                // off page 0, and onPageSelected then loads that page.
                loadImg(photoView, urlList.get(this.position));
            }

            // A tap inside or outside the image closes the viewer.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }

                @Override
                public void onOutsidePhotoTap() {
                    finish();
                }
            });
        }

        // A single image gets no indicator row.
        if (dots.size() < 2) {
            dotLine.setVisibility(View.GONE);
        }
        // Selects the start page's dot. oldPosition lets onPageSelected clear this dot on the
        // first swipe.
        dots.get(position).setSelected(true);
        oldPosition = position;

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the selection from the previous dot to the new one, then loads that page's
                // image. A page is loaded again each time it is selected.
                dots.get(oldPosition).setSelected(false);
                dots.get(position).setSelected(true);
                oldPosition = position;
                L.i("urls--sele--" + position);
                loadImg(photoViews.get(position), urlList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter hands out the prebuilt PhotoView for a position and removes it on destroy.
        // The same view object is added again later, so the image already set on it stays without
        // a new load.
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView pv = photoViews.get(position);
                container.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return pv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page object is its own view, so an identity check is enough.
                return arg0 == arg1;
            }
        });
        // Called after setAdapter so the pager can jump to the start page. For example, position 2
        // with three URLs shows the third page.
        vp.setCurrentItem(position);
    }

    private void saveImageToGallery(final String url) {
        dialog.show();
        // Images are saved to a xichuangzhu folder at the root of external storage. mkdir creates
        // only that one folder level.
        final File appDir = new File(android.os.Environment.getExternalStorageDirectory(), "xichuangzhu");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The extension follows the URL's suffix: a URL ending in gif is saved as .gif, and
        // anything else as .jpg. The file name is the current time in milliseconds plus that
        // extension.
        String ext = ".jpg";
        if (url.endsWith("gif")) {
            ext = ".gif";
        }
        final String fileName = System.currentTimeMillis() + ext;
        final File file = new File(appDir, fileName);
        if (file.exists()) {
            file.delete();
        }

        // The download runs off the main thread and reports back with a string: "1" when the file
        // was written, "0" after any exception.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection conn = null;
                InputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    URL sourceUrl = new URL(url);
                    conn = (HttpURLConnection) sourceUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    // The headers make the request look like one from a browser, and Referer is
                    // set to the image URL itself.
                    conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", url);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.connect();
                    inStream = conn.getInputStream();
                    // A missing or zero Content-Length counts as failure. The exception is caught
                    // below and the task returns "0", so a response without a declared length is
                    // not saved.
                    int totalLen = conn.getContentLength();
                    if (totalLen <= 0) {
                        throw new RuntimeException("无法获取文件");
                    }

                    if (inStream == null) {
                        throw new RuntimeException("InputStream is null");
                    }

                    outStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int downLoadFileSize = 0;
                    int len = 0;

                    // Copies in 1 KB chunks and stops once the byte count reaches Content-Length.
                    // For example, with a length of 2500, reads of 1024, 1024 and 452 bytes end
                    // the loop at 2500.
                    while ((len = inStream.read(buf)) != -1) {
                        outStream.write(buf, 0, len);
                        downLoadFileSize = downLoadFileSize + len;
                        if (downLoadFileSize >= totalLen) {
                            break;
                        }
                    }
                    outStream.flush();
                    outStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    return "0";
                } finally {
                    // This finally block runs on every path, including the "0" return, so both
                    // streams and the connection are released even after a failure.
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return "1";
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread. On success, the file is inserted into MediaStore as a
                // new image, and a media-scan broadcast for the file's URI lets the gallery pick
                // it up.
                dialog.dismiss();
                if ("1".equals(s)) {
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.shortShowToast("保存成功");
                    } catch (FileNotFoundException e) {
                        ToastUtils.shortShowToast("保存失败");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        ToastUtils.shortShowToast("保存失败");
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));   // notify system gallery
                } else {
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        }.execute();
    }

    /**
     * Picks a loader by the form of the URL. A gif suffix goes through Glide as an animated
     * GifDrawable with its source cached on disk. An http prefix goes through Universal Image
     * Loader as a bitmap. Anything else is decoded as a local file path.
     */
    private void loadImg(final PhotoView zoomiv, String url) {
        dialog.show();
        // The gif test comes first, so a local path ending in gif is also handed to Glide.
        if (url.endsWith("gif")) {
            Glide.with(this)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            zoomiv.setImageDrawable(resource);
                            // Starts the animation once the drawable is set on the view.
                            resource.start();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else if (url.startsWith("http")) {
            ImageLoader.getInstance().loadImage(url, ImageUtils.getLocalOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    zoomiv.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {

            try {
                // An out-of-memory error while decoding is swallowed and the view keeps no new
                // image. The dialog is still dismissed below.
                zoomiv.setImageBitmap(BitmapFactory.decodeFile(url));
            } catch (OutOfMemoryError e) {

            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Offers saving and sharing for the page currently shown in the pager.
     */
    private void showPop() {
        List<String> items = new ArrayList<>();
        items.add("保存到相册");
        items.add("分享");

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both actions need a logged-in user. Without one, the login screen opens and this
                // menu is not dismissed.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(BigImageActivity.this, LoginActivity.class));
                    return;
                }

                // Checks that the current index is within the URL list before reading it.
                if (vp.getCurrentItem() >= urlList.size()) return;
                String url = urlList.get(vp.getCurrentItem());

                switch (position) {
                    case 0:
                        saveImageToGallery(url);
                        break;
                    case 1:
                        // Sharing passes the URL and type through fields inherited from the base
                        // activity, which are set before showSharePopupWindow is called.
                        userImg = url;
                        shType = 5;
                        showSharePopupWindow();
                        break;
                }
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
