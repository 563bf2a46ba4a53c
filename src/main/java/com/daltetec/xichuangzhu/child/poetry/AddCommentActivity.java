/*
 * Reads up to five parcelable extras in onCreate, uses the two reply targets only for the input
 * hint, and on the action tap lets send() choose the record type from which extras are non-null.
 * The new object gets the current user and the trimmed text and is saved in the background behind
 * the loading dialog. On success the activity returns its result and closes. On failure it stays
 * open with the text kept.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.model.TopicModel;
import com.daltetec.xichuangzhu.child.model.TopicReply;
import com.daltetec.xichuangzhu.child.model.TopicReplyComment;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.poetry.model.PostComment;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;

/**
 * Writes a comment on a post ("LikePost", replying to "PostComment" when given), a comment on a
 * topic reply ("topicReply", replying to "topicReplyComment" when given) or a new reply in a topic
 * game ("topic"). The backend keeps the parent's count; RESULT_OK (with the post under "post")
 * goes back once it is stored.
 */
public class AddCommentActivity extends XCZBaseFragmentActivity {
    private EditText content;
    /**
     * Each of these is read once in onCreate and may be null; send() branches on which ones are
     * set.
     */
    private LikePost post;
    private PostComment postComment;
    private TopicModel topic;
    private TopicReply topicReply;
    private TopicReplyComment topicReplyComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        post = getIntent().getParcelableExtra(LikePost.class.getSimpleName());
        postComment = getIntent().getParcelableExtra(PostComment.class.getSimpleName());
        topic = getIntent().getParcelableExtra("topic");
        topicReply = getIntent().getParcelableExtra("topicReply");
        topicReplyComment = getIntent().getParcelableExtra("topicReplyComment");
        content = (EditText) findViewById(R.id.comment_content);
        TextView title = (TextView) findViewById(R.id.title_text);
        // postComment's author wins over topicReplyComment's for the hint; if neither has a user,
        // the layout's own hint stays.
        if (postComment != null && postComment.getUSER() != null) {
            content.setHint("回复 @" + postComment.getUSER().getUsername());
        } else if (topicReplyComment != null && topicReplyComment.getUser() != null) {
            content.setHint("回复 @" + topicReplyComment.getUser().getUsername());
        }
        // Only the topic-game path shows a topic title; posts and topic replies get the generic 评论
        // title.
        title.setText(topic != null ? topic.getTitle() : "评论");
        findViewById(R.id.action_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void send() {
        // Trimming makes a text of only spaces count as empty, so "  " shows the toast and nothing
        // is sent.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.shortShowToast("内容不能为空");
            return;
        }
        AVObject comment;
        // The order of the checks decides the type: if both post and topicReply were passed, a
        // PostComment is made.
        if (post != null) {
            comment = new PostComment();
            comment.put("post", post);
            comment.put("hide", false);
            // targetUser is set only when answering a specific comment; a plain comment on the
            // post leaves it unset.
            if (postComment != null) comment.put("targetUser", postComment.getUSER());
        } else if (topicReply != null) {
            comment = new TopicReplyComment();
            comment.put("topicReply", topicReply);
            if (topicReplyComment != null) comment.put("targetUser", topicReplyComment.getUser());
        } else {
            comment = new TopicReply();
            comment.put("topic", topic);
        }
        comment.put("user", AVUser.getCurrentUser());
        comment.put("content", text);
        xczLoadingDialog.show();
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                xczLoadingDialog.dismiss();
                if (e == null) {
                    // post is null on both topic paths, so those callers get a "post" extra of
                    // null.
                    setResult(RESULT_OK, new Intent().putExtra("post", post));
                    finish();
                } else {
                    // The field keeps its text, so tapping send again builds a fresh object and
                    // retries the save.
                    ToastUtils.shortShowToast("发送失败，请重试");
                }
            }
        });
    }
}
