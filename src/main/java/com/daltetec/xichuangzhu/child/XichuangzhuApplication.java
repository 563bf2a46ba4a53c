/*
 * Application class that starts up process-wide services. onCreate sets up the cloud backend,
 * registers its AVObject subclasses, and initialises the image loader, toasts and typeface. The
 * analytics, sharing, shop and messaging SDKs start fully in initSdk only when the "PRIVACY_SHOW"
 * flag is set; otherwise analytics is only pre-initialised. initSdk then sets initSure, which
 * XCZBaseFragmentActivity checks before using those SDKs. The class also keeps the chosen typeface
 * with a single change listener, the traditional-script preference, and a static list of
 * activities that clearList can finish together.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.child.model.Authors;
import com.daltetec.xichuangzhu.child.model.BannerImage;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.model.PostCollectionBannerImage;
import com.daltetec.xichuangzhu.child.model.Product;
import com.daltetec.xichuangzhu.child.model.Store;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.model.TopicReplyComment;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.question.Quiz;
import com.daltetec.xichuangzhu.child.question.QuizQuestion;
import com.daltetec.xichuangzhu.child.question.QuizQuestionResult;
import com.daltetec.xichuangzhu.child.question.QuizResult;
import com.daltetec.xichuangzhu.child.rongyun.RongCloudEvent;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.child.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class XichuangzhuApplication extends MultiDexApplication {
    /**
     * Static registry filled by setAcList and emptied by clearList. Entries stay referenced until
     * clearList runs.
     */
    private static List<Activity> list=new ArrayList<>();
    private SharedPreferences xichuangzhuSp;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate loads any class from a secondary dex
        // file.
        MultiDex.install(this);
    }
    public static final String FONT_NAME_WENYUEFANGSONG = "fonts/wyue.otf";
    private Typeface typeface = null;
    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static XichuangzhuApplication ourInstance;

    public static XichuangzhuApplication getInstance() {
        return ourInstance;
    }
    /**
     * Stays false until initSdk finishes. Activities read it to skip analytics and sharing calls.
     */
    public static boolean initSure=false;
    @Override
    public void onCreate() {
        super.onCreate();

        this.ourInstance = this;
        xichuangzhuSp= PreferenceManager.getDefaultSharedPreferences(this);
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        // Subclasses are registered right after initialize, so typed queries such as
        // AVQuery<PostCollection> return these model classes.
        AVObject.registerSubclass(LikePost.class);
        AVObject.registerSubclass(PostComment.class);
        AVObject.registerSubclass(UserNotification.class);
        AVObject.registerSubclass(PoetryList.class);
        AVObject.registerSubclass(BannerImage.class);
        AVObject.registerSubclass(PostCollection.class);
        AVObject.registerSubclass(PostCollectionBannerImage.class);
        AVObject.registerSubclass(Store.class);
        AVObject.registerSubclass(Product.class);
        AVObject.registerSubclass(Works.class);
        AVObject.registerSubclass(Authors.class);
        AVObject.registerSubclass(TopicModel.class);
        AVObject.registerSubclass(TopicReply.class);
        AVObject.registerSubclass(TopicReplyComment.class);
        AVObject.registerSubclass(Quiz.class);
        AVObject.registerSubclass(QuizQuestion.class);
        AVObject.registerSubclass(QuizResult.class);
        AVObject.registerSubclass(QuizQuestionResult.class);

        AVOSCloud.setDebugLogEnabled(true);


        initImageLoader(this);
        ToastUtils.init(this);
        initTextType();
        // Full SDK start-up waits for the stored privacy flag; without it only UMConfigure.preInit
        // runs.
        if(SharedParametersService.getBooleanValue(this,"PRIVACY_SHOW")){
            initSdk();
        }else{
            UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY","Umeng");
        }

        //TODO:调试值
        L.isDebug=false;

    }
    /**
     * Each call initialises every SDK again; initSure is set only after all of them return.
     */
    public  void initSdk() {
        //友盟
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY","Umeng");
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,"");
        UMConfigure.setLogEnabled(false);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWXFileProvider("com.daltetec.xichuangzhu.child.FileProvider");
        PlatformConfig.setQQFileProvider("com.daltetec.xichuangzhu.child.FileProvider");

        //有赞
        YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());
        //融云
        RongIM.init(this);
        RongCloudEvent.init(this);
        initSure=true;
    }
    /**
     * Style 0 is the bundled asset font; 1 to 3 are fonts at TextFontDownloader paths. An
     * exception on the asset path leaves typeface null, and an unknown style leaves it unchanged.
     */
    public void initTextType() {
        switch (getFontStyle())
        {
            case 0:
                try {
                    typeface = Typeface.createFromAsset(getResources().getAssets(),FONT_NAME_WENYUEFANGSONG);
                } catch (Exception e) {
                }
                break;
            case 1:
                makeTextType(TextFontDownloader.HuaWen);
                break;
            case 2:
                makeTextType(TextFontDownloader.YanTi);

                break;
            case 3:
                makeTextType(TextFontDownloader.FengSongXS);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the previous typeface when loading the file throws. Only a null typeface falls back to
     * the asset font and saves style 0, so the failing file is not tried on the next launch.
     */
    private void makeTextType(String path) {
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
        }
        if(typeface==null){
            typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
            saveFontStyle(0);
        }
    }
    public static synchronized void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Two below normal priority, so image loading threads give way to the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 300 * 1024 * 1024 bytes on disk, with file names taken from MD5 hashes of the image
        // URIs.
        config.diskCacheSize(300 * 1024 * 1024); // 300M
        // LIFO loads the most recently requested images first, which suits fast-scrolling lists.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
    public String getFanjian(){
        // Defaults to "1" when no choice has been saved.
        return xichuangzhuSp.getString(SharedPreferenceUtils.KEY_TRADITIONAL_KEY,"1");
    }
    public void saveFanjian(String fanjian){
        xichuangzhuSp.edit().putString(SharedPreferenceUtils.KEY_TRADITIONAL_KEY,fanjian).commit();
    }
    public Typeface getTypeface() {
        return typeface;
    }

    public int getFontStyle(){
        return xichuangzhuSp.getInt(SharedPreferenceUtils.KEY_SETTING_FONT_STYLE, 0);
    }
    public void saveFontStyle(int fanjian){
        xichuangzhuSp.edit().putInt(SharedPreferenceUtils.KEY_SETTING_FONT_STYLE,fanjian).commit();
    }


    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    private TextTypefaceChangeListener textTypefaceChangeListener = null;

    public TextTypefaceChangeListener getTextTypefaceChangeListener() {
        return textTypefaceChangeListener;
    }

    public void setTextTypefaceChangeListener(
            TextTypefaceChangeListener textTypefaceChangeListener) {
        this.textTypefaceChangeListener = textTypefaceChangeListener;
    }

    public void textTypefaceChangeNotify() {
        if (getTextTypefaceChangeListener() != null) {
            getTextTypefaceChangeListener().OnTextTypefaceChange();
        }
    }

    public interface TextTypefaceChangeListener {
        public void OnTextTypefaceChange();
    }
    /**
     * Finds this process's name by matching its pid in the running process list; returns null when
     * no entry matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    /**
     * 添加Activity到容器中
     */
    public static void setAcList(Activity activity) {
        if(list==null){
            list=new ArrayList<Activity>();
        }
        list.add(activity);
    }
    /**
     * 遍历所有Activity并finish
     */
    public static void clearList() {
        if (list==null) {
            return;
        }
        // Each activity is finished, then the list is emptied.
        for (Activity activity : list) {
            if (activity != null) {
                activity.finish();
            }
        }
        list.clear();
    }

}
