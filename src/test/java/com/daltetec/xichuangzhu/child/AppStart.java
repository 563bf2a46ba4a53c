/*
 * A single test that runs the app from its launcher intent and reports what each screen shows. It
 * sets the "oss.endpoint" system property to the LocalObjectServer endpoint, builds the activity
 * the package manager names as the launcher, then builds MainActivity from the intent that
 * activity started and clicks the five tab buttons in order. show prints TestSupport.texts for a
 * screen and tries to draw the decor view into a PNG, printing the exception instead if drawing or
 * saving fails.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltetec.xichuangzhu.child.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalObjectServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the default test run): starts the OSS stand-in server, then the app
 * from its launcher in Robolectric, and prints what SplashActivity and each of MainActivity's five tabs show;
 * where Robolectric's native graphics run, it saves a PNG of each screen under target/screens.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};

    @Test
    public void start() throws Exception {
        // Set before any activity is built, so code that reads the property sees the endpoint.
        System.setProperty("oss.endpoint", LocalObjectServer.get().endpoint());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show("SplashActivity", splash);
        // Prints what DBHelper.getInstance returns for the splash context.
        System.out.println("poem database: " + DBHelper.getInstance(splash, false));
        // The launcher screen must have started an activity; if it did not, next is null and
        // building MainActivity fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            show("MainActivity tab " + (i + 1), main);
        }
    }

    private static void show(String name, Activity activity) {
        System.out.println("== " + name + " ==");
        System.out.println(TestSupport.texts(activity));
        View root = activity.getWindow().getDecorView();
        try {
            // createBitmap throws for a zero width or height, so a screen that has not been laid
            // out also ends in the catch.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Spaces become underscores, e.g. "MainActivity tab 3" is saved as
            // MainActivity_tab_3.png.
            File png = new File(dir, name.replace(' ', '_') + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no PNG: " + e);
        }
    }
}
