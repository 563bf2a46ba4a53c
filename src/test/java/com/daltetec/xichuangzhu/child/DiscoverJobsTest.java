/*
 * Robolectric tests for the discover tab and its search: banners, topic calls, chain and
 * flying-flower games, reply threads, quizzes, post collections, featured poem lists, shop links,
 * full search and the login gate on writes. There is no setup method, so each test seeds backend
 * rows itself with save, topic and reply, and signs users up or out itself. Whoever is signed in
 * when a screen starts is the actor. Screens are reached from MainActivity through tab3, views are
 * located by their exact text with find, and click climbs to the nearest view that takes taps.
 * Screens opened for a result are started by hand from the captured intent, and their result code
 * and intent are handed back with receiveResult.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.OriginalActivity;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.child.poetry.PostSubListActivity;
import com.daltetec.xichuangzhu.child.poetry.PostSubjectActivity;
import com.daltetec.xichuangzhu.child.poetry.SearchAllActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicDetailActivity;
import com.daltetec.xichuangzhu.child.poetry.TopicGameDetActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.question.RankListActivity;
import com.daltetec.xichuangzhu.child.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.daltetec.xichuangzhu.child.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab (tab 3) and the search boxes of tabs 3 and 4. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    @Test
    public void bannerStripOpensTheBannersPost() throws Exception {
        // The post belongs to a signed-up user and sits in the original channel. Logging out
        // afterwards means the tab is browsed anonymously.
        AVObject post = save("Post", "text", "床前明月光", "user", signUp("李四", "13800000001", "pw123456"),
                "channel", AVObject.createWithoutData("Channel", LikePost.ORIGINAL_CHANNEL));
        AVUser.logOut();
        // A kind 1 banner carries a post pointer, and a kind 2 banner carries a url instead.
        save("BannerImage", "kind", 1, "name", "每日一诗", "post", post);
        save("BannerImage", "kind", 2, "name", "诗词大会", "url", "https://example.com/a");
        MainActivity main = tab3();
        assertTrue(texts(main).containsAll(Arrays.asList("每日一诗", "诗词大会")));
        // Tapping the kind 1 banner must open a screen showing that post's text.
        click(find(main, "每日一诗"));
        assertTrue(texts(follow(main)).contains("床前明月光"));
    }

    @Test
    public void bannerWithoutItsTopicOrQuizOpensNothing() throws Exception {
        // Kind 6 and kind 9 banners are saved with no topic or quiz pointer. Tapping them must
        // start no activity at all.
        save("BannerImage", "kind", 6, "name", "春日话题");
        save("BannerImage", "kind", 9, "name", "诗词答题");
        MainActivity main = tab3();
        click(find(main, "春日话题"));
        click(find(main, "诗词答题"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void topicCallTakesAPost() throws Exception {
        // The kind 1 topic gets an original channel, and the kind 0 topic must also appear in the
        // topic list.
        TopicModel topic = topic(1, "春日征文");
        topic.put("channel", AVObject.createWithoutData("Channel", LikePost.ORIGINAL_CHANNEL));
        topic.save();
        topic(0, "读书话题");
        signUp("王五", "13800000002", "pw123456");
        MainActivity main = tab3();
        click(find(main, "活动"));
        Activity list = follow(main);
        find(list, "读书话题");
        click(find(list, "春日征文"));
        TopicDetailActivity detail = (TopicDetailActivity) follow(list);
        // writing_topic starts the original screen, which the test starts itself from the captured
        // intent.
        detail.findViewById(R.id.writing_topic).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        OriginalActivity original = start(OriginalActivity.class, write);
        ((EditText) original.findViewById(R.id.tv_quote_content)).setText("春眠不觉晓");
        original.findViewById(R.id.add_quote_btn).performClick();
        idle();
        // The original screen's result goes back to the topic, which must then hold exactly one
        // TopicPost and show the new text.
        shadowOf(detail).receiveResult(write, shadowOf(original).getResultCode(), shadowOf(original).getResultIntent());
        idle();
        assertEquals(1, new AVQuery<>("TopicPost").whereEqualTo("topic", topic).count());
        find(detail, "春眠不觉晓");
    }

    @Test
    public void chainGameTakesAReplyAndRanksPlayers() throws Exception {
        // 甲 writes two replies under a kind 2 topic, then 乙 signs in to play.
        TopicModel topic = topic(2, "春字接龙");
        signUp("甲", "13800000003", "pw123456");
        reply(topic, "春眠不觉晓");
        reply(topic, "春风又绿江南岸");
        AVUser.logOut();
        signUp("乙", "13800000004", "pw123456");
        MainActivity main = tab3();
        // The discover tab must show this entry, and tapping it opens the game screen.
        click(find(main, "2内容"));
        TopicGameDetActivity game = (TopicGameDetActivity) follow(main);
        find(game, "春眠不觉晓");
        game.findViewById(R.id.writing_topic).performClick();
        Intent write = shadowOf(game).getNextStartedActivity();
        AddCommentActivity add = start(AddCommentActivity.class, write);
        ((EditText) add.findViewById(R.id.comment_content)).setText("春色满园关不住");
        add.findViewById(R.id.action_text).performClick();
        idle();
        // The new reply appears in the game after the add screen's result is handed back.
        shadowOf(game).receiveResult(write, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        find(game, "春色满园关不住");
        // Child 1 of topic_vp is the ranking page. Tapping 甲 there opens that player's history,
        // which must show the "2 接龙" line and the older reply.
        View ranking = ((ViewGroup) game.findViewById(R.id.topic_vp)).getChildAt(1);
        click(find(ranking, "甲"));
        Activity history = follow(game);
        find(history, "2 接龙");
        find(history, "春风又绿江南岸");
    }

    @Test
    public void replyThreadTakesACommentALikeAndAReport() throws Exception {
        TopicModel topic = topic(3, "花字飞花令");
        signUp("甲", "13800000003", "pw123456");
        AVObject reply = reply(topic, "花落知多少");
        AVUser.logOut();
        signUp("乙", "13800000004", "pw123456");
        // The game screen is started directly with the topic as an extra, skipping the tab.
        TopicGameDetActivity game = start(TopicGameDetActivity.class, new Intent().putExtra("topic", topic));
        click(find(game, "花落知多少"));
        Activity thread = follow(game);
        thread.findViewById(R.id.comm_write_line).performClick();
        Intent write = shadowOf(thread).getNextStartedActivity();
        AddCommentActivity add = start(AddCommentActivity.class, write);
        ((EditText) add.findViewById(R.id.comment_content)).setText("妙");
        add.findViewById(R.id.action_text).performClick();
        idle();
        shadowOf(thread).receiveResult(write, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        find(thread, "妙");
        thread.findViewById(R.id.like_line).performClick();
        idle();
        assertEquals("1", ((TextView) thread.findViewById(R.id.likes_count)).getText().toString());
        // The like shows on screen as "1" and is also stored as likesCount 1 on the reply.
        assertEquals(1, AVQuery.getQuery("TopicReply").get(reply.getObjectId()).getInt("likesCount"));
        click(thread.findViewById(R.id.likeuser_line));
        Activity likers = follow(thread);
        find(likers, "1人赞过");
        find(likers, "乙");
        thread.findViewById(R.id.img_menu).performClick();
        menu("举报");
        // Reporting from the thread menu creates one ReportTopicReply row that points at the
        // reply.
        assertEquals(1, new AVQuery<>("ReportTopicReply").whereEqualTo("topicReply", reply).count());
        game = start(TopicGameDetActivity.class, new Intent().putExtra("topic", topic));
        click(find(game, "花落知多少"));
        thread = follow(game);
        // The thread is reopened and liked a second time by the same user, which must leave no
        // LikeTopicReply rows, so a second like undoes the first.
        thread.findViewById(R.id.like_line).performClick();
        idle();
        assertEquals(0, new AVQuery<>("LikeTopicReply").count());
    }

    @Test
    public void quizPlayedToMyResults() throws Exception {
        // The three questions have kinds 1, 2 and 3: pick an option, tap characters in order, and
        // type an answer.
        AVObject quiz = save("Quiz", "title", "唐诗小测", "desc", "三道题", "questionsCount", 3, "usersCount", 0);
        save("QuizQuestion", "quiz", quiz, "kind", 1, "question", "床前明月光，下一句？",
                "options", Arrays.asList("疑是地上霜", "低头思故乡"), "answer", "疑是地上霜");
        save("QuizQuestion", "quiz", quiz, "kind", 2, "question", "点出作者",
                "characters", Arrays.asList("孟", "浩", "然", "李"), "answer", "孟浩然");
        save("QuizQuestion", "quiz", quiz, "kind", 3, "question", "举头望明月，下一句？", "answer", "低头思故乡");
        signUp("乙", "13800000004", "pw123456");
        MainActivity main = tab3();
        click(find(main, "答题"));
        Activity quizzes = follow(main);
        click(find(quizzes, "唐诗小测"));
        Activity rank = follow(quizzes);
        rank.findViewById(R.id.qu_go).performClick();
        idle();
        Activity game = follow(rank);
        // The first two answers are right and the typed "举杯邀明月" is wrong, so the card shows 2
        // right, 1 wrong and 0 skipped.
        click(find(game, "疑是地上霜"));
        for (String c : new String[]{"孟", "浩", "然"}) click(find(game, c));
        game.findViewById(R.id.ques_submit).performClick();
        idle();
        ((EditText) game.findViewById(R.id.ques_edit)).setText("举杯邀明月");
        game.findViewById(R.id.ques_submit).performClick();
        idle();
        rank = follow(game);
        TextView card = ShadowDialog.getLatestDialog().findViewById(R.id.share_info);
        assertEquals("状元  第 1 名\n答对 2 道，答错 1 道，跳过 0 道", card.getText().toString());
        rank.findViewById(R.id.qu_my).performClick();
        Activity mine = follow(rank);
        // My results list each question with its number, my answer and the correct answer.
        find(mine, "3. 举头望明月，下一句？");
        find(mine, "答错   我的答案：举杯邀明月   正确答案：低头思故乡");
    }

    @Test
    public void quizCellTappedAgainTakesOutItsOwnCharacter() throws Exception {
        AVObject quiz = save("Quiz", "title", "小测");
        // The characters include "春" twice, at cells 0 and 2.
        save("QuizQuestion", "quiz", quiz, "kind", 2, "question", "点出诗句",
                "characters", Arrays.asList("春", "风", "春", "雨"), "answer", "春风春");
        signUp("乙", "13800000004", "pw123456");
        Activity rank = start(RankListActivity.class, new Intent().putExtra("quiz", quiz));
        rank.findViewById(R.id.qu_go).performClick();
        idle();
        Activity game = follow(rank);
        RecyclerView cells = game.findViewById(R.id.ques_recy);
        // Taps on cells 0, 1 and 2 build "春风春", and a second tap on cell 2 takes out the character
        // of that cell. The result is "春风", whereas removing the first "春" would have left "风春".
        for (int i : new int[]{0, 1, 2, 2}) click(cells.getChildAt(i));
        assertEquals("春风", ((TextView) game.findViewById(R.id.ques_result)).getText().toString());
    }

    @Test
    public void postCollectionTakesASubmittedPost() throws Exception {
        AVUser owner = signUp("丙", "13800000005", "pw123456");
        // The collection is owned by 丙 and accepts submissions, and 乙 submits to it.
        AVObject collection = save("PostCollection", "name", "边塞诗", "desc", "大漠孤烟", "user", owner, "allowSubmitPost", true);
        AVUser.logOut();
        signUp("乙", "13800000004", "pw123456");
        MainActivity main = tab3();
        click(find(main, "专辑"));
        Activity list = follow(main);
        click(find(list, "边塞诗"));
        // The subject screen is built with an ActivityController so the test can pause and resume
        // it later.
        ActivityController<PostSubjectActivity> subject =
                Robolectric.buildActivity(PostSubjectActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        idle();
        subject.get().findViewById(R.id.day_img_add).performClick();
        menu("原创");
        OriginalActivity original = (OriginalActivity) follow(subject.get());
        ((EditText) original.findViewById(R.id.tv_quote_content)).setText("黄沙百战穿金甲");
        original.findViewById(R.id.add_quote_btn).performClick();
        idle();
        // Publishing the original is expected to close its screen.
        assertTrue(original.isFinishing());
        // After pause and resume, the collection's postsCount must be 1 and the new text must be
        // listed.
        subject.pause().resume();
        idle();
        assertEquals(1, AVQuery.getQuery("PostCollection").get(collection.getObjectId()).getInt("postsCount"));
        find(subject.get(), "黄沙百战穿金甲");
    }

    @Test
    public void featuredPoemListOpensWithItsWorks() throws Exception {
        AVUser owner = signUp("丙", "13800000005", "pw123456");
        // A featured, non-secret list with one work, linked through ListWork at showOrder 0. It is
        // browsed after logging out.
        AVObject list = save("List", "name", "思乡诗", "user", owner, "selected", true, "secret", false, "worksCount", 1);
        AVObject work = save("Work", "title", "静夜思", "authorName", "李白", "dynasty", "唐", "content", "床前明月光，疑是地上霜。");
        save("ListWork", "list", list, "work", work, "showOrder", 0);
        AVUser.logOut();
        MainActivity main = tab3();
        click(find(main, "诗单"));
        Activity lists = follow(main);
        click(find(lists, "思乡诗"));
        Activity poems = follow(lists);
        find(poems, "思乡诗");
        find(poems, "静夜思");
    }

    @Test
    public void shopAndStorePagesOpenTheirLinks() throws Exception {
        save("BannerImage", "kind", 5, "name", "文创");
        save("Store", "name", "故宫文创", "desc", "宫廷好物");
        save("Product", "name", "千里江山书签", "suffix", "套", "desc", "铜制", "price", 12.5, "url", "https://shop.example/p/1");
        MainActivity main = tab3();
        // The leaf button opens the web screen at a fixed shop homepage address.
        main.findViewById(R.id.leaf).performClick();
        assertEquals("https://shop.example/v2/showcase/homepage?alias=demo", loaded(follow(main)));
        // A kind 5 banner opens the store screen, which shows the Store name as its title. Tapping
        // a product then loads that product's url.
        click(find(main, "文创"));
        Activity store = follow(main);
        assertEquals("故宫文创", ((TextView) store.findViewById(R.id.title_text)).getText().toString());
        click(find(store, "千里江山书签"));
        assertEquals("https://shop.example/p/1", loaded(follow(store)));
    }

    @Test
    public void ancientBooksPageOpensItsDownload() throws Exception {
        // A kind 8 banner's url is what the download button on the books screen loads.
        save("BannerImage", "kind", 8, "name", "古籍", "url", "https://example.com/books");
        MainActivity main = tab3();
        click(find(main, "古籍"));
        Activity books = follow(main);
        books.findViewById(R.id.go_download).performClick();
        assertEquals("https://example.com/books", loaded(follow(books)));
    }

    @Test
    public void searchFindsAuthorsWorksAndUsers() throws Exception {
        // Five users whose names contain the query are signed up, and the active network is set to
        // none before searching.
        DBHelper.getInstance(RuntimeEnvironment.getApplication(), true);
        for (int i = 1; i <= 5; i++) signUp("李白迷" + i, "1390000000" + i, "pw123456");
        AVUser.logOut();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = tab3();
        main.findViewById(R.id.search).performClick();
        ActivityController<SearchAllActivity> search =
                Robolectric.buildActivity(SearchAllActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        EditText box = search.get().findViewById(R.id.search_edit_text);
        box.setText("李白");
        // await waits for each result to appear, because these results are filled in later.
        await(search.get(), "赠汪伦");
        await(search.get(), "唐");
        find(search.get(), "李白迷4");
        ListView authors = search.get().findViewById(R.id.search_list_author);
        authors.performItemClick(authors.getChildAt(0), 0, 0);
        await(follow(search.get()), "静夜思");
        search.get().findViewById(R.id.user_more).performClick();
        Activity users = follow(search.get());
        // The more-users screen must list all 5 users.
        assertEquals(5, ((ListView) users.findViewById(R.id.user_list_view)).getCount());
        // After pause and resume, clearing the box must show "李白" in the search history.
        search.pause().resume();
        box.setText("");
        find(search.get().findViewById(R.id.search_history), "李白");
    }

    @Test
    public void discoverWritesAskForLoginFirst() throws Exception {
        // Seeds one target for each write action: a topic call, a game with a reply, a quiz and a
        // collection. Everyone is then logged out.
        TopicModel call = topic(0, "话题"), game = topic(2, "接龙");
        AVObject quiz = save("Quiz", "title", "小测");
        save("QuizQuestion", "quiz", quiz, "kind", 3, "question", "问", "answer", "答");
        save("PostCollection", "name", "边塞诗", "allowSubmitPost", true, "user", signUp("甲", "13800000003", "pw123456"));
        reply(game, "春眠不觉晓");
        AVUser.logOut();

        Activity detail = start(TopicDetailActivity.class, new Intent().putExtra("topic", call));
        detail.findViewById(R.id.writing_topic).performClick();
        menu("原创");
        assertLogin(detail);
        Activity gameDetail = start(TopicGameDetActivity.class, new Intent().putExtra("topic", game));
        gameDetail.findViewById(R.id.writing_topic).performClick();
        assertLogin(gameDetail);
        click(find(gameDetail, "春眠不觉晓"));
        Activity thread = follow(gameDetail);
        thread.findViewById(R.id.like_line).performClick();
        assertLogin(thread);
        Activity rank = start(RankListActivity.class, new Intent().putExtra("quiz", quiz));
        rank.findViewById(R.id.qu_go).performClick();
        assertLogin(rank);
        Activity collections = start(PostSubListActivity.class, new Intent().putExtra("type", 0));
        click(find(collections, "边塞诗"));
        Activity subject = follow(collections);
        subject.findViewById(R.id.day_img_add).performClick();
        menu("原创");
        assertLogin(subject);
        // None of the attempted writes may have stored a quiz result or a like.
        assertEquals(0, new AVQuery<>("QuizResult").count() + new AVQuery<>("LikeTopicReply").count());
    }

    // ---- steps ----

    private static void assertLogin(Activity activity) {
        // A null next started activity fails here with a NullPointerException rather than an
        // assertion message.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for a background task (AsyncTask) to put the text on the screen. */
    private static void await(Activity activity, String text) throws InterruptedException {
        // Checks up to 100 times, sleeping 50 ms before each retry, which gives about 5 seconds.
        // The final find then fails with an AssertionError if the text never appeared.
        for (int i = 0; i < 100 && find(activity.getWindow().getDecorView(), text) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        find(activity, text);
    }

    private static String loaded(Activity web) {
        // Returns the last URL loaded into baike_web, after asserting that the screen is a
        // BaiKeAct.
        assertTrue(web instanceof BaiKeAct);
        return shadowOf((WebView) web.findViewById(R.id.baike_web)).getLastLoadedUrl();
    }

    /** A reply of the current user in a game, as AddCommentActivity saves it. */
    private static AVObject reply(TopicModel topic, String content) throws Exception {
        return save("TopicReply", "topic", topic, "user", AVUser.getCurrentUser(), "content", content);
    }

    private static AVObject save(String cls, Object... kv) throws Exception {
        AVObject o = new AVObject(cls);
        // Arguments alternate between key and value. An odd count throws ArrayIndexOutOfBounds on
        // the last key, and a key that is not a String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        o.save();
        // Returns a copy fetched back by objectId, not the local object that was saved.
        return AVQuery.getQuery(cls).get(o.getObjectId());
    }

    private static TopicModel topic(int kind, String title) throws Exception {
        TopicModel topic = new TopicModel();
        topic.put("kind", kind);
        topic.put("title", title);
        // desc is always the title followed by "：说明". Unlike save, this returns the local object
        // without fetching it back.
        topic.put("desc", title + "：说明");
        topic.save();
        return topic;
    }

    private static MainActivity tab3() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Selects the discover tab.
        main.findViewById(R.id.tab3).performClick();
        idle();
        return main;
    }

    /** The text view showing exactly this text, on screen or not. */
    private static TextView find(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        // The error names the missing text and the screen, which a plain null would not show.
        if (found == null) throw new AssertionError("no \"" + text + "\" in " + activity.getClass().getSimpleName());
        return found;
    }

    private static TextView find(View view, String text) {
        // Depth-first walk in child order that returns the first exact match, whether or not the
        // view is visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest one around it that takes taps. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The loop climbs parents until one has a click listener. If no ancestor has one, the walk
        // runs off the top of the view tree and throws.
        view.performClick();
        idle();
    }

    /** Picks an item of the menu (MenuDialog) just shown. */
    private static void menu(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.menuList);
        // Unlike the menu in CreateJobsTest, this passes the real row view, stops at the first
        // match, and fails when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }
}
