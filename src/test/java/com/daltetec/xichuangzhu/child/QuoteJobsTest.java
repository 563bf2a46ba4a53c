/*
 * Robolectric tests for the quotes tab: swiping the card stack, filtering by author or theme,
 * liking cards, the single-card screen, own cards, and excerpting text from a poem. Most tests
 * start the app through StartJobsTest.firstStart and sign up only when the flow needs a user. They
 * then tap the real views and compare card text and the LikeQuote and OriginalWork rows. card()
 * reads a card's clauses in order so they can be compared as one string, and excerpt() drives a
 * text selection down to the 摘录 popup.
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.fragment.FragmentExcerpt;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.child.me.MyQuoteActivity;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.ExcerptCategoryActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.QuotesAct;
import com.daltetec.xichuangzhu.child.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.daltetec.xichuangzhu.child.widget.FontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import static com.daltetec.xichuangzhu.child.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quotes tab: cards, filter, likes, the card screen, own cards, excerpts. */
@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {

    /** The clauses of a card, in reading order (the card adds them last clause first). */
    private static String card(Activity a, int layout) {
        ViewGroup ll = a.findViewById(layout);
        StringBuilder s = new StringBuilder();
        // Children are added last clause first, so reading from the end gives the reading order. A
        // card holding 低头思故乡 then 举头望明月 reads 举头望明月|低头思故乡|, with | after every clause.
        for (int i = ll.getChildCount() - 1; i >= 0; i--) {
            s.append(((TextView) ll.getChildAt(i).findViewById(R.id.tv_content)).getText()).append('|');
        }
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an item of the menu dialog that is showing. */
    private static void menu(String item) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row equal to the label is tapped. If none matches, nothing is tapped and no
            // assertion fails here.
            if (item.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getChildAt(i), i, i);
        }
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single event whose down time and event time are both now, with meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The poem page that a quote card opens (FlyBackground's intent), for the given work. */
    private static PoetryDetailAct poem(int workId, String quote) {
        // The extras carry the FragmentExcerpt simple name as from, the work id, and the quote as
        // review.
        return TestSupport.start(PoetryDetailAct.class, new Intent(RuntimeEnvironment.getApplication(), PoetryDetailAct.class)
                .putExtra("from", FragmentExcerpt.class.getSimpleName()).putExtra("workId", workId).putExtra("review", quote));
    }

    private static QuotesAct quoteOf(PoetryDetailAct poem) throws Exception {
        ListView quotes = poem.findViewById(R.id.quote_list);
        // Taps row 0 of the poem's quote list; follow returns the QuotesAct that the tap started.
        quotes.performItemClick(quotes.getChildAt(0), 0, 0);
        return (QuotesAct) TestSupport.follow(poem);
    }

    private static List<AVObject> rows(String cls) throws Exception {
        // Fetches every row of the class with no filter, so counts cover all users.
        return new AVQuery<AVObject>(cls).find();
    }

    @Test
    public void quoteCardsSwipeAndOpenTheirPoem() throws Exception {
        MainActivity main = StartJobsTest.firstStart();
        String top = card(main, R.id.ll_topLayout), middle = card(main, R.id.ll_middleLayout);
        // A clause plus its | runs past two characters, so this checks that the top card is not
        // empty.
        assertTrue(top.length() > 2);
        View topCard = main.findViewById(R.id.rlytTopScaleRelativeLayout);
        // Drags the top card 300 px to the right with a 10 px drift and lets go. The one-second
        // idle lets the swipe finish, so the middle card has moved up to the top.
        touch(topCard, MotionEvent.ACTION_DOWN, 100, 300);
        touch(topCard, MotionEvent.ACTION_MOVE, 200, 300);
        touch(topCard, MotionEvent.ACTION_MOVE, 400, 310);
        touch(topCard, MotionEvent.ACTION_UP, 400, 310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(middle, card(main, R.id.ll_topLayout));

        // The top card's tag holds the Review it shows, and tapping the card opens that Review's
        // poem, whose text must contain the quote.
        Review shown = (Review) topCard.getTag();
        topCard.performClick();
        PoetryDetailAct poem = (PoetryDetailAct) TestSupport.follow(main);
        String text = text(poem, R.id.work_content);
        assertTrue(text, text.contains(shown.getQuote()));
        // The card now on top shows what the middle card showed, and its first clause equals the
        // Review's quote up to the first ，.
        assertEquals(middle.split("\\|")[0], shown.getQuote().split("，")[0]);
    }

    /** Opens the filter from the tab's header, taps a row of the given list, closes with 完成. */
    private static void filter(MainActivity main, int list, int row, String name) {
        main.findViewById(R.id.excep_authorRel).performClick();
        // getNextStartedActivity takes the intent main started. The filter is built from it
        // through a controller so it can be torn down afterwards.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ExcerptCategoryActivity> filter = Robolectric.buildActivity(ExcerptCategoryActivity.class, open).setup();
        idle();
        // setup() plus idle() lay out the RecyclerView, so the view holder at the given adapter
        // position exists to be read and tapped.
        View item = ((RecyclerView) filter.get().findViewById(list)).findViewHolderForAdapterPosition(row).itemView;
        assertEquals(name, ((TextView) item.findViewById(R.id.ec_name)).getText().toString());
        item.performClick();
        filter.get().findViewById(R.id.finish).performClick();
        // After the filter is paused, stopped and destroyed, main receives RESULT_CANCELED with no
        // data. The callers still expect the chosen name on the tab.
        filter.pause().stop().destroy();
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void filterByAuthorThenByTheme() throws Exception {
        MainActivity main = StartJobsTest.firstStart();
        // Row 1 of the author list must be 李白. The tab header and both visible cards then show
        // him.
        filter(main, R.id.ca_authorRecycle, 1, "李白");
        assertEquals("李白", text(main, R.id.excep_author));
        assertEquals("李白", text(main, R.id.tv_top_author));
        assertEquals("李白", text(main, R.id.tv_middle_author));

        // Row 7 of the theme list must be 田园. Each visible card's author is then matched with
        // contains against the space-separated list of three poets.
        filter(main, R.id.ca_themeRecycle, 7, "田园");
        assertEquals("田园", text(main, R.id.excep_author));
        for (int card : new int[]{R.id.tv_top_author, R.id.tv_middle_author}) {
            String author = text(main, card);
            assertTrue(author, "陶渊明 王维 孟浩然".contains(author));
        }
    }

    @Test
    public void likingAQuoteAsksForLoginWhenSignedOut() throws Exception {
        MainActivity main = StartJobsTest.firstStart();
        // Signed out, the heart on the top card starts LoginActivity and writes no LikeQuote row.
        main.findViewById(R.id.imag_connection).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows("LikeQuote").isEmpty());
    }

    @Test
    public void likeOnTheCardThenUnlikeOnTheQuoteScreen() throws Exception {
        MainActivity main = StartJobsTest.firstStart();
        AVUser me = TestSupport.signUp("读者", "13800000011", "secret1");
        View heart = main.findViewById(R.id.imag_connection);
        heart.performClick();
        idle();
        Review top = (Review) main.findViewById(R.id.rlytTopScaleRelativeLayout).getTag();
        List<AVObject> likes = rows("LikeQuote");
        assertEquals(1, likes.size());
        // The like stores the shown Review's id as quoteId and a pointer to the user who just
        // signed up.
        assertEquals(top.getId(), (Integer) likes.get(0).getInt("quoteId"));
        assertEquals(me.getObjectId(), likes.get(0).getAVObject("user").getObjectId());
        // A non-null tag marks the liked state on the heart, and the quote screen's collect button
        // is checked the same way below.
        assertNotNull(heart.getTag());

        main.findViewById(R.id.rlytTopScaleRelativeLayout).performClick();
        PoetryDetailAct poem = (PoetryDetailAct) TestSupport.follow(main);
        ListView quotes = poem.findViewById(R.id.quote_list);
        int row = 0;
        while (!top.getId().equals(((Review) quotes.getAdapter().getItem(row)).getId())) row++;
        quotes.performItemClick(quotes.getChildAt(row), row, row);
        QuotesAct quote = (QuotesAct) TestSupport.follow(poem);
        View collect = quote.findViewById(R.id.button_collect);
        assertNotNull(collect.getTag());
        collect.performClick();
        idle();
        // Tapping the collect button of a liked quote removes the like, with the 取消收藏 toast and no
        // LikeQuote rows left.
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("LikeQuote").isEmpty());
    }

    @Test
    public void quoteScreenSharesSavesSwitchesFontAndScript() throws Exception {
        StartJobsTest.firstStart();
        TestSupport.signUp("读者", "13800000021", "secret1");
        // Opens work 1's poem page and then the card of its first quote, whose two clauses are
        // split at the comma.
        QuotesAct quote = quoteOf(poem(1, "举头望明月，低头思故乡。"));
        assertEquals("举头望明月|低头思故乡|", card(quote, R.id.ll_middleLayout));

        quote.findViewById(R.id.img_more).performClick();
        // 繁体切换 switches the card's text to traditional characters, as the expected string shows.
        menu("繁体切换");
        assertEquals("舉頭望明月|低頭思故鄉|", card(quote, R.id.ll_middleLayout));

        quote.findViewById(R.id.q_share).performClick();
        // clickOnItem(0) picks the first platform in the share dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());

        quote.findViewById(R.id.img_more).performClick();
        menu(quote.getString(R.string.baocunweitupian));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The last broadcast's data URI is the saved image's path. The decoded bitmap must be as
        // wide as the quot_line view.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        File saved = new File(sent.get(sent.size() - 1).getData().getPath());
        assertEquals(quote.findViewById(R.id.quot_line).getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // a font downloaded earlier sits where TextFontDownloader puts it
        Files.copy(quote.getAssets().open(XichuangzhuApplication.FONT_NAME_WENYUEFANGSONG),
                new File(TextFontDownloader.HuaWen).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The typeface is read before the switch so the change can be checked afterwards.
        Typeface before = XichuangzhuApplication.getInstance().getTypeface();
        quote.findViewById(R.id.img_more).performClick();
        menu("切换字体");
        // Item 1 of the font dialog sets font style 1 from the copied file. The card's first
        // clause must then use the app's new typeface.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals(1, XichuangzhuApplication.getInstance().getFontStyle());
        assertNotEquals(before, XichuangzhuApplication.getInstance().getTypeface());
        ViewGroup ll = quote.findViewById(R.id.ll_middleLayout);
        assertEquals(XichuangzhuApplication.getInstance().getTypeface(),
                ((FontTextView) ll.getChildAt(0).findViewById(R.id.tv_content)).getTypeface());
        // The copied font file is removed, so it does not stay where TextFontDownloader looks for
        // it.
        new File(TextFontDownloader.HuaWen).delete();
    }

    /**
     * With every field empty, the add button shows a dialog whose tvMsg is 文字不能为空. No screen is
     * started and no OriginalWork row is saved.
     */
    @Test
    public void addQuoteChecksEmptyText() throws Exception {
        MainActivity main = StartJobsTest.firstStart();
        main.findViewById(R.id.img_add_quote).performClick();
        AddQuoteActivity add = (AddQuoteActivity) TestSupport.follow(main);
        add.findViewById(R.id.add_quote_btn).performClick();
        idle();
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg);
        assertEquals("文字不能为空", hint.getText().toString());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(rows("OriginalWork").isEmpty());
    }

    /**
     * Creates a card with a title, content and author, edits its content, opens it again from 我的 →
     * own cards, and deletes it there.
     */
    @Test
    public void ownCardsAddListEditDelete() throws Exception {
        MainActivity main = StartJobsTest.firstStart();
        TestSupport.signUp("读者", "13800000031", "secret1");
        main.findViewById(R.id.img_add_quote).performClick();
        AddQuoteActivity add = (AddQuoteActivity) TestSupport.follow(main);
        ((EditText) add.findViewById(R.id.tv_quote_title)).setText("春");
        ((EditText) add.findViewById(R.id.tv_quote_content)).setText("春风又绿江南岸");
        ((EditText) add.findViewById(R.id.tv_quote_author)).setText("我");
        add.findViewById(R.id.add_quote_btn).performClick();
        idle();
        QuotesAct card = (QuotesAct) TestSupport.follow(add);
        // The title comes first on the card, then the content.
        assertEquals("春|春风又绿江南岸|", card(card, R.id.ll_middleLayout));
        card.findViewById(R.id.button_edit).performClick();
        Intent editing = shadowOf(card).getNextStartedActivity();
        AddQuoteActivity edit = TestSupport.start(AddQuoteActivity.class, editing);
        ((EditText) edit.findViewById(R.id.tv_quote_content)).setText("明月何时照我还");
        edit.findViewById(R.id.add_quote_btn).performClick();
        idle();
        // The edit screen ends with result code 102, which is handed back to the card screen by
        // hand so the card shows the new content.
        assertEquals(102, shadowOf(edit).getResultCode());
        shadowOf(card).receiveResult(editing, 102, shadowOf(edit).getResultIntent());
        assertEquals("春|明月何时照我还|", card(card, R.id.ll_middleLayout));
        // Editing updates the one OriginalWork row rather than adding a second.
        assertEquals(1, rows("OriginalWork").size());
        assertEquals("明月何时照我还", rows("OriginalWork").get(0).getString("content"));

        main.findViewById(R.id.tab5).performClick();
        main.findViewById(R.id.my_create_btn).performClick();
        MyQuoteActivity mine = (MyQuoteActivity) TestSupport.follow(main);
        ListView list = mine.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("春|明月何时照我还|", card(TestSupport.follow(mine), R.id.ll_middleLayout));
        // After action_text is tapped, the first row's del_btn deletes the card, which shows 删除成功
        // and empties OriginalWork.
        mine.findViewById(R.id.action_text).performClick();
        idle();
        list.getChildAt(0).findViewById(R.id.del_btn).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("OriginalWork").isEmpty());
    }

    /** Long-presses the first character of the given text in the poem, drags the end handle over it, taps 摘录. */
    private static void excerpt(PoetryDetailAct poem, String what) {
        TextView text = poem.findViewById(R.id.work_content);
        // start is the offset of the first character and end the offset just after the last, so a
        // three-character string gives end = start + 3.
        int start = text.getText().toString().indexOf(what), end = start + what.length();
        Layout layout = text.getLayout();
        // y is 2 px above the baseline of start's line, inside the glyphs.
        float y = text.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(start)) - 2;
        // A DOWN then a CANCEL 2 px right of the first character leave the touch position on that
        // character for the long click. The CANCEL keeps the pair from counting as a tap.
        touch(text, MotionEvent.ACTION_DOWN, text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 2, y);
        touch(text, MotionEvent.ACTION_CANCEL, text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 2, y);
        text.performLongClick();
        View handle = null;
        // Reads the window roots through WindowManagerGlobal's mViews by reflection. A root whose
        // first child's class is named CursorHandle holds a selection handle; if several match,
        // the last one is kept.
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            View v = ((ViewGroup) root).getChildAt(0);
            if (v.getClass().getSimpleName().equals("CursorHandle")) handle = v;
        }
        int[] at = new int[2];
        text.getLocationOnScreen(at);
        // Handle touches are in screen coordinates: the text's screen origin plus padding plus the
        // x of end, and 20 dp below the touch line.
        float x = at[0] + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(end);
        float hy = at[1] + y + Utils.dip2px(poem, 20);
        touch(handle, MotionEvent.ACTION_DOWN, x, hy);
        touch(handle, MotionEvent.ACTION_MOVE, x, hy);
        touch(handle, MotionEvent.ACTION_UP, x, hy);
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Child 1 of the latest popup's content view must be the 摘录 action.
        TextView action = (TextView) ((ViewGroup) bar.getContentView()).getChildAt(1);
        assertEquals("摘录", action.getText().toString());
        action.performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void excerptAsksForLoginWhenSignedOut() throws Exception {
        StartJobsTest.firstStart();
        PoetryDetailAct poem = poem(1, "举头望明月，低头思故乡。");
        excerpt(poem, "明月光");
        // Signed out, 摘录 starts LoginActivity and saves no OriginalWork row.
        assertEquals(LoginActivity.class.getName(), shadowOf(poem).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows("OriginalWork").isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void excerptSelectedPoemTextIntoACard() throws Exception {
        StartJobsTest.firstStart();
        TestSupport.signUp("读者", "13800000041", "secret1");
        PoetryDetailAct poem = poem(1, "举头望明月，低头思故乡。");
        excerpt(poem, "明月光");
        // The excerpt is saved as an OriginalWork holding the selected text and the poem's author,
        // 李白.
        AVObject saved = rows("OriginalWork").get(0);
        assertEquals("明月光", saved.getString("content"));
        assertEquals("李白", saved.getString("author"));
        QuotesAct card = (QuotesAct) TestSupport.follow(poem);
        assertEquals("明月光|", card(card, R.id.ll_middleLayout));
        assertEquals("李白", text(card, R.id.tv_top_author));
        card.findViewById(R.id.button_edit).performClick();
        // The card's edit button passes the saved row's objectId as quoteId.
        assertEquals(saved.getObjectId(), shadowOf(card).getNextStartedActivity().getStringExtra("quoteId"));
    }
}
