/*
 * Lays out a post as a shareable card (author, time, optional title, quote, poem and image) and
 * tells a listener when the image it waits on has finished loading. initView inflates the layout
 * and binds the views, setData fills them and starts the image loads, and getShareView hands back
 * the inner layout meant to be captured. One load is tracked: the post image when the post has
 * one, otherwise the avatar. loadComplete is called when that load completes, fails or is
 * cancelled.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.child.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShareContentView extends LinearLayout {
    /**
     * Used by initView to inflate the layout.
     */
    private Context context;
    private ImageView av,iv;
    private TextView name,time,quote,title, wtitle,content;
    private LinearLayout sharePl,shareMainview;
    private LoadCompleteListener listener;
    public ShareContentView(Context context) {
        super(context);
        this.context= context;
        initView();
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.share_content_view,this);
        av = (ImageView) findViewById(R.id.share_avatar);
        iv = (ImageView) findViewById(R.id.share_iv);
        name = (TextView) findViewById(R.id.share_name);
        time = (TextView) findViewById(R.id.share_time);
        quote = (TextView) findViewById(R.id.share_quote);
        title = (TextView) findViewById(R.id.share_title);
        wtitle = (TextView) findViewById(R.id.share_poetry_title);
        content = (TextView) findViewById(R.id.share_poetry_content);
        sharePl = (LinearLayout) findViewById(R.id.share_poetry_line);
        shareMainview = (LinearLayout) findViewById(R.id.share_mainview);
    }

    /**
     * Call setOnComplete first: the listener is read only when a load callback runs, so a listener
     * set after a fast or cached load has finished is not notified.
     */
    public void setData(LikePost post) {
        name.setText(post.getAuthorName());
       // Market posts show a fixed label in place of the formatted creation date.
       if (post.isMarketPost())
            time.setText("发布了商品");
        else
            time.setText("写于 " + DateTimeFormat.dateFormat(post.getCreatedAt()));
        // These branches only switch views to VISIBLE. An empty title or quote, or missing works,
        // leaves the visibility that the layout or an earlier call gave those views.
        if (!TextUtils.isEmpty(post.getTitle())) {
            title.setText(post.getTitle());
            title.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(post.getQuote())) {
            quote.setText(post.getQuote());
            quote.setVisibility(VISIBLE);
        }
        if (post.getWorks() != null) {
            sharePl.setVisibility(VISIBLE);
            wtitle.setText(post.getWorks().getTitle());
            content.setText(post.getWorks().getContent());
        }

        // With a post image, the avatar is loaded without a callback and the listener waits on the
        // post image. Without one, the avatar load at 100×100 is the one waited on.
        if(!TextUtils.isEmpty(post.getImageUrl())){
            ImageUtils.loadImage(post.getAvatarUrl(100),av);
            iv.setVisibility(VISIBLE);
            // loadImage with a listener decodes into a Bitmap instead of binding to a view, so
            // onLoadingComplete sets the result on iv by hand.
            ImageLoader.getInstance().loadImage(post.getImageUrl(),ImageUtils.getLocalOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // A failure still reports completion so the caller isn't left waiting; the
                    // image view keeps whatever it showed.
                    if(listener!=null)
                        listener.loadComplete();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    // A null bitmap skips setting the image but still notifies the listener.
                    if(bitmap!=null)
                        iv.setImageBitmap(bitmap);
                    if(listener!=null)
                        listener.loadComplete();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if(listener!=null)
                        listener.loadComplete();
                }
            });
        }else {
            ImageSize mImageSize = new ImageSize(100,100);
            ImageLoader.getInstance().loadImage(post.getAvatarUrl(100),mImageSize, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if(listener!=null)
                        listener.loadComplete();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if(bitmap!=null)
                        av.setImageBitmap(bitmap);
                    if(listener!=null)
                        listener.loadComplete();
                }
                @Override
                public void onLoadingCancelled(String s, View view) {
                    if(listener!=null)
                        listener.loadComplete();
                }
            });

        }



    }

    /**
     * Returns the inner main layout rather than this view, so a capture covers only share_mainview
     * and its children.
     */
    public View getShareView() {
        return shareMainview;
    }

    public interface LoadCompleteListener {
        void  loadComplete();
    }

    public void setOnComplete(LoadCompleteListener listener) {
        this.listener = listener;

    }
}
