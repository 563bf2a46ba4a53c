/*
 * Lets the signed-in user create or edit a short free-form text with a title, content and author,
 * stored as an "OriginalWork" object through LeanCloud. onCreate reads two optional extras. A
 * serialized Review prefills the fields and switches on edit mode, and a quoteId makes the save
 * overwrite an existing object instead of creating one. The save button validates the input,
 * checks for a login, writes the fields in the background and, on success, either returns the
 * edited Review to the caller or opens QuotesAct for the new entry.
 */
package com.daltetec.xichuangzhu.child.me;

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
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.model.Review;
import com.daltetec.xichuangzhu.child.poetry.QuotesAct;
import com.daltetec.xichuangzhu.child.utils.Constant;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;

/**
 * 发表名句
 */
public class AddQuoteActivity extends MyBaseActivity {

    private TextView addQuoteBtn;
    private EditText quoteTitle, quoteContent, quoteAuthor;
    /**
     * Built fresh on each tap of the save button; the save callback reads its fields back to build
     * the result Review.
     */
    private AVObject avObject;
    private Review quoteObj;
    private String quoteid;
    /**
     * 1 when a Review extra was passed, which is edit mode, otherwise 0; it only picks which
     * success branch runs.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_quote);
        // getSerializableExtra returns null when no review was passed, which keeps the screen in
        // create mode.
        quoteObj = (Review) getIntent().getSerializableExtra("review");
        quoteid = getIntent().getStringExtra("quoteId");
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initViews() {
        quoteTitle = (EditText) findViewById(R.id.tv_quote_title);
        quoteContent = (EditText) findViewById(R.id.tv_quote_content);
        quoteAuthor = (EditText) findViewById(R.id.tv_quote_author);
        if (quoteObj != null) {
            type = 1;
            quoteTitle.setText(quoteObj.getTitle());
            quoteContent.setText(quoteObj.getQuote());
            quoteAuthor.setText(quoteObj.getAuthor());
        }
        addQuoteBtn = (TextView) findViewById(R.id.add_quote_btn);
        addQuoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the content is required; the title and author may be empty and are then
                // saved as empty strings.
                if (TextUtils.isEmpty(quoteContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddQuoteActivity.this, "文字不能为空");
                    return;
                }
                // Without a signed-in user the login screen opens and nothing is saved, so the
                // user has to tap save again after logging in.
                if (AVUser.getCurrentUser() == null) {
                    Intent intent = new Intent(AddQuoteActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (quoteid != null) {
                    // createWithoutData points at the existing object with this id, so the save
                    // below updates it instead of adding a new row.
                    avObject = AVObject.createWithoutData("OriginalWork", quoteid);
                } else {
                    avObject = new AVObject("OriginalWork");
                }
                avObject.put("user", AVUser.getCurrentUser());
                avObject.put("title", quoteTitle.getText().toString().trim());
                avObject.put("content", quoteContent.getText().toString().trim());
                avObject.put("author", quoteAuthor.getText().toString().trim());
                avObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Set before either branch, so it becomes true after any successful
                            // save, whether it created or edited a quote.
                            Constant.hasEditQuote = true;
                            if (type == 1) {
                                Review review = new Review();
                                review.setTitle(avObject.getString("title"));
                                review.setQuote(avObject.getString("content"));
                                review.setAuthor(avObject.getString("author"));
                                Intent intent = new Intent();
                                intent.putExtra("review", review);
                                // Result code 102 carries the updated Review back to the activity
                                // that started this one in edit mode.
                                setResult(102, intent);
                                finish();
                            } else {
                                Review review = new Review();
                                review.setTitle(avObject.getString("title"));
                                review.setQuote(avObject.getString("content"));
                                review.setAuthor(avObject.getString("author"));
                                Intent intent = new Intent(AddQuoteActivity.this, QuotesAct.class);
                                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                                intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                                // After the save, getObjectId holds the stored object's id,
                                // including an id just assigned to a new object.
                                intent.putExtra("quoteId", avObject.getObjectId());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On failure the screen stays open and keeps the typed text, so the
                            // user can retry.
                            DialogFactory.hintDialog(AddQuoteActivity.this, "自由创作保存失败，请重试");
                        }
                    }
                });
            }
        });
    }
}
