package com.daltetec.xichuangzhu.child;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.adapter.HomePagerAdapter;
import com.daltetec.xichuangzhu.child.fragment.ChildAudioFragment;
import com.daltetec.xichuangzhu.child.fragment.FragmentExcerpt;
import com.daltetec.xichuangzhu.child.fragment.FragmentLibrary;
import com.daltetec.xichuangzhu.child.fragment.FragmentMy;
import com.daltetec.xichuangzhu.child.fragment.FragmentSelected;
import com.daltetec.xichuangzhu.child.model.AdversModel;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.child.utils.AudioPlayer;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.child.utils.StatusBarUtil;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.widget.FloatAudioView;
import com.daltetec.xichuangzhu.child.widget.MainTabView;
import com.daltetec.xichuangzhu.child.widget.PrivacyDialog;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts the five tab pages in a ViewPager and reacts to broadcasts sent with the action
 * com.main.receiver.
 */
public class MainActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private MyBroadcastReceiver receiver;
    private final String main_action="com.main.receiver";
    private long lastTime = 0;
    private FloatAudioView floatAudioView;
    private ArrayList<Fragment> fragmentList;
    private HomePagerAdapter homePagerAdapter;
    private ViewPager mPager;
    private MainTabView radioButton1;
    private MainTabView radioButton2;
    private MainTabView radioButton3;
    private MainTabView radioButton4;
    private MainTabView radioButton5;
    private TextView my_msg_count;
    private MainTabView currentTab;
    /**
     * The badge shows count + rongCount. Only count is updated in this class.
     */
    public int count, rongCount = 0;
    private FragmentSelected selectedFr;
    private ChildAudioFragment childAudioFr;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The video player gets the first chance at Back. After that, two presses within 1500
            // ms exit. lastTime moves on every press, so presses at 0, 2000 and 3000 ms toast,
            // toast, then finish.
            if (JCVideoPlayer.backPress()) {
                return true;
            }
            long now = System.currentTimeMillis();
            if (now - lastTime > 1500) {
                ToastUtils.longShowToast("再按一次退出");
            } else {
                finish();
            }
            lastTime = now;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of "1" selects simplified Chinese resources. Any other value, null included,
        // selects the Taiwan locale. This must run before setContentView so the layout inflates
        // with the chosen locale.
        if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            Configuration config = getResources().getConfiguration();//获取res中配置的各种手机参数
            DisplayMetrics dm = getResources().getDisplayMetrics();//dm中包含了手机的各种配置信息
            config.locale = Locale.SIMPLIFIED_CHINESE;//这里设置语言
            getResources().updateConfiguration(config, dm);//语言设置生效
        }else{
            Configuration config = getResources().getConfiguration();//获取res中配置的各种手机参数
            DisplayMetrics dm = getResources().getDisplayMetrics();//dm中包含了手机的各种配置信息
            config.locale = Locale.TAIWAN;//这里设置语言
            getResources().updateConfiguration(config, dm);//语言设置生效
        }

        StatusBarUtil.setStatusBarLightMode(this);
        setContentView(R.layout.activity_main);
        init();
          // Registered here and unregistered in onDestroy, so the two calls must stay paired.
          receiver =new  MyBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter();
       intentFilter.addAction(main_action);
        registerReceiver(receiver,intentFilter);
        loadAdvers();
        // The privacy dialog opens 300 ms after creation, not during onCreate itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPrivacyDialog();
            }
        },300);


    }


    private void init() {
        floatAudioView = (FloatAudioView) findViewById(R.id.float_audio);
        my_msg_count=(TextView)findViewById(R.id.my_msg_count);
		radioButton1 = (MainTabView) findViewById(R.id.tab1);
        radioButton2 = (MainTabView) findViewById(R.id.tab2);
        radioButton3 = (MainTabView) findViewById(R.id.tab3);
        radioButton4 = (MainTabView) findViewById(R.id.tab4);
        radioButton5 = (MainTabView) findViewById(R.id.tab5);

        radioButton1.setOnClickListener(this);
        radioButton2.setOnClickListener(this);
        radioButton3.setOnClickListener(this);
        radioButton4.setOnClickListener(this);
        radioButton5.setOnClickListener(this);
        // currentTab must match page 0, which initViewPager selects. changeCurrent dereferences it
        // without a null check.
        radioButton1.setChecked(true);
        currentTab = radioButton1;
        initViewPager();
        getNewMsg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab id maps to the index of its fragment in fragmentList.
            case R.id.tab1:
                changeCurrent(radioButton1);
                mPager.setCurrentItem(0, false);
                break;
            case R.id.tab2:
                changeCurrent(radioButton2);
                mPager.setCurrentItem(1, false);
                break;
            case R.id.tab3:
                changeCurrent(radioButton3);
                mPager.setCurrentItem(2, false);
                break;
            case R.id.tab4:
                changeCurrent(radioButton4);
                mPager.setCurrentItem(3, false);
                break;
            case R.id.tab5:
                changeCurrent(radioButton5);
                mPager.setCurrentItem(4, false);
                break;
        }
    }

    private void changeCurrent(MainTabView clickTab) {
        // Tapping the tab that is already selected changes nothing.
        if (currentTab == clickTab)
            return;
        currentTab.setChecked(false);
        clickTab.setChecked(true);
        currentTab = clickTab;
    }

    public void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.homePager);
        fragmentList = new ArrayList<Fragment>();
	 // The order is relied on elsewhere: index 1 is cast to ChildAudioFragment and index 4 to
	 // FragmentMy.
	 fragmentList.add(new FragmentExcerpt());
         childAudioFr=new  ChildAudioFragment();
        fragmentList.add(childAudioFr);
        selectedFr=new FragmentSelected();
        fragmentList.add(selectedFr);
        fragmentList.add(new FragmentLibrary());
        fragmentList.add(new FragmentMy());
        // A limit equal to the page count keeps all five pages instead of destroying off-screen
        // ones.
        mPager.setOffscreenPageLimit(fragmentList.size());
        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList);
        mPager.setAdapter(homePagerAdapter);
        mPager.setCurrentItem(0, false);
    }
  

    @Override
    public void onResume() {
        super.onResume();
       View resView= ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        resView.setFitsSystemWindows(true);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {

        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        AudioPlayer.getInstance().stop();
    }

    private void getNewMsg() {
        // Counts global notifications (kind 1), plus the user's own when signed in, created after
        // the last-read date kept in preferences.
        AVQuery query = AVQuery
                .getQuery(UserNotification.class);
        query.whereEqualTo("kind", 1);
        if (AVUser.getCurrentUser() != null) {
            AVQuery myQuery = AVQuery.getQuery(UserNotification.class);
            myQuery.whereEqualTo("user", AVUser.getCurrentUser());
            query = AVQuery.or(Arrays.asList(query, myQuery));
        }
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereGreaterThan("createdAt", SharedPreferenceUtils.get(this, SharedPreferenceUtils.Key_MSG_READ_DATE));
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int ii, AVException e) {
                if (e == null) {
                    count = ii;
                    showMyMsg(count + rongCount);
                }
            }
        });
    }

    public void showMyMsg(int cou) {
        // 120 shows "99+", 1 to 99 show the exact number, and 0 or below hides the badge.
        if(cou>=100){
            my_msg_count.setText("99+");
            my_msg_count.setVisibility(View.VISIBLE);
        }else if(cou<100&&cou>0){
            my_msg_count.setText(cou+"");
            my_msg_count.setVisibility(View.VISIBLE);
        }else{
            my_msg_count.setVisibility(View.GONE);
        }
        // This cast depends on FragmentMy sitting at index 4.
        FragmentMy fragmentMy=(FragmentMy)fragmentList.get(4);
        if(fragmentMy!=null)
        fragmentMy.showCount(cou);
    }
  public void showAudio(LikePost post){
        if(floatAudioView!=null){
            floatAudioView.setPost(post);
        }
  }
  @Override
  public void  closeAudio(){
       if(floatAudioView!=null)
           floatAudioView.close();
  }
    /**
     * 检测更新
     */
    private void checkVersion(){
        try {
            final int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            AVCloud.callFunctionInBackground("getAndroidVersion", null, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null && o!=null) {
                        // The cloud function's result is treated as an Integer versionCode. The
                        // prompt appears only when the installed build is older, and both buttons
                        // just dismiss it.
                        int newversion=(Integer) o;
                        if (version<newversion){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("最新版应用已更新，请前往应用商店下载...")
                                    .setTitle("提示");
                            builder.setPositiveButton(
                                    "确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(
                                            "取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(main_action.equals(intent.getAction())){
               // Code 1 adds one to the badge, 2 refreshes the audio tab, and 3 closes the
               // floating player. A missing extra reads as 0, which does nothing.
               int code=intent.getIntExtra("code",0);
                if(code==1){
                    count++;
                    showMyMsg(count + rongCount);
                }
                if(code==2){
                    // The size check guards the index-1 cast below.
                    if(fragmentList!=null&&fragmentList.size()==5){
                            ChildAudioFragment fragment=(ChildAudioFragment)fragmentList.get(1);
                            fragment.update();
                    }
                }
                if(code==3){
                    closeAudio();
                }
            }
        }
    }
    private void loadAdvers() {
        AVCloud.callFunctionInBackground("getLaunchImageForChild", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // On success the launch ad is stored under ADVER_MODEL and its image is downloaded
                // to adver.png. On an error or a null result, both are removed.
                if (e == null && o != null) {
                    try {
                        // Any cast or lookup failure inside this block is caught and only logged.
                        Map<String, Object> map = (Map<String, Object>) o;
                        L.i("laun--ma" + map);
                        AdversModel adver = new AdversModel();
                        if (map.get("kind") != null)
                            adver.setKind((Integer) map.get("kind"));
                        if (map.get("imageUrl") != null)
                            adver.setImage((String) map.get("imageUrl"));
                        if (map.get("postId") != null)
                            adver.setPostId((String) map.get("postId"));
                        if (map.get("postCollectionId") != null)
                            adver.setPostCollectionId((String) map.get("postCollectionId"));
                        if (map.get("url") != null)
                            adver.setUrl((String) map.get("url"));
                        SharedPreferenceUtils.save(MainActivity.this, adver, "ADVER_MODEL");
                        final String url = FileUtils.getXczDbPath() + "adver.png";
                        FileUtils.fileDownload(adver.getImage(), url);
                    } catch (Exception e1) {
                        L.i("laun--ma" + e1.getMessage());
                    }

                } else {
                    SharedPreferenceUtils.remove(MainActivity.this, "ADVER_MODEL");
                    FileUtils.deleteFile(FileUtils.getXczDbPath() + "adver.png");
                }
            }
        });
    }

    /**
     * 显示用户协议对话框
     */
    private void showPrivacyDialog(){
      // The dialog reappears on each launch until accepted. Acceptance is stored under
      // PRIVACY_SURE, and only then does doLazyInit run.
      boolean hasShowPrivacy=SharedParametersService.getBooleanValue(MainActivity.this, SharedParametersService.PRIVACY_SURE);
       if(hasShowPrivacy)
           return;
       PrivacyDialog dialog=new PrivacyDialog(MainActivity.this);
       dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
           @Override
           public void clickScan() {

           }

           @Override
           public void clickSure() {
               SharedParametersService.saveBooleanValue(MainActivity.this, SharedParametersService.PRIVACY_SURE, true);
               doLazyInit();
           }
       });
       dialog.show();

    }
    @Override
    public void doLazyInit() {
        super.doLazyInit();
        // SDK initialisation runs on a new background thread, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XichuangzhuApplication.getInstance().initSdk();
            }
        }).start();
    }

}
