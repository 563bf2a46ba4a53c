/*
 * Robolectric tests that start the app through its manifest launcher and check the first-start
 * flow, the launch ad, privacy consent, the unread-message badge and push handling, and the
 * five-tab pager. launch() resolves the launcher activity, and firstStart() follows the splash
 * screen into MainActivity. Each test first seeds the in-process LeanCloud store with
 * AVObject.save() where it needs data, then starts screens through TestSupport. TestSupport runs
 * the main looper after each start, so posted callbacks finish before the assertions.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.fragment.ChildAudioFragment;
import com.daltetec.xichuangzhu.child.fragment.FragmentExcerpt;
import com.daltetec.xichuangzhu.child.fragment.FragmentLibrary;
import com.daltetec.xichuangzhu.child.fragment.FragmentMy;
import com.daltetec.xichuangzhu.child.fragment.FragmentSelected;
import com.daltetec.xichuangzhu.child.model.AdversModel;
import com.daltetec.xichuangzhu.child.model.PostCollection;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.utils.FileUtils;
import com.daltetec.xichuangzhu.child.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.child.widget.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.daltetec.xichuangzhu.child.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and splash ad, privacy consent, unread badge, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Starts the app from the manifest's launcher, as the home screen does. */
    static Activity launch() throws Exception {
        // The launcher class comes from the package manager and is loaded by name, so the test
        // follows whatever activity the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return TestSupport.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    /** A first start: the splash copies the poem database and opens MainActivity. */
    static MainActivity firstStart() throws Exception {
        // follow() starts whatever the splash screen requested; the cast to MainActivity fails if
        // the splash opened anything else.
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        return (MainActivity) TestSupport.follow(splash);
    }

    @Test
    public void firstStartCopiesDbThenLaunchAdShowsOnNextStartAndOpensItsTarget() throws Exception {
        // A 36-pixel-wide PNG, so the assertion on the splash image can tell this bitmap from any
        // other drawable.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AVFile image = AVFile.withAbsoluteLocalPath("ad.png", png.getPath());
        image.save();
        PostCollection collection = new PostCollection();
        collection.put("name", "春日专辑");
        collection.save();
        // The LaunchImage row links the uploaded image and the collection; the first start is
        // expected to store it as ADVER_MODEL.
        AVObject ad = new AVObject("LaunchImage");
        ad.put("kind", 1);
        ad.put("image", image);
        ad.put("postCollection", collection);
        ad.save();

        MainActivity main = firstStart();
        assertTrue(((ViewGroup) main.findViewById(R.id.ll_topLayout)).getChildCount() > 0);
        AdversModel stored = (AdversModel) SharedPreferenceUtils.get(RuntimeEnvironment.getApplication(), "ADVER_MODEL");
        assertEquals(1, stored.getKind());
        assertEquals(collection.getObjectId(), stored.getPostCollectionId());
        // The ad image is written to disk asynchronously, so the test polls it: 100 tries of 50 ms
        // give up after about 5 s.
        File adver = new File(FileUtils.getXczDbPath() + "adver.png");
        for (int i = 0; i < 100 && !adver.exists(); i++) Thread.sleep(50);
        assertTrue(adver.exists());

        // A second launch, now with the stored ad model and adver.png on disk.
        Activity splash = launch();
        TextView skip = splash.findViewById(R.id.splash_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().startsWith("跳过("));
        ImageView shown = splash.findViewById(R.id.splash);
        // Width 36 proves the splash shows the downloaded ad rather than a default image.
        assertEquals(36, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        shown.performClick();
        idle();
        // Started intents come out of a queue in order: this first call gets PostSubjectActivity,
        // and the call on the next line gets the MainActivity started after it.
        Intent target = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PostSubjectActivity.class.getName(), target.getComponent().getClassName());
        // The collection survives the Parcelable round trip through the intent extra with its name
        // intact.
        assertEquals("春日专辑", ((PostCollection) target.getParcelableExtra("postCollection")).getString("name"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyConsentInitialisesSdksOnce() throws Exception {
        // Reset the static flag so the poll below only passes if consent sets it again.
        XichuangzhuApplication.initSure = false;
        MainActivity main = firstStart();
        // Advances the main looper clock by 300 ms so that delayed posts run before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // p_scan opens no new activity here and leaves the dialog open; only p_sure dismisses it.
        privacy.findViewById(R.id.p_scan).performClick();
        assertTrue(privacy.isShowing());
        TextView text = privacy.findViewById(R.id.textOne);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // The first clickable span in textOne starts BaiKeAct with the title 隐私政策.
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(BaiKeAct.class.getName(), policy.getComponent().getClassName());
        assertEquals("隐私政策", policy.getStringExtra("title"));
        privacy.findViewById(R.id.p_sure).performClick();
        assertFalse(privacy.isShowing());
        // Consent is persisted as PRIVACY_SHOW in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PRIVACY_SHOW", false));
        // initSure is set off the main thread, so it is polled for up to about 5 s.
        for (int i = 0; i < 100 && !XichuangzhuApplication.initSure; i++) Thread.sleep(50);
        assertTrue(XichuangzhuApplication.initSure);

        // Starting MainActivity again must show no PrivacyDialog other than the one already
        // accepted.
        TestSupport.start(MainActivity.class, new Intent(main, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof PrivacyDialog && d.isShowing() && d != privacy);
    }

    @Test
    public void badgeCountsNotificationsNewerThanLastReadAndPushes() throws Exception {
        MainActivity main = firstStart();
        TestSupport.signUp("读者", "13800000001", "secret1");
        main.findViewById(R.id.tab5).performClick();
        main.findViewById(R.id.my_msg_line).performClick();
        // The 5 ms pause keeps the notifications created below later than the moment the message
        // line was opened.
        Thread.sleep(5);
        AVObject everyone = new AVObject("UserNotification");
        everyone.put("kind", 1);
        everyone.save();
        // Of the three rows, the badge expects 2: the kind 1 row and this row addressed to the
        // current user, but not the next row, which names another user.
        AVObject mine = new AVObject("UserNotification");
        mine.put("kind", 2);
        mine.put("user", AVUser.getCurrentUser());
        mine.save();
        AVObject notMine = new AVObject("UserNotification");
        notMine.put("kind", 2);
        notMine.put("user", AVObject.createWithoutData("_User", "someoneElse"));
        notMine.save();

        // A fresh MainActivity recomputes the badge from the store.
        main = TestSupport.start(MainActivity.class, new Intent(main, MainActivity.class));
        TextView badge = main.findViewById(R.id.my_msg_count);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A push arrives as a broadcast whose JSON payload is in the LeanCloud data extra; kind
        // SHOW_POST raises the badge from 2 to 3.
        main.sendBroadcast(new Intent("com.daltetec.com.xichuangzhu")
                .putExtra("com.avos.avoscloud.Data", "{\"kind\":\"SHOW_POST\",\"post\":\"p1\"}"));
        idle();
        assertEquals("3", badge.getText().toString());

        main.sendBroadcast(new Intent("com.daltetec.com.xichuangzhu")
                .putExtra("com.avos.avoscloud.Data", "{\"kind\":\"DAILY_WORK\",\"post\":\"p2\",\"alert\":\"静夜思\"}"));
        idle();
        // DAILY_WORK posts notification id 100 with the alert as its text, and tapping it opens
        // SplashActivity.
        Notification daily = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("静夜思", shadowOf(daily).getContentText());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(daily.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tabButtonsSwitchThePagerBetweenTheFiveTabs() throws Exception {
        MainActivity main = firstStart();
        ViewPager pager = main.findViewById(R.id.homePager);
        assertEquals(5, pager.getAdapter().getCount());
        // The three arrays run in parallel; tabs are clicked out of order, so every click moves
        // the pager away from the page it was on.
        int[] tabs = {R.id.tab5, R.id.tab3, R.id.tab1, R.id.tab4, R.id.tab2};
        int[] pages = {4, 2, 0, 3, 1};
        Class<?>[] fragments = {FragmentMy.class, FragmentSelected.class, FragmentExcerpt.class, FragmentLibrary.class,
                ChildAudioFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(pages[i], pager.getCurrentItem());
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pages[i]);
            assertEquals(fragments[i], page.getClass());
            // A visible rect shows the fragment is actually on screen, not merely the current
            // item.
            assertTrue(page.getView().getGlobalVisibleRect(new Rect()));
            // (i + 4) % 5 is the previous entry: for i = 1 it is 0, so pages[0] = 4, the page just
            // left; for i = 0 it is 4, page 1.
            Fragment other = (Fragment) pager.getAdapter().instantiateItem(pager, pages[(i + 4) % 5]);
            assertFalse(other.getView().getGlobalVisibleRect(new Rect()));
        }
    }
}
