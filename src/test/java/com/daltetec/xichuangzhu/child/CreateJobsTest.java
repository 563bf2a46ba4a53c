/*
 * Robolectric tests that drive the screens which create content (a note, an uploaded image post,
 * an original work, a recommendation and an erratum), then check what reached the backend with
 * AVQuery and what the screen showed. Each test fills fields with type, presses buttons by their
 * text with tap, by id with performClick, or by menu row with menu. It then checks saved rows
 * through posts or a direct query, the latest toast, or the message of the latest dialog through
 * hint. When one screen opens another for a result, the test takes the request from the shadow,
 * starts the target activity itself, and hands the result code back with receiveResult. setUp runs
 * before every test, so each flow acts as the signed-up user "reader".
 */
package com.daltetec.xichuangzhu.child;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.me.AddRecmdActivity;
import com.daltetec.xichuangzhu.child.me.OriginalActivity;
import com.daltetec.xichuangzhu.child.me.RecmdsListActivity;
import com.daltetec.xichuangzhu.child.poetry.AddWorkErrataActivity;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.child.poetry.SearchActivity;
import com.daltetec.xichuangzhu.child.poetry.UploadWritingActivity;
import com.daltetec.xichuangzhu.child.poetry.WorkErrataListActivity;
import com.daltetec.xichuangzhu.child.poetry.WriteNoteActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import static com.daltetec.xichuangzhu.child.TestSupport.follow;
import static com.daltetec.xichuangzhu.child.TestSupport.idle;
import static com.daltetec.xichuangzhu.child.TestSupport.start;
import static com.daltetec.xichuangzhu.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reading note, uploaded writing, an original work, a recommendation, an erratum. */
@RunWith(RobolectricTestRunner.class)
public class CreateJobsTest {
    /**
     * Application used as the Context for intents, the image cache directory and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every flow below starts with "reader" signed in.
     */
    @Before
    public void setUp() {
        DBHelper.getInstance(app, true);
        TestSupport.signUp("reader", "13800000001", "secret1");
    }

    /** The poem page that AboutUsActivity opens (local work 10024). */
    private PoetryDetailAct poem() {
        // workId 10024 is the value the note, writing and errata tests later expect on their saved
        // rows.
        return start(PoetryDetailAct.class, new Intent(app, PoetryDetailAct.class)
                .putExtra("from", "AboutUsActivity").putExtra("workId", 10024));
    }

    /** Taps the row of the menu dialog that shows the given text. */
    private static void menu(String item) {
        // The latest dialog is taken to be the menu the preceding click opened.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuList);
        // Every row is checked and each one equal to the text is clicked, so duplicate rows would
        // all be clicked. A missing row does nothing at all, so a wrong label only shows up in
        // later assertions.
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        idle();
    }

    /** Taps the view showing the given text, as a user taps a button without an id. */
    private static void tap(Activity activity, String text) {
        // The text is the assertion message, so a label that is not on screen fails the test
        // naming that label.
        assertTrue(text, tap(activity.getWindow().getDecorView(), text));
        idle();
    }

    private static boolean tap(View view, String text) {
        // performClick returns false when the view has no click listener. The search then goes on
        // to the remaining siblings, so a plain label with the same text does not stop the walk
        // before a real button.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * A wrong id fails here with a NullPointerException, and a view that is not an EditText fails
     * with a ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Some screens refuse input with a dialog rather than a toast, and this reads that dialog's
     * message view.
     */
    private static String hint() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString();
    }

    private static List<AVObject> posts(String channel) throws Exception {
        // createWithoutData builds a Channel pointer from the id alone, so the query matches posts
        // whose channel points at that id.
        return new AVQuery<AVObject>("Post")
                .whereEqualTo("channel", AVObject.createWithoutData("Channel", channel)).find();
    }

    /** The gallery picker answers the screen's request with the given images. */
    private void pickImages(Activity activity, String... names) throws Exception {
        GridView grid = activity.findViewById(R.id.gridview);
        // The last grid cell is the add cell. After two images are picked the grid holds 3 cells:
        // two images plus this one.
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).performClick();
        menu(app.getString(R.string.pernalinfomation_album));
        // The request is kept so that the answer can be delivered against the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = null;
        for (String name : names) {
            File file = new File(app.getCacheDir(), name + ".png");
            // Each image is a 40 by 30 bitmap. The width of 40 comes back as imageWidth in
            // uploadWritingWithImages.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // The first file creates the ClipData with the image/png type and later files are
            // appended. With no names the clip stays null and the result carries no clip data.
            if (clip == null) clip = new ClipData("images", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void writeNoteOnPoem() throws Exception {
        PoetryDetailAct detail = poem();
        detail.findViewById(R.id.add_post).performClick();
        menu("笔记");
        // follow gives the screen that the menu row opened.
        Activity note = follow(detail);
        assertTrue(texts(note).toString(), texts(note).toString().contains("夜雨寄北"));
        type(note, R.id.comment_content, "读后有感");
        tap(note, "发布");
        // Only posts in the note channel are counted, so this also checks the post went to that
        // channel.
        List<AVObject> saved = posts(LikePost.NOTE_CHANNEL);
        assertEquals(1, saved.size());
        assertEquals("读后有感", saved.get(0).getString("text"));
        assertEquals(10024, saved.get(0).getInt("workId"));
        // Publishing is expected to close the note screen.
        assertTrue(note.isFinishing());
    }

    @Test
    public void noteNeedsAWorkAndText() throws Exception {
        // A local Works row with workId 1, which the search screen below must find by its title.
        Works work = new Works();
        work.put("title", "春晓");
        work.put("authorName", "孟浩然");
        work.put("workId", 1);
        work.save();
        Activity note = start(WriteNoteActivity.class, new Intent(app, WriteNoteActivity.class));
        // No work chosen yet, so publishing is refused with a toast.
        tap(note, "发布");
        assertEquals("请选择文学作品~", ShadowToast.getTextOfLatestToast());
        note.findViewById(R.id.poetry_detail_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(note).getNextStartedActivityForResult();
        // The search screen is started by hand from the captured request.
        Activity search = start(SearchActivity.class, request.intent);
        type(search, R.id.search_edit_text, "春晓");
        idle();
        ListView found = search.findViewById(R.id.search_list_view);
        // Picks the first search result, which is the work saved above.
        found.performItemClick(null, 0, 0);
        // Hands the search screen's own result code and intent back to the note screen, as the
        // framework would.
        shadowOf(note).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        tap(note, "发布");
        // Now a work is chosen but the note is empty, so publishing is refused again and no post
        // is saved.
        assertEquals("笔记不可以为空哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(posts(LikePost.NOTE_CHANNEL).isEmpty());
    }

    @Test
    public void uploadWritingWithImages() throws Exception {
        PoetryDetailAct detail = poem();
        detail.findViewById(R.id.add_post).performClick();
        menu("写字");
        Activity upload = follow(detail);
        pickImages(upload, "a", "b");
        GridView grid = upload.findViewById(R.id.gridview);
        // Two picked images plus the add cell gives 3.
        assertEquals(3, grid.getCount());
        // Removing the image in cell 0 leaves one image, which is why the saved post holds 1
        // image.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_del).performClick();
        type(upload, R.id.comment_content, "临帖一张");
        tap(upload, "发布");
        List<AVObject> saved = posts(LikePost.WRITING_CHANNEL);
        assertEquals(1, saved.size());
        assertEquals(10024, saved.get(0).getInt("workId"));
        List<?> images = saved.get(0).getList("images");
        assertEquals(1, images.size());
        assertEquals(40, saved.get(0).getInt("imageWidth"));
        String url = ((AVFile) images.get(0)).getUrl();
        assertNotNull(url);
        // read returns -1 only at end of stream, so a result of at least 0 means the uploaded
        // file's URL served at least one byte.
        assertTrue(new URL(url).openStream().read() >= 0);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutImageIsRefused() throws Exception {
        PoetryDetailAct detail = poem();
        detail.findViewById(R.id.add_post).performClick();
        menu("绘画");
        Activity upload = follow(detail);
        // Nothing was picked, so the upload is refused and the draw channel stays empty.
        tap(upload, "发布");
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, posts(LikePost.DRAW_CHANNEL).size());
    }

    @Test
    public void publishOriginalWithImage() throws Exception {
        OriginalActivity original = start(OriginalActivity.class, new Intent(app, OriginalActivity.class));
        // One image, so the saved original holds exactly 1 image.
        pickImages(original, "c");
        type(original, R.id.tv_quote_title, "春日");
        type(original, R.id.tv_quote_content, "春风十里");
        original.findViewById(R.id.add_quote_btn).performClick();
        idle();
        List<AVObject> saved = posts(LikePost.ORIGINAL_CHANNEL);
        assertEquals(1, saved.size());
        assertEquals("春日", saved.get(0).getString("title"));
        assertEquals(1, saved.get(0).getList("images").size());
        // The result code the original screen sets after publishing.
        assertEquals(27, shadowOf(original).getResultCode());
    }

    @Test
    public void emptyOriginalIsRefused() {
        OriginalActivity original = start(OriginalActivity.class, new Intent(app, OriginalActivity.class));
        // Both fields are empty, so the refusal comes as a dialog message and not a toast.
        original.findViewById(R.id.add_quote_btn).performClick();
        assertEquals("文字不能为空", hint());
    }

    @Test
    public void recommendWorkAndSeeStatus() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // tab5 has to be selected first so that my_recommand_btn can be clicked.
        main.findViewById(R.id.tab5).performClick();
        idle();
        main.findViewById(R.id.my_recommand_btn).performClick();
        Activity list = follow(main);
        assertTrue(list instanceof RecmdsListActivity);
        // action_text on the list opens the add screen for a result with REQ_CODE_ADD_RECMD.
        list.findViewById(R.id.action_text).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Constant.REQ_CODE_ADD_RECMD, request.requestCode);
        AddRecmdActivity add = start(AddRecmdActivity.class, request.intent);
        type(add, R.id.tv_recmd_title, "春晓");
        type(add, R.id.tv_recmd_author, "孟浩然");
        add.findViewById(R.id.recmd_btn).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Null data is enough: the list is expected to refresh and show the new recommendation
        // with its pending status.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("春晓") && shown.contains("孟浩然") && shown.contains("待处理"));
    }

    @Test
    public void recommendWithoutTitleIsRefused() throws Exception {
        AddRecmdActivity add = start(AddRecmdActivity.class, new Intent(app, AddRecmdActivity.class));
        // Only the author is filled, so the empty title is refused and no RecommendWork row
        // exists.
        type(add, R.id.tv_recmd_author, "孟浩然");
        add.findViewById(R.id.recmd_btn).performClick();
        assertEquals("作品标题不可为空", hint());
        assertEquals(0, new AVQuery<AVObject>("RecommendWork").count());
    }

    @Test
    public void reportErrataOfPoem() throws Exception {
        PoetryDetailAct detail = poem();
        detail.findViewById(R.id.img_menu).performClick();
        menu("勘误");
        Activity list = follow(detail);
        assertTrue(list instanceof WorkErrataListActivity);
        // The add button is found by its text because the test taps it without an id.
        tap(list, "添加");
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Constant.REQ_CODE_ADD_ERRATA, request.requestCode);
        AddWorkErrataActivity add = start(AddWorkErrataActivity.class, request.intent);
        type(add, R.id.tv_work_errata, "第二句错一字");
        add.findViewById(R.id.submit_btn).performClick();
        idle();
        // The add screen's result code goes back with no data, and the list then shows the new
        // erratum with its pending status.
        shadowOf(list).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
        List<AVObject> saved = new AVQuery<AVObject>("WorkErrata").whereEqualTo("workId", 10024).find();
        assertEquals(1, saved.size());
        // The erratum is tied to the signed-up user through its user pointer.
        assertEquals(AVUser.getCurrentUser().getObjectId(), saved.get(0).getAVObject("user").getObjectId());
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("第二句错一字") && shown.contains("待处理"));
    }

    @Test
    public void pendingErrataListFirst() throws Exception {
        // Two errata for the same work, only the first marked processing.
        for (String content : new String[]{"第一句错一字", "第二句错一字"}) {
            AVObject errata = new AVObject("WorkErrata");
            errata.put("workId", 10024);
            errata.put("content", content);
            errata.put("processing", content.equals("第一句错一字")); // the older one is still pending
            errata.save();
        }
        PoetryDetailAct detail = poem();
        detail.findViewById(R.id.img_menu).performClick();
        menu("勘误");
        String shown = texts(follow(detail)).toString();
        // The joined texts must show the first erratum, its pending label, and then the second
        // with no label between them.
        assertTrue(shown, shown.contains("第一句错一字, 待处理, 第二句错一字"));
    }

    @Test
    public void emptyErrataIsRefused() throws Exception {
        AddWorkErrataActivity add = start(AddWorkErrataActivity.class,
                new Intent(app, AddWorkErrataActivity.class).putExtra("workId", 10024));
        // Two spaces count as empty content, so blank input is refused like no input.
        type(add, R.id.tv_work_errata, "  ");
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("勘误内容不可为空", hint());
        assertEquals(0, new AVQuery<AVObject>("WorkErrata").count());
    }
}
