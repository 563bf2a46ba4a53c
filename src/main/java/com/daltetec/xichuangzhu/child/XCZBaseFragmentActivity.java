/*
 * Base fragment activity that gathers shared behaviour: light status bar, analytics pause and
 * resume, video-player cleanup, the share dispatcher and a floating audio bar. Analytics and the
 * share API run only once XichuangzhuApplication.initSure is true; doLazyInit lets an activity
 * create the share API after the SDKs finish starting. The floating bar is a separate window added
 * through WindowManager. Back-key handling and onDestroy remove it.
 */
package com.daltetec.xichuangzhu.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.utils.AudioPlayer;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ShareUtil;
import com.daltetec.xichuangzhu.child.utils.StatusBarUtil;
import com.daltetec.xichuangzhu.child.widget.FloatAudioView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class XCZBaseFragmentActivity extends FragmentActivity {
    /**
     * The public fields from here to isAdd are the share payload. Callers set them, with shType
     * picking which fields count, before calling showSharePopupWindow.
     */
    public Bitmap bitmap;
    public String title,content,targetUrl="",userImg="";
    public int shType=0;
    public int drawable;
    public View screenShotView;
    public int isAdd=0;
    public LoadingDialog xczLoadingDialog;

    private FloatAudioView floatAudioView;
    private WindowManager mWindowManager;
    private UMShareAPI mShareAPI;
    /**
     * Hook that decides whether onCreate turns on the light status bar mode; here it always
     * returns true.
     */
    protected Boolean getStatusbar() {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getStatusbar()){
            StatusBarUtil.setStatusBarLightMode(this);
        }
        // Leaves mShareAPI null when the SDKs have not started yet; doLazyInit retries later.
        initShareApi();
        xczLoadingDialog =new LoadingDialog(this);

    }



    @Override
    protected void onResume() {
        super.onResume();
        final ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
        // Makes the first content view keep clear of the status bar, since the status bar mode is
        // changed in onCreate.
        contentFrameLayout.getChildAt(0).setFitsSystemWindows(true);
        if(XichuangzhuApplication.initSure)
            MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(XichuangzhuApplication.initSure)
            MobclickAgent.onPause(this);
        // Stops any playing JCVideoPlayer when the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 参与分享/登陆activity的返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null while the share SDK is not initialised, so share and login results are only
        // forwarded once it exists.
        if(mShareAPI!=null){
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * 分享
     */
    public void showSharePopupWindow() {
        // shType 1 shares a link with image, title and text; 2 a bitmap; 3 a drawable resource; 4
        // a screenshot of a view with the isAdd flag; 5 an image by userImg; 6 a video link. 0 and
        // any other value share nothing.
        if(shType==1){
            ShareUtil.share(this,targetUrl,userImg,title,content);
        }else if (shType==2) {
            ShareUtil.share(this,bitmap);
        }else if(shType==3){
            ShareUtil.share(this,drawable);
        }else if (shType==4) {
            ShareUtil.share(this, screenShotView,isAdd);
        }else if (shType==5) {
            ShareUtil.share(this,userImg);
        }else if (shType==6) {
            ShareUtil.shareVideo(this,targetUrl,userImg,title,content);
        }

    }

    /**
     * 提示信息
     *
     * @param info
     */
    public void showToastInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    public void openBaike(String url){
        Intent intent=new Intent(this,BaiKeAct.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back closes the floating audio bar, removes its window and stops the shared AudioPlayer.
        // The key still goes to super afterwards, so the activity's normal back action follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(floatAudioView!=null&&floatAudioView.getVisibility() == View.VISIBLE){
                closeAudio();
                try{
                    mWindowManager.removeView(floatAudioView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                floatAudioView = null;
                AudioPlayer.getInstance().stop();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    public void showFloatAudio(LikePost post) {
        // The player is a singleton that other screens share. If it is playing for another screen,
        // that screen is told to close its bar. MainActivity gets a "com.main.receiver" broadcast
        // with code 3; any other owner is cast to this class and called directly.
        if(AudioPlayer.getInstance().isPlaying()&&floatAudioView==null){
            if(AudioPlayer.getInstance().context instanceof MainActivity){
                this.sendBroadcast(new Intent("com.main.receiver").putExtra("code",3));
            }else {
                XCZBaseFragmentActivity act= (XCZBaseFragmentActivity) AudioPlayer.getInstance().context;
                act.closeAudio();
            }
        }

        if (floatAudioView == null) {
            floatAudioView = new FloatAudioView(this);
            //1、获取WindowManager
            mWindowManager = (WindowManager) getSystemService("window");
            //2、设置布局参数
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            //3、添加view
            mWindowManager.addView(floatAudioView, params);
        }
        // An existing bar is reused and just gets the new post.
        floatAudioView.setPost(post);
    }

    /**
     * Only tells the view to close; taking the window away is left to onKeyDown and onDestroy.
     */
    public void closeAudio() {
        if ( mWindowManager != null && floatAudioView != null) {
                floatAudioView.close();
        }
    }
    @Override
    protected void onDestroy() {
        // Removes the floating window with the activity so it is not left attached to a window
        // that no longer exists.
        if (mWindowManager != null && floatAudioView != null) {
            try{
                mWindowManager.removeView(floatAudioView);
            }catch (Exception e){
                e.printStackTrace();
            }
            floatAudioView = null;
        }
        super.onDestroy();
    }

    /**
     * Call this after XichuangzhuApplication.initSdk has run, so the share API is created once
     * initSure is true.
     */
    protected void doLazyInit(){
        initShareApi();
    }

    private void initShareApi(){
        if(XichuangzhuApplication.initSure)
            mShareAPI= UMShareAPI.get(this);
    }
}
