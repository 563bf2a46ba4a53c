/*
 * Robolectric tests that drive the app's second tab and the screens reached from it by tapping
 * real views, then check both what the views show and what rows the backend holds. Before each
 * test, seedWork saves one Work row, and every post made through post() points at it. Static
 * helpers sign up 李白 and 杜甫, create posts, comments and likes, open MainActivity on tab 2, and
 * find the page lists of that tab. Other helpers build measured rows from an adapter, tap menu
 * dialog items, and simulate a pull-up. waitFor polls the main looper for anything that finishes
 * after the tap that started it.
 */
package com.daltetec.xichuangzhu.child;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.poetry.AddCommentActivity;
import com.daltetec.xichuangzhu.child.poetry.CommentListAct;
import com.daltetec.xichuangzhu.child.poetry.CommitAudioActivity;
import com.daltetec.xichuangzhu.child.poetry.RecordAudioActivity;
import com.daltetec.xichuangzhu.child.poetry.WriteNoteActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.AudioPlayer;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DBHelper;
import com.daltetec.xichuangzhu.child.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalObjectServer;

import static com.daltetec.xichuangzhu.child.TestSupport.follow;
import static com.daltetec.xichuangzhu.child.TestSupport.idle;
import static com.daltetec.xichuangzhu.child.TestSupport.signUp;
import static com.daltetec.xichuangzhu.child.TestSupport.start;
import static com.daltetec.xichuangzhu.child.poetry.model.LikePost.AUDIO_CHANNEL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 2's feeds, recording, playing, a post's page, likes, comments, collecting, sharing, images. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
    /**
     * The Work row that every post from post() points at; it is rebuilt before each test, so feed
     * rows can show its title 静夜思 and author 李白.
     */
    private Works work;

    /**
     * Giving the object a fixed id through createWithoutData, then saving it, stores the row under
     * that id, so the post helper and the record flow's search both meet the same work.
     */
    @Before
    public void seedWork() throws Exception {
        // the online Work row of the shipped database's work 1
        work = AVObject.createWithoutData(Works.class, "5b0000000000000000000001");
        work.put("title", "静夜思");
        work.put("authorName", "李白");
        work.put("content", "床前明月光，疑是地上霜。");
        work.put("workId", 1);
        work.save();
    }

    /**
     * Seeds 16 audio posts, one note and one hidden audio post. The recitation page must leave out
     * the note and the hidden one and show a first page of 15, newest first. Row 0 is 读15, and
     * pulling up appends the last one, 读0, for 16 in all.
     */
    @Test
    public void recitationFeed() throws Exception {
        AVUser me = me();
        for (int i = 0; i < 16; i++) post(me, AUDIO_CHANNEL, "读" + i);
        post(me, LikePost.NOTE_CHANNEL, "笔记");
        // The hidden post is first saved as a normal post and only then flagged with hide, so the
        // flag alone keeps it off the page.
        LikePost hidden = post(me, AUDIO_CHANNEL, "藏");
        hidden.put("hide", true);
        hidden.save();
        ListView list = feed(main(), 0);
        assertEquals(15, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("读15", text(first, R.id.quote));
        // The author line joins the work's author with the channel name that post() gave the audio
        // channel, 语音.
        assertEquals("李白  ·  语音", text(first, R.id.author_name));
        assertEquals("静夜思", text(first, R.id.poetry_title));
        pullUp(list);
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("读0", text(row(list, 15), R.id.quote));
    }

    /**
     * 杜甫 posts 旧作 before 李白 follows him through his profile's button. The assertions expect the
     * followed page to start empty and, after the follow, to list only the post made later, 新作.
     */
    @Test
    public void followedFeed() throws Exception {
        AVUser du = du();
        post(du, AUDIO_CHANNEL, "旧作");
        // me() is called after du() so that 李白 is the signed-in user when the screens open.
        me();
        MainActivity main = main();
        assertEquals(0, feed(main, 1).getAdapter().getCount());
        // Row 0 of the recitation page is 杜甫's post, so tapping its avatar opens his page, which
        // follow(main) returns.
        row(feed(main, 0), 0).findViewById(R.id.img_avatar).performClick();
        follow(main).findViewById(R.id.my_followed_btn).performClick();
        idle();
        post(du, AUDIO_CHANNEL, "新作");
        // A new MainActivity is built so the followed page loads again and sees both the follow
        // and the new post.
        ListView followed = feed(main(), 1);
        assertEquals(1, followed.getAdapter().getCount());
        assertEquals("新作", text(row(followed, 0), R.id.quote));
    }

    /**
     * Walks the whole recording path: choose a work through search, record, write a caption,
     * publish. It then reads the post back from the backend and fetches its uploaded audio to
     * compare the bytes.
     */
    @Test
    public void recordAndPublish() throws Exception {
        // Sends uploads to the local object server, so read() can later fetch the published audio
        // from its URL.
        System.setProperty("oss.endpoint", LocalObjectServer.get().endpoint());
        DBHelper.getInstance(RuntimeEnvironment.getApplication(), true);
        me();
        MainActivity main = main();
        main.findViewById(R.id.comment_img_add).performClick();
        RecordAudioActivity rec = (RecordAudioActivity) follow(main);
        // Tapping the work area opens a search screen. Robolectric does not pass results between
        // activities by itself, so the search result is handed back to the recorder with
        // receiveResult.
        rec.findViewById(R.id.poetry_detail_layout).performClick();
        Activity search = follow(rec);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("静夜思");
        idle();
        ((ListView) search.findViewById(R.id.search_list_view)).performItemClick(null, 0, 0);
        shadowOf(rec).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The title arrives through the looper after the result is received, so it is polled
        // rather than read at once.
        waitFor(() -> "静夜思".equals(text(rec, R.id.work_title)));

        // Both permissions are granted before the tap on the record icon, which records audio and
        // writes the file to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rec.findViewById(R.id.record_ctrl_icon).performClick();
        idle();
        byte[] audio = "ID3 a recorded reading".getBytes("UTF-8"); // what the recorder writes to its file
        // The bytes go to android.mp3 under the database directory, where the recorder's file is
        // expected. Publishing therefore uploads exactly these bytes, as the final
        // assertArrayEquals checks.
        Files.write(new File(FileUtils.getXczDbPath() + "android.mp3").toPath(), audio);
        // 1.2 s of wall time makes the recording last just over one second. The commit page shows
        // that as 1", and the post stores duration 1.
        Thread.sleep(1200);
        rec.findViewById(R.id.finish_record).performClick();
        CommitAudioActivity commit = (CommitAudioActivity) follow(rec);
        assertEquals("1\"", text(commit, R.id.time_text));
        ((EditText) commit.findViewById(R.id.comment_content)).setText("月夜读诗");
        click(commit, "发布");
        // Publishing finishes the commit screen once it is done, so isFinishing is the condition
        // for the success toast to be in place.
        waitFor(commit::isFinishing);
        assertEquals("上传语音成功", ShadowToast.getTextOfLatestToast());

        // Constant.staticPostID holds the id of the post just published, and include("work")
        // fetches its Work so the title can be read without a second query.
        LikePost post = AVQuery.getQuery(LikePost.class).include("work").get(Constant.staticPostID);
        assertEquals("静夜思", post.getWorks().getTitle());
        assertEquals(1, (int) post.getDuration());
        assertArrayEquals(audio, read(post.getAudioUrl()));
        assertEquals("月夜读诗", text(row(feed(main(), 0), 0), R.id.quote));
    }

    /**
     * No work is chosen and no user is signed up. Tapping record only shows the 请选择文学作品 toast.
     */
    @Test
    public void recordingNeedsAWork() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.comment_img_add).performClick();
        Activity rec = follow(main);
        rec.findViewById(R.id.record_ctrl_icon).performClick();
        assertEquals("请选择文学作品", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives a post a 65 s audio file. It checks the duration label, plays it from the row, and
     * uses the floating bar to loop and then close it.
     */
    @Test
    public void playAudio() throws Exception {
        AVUser me = me();
        LikePost post = post(me, AUDIO_CHANNEL, "读");
        post.put("audio", file("a.mp3", "ID3 reading".getBytes("UTF-8")));
        post.put("duration", 65);
        post.save();
        // Registers the audio URL with the shadow media player as 65000 ms long with no prepare
        // delay. Without this the shadow player has no information for that source to play from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MainActivity main = main();
        View row = row(feed(main, 0), 0);
        // 65 s is shown as minutes and seconds: 65 = 1 × 60 + 5 gives 1'5".
        assertEquals("1'5\"", text(row, R.id.time_text));
        row.findViewById(R.id.play_progress).performClick();
        waitFor(() -> AudioPlayer.getInstance().isPlaying());
        View bar = main.findViewById(R.id.float_audio);
        assertTrue(bar.isShown());
        assertEquals("《静夜思》", text(bar, R.id.float_name));
        bar.findViewById(R.id.float_loop).performClick();
        assertTrue(AudioPlayer.getInstance().isLooping());
        bar.findViewById(R.id.float_close).performClick();
        // Closing the floating bar must both hide the bar and stop the player; the assertion fails
        // if either is still true.
        assertFalse(bar.isShown() || AudioPlayer.getInstance().isPlaying());
    }

    /**
     * A post by 李白 with one comment by 杜甫, one reply by 李白 to 杜甫, and one like. Its page shows the
     * counts, one liker avatar, and the comments newest first.
     */
    @Test
    public void postWithCommentsAndLikers() throws Exception {
        AVUser du = du();
        AVUser me = me();
        LikePost post = post(me, AUDIO_CHANNEL, "读");
        comment(du, post, "好诗", null);
        // The target 杜甫 makes this a reply, so its row shows the @杜甫： prefix before the text.
        comment(me, post, "谢谢", du);
        // like() acts as the current user, who is 李白 here because me() signed up last.
        like(post);
        Activity page = open(main(), 0);
        View header = page.findViewById(R.id.post_item);
        assertEquals("读", text(header, R.id.quote));
        assertEquals("2", text(header, R.id.comments_count));
        assertEquals("1", text(header, R.id.likes_count));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.like_user)).getChildCount());
        ListView comments = (ListView) page.findViewById(R.id.comment_list);
        // Comment rows start at adapter position 1 and run newest first: the reply is at 1 and
        // 杜甫's earlier comment at 2.
        assertEquals("@杜甫：谢谢", text(row(comments, 1), R.id.comment_content));
        assertEquals("好诗", text(row(comments, 2), R.id.comment_content));
    }

    /**
     * Sixteen readers like 杜甫's post, then 李白 likes it from the feed and takes the like back. The
     * likers screen then lists the 16 readers, 15 on its first page and the 16th after a pull-up.
     */
    @Test
    public void likeAndLikers() throws Exception {
        LikePost post = post(du(), AUDIO_CHANNEL, "读");
        // i runs from 10 to 25, which makes 16 readers. Each gets an 11-digit number such as
        // 13900000010 and likes the post while signed in.
        for (int i = 10; i < 26; i++) {
            signUp("读者" + i, "139000000" + i, "pw123456");
            like(post);
        }
        me();
        MainActivity main = main();
        View row = row(feed(main, 0), 0);
        row.findViewById(R.id.my_like).performClick();
        idle();
        // The tap adds 李白 to the 16 likes, 16 + 1 = 17, both in the row and in the Post's stored
        // likesCount.
        assertEquals("17", text(row, R.id.likes_count));
        assertEquals(17, AVQuery.getQuery("Post").get(post.getObjectId()).getInt("likesCount"));
        row.findViewById(R.id.my_like).performClick();
        idle();
        assertEquals("16", text(row, R.id.likes_count));
        // The second tap removes 李白's like, which leaves exactly the 16 readers' LikePost rows.
        assertEquals(16, AVQuery.getQuery("LikePost").count());

        Activity page = open(main(), 0);
        page.findViewById(R.id.like_line).performClick();
        Activity likers = follow(page);
        assertEquals("16人赞过", text(likers, R.id.title_text));
        ListView list = (ListView) likers.findViewById(R.id.user_list_view);
        assertEquals(15, list.getAdapter().getCount());
        pullUp(list);
        assertEquals(16, list.getAdapter().getCount());
    }

    /**
     * After the first tap, getView builds a new row for the same post. The test checks that this
     * new row carries the liked state, so its tap unlikes: the count goes from 1 to 0 and no
     * LikePost row is left.
     */
    @Test
    public void aLikedRowRedrawnUnlikesOnTheNextTap() throws Exception {
        post(du(), AUDIO_CHANNEL, "读");
        me();
        ListView list = feed(main(), 0);
        row(list, 0).findViewById(R.id.my_like).performClick();
        idle();
        View again = row(list, 0);
        assertEquals("1", text(again, R.id.likes_count));
        again.findViewById(R.id.my_like).performClick();
        idle();
        assertEquals("0", text(again, R.id.likes_count));
        assertEquals(0, AVQuery.getQuery("LikePost").count());
    }

    /**
     * With no user signed in, tapping the heart starts LoginActivity and writes no LikePost row.
     */
    @Test
    public void likingNeedsLogin() throws Exception {
        post(du(), AUDIO_CHANNEL, "读");
        AVUser.logOut();
        MainActivity main = main();
        View row = row(feed(main, 0), 0);
        row.findViewById(R.id.my_like).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AVQuery.getQuery("LikePost").count());
    }

    /**
     * 李白 comments on 杜甫's post from its comment page, then replies to 杜甫's comment through its
     * menu. The reply must be stored with 杜甫 as targetUser, and the post's commentsCount must
     * reach 3.
     */
    @Test
    public void commentAndReply() throws Exception {
        AVUser du = du();
        LikePost post = post(du, AUDIO_CHANNEL, "读");
        comment(du, post, "请指教", null);
        me();
        CommentListAct page = start(CommentListAct.class, new Intent().putExtra("postId", post.getObjectId()));
        page.findViewById(R.id.comm_write_line).performClick();
        // write() finishes the AddCommentActivity that the tap asked for and hands its result back
        // to the page.
        write(page, "好诗");
        ListView comments = (ListView) page.findViewById(R.id.comment_list);
        // Once 好诗 is added at row 1, 杜甫's 请指教 has moved to row 2, and tapping it brings up the
        // menu holding 回复.
        comments.performItemClick(null, 2, 2);
        menu("回复");
        write(page, "谢谢");
        assertEquals("@杜甫：谢谢", text(row(comments, 1), R.id.comment_content));
        assertEquals("好诗", text(row(comments, 2), R.id.comment_content));
        PostComment reply = (PostComment) AVQuery.getQuery(PostComment.class).include("user").include("targetUser")
                .orderByDescending("createdAt").getFirst();
        assertEquals("李白", reply.getUSER().getUsername());
        assertEquals("谢谢", reply.getCONTENT());
        assertEquals("杜甫", reply.getAVUser("targetUser").getUsername());
        assertEquals(3, AVQuery.getQuery("Post").get(post.getObjectId()).getInt("commentsCount"));
    }

    /**
     * Two spaces count as empty. The screen shows the toast, stays open, and saves no PostComment.
     */
    @Test
    public void emptyCommentRefused() throws Exception {
        LikePost post = post(me(), AUDIO_CHANNEL, "读");
        Activity add = start(AddCommentActivity.class, new Intent().putExtra("LikePost", post));
        ((EditText) add.findViewById(R.id.comment_content)).setText("  ");
        add.findViewById(R.id.action_text).performClick();
        idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, AVQuery.getQuery("PostComment").count());
    }

    /**
     * Works the comment menu and upvote on 杜甫's comment, then deletes 李白's own comment. After each
     * step it checks both the list and the stored rows.
     */
    @Test
    public void commentUpvoteCopyReportDelete() throws Exception {
        AVUser du = du();
        LikePost post = post(du, AUDIO_CHANNEL, "读");
        comment(du, post, "好诗", null);
        AVUser me = me();
        comment(me, post, "谢谢", null);
        Activity page = open(main(), 0);
        ListView comments = (ListView) page.findViewById(R.id.comment_list);
        // 杜甫's older 好诗 is row 2 and 李白's 谢谢 is row 1. row() builds a fresh view each time, so the
        // check after the tap reads the adapter's updated state.
        row(comments, 2).findViewById(R.id.upvotes_count).performClick();
        idle();
        assertEquals("1", text(row(comments, 2), R.id.upvotes_count));
        assertEquals(1, AVQuery.getQuery("PostComment").whereEqualTo("content", "好诗").getFirst().getInt("upvotesCount"));
        row(comments, 2).findViewById(R.id.upvotes_count).performClick();
        idle();
        // The second tap removes the upvote. A count of zero is shown as empty text, not 0, and
        // the UpvotePostComment row is gone.
        assertEquals("", text(row(comments, 2), R.id.upvotes_count));
        assertEquals(0, AVQuery.getQuery("UpvotePostComment").count());

        comments.performItemClick(null, 2, 2);
        menu("复制");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好诗", clip.getPrimaryClip().getItemAt(0).getText().toString());
        comments.performItemClick(null, 2, 2);
        menu("举报");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好诗", AVQuery.getQuery("ReportPostComment").getFirst().getString("comment"));
        // Row 1 is 李白's own comment, so its menu offers 删除.
        comments.performItemClick(null, 1, 1);
        menu("删除");
        assertEquals(1, AVQuery.getQuery("PostComment").count());
        // Two adapter rows are not comments, so the count minus 2 is the number of comments left:
        // 1.
        assertEquals(1, comments.getAdapter().getCount() - 2);
        assertEquals("好诗", text(row(comments, 1), R.id.comment_content));
    }

    /**
     * 李白 collects 杜甫's post from the feed menu, then finds it under 我的 → collected and cancels it
     * there. Cancelling empties the list and the CollectPost table.
     */
    @Test
    public void collectPost() throws Exception {
        post(du(), AUDIO_CHANNEL, "读");
        me();
        MainActivity main = main();
        row(feed(main, 0), 0).findViewById(R.id.img_menu).performClick();
        menu("收藏");
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.my_collection_btn).performClick();
        Activity mine = follow(main);
        mine.findViewById(R.id.collect_cha).performClick();
        Activity collected = follow(mine);
        ListView list = (ListView) collected.findViewById(R.id.attention_list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        // Lets pending main-looper work for the new row run before its menu is opened.
        idle();
        row.findViewById(R.id.img_menu).performClick();
        menu("取消收藏");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, AVQuery.getQuery("CollectPost").count());
    }

    /**
     * 李白 reports 杜甫's post and deletes his own audio post from the recitation page. He then edits
     * his note from its comment page through WriteNoteActivity.
     */
    @Test
    public void reportDeleteEditOwnPost() throws Exception {
        LikePost his = post(du(), AUDIO_CHANNEL, "他的");
        AVUser me = me();
        LikePost mine = post(me, AUDIO_CHANNEL, "我的");
        LikePost note = post(me, LikePost.NOTE_CHANNEL, "笔记");
        // Only audio posts appear on this page, newest first: row 0 is 我的 and row 1 is 他的.
        ListView list = feed(main(), 0);
        row(list, 1).findViewById(R.id.img_menu).performClick();
        menu("举报");
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        // The report row links 杜甫's post to the reporting user, 李白; exactly one such row must
        // exist.
        assertEquals(1, AVQuery.getQuery("ReportPost").whereEqualTo("post", his).whereEqualTo("user", me).count());
        row(list, 0).findViewById(R.id.img_menu).performClick();
        menu("删除");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, AVQuery.getQuery("Post").whereEqualTo("objectId", mine.getObjectId()).count());

        CommentListAct page = start(CommentListAct.class, new Intent().putExtra("postId", note.getObjectId()));
        page.findViewById(R.id.post_item).findViewById(R.id.img_menu).performClick();
        menu("编辑");
        // 编辑 starts WriteNoteActivity for a result, and the test starts that activity itself from
        // the same intent.
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(WriteNoteActivity.class.getName(), edit.getComponent().getClassName());
        Activity writer = start(WriteNoteActivity.class, edit);
        ((EditText) writer.findViewById(R.id.comment_content)).setText("新笔记");
        click(writer, "发布");
        assertEquals("新笔记", AVQuery.getQuery("Post").get(note.getObjectId()).getString("text"));
    }

    /**
     * 李白 follows 杜甫, who posts audio and then a note. Sharing the audio post's page sets its h5
     * link and title. The note's page, opened from the followed feed, shares as type 4.
     */
    @Test
    public void sharePost() throws Exception {
        AVUser du = followed();
        LikePost audio = post(du, AUDIO_CHANNEL, "读");
        post(du, LikePost.NOTE_CHANNEL, "笔记");
        // Row 0 of the recitation page is the audio post, because the note is not listed there.
        XCZBaseFragmentActivity page = (XCZBaseFragmentActivity) open(main(), 0);
        share(page);
        assertTrue(page.targetUrl.endsWith("/h5/work_audio/" + audio.getObjectId()));
        assertEquals("杜甫刚给《静夜思》录了音，快来听啊", page.title);
        MainActivity main = main();
        // On the followed page the note, posted last, is row 0.
        row(feed(main, 1), 0).findViewById(R.id.post_item_layout).performClick();
        page = (XCZBaseFragmentActivity) follow(main);
        share(page);
        assertEquals(4, page.shType); // the note drawn as a picture
    }

    /**
     * A drawing post with three images shows three thumbnails. Tapping the second opens the pager
     * at index 1, and saving writes the image's bytes to the xichuangzhu folder of external
     * storage.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved image
    public void fullScreenImages() throws Exception {
        AVUser du = followed();
        List<AVFile> images = new ArrayList<>();
        // A real PNG from the app's resources gives the gallery bytes it can decode and a file to
        // compare byte by byte after the save.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/heart_on.png").toPath());
        for (int i = 0; i < 3; i++) images.add(file(i + ".png", png));
        // DRAW_CHANNEL is neither audio nor note, so post() names its channel 绘画.
        LikePost post = post(du, LikePost.DRAW_CHANNEL, "画");
        post.put("images", images);
        post.save();
        MainActivity main = main();
        View row = row(feed(main, 1), 0);
        ViewGroup grid = (ViewGroup) row.findViewById(R.id.post_imgs);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Activity big = follow(main);
        assertEquals(1, ((ViewPager) big.findViewById(R.id.bigimg_vp)).getCurrentItem());
        big.findViewById(R.id.save_img).performClick();
        menu("保存到相册");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // saved[0] is expected to be the one file in the folder, holding the same bytes as the
        // uploaded PNG.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "xichuangzhu").listFiles();
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
    }

    // ---- private steps ----

    static AVUser me() {
        // Signs up 李白; the fixed phone numbers keep 李白 and 杜甫 apart across calls.
        return signUp("李白", "13800000001", "pw123456");
    }

    static AVUser du() {
        return signUp("杜甫", "13800000002", "pw123456");
    }

    /** 杜甫, whom 李白 (signed in) follows. */
    static AVUser followed() {
        AVUser du = du();
        // The callback ignores the outcome. idle() lets the follow complete before 杜甫 is returned.
        me().followInBackground(du.getObjectId(), new FollowCallback() {
            @Override
            public void done(AVObject object, AVException e) {
            }
        });
        idle();
        return du;
    }

    /** Taps the page's share button and picks the first platform. */
    static void share(Activity page) throws Exception {
        page.findViewById(R.id.button_one).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
        // Clearing the latest dialog makes a later share() wait for its own dialog rather than
        // find this one at once.
        ShadowAlertDialog.reset();
    }

    /**
     * Saves the channel under the given id with a name chosen by id: the audio channel gets 语音,
     * the note channel 笔记, and any other 绘画. It then saves a post by user in that channel on the
     * seeded work. It is an instance method because it reads the work field.
     */
    LikePost post(AVUser user, String channelId, String text) throws Exception {
        AVObject channel = AVObject.createWithoutData("Channel", channelId);
        channel.put("name", AUDIO_CHANNEL.equals(channelId) ? "语音" : LikePost.NOTE_CHANNEL.equals(channelId) ? "笔记" : "绘画");
        channel.save();
        LikePost p = new LikePost();
        p.put("user", user);
        p.put("channel", channel);
        p.put("work", work);
        p.put("workId", 1);
        p.put("text", text);
        p.put("didCopyToChild", true);
        p.save();
        return p;
    }

    /**
     * target is null for a top-level comment. Any other user makes the comment a reply to that
     * user.
     */
    static void comment(AVUser user, LikePost post, String text, AVUser target) throws Exception {
        PostComment c = new PostComment();
        c.put("post", post);
        c.put("user", user);
        c.put("content", text);
        c.put("targetUser", target);
        c.save();
    }

    /** The current user likes the post, as the heart of a post row does. */
    static void like(LikePost post) throws Exception {
        AVCloud.callFunction("likePost", Collections.singletonMap("postId", post.getObjectId()));
    }

    static AVFile file(String name, byte[] bytes) throws Exception {
        // The bytes are written to the cache directory first because AVFile is built from a local
        // path. save() uploads them, so a post can point at the file and its URL can be fetched.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        AVFile file = AVFile.withAbsoluteLocalPath(name, f.getPath());
        file.save();
        return file;
    }

    static MainActivity main() {
        // setup() runs the activity through create, start and resume. Tab 2 is then tapped and the
        // looper idled, so the tab's fragments exist before feed() reads them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab2).performClick();
        idle();
        return main;
    }

    /** The list of tab 2's page (0 朗诵, 1 关注). */
    static ListView feed(MainActivity main, int page) {
        // Index 1 of the activity's fragments is tab 2, and the page index picks one of its child
        // fragments.
        Fragment tab = main.getSupportFragmentManager().getFragments().get(1);
        return (ListView) tab.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.attention_list_view);
    }

    /** Taps row i of tab 2's page and opens the post's page. */
    static Activity open(MainActivity main, int i) throws Exception {
        row(feed(main, 0), i).findViewById(R.id.post_item_layout).performClick();
        return follow(main);
    }

    static View row(ListView list, int i) {
        // Each call builds a new row from the adapter instead of reading a child of the list. It
        // is measured at an exact 720 px width with free height and then laid out, so the views
        // inside have a size when they are read or clicked.
        View v = list.getAdapter().getView(i, null, list);
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        v.layout(0, 0, 720, v.getMeasuredHeight());
        idle();
        return v;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws IndexOutOfBoundsException if no view shows the label.
        found.get(0).performClick();
        idle();
    }

    /** Writes a comment in the AddCommentActivity that the page just started, and hands its result back. */
    static void write(Activity page, String text) throws Exception {
        // Takes the page's pending start-for-result request. Each call uses one request, so the
        // page must have asked for a comment just before.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity add = start(AddCommentActivity.class, asked);
        ((EditText) add.findViewById(R.id.comment_content)).setText(text);
        add.findViewById(R.id.action_text).performClick();
        idle();
        // Robolectric does not return the comment screen's result by itself, so the result code
        // and data are passed back to the page here.
        shadowOf(page).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    /** Taps an item of the menu dialog on screen. */
    static void menu(String item) {
        ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuList);
        // getPosition returns -1 when the label is not in the menu, and the next assertion names
        // the missing item.
        @SuppressWarnings("unchecked") int i = ((ArrayAdapter<String>) l.getAdapter()).getPosition(item);
        assertTrue(item + " not in the menu", i >= 0);
        l.performItemClick(null, i, i);
        idle();
    }

    /** Pulls the list up at its bottom, as the user does to load the next page. */
    static void pullUp(ListView list) {
        // Scrolls to the last row first, so the list is at its bottom. The 100 ms idle lets the
        // scroll settle before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The touches go to the list's parent, the layout that watches for the pull. The drag
        // moves 200 px up, from y 400 to y 200, with all three events at one timestamp.
        View swipe = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
        idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 20 ms sleep, roughly 10 s. The last assertTrue fails
        // the test if the condition is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static byte[] read(String url) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[512];
            // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
            // 512 bytes.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}
