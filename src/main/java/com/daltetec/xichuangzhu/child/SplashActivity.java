/*
 * Shows either a cached advert with a skip countdown or the bundled splash image, then hands off
 * to MainActivity. onCreate compares the stored version code with the installed one to choose the
 * path. On a first run or an upgrade it sets up DBHelper with true and goes straight to
 * MainActivity. Otherwise initAdvers shows the advert and starts MyCountDownTimer, which opens
 * MainActivity when it finishes. A tap on the advert goes through goToPost, and a tap on skip
 * opens MainActivity; both cancel the timer first.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.daltetec.xichuangzhu.child.model.AdversModel;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 闪屏页和引导页
 */
public class SplashActivity extends Activity {
    private ImageView splash;
    private ViewPager vp;
    /**
     * versionCode of the installed package; stays 0 if the package lookup fails.
     */
    private int version;
    private RadioGroup group;
    private SharedPreferences sp;
    private TextView gotomain;
    private TextView splash_skip;
    private MyCountDownTimer myCountDownTimer;
    private TextView title;

    /**
     * Guide pages; its length sets the adapter's page count and the pager's offscreen limit.
     */
    private int[] draw = {R.drawable.guide1, R.drawable.guide2};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode; // 版本号

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        splash = (ImageView) findViewById(R.id.splash);
        group= (RadioGroup) findViewById(R.id.radio);
        gotomain= (TextView) findViewById(R.id.gotomain);
        title= (TextView) findViewById(R.id.splash_title);
        splash_skip= (TextView) findViewById(R.id.splash_skip);

        // "isup" holds the versionCode of the last launch that passed through here, with 0 when
        // nothing is stored.
        sp = getSharedPreferences("firstLogin", 0);
        // Equal means a normal launch and shows the advert. Any difference (a first install reads
        // 0, or an upgrade) takes the else branch. If the version lookup failed, version is 0 and
        // matches the default, so that launch takes the advert path.
        if (sp.getInt("isup", 0) == version) {
            DBHelper.getInstance(getApplicationContext(),false);
            this.initAdvers();
        } else {
            DBHelper.getInstance(getApplicationContext(),true);
            // commit() writes synchronously before the activity finishes, so the next launch sees
            // the new version and takes the advert path.
            sp.edit().putInt("isup", version).commit();

            splash.setImageResource(R.drawable.xcz_splash);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Cancelling the timer stops a later onFinish from starting MainActivity after this activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sets up the pager with its radio-button indicator, and the entry button that only shows on
     * the last page.
     */
    private void initGuide() {
        title.setVisibility(View.VISIBLE);
        group.setVisibility(View.VISIBLE);
        ((RadioButton)group.getChildAt(0)).setChecked(true);
        vp= (ViewPager) findViewById(R.id.guide);
        vp.setVisibility(View.VISIBLE);
        vp.setAdapter(new MypageAdapter());
        // A limit equal to the page count keeps both pages instantiated, so swiping never rebuilds
        // them.
        vp.setOffscreenPageLimit(draw.length);
        title.setText("新增话题板块");
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton)group.getChildAt(position)).setChecked(true);
                switch (position){
                    case 0:
                        gotomain.setVisibility(View.GONE);
                        title.setText("新增话题板块");
                        break;
                    case 1:
                        gotomain.setVisibility(View.VISIBLE);
                        title.setText("精选频道合并");

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        gotomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();

            }
        });
    }


    /**
     * The advert image is read from a fixed file under the app's database directory. If it is
     * missing, the bundled splash is shown and MainActivity opens without a countdown.
     */
    private void initAdvers() {
        String adver_path = FileUtils.getXczDbPath() + "adver.png";
        final File file = new File(adver_path);
        if (!file.exists()) {
            splash.setImageResource(R.drawable.xcz_splash);
            startActivity(new Intent(this, MainActivity.class));
            finish();

            return;
        }
        try {
            // Decoding sits inside the try, which also catches OutOfMemoryError, so a large or
            // corrupt image falls back to the bundled splash.
            Bitmap decodeFile = BitmapFactory.decodeFile(adver_path);
            splash.setImageBitmap(decodeFile);
            splash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel first, so the timer's onFinish cannot start MainActivity on top of
                    // the screen that goToPost opens.
                    myCountDownTimer.cancel();
                    // The stored model may be null; goToPost then just opens MainActivity.
                    AdversModel adversModel= (AdversModel) SharedPreferenceUtils.get(SplashActivity.this,"ADVER_MODEL");
                    goToPost(adversModel);
                }
            });
            // Four seconds in total with a tick each second; the label starts at 4 to match.
            myCountDownTimer = new MyCountDownTimer(4000, 1000);
            splash_skip.setVisibility(View.VISIBLE);
            splash_skip.setText("跳过(4)");
            splash_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myCountDownTimer.cancel();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            });
            myCountDownTimer.start();




        }catch (Exception |OutOfMemoryError e){
            splash.setImageResource(R.drawable.xcz_splash);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }
    /**
     * Picks a destination from the advert's kind. Each launch puts MainActivity first in the
     * stack, so pressing back from the target lands on the main screen. A null model opens
     * MainActivity alone.
     */
    public void goToPost(AdversModel adversModel) {
        Intent intentmain = new Intent(SplashActivity.this, MainActivity.class);
        if(adversModel==null){
            startActivity(intentmain);
            finish();
            return;
        }
        if (adversModel.getKind() == 0) {
            Intent intent = new Intent(this, CommentListAct.class);
            intent.putExtra("postId", adversModel.getPostId());
            startActivities(new Intent[]{intentmain, intent});
            finish();
        } else  if (adversModel.getKind() == 1){
            // Kind 1 fetches the PostCollection by id in the background. This activity stays on
            // screen until the callback runs. An error or a null result opens MainActivity alone.
            AVQuery<PostCollection> query = new AVQuery<PostCollection>("PostCollection");
            query.getInBackground(adversModel.getPostCollectionId(), new GetCallback<PostCollection>() {
                @Override
                public void done(PostCollection postCollection, AVException e) {
                    if(e==null&&postCollection!=null){
                        Intent intent = new Intent(SplashActivity.this,PostSubjectActivity.class).putExtra("postCollection", postCollection);
                        startActivities(new Intent[]{intentmain, intent});
                    }else {
                        startActivity(intentmain);
                    }
                    finish();
                }
            });

        }else if(adversModel.getKind()==2) {
            Uri uri = Uri.parse(adversModel.getUrl());
            startActivities(new Intent[]{intentmain, new Intent(Intent.ACTION_VIEW, uri)});
            finish();

        }else if(adversModel.getKind()==3) {
            L.i("adversModel--"+adversModel.getUrl());
            Utils.gotoMarketSplash(SplashActivity.this,adversModel.getUrl());
        }
    }

    /**
     * Inner class, so it can update the skip label and finish the activity itself.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            splash_skip.setText("正在跳转");
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time. For example, 2980 ms left shows
            // "跳过(2)".
            splash_skip.setText("跳过(" + millisUntilFinished / 1000+")");
        }
    }
    /**
     * Builds one full-size ImageView per entry in draw and adds it to the pager container.
     */
    class MypageAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return draw.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView textView = new ImageView(SplashActivity.this);
            textView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            textView.setImageResource(draw[position]);
            container.addView(textView);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return arg0 == arg1;
        }

    }
}
