/*
 * Robolectric tests that drive the library tab the way a user does. Each test seeds backend rows
 * where it needs them. It then launches the app from its launcher intent through library() and
 * moves between screens by tapping visible text with open() and tap(). tap() searches the window's
 * views for a visible TextView with exactly the given text. It clicks that view's nearest
 * clickable ancestor, or performs an item click on its AdapterView row, and idles the main looper
 * before and after. frames() draws sixty 16 ms frames so that scrolls settle before the next
 * lookup.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.dao.WorksDao;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.QuotesAct;
import com.daltetec.xichuangzhu.child.poetry.UploadWritingActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static com.daltetec.xichuangzhu.child.TestSupport.follow;
import static com.daltetec.xichuangzhu.child.TestSupport.idle;
import static com.daltetec.xichuangzhu.child.TestSupport.start;
import static com.daltetec.xichuangzhu.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library tab (分类/作品/作者) and the poem and author screens it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LibraryJobsTest {

    /**
     * Runs before each test. Because the executor runs the background part inline, the idle() that
     * tap() does after a click is enough to deliver each task's posted result.
     */
    @Before
    public void setUp() {
        // the library's AsyncTasks run their background part at once; the result is posted as usual
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Walks one category: its works, then its quotes tab and a quote's screen, then back to the
     * works to open a poem and, from that poem, another category.
     */
    @Test
    public void categoryShowsItsWorksAndQuotes() throws Exception {
        MainActivity main = library(0);
        // The tile is tapped by its exact text 思鄉, while the opened screen must show 思乡; find()
        // compares whole strings, so each form must be written as it appears.
        Activity list = open(main, "思鄉");
        assertShows(list, "思乡", "静夜思", "九月九日忆山东兄弟");
        ((TabLayout) list.findViewById(R.id.cate_tab)).getTabAt(1).select();
        assertShows(list, "独在异乡为异客，每逢佳节倍思亲。", "王维《九月九日忆山东兄弟》");
        Activity quote = open(list, "独在异乡为异客，每逢佳节倍思亲。");
        assertTrue(quote instanceof QuotesAct);
        assertShows(quote, "独在异乡为异客", "每逢佳节倍思亲", "王维");
        ((TabLayout) list.findViewById(R.id.cate_tab)).getTabAt(0).select();
        Activity poem = open(list, "九月九日忆山东兄弟");
        assertShows(poem, "九月九日忆山东兄弟", "王维");
        Activity other = open(poem, "小学古诗");
        assertShows(other, "小学古诗", "春晓", "静夜思");
    }

    @Test
    public void allWorksOpenInThePager() throws Exception {
        // Inner tab 1 holds the list of all works.
        MainActivity main = library(1);
        assertShows(main, "夜雨寄北", "饮酒·其五");
        Activity poem = open(main, "饮酒·其五");
        assertShows(poem, "饮酒·其五", "[魏晋]", "陶渊明");
    }

    @Test
    public void authorsByDynasty() throws Exception {
        // Three authors are seeded; 苏轼 is 宋, so he must be absent from the 唐 screen that is
        // checked below.
        author(LI_BAI, "李白", "唐", 10041, 3);
        author(WANG_WEI, "王维", "唐", 10075, 2);
        author(SU_SHI, "苏轼", "宋", 10001, 2);
        MainActivity main = library(2);
        assertShows(main, "魏晉", "陶渊明", "唐", "李商隐", "何当共剪西窗烛，却话巴山夜雨时。");
        Activity dynasty = open(main, "唐");
        assertShows(dynasty, "唐", "李白", "王维");
        assertFalse(texts(dynasty).contains("苏轼"));
        Activity page = open(dynasty, "王维");
        // The years come from the fixed birthYear and deathYear in author(), and "作品 / 2" matches
        // the worksCount of 2 passed for 王维.
        assertShows(page, "王维", "[唐] 701~761", "作品 / 2");
    }

    @Test
    public void floatingDynastyHeaderOpensThatDynasty() throws Exception {
        author("5a0000000000000000010090", "陶渊明", "魏晋", 10090, 1);
        MainActivity main = library(2);
        // The floating header shows 魏晉, while the screen it opens must show 魏晋, the dynasty value
        // saved for 陶渊明.
        assertEquals("魏晉", ((TextView) main.findViewById(R.id.libraryfloat_tv)).getText().toString());
        main.findViewById(R.id.library_float).performClick();
        assertShows(follow(main), "魏晋", "陶渊明");
    }

    @Test
    public void readPoemTabsTextSizeAndBaike() throws Exception {
        Activity poem = open(library(1), "夜雨寄北");
        assertShows(poem, "序", "注释", "李商隐客居巴蜀时，寄给北方亲友的诗。");
        tap(poem.getWindow().getDecorView(), "注释");
        assertShows(poem, "巴山：泛指巴蜀一带的山。西窗烛：在西窗下剪烛夜谈。");
        menu(poem, "字体大小");
        // Picks 大 in the text size dialog that the menu item opens.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "大");
        TextView text = find(poem.getWindow().getDecorView(), "巴山：泛指巴蜀一带的山。西窗烛：在西窗下剪烛夜谈。");
        // getTextSize() returns pixels, so a 16sp setting is expected as 16 × scaledDensity,
        // compared within 0.01.
        assertEquals(16f * poem.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        menu(poem, "百科");
        Activity baike = follow(poem);
        // The baike screen's WebView must have loaded the item page named by the poem's title.
        assertEquals("https://baike.baidu.com/item/夜雨寄北",
                shadowOf((WebView) baike.findViewById(R.id.baike_web)).getLastLoadedUrl());
    }

    @Test
    public void sharePoemAsImageAndSaveIt() throws Exception {
        // Sharing needs a signed-in user; shareNeedsLogin checks the path taken without one.
        TestSupport.signUp("reader", "13800000001", "secret1");
        Activity poem = open(library(1), "夜雨寄北");
        menu(poem, "分享");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WEIXIN");
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
        menu(poem, "保存为图片");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); // the gallery scan
        // The data of the last broadcast is the file URI of the saved image.
        String saved = sent.get(sent.size() - 1).getData().getPath();
        View shot = poem.findViewById(R.id.woks_shot_layout);
        // The saved bitmap must be exactly as wide as the shot layout, i.e. a render of that
        // layout at its own size.
        assertEquals(shot.getWidth(), BitmapFactory.decodeFile(saved).getWidth());
    }

    @Test
    public void shareNeedsLogin() throws Exception {
        Activity poem = open(library(1), "夜雨寄北");
        menu(poem, "分享");
        assertTrue(follow(poem) instanceof LoginActivity);
    }

    @Test
    public void addPoemToMyListOrToANewOne() throws Exception {
        AVUser me = TestSupport.signUp("reader", "13800000001", "secret1");
        AVObject list = new AVObject("List");
        list.put("name", "思乡");
        list.put("user", me);
        list.put("secret", false);
        // The list is saved before the poem opens, so the picker shows it with "0 首".
        list.save();
        Activity poem = open(library(1), "夜雨寄北");
        poem.findViewById(R.id.collect).performClick();
        assertShows(poem, "新建诗单", "思乡", "0 首");
        tap(poem.findViewById(R.id.po_list_Rel), "思乡");
        assertEquals("加入诗单成功", ShadowToast.getTextOfLatestToast());
        // work(NIGHT_RAIN) is a pointer built only from the id, enough for the query to match the
        // ListWork row's work field.
        assertEquals(1, new AVQuery<AVObject>("ListWork").whereEqualTo("list", list).whereEqualTo("work", work(NIGHT_RAIN)).count());
        assertEquals(R.drawable.collection_on,
                shadowOf(((ImageView) poem.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
        poem.findViewById(R.id.collect).performClick();
        tap(poem.findViewById(R.id.po_list_Rel), "新建诗单");
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_poe)).setText("夜雨");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // performClick() on a dialog button does not go through tap(), so the posted save result
        // needs its own idle().
        idle();
        assertEquals("加入新诗单成功", ShadowToast.getTextOfLatestToast());
        poem.findViewById(R.id.collect).performClick();
        // The new list now holds this poem, hence "1 首"; the earlier list 思乡 is still offered.
        assertShows(poem, "夜雨", "1 首", "思乡");
    }

    @Test
    public void addingToAListNeedsLogin() throws Exception {
        // Takes the poem straight from the local database and opens the detail screen the way a
        // search result does, with no user signed in.
        Works work = new WorksDao(RuntimeEnvironment.getApplication()).getWorks("夜雨寄北", 0, 1).get(0);
        Activity detail = start(PoetryDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), PoetryDetailAct.class)
                .putExtra("from", "SearchActivity").putExtra(Works.class.getSimpleName(), work));
        detail.findViewById(R.id.collect).performClick();
        assertTrue(follow(detail) instanceof LoginActivity);
    }

    @Test
    public void postsOfAPoemAndAddOne() throws Exception {
        AVUser me = TestSupport.signUp("reader", "13800000001", "secret1");
        AVObject work = work(NIGHT_RAIN); // the service's row of the poem, to which it links new posts
        work.put("workId", NIGHT_RAIN);
        work.save();
        // Two selected posts belong to this poem and one belongs to work 1, so the poem screen
        // must show the count "2".
        post(me, "巴山夜雨朗诵", LikePost.AUDIO_CHANNEL, NIGHT_RAIN);
        post(me, "临西窗烛帖", LikePost.WRITING_CHANNEL, NIGHT_RAIN);
        post(me, "临静夜思帖", LikePost.WRITING_CHANNEL, 1);
        Activity poem = open(library(1), "夜雨寄北");
        assertShows(poem, "2");
        View recitations = poem.findViewById(R.id.right_line); // shown when the poem has selected ones
        ((View) recitations.getParent().getParent()).scrollTo(0, recitations.getTop());
        Activity kinds = open(poem, "更多");
        assertShows(kinds, "语音", "写字", "绘画", "巴山夜雨朗诵");
        tap(kinds.getWindow().getDecorView(), "写字");
        // Lets the tab switch scroll finish before the writing posts are looked up.
        frames(kinds);
        assertShows(kinds, "临西窗烛帖");
        // The post saved for work 1 must not appear among this poem's posts.
        assertFalse(texts(kinds).contains("临静夜思帖"));
        kinds.findViewById(R.id.comment_img_add).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "写字");
        // Robolectric records activity starts rather than launching them, so the upload screen is
        // started by hand from the recorded intent.
        ShadowActivity.IntentForResult upload = shadowOf(kinds).getNextStartedActivityForResult();
        Activity writing = start(UploadWritingActivity.class, upload.intent);
        assertShows(writing, "李商隐《夜雨寄北》");
        ((GridView) writing.findViewById(R.id.gridview)).getChildAt(0).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(writing).getNextStartedActivityForResult();
        File image = new File(writing.getCacheDir(), "copy.png");
        // A 40×30 PNG in the cache dir serves as the picked picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        shadowOf(writing).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ((EditText) writing.findViewById(R.id.comment_content)).setText("临巴山夜雨帖");
        tap(writing.getWindow().getDecorView(), "发布");
        // Hands the upload screen's result back to the posts screen, which must then list the new
        // post beside the existing one.
        shadowOf(kinds).receiveResult(upload.intent, shadowOf(writing).getResultCode(), shadowOf(writing).getResultIntent());
        assertShows(kinds, "临巴山夜雨帖", "临西窗烛帖");
    }

    @Test
    public void addingNeedsLogin() throws Exception {
        Activity poem = open(library(1), "夜雨寄北");
        // The add button is tapped by its full-width plus sign.
        tap(poem.getWindow().getDecorView(), "＋");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "写字");
        assertTrue(follow(poem) instanceof LoginActivity);
    }

    @Test
    public void authorPageWorksCollectQuotesBaike() throws Exception {
        author(LI_BAI, "李白", "唐", 10041, 3);
        // Two works of 李白 with 90 and 120 views feed the author page's list of works.
        workOfLiBai(1, "静夜思", 90);
        workOfLiBai(2, "望庐山瀑布", 120);
        TestSupport.signUp("reader", "13800000001", "secret1");
        Activity page = open(library(2), "李白");
        assertShows(page, "李白", "作品 / 3", "望庐山瀑布", "静夜思");
        page.findViewById(R.id.collect).performClick();
        // The collect click does not go through tap(), so the result is delivered by an explicit
        // idle().
        idle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Each click toggles a LikeAuthor row for the current user and 李白: the count goes from 1
        // to 0.
        assertEquals(1, likedAuthors());
        page.findViewById(R.id.collect).performClick();
        idle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, likedAuthors());
        Activity quotes = open(page, "摘录");
        assertShows(quotes, "举头望明月，低头思故乡。", "李白《静夜思》", "飞流直下三千尺，疑是银河落九天。");
        assertTrue(open(quotes, "飞流直下三千尺，疑是银河落九天。") instanceof QuotesAct);
        menu(page, "百科");
        Activity baike = follow(page);
        assertEquals("https://baike.baidu.com/item/李白",
                shadowOf((WebView) baike.findViewById(R.id.baike_web)).getLastLoadedUrl());
        Activity poem = open(page, "静夜思");
        assertShows(poem, "静夜思", "李白");
    }

    // ---- shared steps ----

    private static final String LI_BAI = "5a0000000000000000010041", WANG_WEI = "5a0000000000000000010075",
            SU_SHI = "5a0000000000000000010001";

    /** An Author row of the service for an author of the local database. */
    private static void author(String id, String name, String dynasty, int localId, int worksCount) throws Exception {
        // Gives the row a known objectId, so that pointers built elsewhere from the same constant
        // (workOfLiBai, likedAuthors) refer to it.
        AVObject author = AVObject.createWithoutData("Author", id);
        author.put("name", name);
        author.put("dynasty", dynasty);
        author.put("dynastyTr", dynasty);
        author.put("authorId", localId);
        author.put("worksCount", worksCount);
        // Every seeded author gets the same years, which is why 王维's page is expected to show
        // 701~761.
        author.put("birthYear", "701");
        author.put("deathYear", "761");
        author.put("baiduWiki", "https://baike.baidu.com/item/" + name);
        author.save();
    }

    /**
     * The tests rely on this being the local id of 夜雨寄北: ListWork rows and posts for that poem are
     * keyed by it.
     */
    private static final int NIGHT_RAIN = 10024;

    /** The service's Work of a local work (its remote_id). */
    private static AVObject work(int localId) {
        // The objectId is "5b" followed by the local id zero-padded to 22 digits, e.g. 10024 gives
        // "5b" + 17 zeros + "10024", 24 characters in all.
        return AVObject.createWithoutData("Work", String.format("5b%022d", localId));
    }

    /** A Work row of the service for a work of 李白 in the local database. */
    private static void workOfLiBai(int localId, String title, int views) throws Exception {
        AVObject work = work(localId);
        work.put("workId", localId);
        work.put("title", title);
        work.put("content", title + "。");
        work.put("authorName", "李白");
        work.put("dynasty", "唐");
        // Links the work to the Author row saved under LI_BAI by author().
        work.put("author", AVObject.createWithoutData("Author", LI_BAI));
        work.put("viewsCount", views);
        work.save();
    }

    /** A selected post attached to a work, as the app saves it (workId) and the service links it (work). */
    private static void post(AVUser user, String text, String channel, int workId) throws Exception {
        AVObject post = new AVObject("Post");
        post.put("text", text);
        post.put("user", user);
        // The channel is a pointer whose objectId is the channel constant, so the posts screen can
        // group posts by channel.
        post.put("channel", AVObject.createWithoutData("Channel", channel));
        post.put("work", work(workId));
        // Sets both the work pointer and the numeric workId, so the post is found whichever of the
        // two a query uses.
        post.put("workId", workId);
        post.put("selected", true);
        post.save();
    }

    /** Opens the screen's menu (img_menu) and taps the item. */
    private static void menu(Activity screen, String item) {
        screen.findViewById(R.id.img_menu).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /**
     * Counts LikeAuthor rows of the signed-in user for the LI_BAI author; the collect toggle
     * should keep this at 0 or 1.
     */
    private static int likedAuthors() throws Exception {
        return new AVQuery<AVObject>("LikeAuthor").whereEqualTo("user", AVUser.getCurrentUser())
                .whereEqualTo("author", AVObject.createWithoutData("Author", LI_BAI)).count();
    }

    /** Starts the app from its launcher and opens the library tab's inner tab. */
    private static MainActivity library(int innerTab) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        MainActivity main = (MainActivity) follow(splash);
        // tab4 is the bottom tab that opens the library.
        main.findViewById(R.id.tab4).performClick();
        ((TabLayout) main.findViewById(R.id.library_tab)).getTabAt(innerTab).select();
        // Lets the inner tab's page scroll finish so its content is on screen for find().
        frames(main);
        return main;
    }

    /** Draws frames for a second, as the display does, so that scrolls run to their end. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas matches the decor view's current size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 × 16 ms advances the main looper clock by 960 ms, drawing once after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Taps the shown text as the user does and starts the screen that this opens. */
    private static Activity open(Activity from, String text) throws Exception {
        tap(from.getWindow().getDecorView(), text);
        return follow(from);
    }

    /** Taps the view showing the text on screen: its clickable ancestor, or its row in a list. */
    private static void tap(View root, String text) {
        // Idles first so pending layouts and posted results are applied before the text is
        // searched.
        idle();
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" shown");
        // Walks up from the matched TextView until a parent is not a View, stopping at the first
        // ancestor that can handle the tap.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A clickable view is checked before the AdapterView case, so a clickable child inside
            // a list row gets the click instead of the row.
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The row's position comes from the list itself, so the item click carries the
                // same position and id that a real tap would.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        idle();
    }

    private static TextView find(View view, String text) {
        // Hidden subtrees are skipped whole: a match inside a GONE or INVISIBLE parent is not
        // returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        // getGlobalVisibleRect() is false for views scrolled fully out of view, so only text that
        // is on screen can match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getGlobalVisibleRect(new Rect())) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so when the text appears more than once the first one in
            // the view tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void assertShows(Activity activity, String... wanted) {
        List<String> shown = texts(activity);
        // The failure message includes every text shown, to make a missing one easy to spot.
        for (String w : wanted) assertTrue(w + " not in " + shown, shown.contains(w));
    }
}
