/*
 * Lets a signed-in user write a note about a literary work and save it to the backend as a
 * LikePost. onCreate reads the work and an optional existing post from the launching intent.
 * initCanvasView then fills the editor and the work header. Tapping the header opens the work's
 * detail screen, or a search screen when no work is set, and onActivityResult turns the search
 * result into the chosen work. submit checks the login, the work and the text, fills the post's
 * fields and saves it in the background. On success it returns the post to the caller with result
 * code 27 and stores its id in Constant.staticPostID.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.fragment.FragmentDayRewar;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.poetry.model.Works;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

/**
 * 写笔记
 */
public class WriteNoteActivity extends MyBaseActivity {
    /**
     * Header that shows the chosen work or a prompt to pick one; initCanvasView and
     * onActivityResult both rewrite it.
     */
    private TextView postText;
    private EditText commentContent;
    /**
     * Stays null until the intent supplies a work or the search screen returns one; submit refuses
     * to save while it is null.
     */
    private Works work;
    private LoadingDialog dialog;
    /**
     * Post passed in by the caller, or created in submit when none was given; the same object is
     * filled, saved and handed back in the result.
     */
    private LikePost post;
    private PostComment postComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_comment);
        // Created before any click can reach submit, though submit and the save callback still
        // null-check it.
        dialog = new LoadingDialog(this);
        // The key is the simple class name of Works, the same key this screen uses when it opens
        // the detail screen.
        work = getIntent().getParcelableExtra(Works.class.getSimpleName());
        post = getIntent().getParcelableExtra("post");
        initCanvasView();
    }

    /**
     * 返回
     * @param view
     */
    public void cancelWriteNote(View view){
        finish();
    }

    /**
     * 提交
     * @param view
     */
    public void onSubmitNoteToServer(View view){
        submit();
    }
    /**
     * 提交服务器
     */
    private void submit() {
        // With no signed-in user, only the login screen is opened and nothing is saved; the user
        // has to tap submit again after returning.
        if(AVUser.getCurrentUser() == null){
            startActivity(new Intent(WriteNoteActivity.this, LoginActivity.class));
        }else{
            if(work == null){
                Toast.makeText(this,"请选择文学作品~",Toast.LENGTH_SHORT).show();
                return;
            }
            // Trimming makes whitespace-only input count as empty; for example, "   " becomes ""
            // and is rejected below.
            String commentText = commentContent.getText().toString().trim();
            if(TextUtils.isEmpty(commentText)){
                Toast.makeText(this,"笔记不可以为空哦~",Toast.LENGTH_SHORT).show();
                return;
            }
            // When the caller gave no post, a new one is created; otherwise the given post
            // receives the new field values.
            if (post == null) {
                post = new LikePost();
            }

            // Shown before the save starts; the callback dismisses it after both success and
            // failure.
            if (dialog != null) {
                dialog.show();
            }
            // Builds a pointer to a fixed Channel object by its id without fetching that object.
            AVObject channel = AVObject.createWithoutData("Channel", "56f5f82a75c4cd4ccfc39ba3");
            post.put("text", commentText);
            // Stores the author as a pointer to the _User row with the current user's id; the null
            // check above makes getCurrentUser non-null at this point.
            post.put("user", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
            // Stores the work's local id as a plain value, not as a pointer object.
            post.put("workId", work.getLocalWorkId());
            post.put("didCopyToChild", true);
            post.put("channel", channel);
            post.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // A null exception means the save succeeded, and the post now has its
                    // objectId.
                    if (e == null) {
                        Intent intent = new Intent();
                        // The caller receives the saved post under "post", together with result
                        // code 27.
                        intent.putExtra("post", post);
                        setResult(27, intent);
                        // Stores the new post's id in a shared static field where other screens
                        // can read it.
                        Constant.staticPostID = post.getObjectId();
                        finish();
                        ToastUtils.shortShowToast("写笔记成功");
                    } else {
                        ToastUtils.shortShowToast("写笔记失败");
                    }
                    // Runs for both outcomes; on success it runs after finish has already been
                    // called.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
    /**
     * 初始化界面
     */
    private void initCanvasView() {
        commentContent = (EditText) findViewById(R.id.comment_content);
        // The editor is first filled with the post's quote, and a non-empty saved draft then
        // replaces it.
        if(post != null){
            commentContent.setText(post.getQuote());
        }
        // Calling isEmpty on the result requires getStringValue to return a non-null string.
        String text_str = SharedParametersService.getStringValue(this,SharedParametersService.KEY_COMMENT_DRAFT);
        if(!text_str.isEmpty()){
            commentContent.setText(SharedParametersService.getStringValue(this,SharedParametersService.KEY_COMMENT_DRAFT));
        }
        postText = (TextView) findViewById(R.id.post_text);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.poetry_detail_layout);
        // 如果不为空，默认设置上，点击的时候到详情页面显示即可
        if (work != null) {
            // For author "A" and title "T", this shows "A<<T>>", while onActivityResult uses 《》
            // brackets instead.
            postText.setText(work.getAuthor() + "<<" + work.getTitle() + ">>");
            postText.setGravity(Gravity.LEFT);
        } else {
            postText.setText("+ 请选择文学作品");
            postText.setGravity(Gravity.CENTER);
        }
        // The whole layout acts as the tap target, so the behaviour depends on whether a work has
        // been chosen.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (work != null) {
                    Intent intent = new Intent(WriteNoteActivity.this, PoetryDetailAct.class);
                    // The "from" extra tells the detail screen which screen opened it.
                    intent.putExtra("from", FragmentDayRewar.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), work);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WriteNoteActivity.this, SearchActivity.class);
                    intent.putExtra("type","writework");
                    // Request code 11 is the one that onActivityResult checks for.
                    startActivityForResult(intent, 11);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and non-null data are checked, not the result code.
        if (requestCode == 11 && data != null) {
            // The search result uses the key "work", not the class-name key read in onCreate; if
            // that extra is absent, work becomes null and the header keeps its old text.
            work = data.getParcelableExtra("work");
            if (work != null) {
                postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
                postText.setGravity(Gravity.LEFT);
            }
        }
    }

}
