/*
 * Collects a title and an author for a work the user wants added, and saves them as a
 * "RecommendWork" object through LeanCloud. Both fields must be non-empty after trimming. When the
 * background save succeeds, the screen returns RESULT_OK to its caller and closes; when it fails,
 * the screen shows a hint and stays open.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;

/**
 * 推荐收录
 */
public class AddRecmdActivity extends MyBaseActivity {

    private EditText recmdTitle, recmdAuthor;
    private Button recmdBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recmd);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        TextView toolbarTitleBtn = (TextView) findViewById(R.id.back_text);
        toolbarTitleBtn.setText("推荐收录");
        TextView addRecmdToolbarTitle = (TextView) findViewById(R.id.title_text);
        addRecmdToolbarTitle.setText("推荐");
    }


    private void initViews() {
        recmdTitle = (EditText) findViewById(R.id.tv_recmd_title);
        recmdAuthor = (EditText) findViewById(R.id.tv_recmd_author);
        recmdBtn = (Button) findViewById(R.id.recmd_btn);
        recmdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so an empty title is reported before an empty author.
                if (TextUtils.isEmpty(recmdTitle.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddRecmdActivity.this, "作品标题不可为空");
                    return;
                }
                if (TextUtils.isEmpty(recmdAuthor.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddRecmdActivity.this, "作者不可为空");
                    return;
                }
                // Unlike the quote screen, this object carries no user field, so the
                // recommendation is not tied to the signed-in account.
                AVObject recommendAvobject = new AVObject("RecommendWork");
                recommendAvobject.put("title", recmdTitle.getText().toString().trim());
                recommendAvobject.put("author", recmdAuthor.getText().toString().trim());
                recommendAvobject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // RESULT_OK lets the caller tell a saved recommendation apart from a
                            // back press, which yields RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            DialogFactory.hintDialog(AddRecmdActivity.this, "推荐保存失败，请重试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Only shows a short toast; the actual save is done by the button listener set in initViews.
     */
    public void recommend(View view) {
        showToastInfo("推荐");
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
