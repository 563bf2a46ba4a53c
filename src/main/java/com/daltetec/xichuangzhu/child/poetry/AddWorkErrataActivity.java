/*
 * Lets the user write a correction note for one work and store it as a WorkErrata cloud object. A
 * click on submit checks the text, builds the object with the current user and the workId passed
 * in the Intent, and saves it in the background. The screen finishes with RESULT_OK only when the
 * save succeeds. If the save fails, the screen stays open with the text intact so the user can
 * submit again.
 */
package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;

public class AddWorkErrataActivity extends XCZBaseFragmentActivity {

    private EditText workErrata;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_errata);
        initToolbar();
        initViews();
    }

    /**
     * Has the public (View) signature that a layout onClick handler needs. It closes the screen
     * without setting a result.
     */
    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void initToolbar() {
        ((TextView)findViewById(R.id.back_text)).setText("勘误记录");
        ((TextView)findViewById(R.id.title_text)).setText("添加勘误");
    }

    private void initViews() {
        workErrata = (EditText) findViewById(R.id.tv_work_errata);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace counts as empty here, but the content saved below
                // is the untrimmed text.
                if (TextUtils.isEmpty(workErrata.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容不可为空");
                    return;
                }
                AVObject obj = new AVObject("WorkErrata");
                obj.put("content", workErrata.getText().toString());
                obj.put("user", AVUser.getCurrentUser());
                // If the workId extra is missing, -1 is stored.
                obj.put("workId", getIntent().getIntExtra("workId", -1));
                obj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容提交失败，请重试");
                        }
                    }
                });
            }
        });
    }
}
