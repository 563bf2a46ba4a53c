/*
 * Robolectric tests that drive the account screens by pressing their views; the static helpers
 * here are shared with another test class, as the class comment notes. The helpers build on one
 * another: me launches the app and opens tab 5, click presses a view and idles, tap also follows
 * the screen it started, and sms chains the send-code and verify steps. Backend rows are written
 * and read with AVOSCloud calls. Each test then checks the current user, saved rows, the hint
 * dialog, toasts or the next started activity.
 */
package com.daltetec.xichuangzhu.child;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.avos.avoscloud.*;
import com.daltetec.xichuangzhu.child.login.*;
import com.daltetec.xichuangzhu.child.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.child.widget.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import static com.daltetec.xichuangzhu.child.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The me tab (tab 5 of MainActivity): logins, sign-up, reset, account, settings, privacy; and the steps MeJobsTest shares. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static, so the count keeps rising across tests in one run and every call gives a new number.
     */
    private static int phones;

    /** A signed-up user (password "pw") with a new phone number, signed in. */
    static AVUser user(String name) {
        // %08d pads the count to 8 digits, so the first call gives 13800000001 and the second
        // 13800000002.
        return signUp(name, String.format("138%08d", ++phones), "pw");
    }

    /** Signs that user in again, as the login screen does. */
    static void as(AVUser user) {
        // The callback ignores errors; idle lets the background login finish before returning.
        AVUser.loginByMobilePhoneNumberInBackground(user.getMobilePhoneNumber(), "pw", new LogInCallback<AVUser>() {
            public void done(AVUser u, AVException e) {
            }
        });
        idle();
    }

    /** The app from its launcher (splash, first-run database), privacy accepted, on its fifth tab. */
    static MainActivity me() throws Exception {
        MainActivity main = (MainActivity) follow(start(SplashActivity.class, intent(SplashActivity.class)));
        // Advances the main looper by one second so delayed work posted by the screens runs before
        // the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Accepted only when the latest dialog is the privacy dialog and it is still showing, so a
        // run where it does not appear carries on.
        if (privacy instanceof PrivacyDialog && privacy.isShowing()) privacy.findViewById(R.id.p_sure).performClick();
        click(main, R.id.tab5);
        return main;
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Taps the view and starts the screen it asks for. */
    static Activity tap(Activity on, int id) throws Exception {
        click(on, id);
        return follow(on);
    }

    static void click(Activity on, int id) {
        on.findViewById(id).performClick();
        idle();
    }

    static void type(Activity on, int id, String text) {
        ((EditText) on.findViewById(id)).setText(text);
    }

    static void logIn(Activity login, String phone, String password) {
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        click(login, R.id.login_button);
    }

    /** The text of the hint dialog on show (DialogFactory.hintDialog). */
    static String hint() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog is dismissed, so callers see no text rather than
        // stale text.
        return d.isShowing() ? ((TextView) d.findViewById(R.id.tvMsg)).getText().toString() : null;
    }

    /** Taps row i of the menu on show (MenuDialog). */
    static void menu(int i) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuList);
        // The row passed in is built from the adapter rather than taken from a laid-out child of
        // the list.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    static void confirm() {
        // button1 is the positive button of an AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** The shown view with that text (on the screen or scrolled off it), or null. */
    static View shown(Activity on, String text) {
        idle();
        ArrayList<View> found = new ArrayList<>();
        // Android's text search matches views whose text contains the given text, ignoring case.
        on.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // isShown requires the view and all of its ancestors to be visible; the first such view
        // wins.
        for (View v : found) if (v.isShown()) return v;
        return null;
    }

    static boolean shows(Activity on, String text) {
        return shown(on, text) != null;
    }

    /** The list row around the shown text. */
    static View rowOf(Activity on, String text) {
        View v = shown(on, text);
        while (!(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** A row as a run stores it: key, value, key, value... */
    static AVObject save(String cls, Object... keyValues) throws Exception {
        AVObject o = new AVObject(cls);
        // Even indexes are keys and odd ones their values, e.g. "user", me, "targetUser", bad sets
        // two fields; save is synchronous.
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        o.save();
        return o;
    }

    static AVObject row(String cls, String key, Object value) throws Exception {
        // A synchronous query that returns the first match, or null when nothing matches.
        List<AVObject> rows = new AVQuery<AVObject>(cls).whereEqualTo(key, value).find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** From a screen: the SMS step for its action, with the code that was sent (read from the log, as from the phone). */
    static Activity sms(Activity from, int button, String phone) throws Exception {
        Activity send = tap(from, button);
        type(send, R.id.phone_edit, phone);
        Activity verify = tap(send, R.id.send_code_btn);
        // Takes the last whitespace-separated word of the newest message logged under the
        // AVOSCloud tag as the code, e.g. a message ending " 123456" gives "123456".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVOSCloud");
        String msg = logs.get(logs.size() - 1).msg;
        type(verify, R.id.code_edit, msg.substring(msg.lastIndexOf(' ') + 1));
        return verify;
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        String phone = user("李白").getMobilePhoneNumber();
        AVUser.logOut();
        Activity login = tap(me(), R.id.my_page_info);
        // The wrong password is tried first on the same screen; it must show the mismatch hint and
        // leave nobody signed in.
        logIn(login, phone, "pw2");
        assertEquals("用户名和密码不匹配", hint());
        assertNull(AVUser.getCurrentUser());
        logIn(login, phone, "pw");
        assertEquals("李白", AVUser.getCurrentUser().getUsername());
        assertTrue(login.isFinishing());
        // The loading dialog must be closed after a successful login.
        assertFalse("the loading dialog still shows", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginWithQqWechatWeibo() throws Exception {
        click(tap(me(), R.id.my_page_info), R.id.login_with_qq);
        AVUser qq = AVUser.getCurrentUser();
        assertEquals("qq用户", qq.getUsername());
        assertNotNull(qq.getAVFile("avatar").getUrl());
        int[] buttons = {R.id.login_with_weixin, R.id.login_with_sina, R.id.login_with_qq};
        String[] binds = {"bindWechat", "bindWeibo", "bindQQ"};
        // Each pass logs out and logs in with one social button; the last pass is QQ again, so it
        // must bring back the first QQ user.
        for (int i = 0; i < 3; i++) {
            AVUser.logOut();
            click(start(LoginActivity.class, intent(LoginActivity.class)), buttons[i]);
            assertTrue(AVUser.getCurrentUser().getBoolean(binds[i]));
        }
        assertEquals(qq.getObjectId(), AVUser.getCurrentUser().getObjectId());
        assertEquals("local-weixin-union", row("_User", "bindWechat", true).getString("wechatUnionId"));
    }

    @Test
    public void signUpWithSmsCode() throws Exception {
        // right_text on the login screen leads into the sign-up SMS step; a correct code leads to
        // the last step, where name and password are set.
        Activity last = tap(sms(tap(me(), R.id.my_page_info), R.id.right_text, "13900000002"), R.id.verify_btn);
        type(last, R.id.user_name, "杜甫");
        type(last, R.id.password, "pw2");
        click(last, R.id.finish_button);
        assertEquals("13900000002", AVUser.getCurrentUser().getMobilePhoneNumber());
        assertEquals("android", row("_User", "username", "杜甫").getString("device"));
        assertEquals(LoginActivity.class.getName(), next(last));
    }

    @Test
    public void signUpWithA19xNumber() throws Exception {
        Activity verify = sms(tap(me(), R.id.my_page_info), R.id.right_text, "19900000002");
        assertTrue(tap(verify, R.id.verify_btn) instanceof LaststepActivity);
    }

    @Test
    public void wrongSmsCodeStays() throws Exception {
        Activity verify = sms(tap(me(), R.id.my_page_info), R.id.right_text, "13900000002");
        EditText code = verify.findViewById(R.id.code_edit);
        // Picks a code that differs from the one sent, whichever it was.
        code.setText(code.getText().toString().equals("000000") ? "111111" : "000000");
        click(verify, R.id.verify_btn);
        assertEquals("验证码错误，请重新输入", hint());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void resetPasswordBySms() throws Exception {
        String phone = user("李白").getMobilePhoneNumber();
        AVUser.logOut();
        Activity login = tap(me(), R.id.my_page_info);
        Activity verify = sms(login, R.id.forget_password, phone);
        type(verify, R.id.password, "newpw");
        click(verify, R.id.verify_btn);
        assertTrue(verify.isFinishing());
        logIn(login, phone, "newpw");
        assertEquals("李白", AVUser.getCurrentUser().getUsername());
    }

    @Test
    public void resetNeedsARegisteredNumber() throws Exception {
        Activity send = tap(tap(me(), R.id.my_page_info), R.id.forget_password);
        type(send, R.id.phone_edit, "13900000009");
        click(send, R.id.send_code_btn);
        assertEquals("请检查您的手机号", hint());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    @Test
    public void changePassword() throws Exception {
        signUp("李白", "13900000001", "pw1234");
        Activity account = tap(tap(me(), R.id.my_setting), R.id.my_info_btn);
        assertTrue(shows(account, "139****0001"));
        Activity change = tap(account, R.id.my_pwd_btn);
        type(change, R.id.et_old_pasw, "pw1234");
        type(change, R.id.et_new_pasw, "pw5678");
        click(change, R.id.submit_btn);
        // The change screen's result is handed back to the account screen by hand, since
        // Robolectric does not deliver activity results itself.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
                shadowOf(change).getResultCode(), null);
        // After a password change nobody is signed in until the new password is used.
        assertNull(AVUser.getCurrentUser());
        logIn(follow(account), "13900000001", "pw5678");
        assertEquals("李白", AVUser.getCurrentUser().getUsername());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        signUp("李白", "13900000001", "pw1234");
        Activity change = tap(tap(tap(me(), R.id.my_setting), R.id.my_info_btn), R.id.my_pwd_btn);
        type(change, R.id.et_old_pasw, "pw0000");
        type(change, R.id.et_new_pasw, "pw5678");
        click(change, R.id.submit_btn);
        assertEquals(change.getString(R.string.acount_change_old_password_error), hint());
        assertFalse(change.isFinishing());
    }

    @Test
    public void changePhoneThenCloseAccount() throws Exception {
        user("李白");
        Activity account = tap(tap(me(), R.id.my_setting), R.id.my_info_btn);
        click(sms(account, R.id.my_phone_btn, "13900000003"), R.id.verify_btn);
        assertEquals("13900000003", row("_User", "username", "李白").getString("mobilePhoneNumber"));
        Activity other = tap(account, R.id.my_other_btn);
        click(other, R.id.log_off_btn);
        // Closing the account takes three confirmations in a row.
        for (int i = 0; i < 3; i++) confirm();
        assertNull(AVUser.getCurrentUser());
        assertNull(row("_User", "username", "李白"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void fontsCacheLogout() throws Exception {
        user("李白");
        Activity settings = tap(me(), R.id.my_setting);
        ListView list = tap(settings, R.id.my_switch_btn).findViewById(R.id.font_list);
        // Item 1 of the switch list must set the fanjian setting to "2".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("2", XichuangzhuApplication.getInstance().getFanjian());
        // 华文仿宋 as an earlier download left it (the fonts' host is outside)
        Path font = Paths.get(TextFontDownloader.HuaWen);
        Files.createDirectories(font.getParent());
        // A bundled font asset is copied to the expected download path before style 1 is chosen.
        Files.copy(settings.getAssets().open("fonts/wyue.otf"), font, StandardCopyOption.REPLACE_EXISTING);
        list = tap(settings, R.id.my_font_btn).findViewById(R.id.font_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, XichuangzhuApplication.getInstance().getFontStyle());
        assertNotNull(XichuangzhuApplication.getInstance().getTypeface());
        click(settings, R.id.my_clear_btn);
        // Waits three seconds of looper time so clearing the cache finishes and the size reads
        // "0.0M".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shows(settings, "0.0M"));
        click(settings, R.id.my_logout_btn);
        confirm();
        assertNull(AVUser.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void fontsNeedLogin() throws Exception {
        assertTrue(tap(tap(me(), R.id.my_setting), R.id.my_font_btn) instanceof LoginActivity);
    }

    @Test
    public void privacyTogglesAndBlacklist() throws Exception {
        AVUser bad = user("恶人"), me = user("李白");
        save("BlockUser", "user", me, "targetUser", bad);
        Activity privacy = tap(tap(me(), R.id.my_setting), R.id.my_msg_btn);
        click(privacy, R.id.toggle_chat_btn);
        assertTrue(row("_User", "username", "李白").getBoolean("chatEnabled"));
        BlackListActivity black = (BlackListActivity) tap(privacy, R.id.black_line);
        assertTrue(shows(black, "恶人"));
        RecyclerView rv = black.findViewById(R.id.black_list);
        // The swipe callback is called directly on the first row, which must delete that BlockUser
        // row.
        black.callback.onSwiped(rv.findViewHolderForAdapterPosition(0), 0);
        idle();
        assertNull(row("BlockUser", "user", me));
    }

    @Test
    public void nextBlacklistPageAfterASwipeShowsTheOldest() throws Exception {
        AVUser me = user("李白");
        save("BlockUser", "user", me, "targetUser", user("柳下跖"));
        // Sixteen blocks in all, the first target saved before the other fifteen.
        for (int i = 2; i <= 16; i++) save("BlockUser", "user", me, "targetUser", user("恶人" + i));
        // Creating the blocked users left the last of them signed in, so me is signed in again.
        as(me);
        BlackListActivity black = (BlackListActivity) tap(tap(tap(me(), R.id.my_setting), R.id.my_msg_btn), R.id.black_line);
        RecyclerView rv = black.findViewById(R.id.black_list);
        black.callback.onSwiped(rv.findViewHolderForAdapterPosition(0), 0);
        idle();
        black.onLoad(); // as the list's pull-up at its bottom does
        idle();
        // Sixteen rows less the one swiped away leaves 15 in the store, and all 15 must be in the
        // list after the load.
        assertEquals(15, rv.getAdapter().getItemCount());
        rv.scrollToPosition(14);
        // Lets the RecyclerView lay out the rows after the scroll before the text is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shows(black, "柳下跖"));
    }
}
