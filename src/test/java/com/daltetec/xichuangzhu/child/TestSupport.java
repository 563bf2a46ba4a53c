package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the main looper, a signed-in user, starting screens and reading them. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs what is posted to the main thread, such as the LeanCloud replacement's callbacks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user up, which also signs them in, as LaststepActivity does. */
    public static AVUser signUp(String name, String phone, String password) {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) throw new AssertionError(e.getMessage());
            }
        });
        idle();
        return AVUser.getCurrentUser();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the given activity has just asked for. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The texts that the screen shows on the display, in view order. */
    public static List<String> texts(Activity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
