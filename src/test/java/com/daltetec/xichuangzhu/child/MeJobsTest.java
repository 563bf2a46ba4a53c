/*
 * Robolectric tests for the me tab that build users, posts, lists and works directly on the
 * backend and then open the screen under test. A screen is reached either from the me tab or by
 * starting it with the extras its callers pass. The helpers here save rows or call backend
 * functions as the current user, so they act for whichever user the test set last. openList() and
 * rowMoves() open a 诗单 and reach the list's private drag and swipe callback by reflection, which
 * lets tests reorder and delete rows without touch gestures. Each result is checked on screen and
 * by reading the backend rows back.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewGroup;
import android.widget.*;

import com.avos.avoscloud.*;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.child.model.PoetryList;
import com.daltetec.xichuangzhu.child.poetry.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import static com.daltetec.xichuangzhu.child.AccountJobsTest.*;
import static com.daltetec.xichuangzhu.child.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: home pages, follow lists, collections, 诗单, likes, messages, profile, about. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * The callback does nothing; the idle() afterwards lets the background follow request finish
     * before later steps rely on it.
     */
    static void followUser(AVUser target) {
        AVUser.getCurrentUser().followInBackground(target.getObjectId(), new FollowCallback() {
            public void done(AVObject object, AVException e) {
            }
        });
        idle();
    }

    /** The backend's function that the app's buttons call, as the current user. */
    static Object call(String function, Object... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Arguments alternate key and value, e.g. call("likePost", "postId", id) sends
        // {postId=id}; an odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        return AVCloud.callFunction(function, params);
    }

    /** A note post of the current user. */
    static AVObject post(String text) throws Exception {
        // Each call saves a new Channel row named 笔记 as well as the post.
        return save("Post", "user", AVUser.getCurrentUser(), "channel", save("Channel", "name", "笔记"), "text", text);
    }

    static AVObject list(String name) throws Exception {
        // secret is false, so the list is public.
        return save("List", "name", name, "user", AVUser.getCurrentUser(), "secret", false);
    }

    static AVObject work(String title) throws Exception {
        // Content is the title plus 的诗句, and the author is always 李白 of 唐.
        return save("Work", "title", title, "content", title + "的诗句", "authorName", "李白", "dynasty", "唐");
    }

    /** The current user's 诗单 of that name, opened from the collection screen of the me tab. */
    static PoetryListActivity openList(String name) throws Exception {
        Activity coll = tap(me(), R.id.my_collection_btn);
        rowOf(coll, name).performClick();
        return (PoetryListActivity) follow(coll);
    }

    /** The callback that the list's ItemTouchHelper calls when a row is dragged or swiped. */
    static ItemTouchHelper.Callback rowMoves(PoetryListActivity pl) throws Exception {
        // Depends on the private field name callback; renaming it in PoetryListActivity makes this
        // throw NoSuchFieldException.
        Field f = PoetryListActivity.class.getDeclaredField("callback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(pl);
    }

    /** Another user's page, as the rows with a user (follow lists, messages, 诗单) open it. */
    static Activity homeOf(AVUser user) {
        // Passes a user extra with flag false, the same extras used by the rows that open another
        // user's page.
        return start(MyHomePageActivity.class, intent(MyHomePageActivity.class).putExtra("back", "返回").putExtra("user", user).putExtra("flag", false));
    }

    static void page(Activity on, int pager, int i) {
        ((ViewPager) on.findViewById(pager)).setCurrentItem(i, false);
        idle();
    }

    static String id(AVObject o, String key) {
        // Reads the objectId of the pointer stored under key; a missing pointer gives a
        // NullPointerException.
        return o.getAVObject(key).getObjectId();
    }

    @Test
    public void homePagesFollowAndReport() throws Exception {
        AVUser du = user("杜甫");
        AVObject duPost = post("杜甫的笔记");
        user("李白");
        post("李白的笔记");
        // 李白 is the current user here, so the like on 杜甫's note is 李白's.
        call("likePost", "postId", duPost.getObjectId());
        list("李白的诗单");
        Activity home = tap(me(), R.id.my_page_info);
        assertTrue(shows(home, "李白的笔记"));
        // Page i of the home pager must show tabs[i - 1]: page 1 the 笔记 channel, page 2 the liked
        // note of 杜甫, page 3 the list.
        String[] tabs = {"笔记", "杜甫的笔记", "李白的诗单"};
        for (int i = 1; i < 4; i++) {
            page(home, R.id.my_vp, i);
            assertTrue(tabs[i - 1], shows(home, tabs[i - 1]));
        }
        ((RecyclerView) home.findViewById(R.id.list_view)).getChildAt(0).performClick();
        assertTrue(shows(follow(home), "李白的笔记"));
        Activity other = homeOf(du);
        click(other, R.id.my_followed_btn);
        // Following from another user's page must raise 杜甫's followersCount to 1 on the backend.
        assertEquals(1, row("_User", "username", "杜甫").getInt("followersCount"));
        assertTrue(shows(homeOf(du), "√ 已关注"));
        click(other, R.id.button_one);
        // Picks the first item of the menu opened by button_one; a ReportUser row from the current
        // user against 杜甫 must follow.
        menu(0);
        assertEquals(du.getObjectId(), id(row("ReportUser", "user", AVUser.getCurrentUser()), "targetUser"));
    }

    @Test
    public void ownChannelShowsOwnHiddenPosts() throws Exception {
        user("李白");
        // The note is saved with hide set to true; its owner must still see it in their own
        // channel.
        save("Post", "user", AVUser.getCurrentUser(), "channel", save("Channel", "name", "笔记"), "text", "藏起的笔记", "hide", true);
        Activity home = tap(me(), R.id.my_page_info);
        page(home, R.id.my_vp, 1);
        ((RecyclerView) home.findViewById(R.id.list_view)).getChildAt(0).performClick();
        assertTrue(shows(follow(home), "藏起的笔记"));
    }

    @Test
    public void followNeedsLogin() throws Exception {
        AVUser du = user("杜甫");
        AVUser.logOut();
        Activity other = homeOf(du);
        assertTrue(shows(other, "杜甫"));
        assertTrue(tap(other, R.id.my_followed_btn) instanceof LoginActivity);
    }

    @Test
    public void followLists() throws Exception {
        // The user named last, 李白, is bound to me and is made current again with as(me) after 王维
        // follows him.
        AVUser du = user("杜甫"), wang = user("王维"), me = user("李白");
        followUser(du);
        as(wang);
        followUser(me);
        as(me);
        Activity lists = tap(me(), R.id.my_attention_btn);
        assertTrue(shows(lists, "杜甫") && shows(lists, " √ 已关注"));
        // Page 1 of the attention pager lists followers: 王维 follows 李白 but not the other way yet.
        page(lists, R.id.attention_vp, 1);
        assertTrue(shows(lists, "王维"));
        // Following back must turn the button into the mutual state and add a _Followee row from
        // 李白 to 王维.
        shown(lists, " + 关注").performClick();
        assertTrue(shows(lists, " ⇄ 互相关注"));
        assertEquals(1, new AVQuery<AVObject>("_Followee").whereEqualTo("user", me).whereEqualTo("followee", wang).count());
        assertTrue(shows(tap(tap(me(), R.id.my_page_info), R.id.followed_num), "王维"));
        Activity dusFans = tap(homeOf(du), R.id.followed_num);
        // 李白 already follows 杜甫, so 杜甫's follower list shows 李白 without a follow button.
        assertTrue(shows(dusFans, "李白") && !shows(dusFans, " + 关注"));
    }

    @Test
    public void myCollections() throws Exception {
        user("杜甫");
        AVObject duPost = post("杜甫的笔记"), duList = list("杜甫的诗单");
        AVUser me = user("李白");
        list("李白的诗单");
        call("likeList", "listId", duList.getObjectId());
        save("LikeQuote", "user", me, "quoteId", 1);
        save("CollectPost", "user", me, "post", duPost);
        call("likeAuthor", "authorId", save("Author", "name", "王维", "dynasty", "唐").getObjectId());
        Activity coll = tap(me(), R.id.my_collection_btn);
        // Both 李白's own list and 杜甫's liked list appear, with "收藏 /1" after the one likeList call.
        assertTrue(shows(coll, "李白的诗单") && shows(coll, "杜甫的诗单") && shows(coll, "收藏 /1"));
        click(coll, R.id.img_more);
        menu(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_poe)).setText("新诗单");
        confirm();
        ((RecyclerView) coll.findViewById(R.id.po_list_fragment).findViewById(R.id.po_list_rec)).scrollToPosition(1);
        assertTrue(shows(coll, "新诗单"));
        assertEquals(me.getObjectId(), id(row("List", "name", "新诗单"), "user"));
        Activity quotes = tap(coll, R.id.collect_ex);
        click(quotes, R.id.action_text);
        // The LikeQuote saved with quoteId 1 is shown as this line; its delete button removes the
        // backend row.
        rowOf(quotes, "举头望明月，低头思故乡。").findViewById(R.id.del_btn).performClick();
        idle();
        assertNull(row("LikeQuote", "user", me));
        assertTrue(shows(tap(coll, R.id.collect_cha), "杜甫的笔记"));
        assertTrue(shows(tap(coll, R.id.collect_aut), "王维"));
    }

    @Test
    public void newListNeedsAName() throws Exception {
        user("李白");
        click(tap(me(), R.id.my_collection_btn), R.id.img_more);
        menu(0);
        // Confirms the new list dialog with its name left empty.
        confirm();
        assertEquals("请输入诗单名", toast());
        assertNull(row("List", "user", AVUser.getCurrentUser()));
    }

    @Test
    public void manageMyPoemList() throws Exception {
        user("李白");
        AVObject list = list("李白的诗单");
        // Adds two works through the backend function; 早发白帝城 is saved but left out, to be added
        // later through search.
        for (String title : new String[]{"静夜思", "望庐山瀑布"}) call("addWorkToList", "listId", list.getObjectId(), "workId", work(title).getObjectId());
        work("早发白帝城");
        PoetryListActivity pl = openList("李白的诗单");
        assertTrue(shows(pl, "静夜思") && shows(pl, "望庐山瀑布"));
        ItemTouchHelper.Callback rows = rowMoves(pl);
        RecyclerView rv = pl.findViewById(R.id.pl_recyl);
        // Rows ordered by showOrder, highest first; the first result is taken as the top row
        // before the move.
        AVQuery<AVObject> order = new AVQuery<AVObject>("ListWork").whereEqualTo("list", list).orderByDescending("showOrder");
        String top = order.find().get(0).getObjectId();
        click(pl, R.id.img_more);
        menu(2);
        // Moves the row at adapter position 1 onto position 2; pl_finish then saves the order, and
        // the former top row must be second.
        rows.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(2));
        click(pl, R.id.pl_finish);
        assertEquals(top, order.find().get(1).getObjectId());
        // Swiping a row left deletes it from the list, leaving one of the two ListWork rows.
        rows.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idle();
        assertEquals(1, order.count());
        click(pl, R.id.img_more);
        menu(1);
        Intent pick = shadowOf(pl).getNextStartedActivity();
        Activity search = start(SearchActivity.class, pick);
        type(search, R.id.search_edit_text, "早发");
        ListView found = search.findViewById(R.id.search_list_view);
        idle();
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Hands the search screen's pick back to the list screen, which must then show 早发白帝城.
        shadowOf(pl).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(shows(pl, "早发白帝城"));
        click(pl, R.id.img_more);
        // Menu item 3 must make the list secret on the backend.
        menu(3);
        assertTrue(row("List", "name", "李白的诗单").getBoolean("secret"));
        click(pl, R.id.img_more);
        menu(0);
        Intent edit = shadowOf(pl).getNextStartedActivity();
        Activity editor = start(EditPoetryListActivity.class, edit);
        type(editor, R.id.et_poe, "李白诗选");
        click(editor, R.id.action_text);
        // Returns the editor's result to the list screen so it shows the new name, which must also
        // be saved.
        shadowOf(pl).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(shows(pl, "李白诗选"));
        assertNotNull(row("List", "name", "李白诗选"));
    }

    @Test
    public void reorderAPartlyLoadedListBesideAMissingWork() throws Exception {
        user("李白");
        AVObject list = list("李白的诗单");
        // A ListWork row with no work and the highest showOrder, 31, sits above all the real rows.
        AVObject gone = save("ListWork", "list", list, "showOrder", 31);
        Map<Integer, AVObject> works = new HashMap<>();
        // Saves works 诗30 down to 诗0 with showOrder equal to their number, so 诗30 ranks highest
        // among them.
        for (int i = 30; i >= 0; i--) {
            works.put(i, work("诗" + i));
            save("ListWork", "list", list, "work", works.get(i), "showOrder", i);
        }
        PoetryListActivity pl = openList("李白的诗单");
        ItemTouchHelper.Callback rows = rowMoves(pl);
        RecyclerView rv = pl.findViewById(R.id.pl_recyl);
        click(pl, R.id.img_more);
        menu(2);
        rows.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(2));
        click(pl, R.id.pl_finish);
        // After the move, 诗29 must rank above 诗30, while rows the move did not touch, such as 诗2
        // and 诗1, keep their order.
        assertTrue(row("ListWork", "work", works.get(29)).getInt("showOrder") > row("ListWork", "work", works.get(30)).getInt("showOrder"));
        assertTrue(row("ListWork", "work", works.get(2)).getInt("showOrder") > row("ListWork", "work", works.get(1)).getInt("showOrder"));
        rows.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        idle();
        // The swipe at position 1 removes 诗29, which the move put there, and the row with no work
        // must remain.
        assertNull(row("ListWork", "work", works.get(29)));
        assertNotNull(row("ListWork", "objectId", gone.getObjectId()));
    }

    @Test
    public void editNeedsAName() throws Exception {
        user("李白");
        list("李白的诗单");
        Activity editor = start(EditPoetryListActivity.class,
                intent(EditPoetryListActivity.class).putExtra("poetryList", AVQuery.getQuery(PoetryList.class).getFirst()));
        // A name of a single space must be rejected just like an empty one, leaving the list
        // unchanged.
        type(editor, R.id.et_poe, " ");
        click(editor, R.id.action_text);
        assertEquals("请填写诗单名", toast());
        assertNotNull(row("List", "name", "李白的诗单"));
    }

    @Test
    public void collectAnothersList() throws Exception {
        AVUser du = user("杜甫");
        AVObject duList = list("杜甫的诗单");
        call("addWorkToList", "listId", duList.getObjectId(), "workId", work("春望").getObjectId());
        user("李白");
        Activity home = homeOf(du);
        // Page 3 of another user's home lists that user's 诗单.
        page(home, R.id.my_vp, 3);
        rowOf(home, "杜甫的诗单").performClick();
        Activity pl = follow(home);
        assertTrue(shows(pl, "春望"));
        assertEquals("杜甫", ((TextView) pl.findViewById(R.id.pl_usname)).getText().toString());
        // Each click on imag_collect toggles a LikeList row for the current user: first created,
        // then removed.
        click(pl, R.id.imag_collect);
        assertEquals(duList.getObjectId(), id(row("LikeList", "user", AVUser.getCurrentUser()), "list"));
        click(pl, R.id.imag_collect);
        assertNull(row("LikeList", "user", AVUser.getCurrentUser()));
    }

    @Test
    public void myLikes() throws Exception {
        AVUser du = user("杜甫");
        AVObject duPost = post("杜甫的笔记");
        AVUser me = user("李白");
        AVObject mine = post("李白的笔记");
        call("likePost", "postId", duPost.getObjectId());
        as(du);
        // 杜甫 likes 李白's note, so 李白's second likes page must show his own note.
        call("likePost", "postId", mine.getObjectId());
        as(me);
        Activity likes = tap(me(), R.id.my_like_btn);
        assertTrue(shows(likes, "杜甫的笔记"));
        page(likes, R.id.like_vp, 1);
        assertTrue(shows(likes, "李白的笔记"));
    }

    @Test
    public void notificationsAndMessages() throws Exception {
        // A notification sent by another user is saved before 李白 and 杜甫 exist.
        save("UserNotification", "kind", 1, "sender", user("西窗烛"), "content", "新版上线");
        AVUser me = user("李白"), du = user("杜甫");
        // 杜甫 is current here, so 杜甫 follows 李白, which gives 李白 the 关注了你 message.
        followUser(me);
        as(me);
        followUser(du);
        MainActivity main = me();
        Activity msgs = tap(main, R.id.my_msg_line);
        assertTrue(shows(msgs, "杜甫") && shows(msgs, "新版上线") && shows(msgs, "关注了你"));
        ListView lv = msgs.findViewById(R.id.comment_list);
        // Finds the list position of the visible follow message so the item click hits that row.
        int i = lv.getPositionForView(shown(msgs, "关注了你"));
        lv.performItemClick(lv.getChildAt(i), i, i);
        // The click must start a user page whose user extra is 杜甫.
        assertEquals(du.getObjectId(), ((AVUser) shadowOf(msgs).getNextStartedActivity().getParcelableExtra("user")).getObjectId());
        Activity friends = tap(msgs, R.id.friend);
        ListView fl = friends.findViewById(R.id.friend_list);
        // Selects the first friend before confirming, which must close the screen.
        fl.performItemClick(fl.getChildAt(0), 0, 0);
        click(friends, R.id.action_text);
        assertTrue(friends.isFinishing());
    }

    @Test
    public void discussionNeedsAFriend() throws Exception {
        AVUser du = user("杜甫");
        user("李白");
        followUser(du);
        Activity friends = tap(tap(me(), R.id.my_msg_line), R.id.friend);
        assertTrue(shows(friends, "杜甫"));
        // Confirming with no friend selected must toast and keep the screen open.
        click(friends, R.id.action_text);
        assertEquals("请选择好友", toast());
        assertFalse(friends.isFinishing());
    }

    @Test
    public void editMyProfile() throws Exception {
        user("李白");
        Activity info = tap(me(), R.id.edit_info);
        click(info, R.id.user_avatar);
        File png = new File(info.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns an 8×8 PNG as the picked avatar; after saving, the avatar must have an uploaded
        // URL.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        idle();
        type(info, R.id.user_name, "李太白");
        type(info, R.id.user_desc, "诗仙");
        click(info, R.id.action_text);
        AVObject me = row("_User", "username", "李太白");
        assertEquals("诗仙", me.getString("desc"));
        assertNotNull(me.getAVFile("avatar").getUrl());
        assertTrue(info.isFinishing());
    }

    @Test
    public void nameCannotBeEmptyOrTaken() throws Exception {
        user("杜甫");
        user("李白");
        Activity info = tap(me(), R.id.edit_info);
        type(info, R.id.user_name, "");
        click(info, R.id.action_text);
        assertEquals("用户名不能为空", toast());
        // Taking an existing username must fail and keep the current name 李白.
        type(info, R.id.user_name, "杜甫");
        click(info, R.id.action_text);
        assertEquals("保存失败，请重试", toast());
        assertNotNull(row("_User", "username", "李白"));
    }

    @Test
    public void aboutFeedbackPolicies() throws Exception {
        user("李白");
        Activity about = tap(me(), R.id.about_us);
        // The version text must match the one written here.
        assertTrue(shows(about, "v1.5.0"));
        assertTrue(shows(tap(about, R.id.top_works), "夜雨寄北"));
        click(about, R.id.my_feedback_btn);
        ViewGroup box = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) box.getChildAt(1)).setText("请加宋词");
        confirm();
        assertEquals("请加宋词", row("_Feedback", "user", AVUser.getCurrentUser()).getString("content"));
        click(about, R.id.my_feedback_btn);
        box = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Reopening the dialog must show the earlier feedback in its first child, followed by a
        // newline.
        assertEquals("请加宋词\n", ((TextView) box.getChildAt(0)).getText().toString());
        assertTrue(shows(tap(about, R.id.my_private_btn), "隐私政策"));
    }
}
