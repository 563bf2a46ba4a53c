/*
 * Changes the signed-in user's password through LeanCloud. The submit button checks both fields
 * locally, then sends the old and new passwords to updatePasswordInBackground. On success it shows
 * a toast, returns RESULT_OK and closes, and the account screen responds by logging the user out.
 * Any server error shows the wrong-old-password hint.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;

public class ChangePasswordActivity extends MyBaseActivity {

    private EditText oldPasw, newPasw;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void setToolbar() {
        TextView myBackText = (TextView) findViewById(R.id.back_text);
        myBackText.setText(getString(R.string.account_and_passwd));
        TextView toolbarTitleText = (TextView) findViewById(R.id.title_text);
        toolbarTitleText.setText(getString(R.string.acount_change_password));
    }

    private void initViews() {
        oldPasw = (EditText) findViewById(R.id.et_old_pasw);
        newPasw = (EditText) findViewById(R.id.et_new_pasw);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passwords are not trimmed, so spaces count as characters both here and in
                // the length check.
                if (TextUtils.isEmpty(oldPasw.getText().toString())) {
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_old_password_not_empity));
                    return;
                }
                if (TextUtils.isEmpty(newPasw.getText().toString())) {
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_new_password_not_empity));
                    return;
                }
                // The length rule covers both fields: a 5-character old password gets the same
                // message as a short new one, before any request is made.
                if ((oldPasw.getText().toString().length() < 6 || newPasw.getText().toString().length() < 6)) {
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_new_password_less_than_6));
                    return;
                }
                // getCurrentUser is dereferenced directly, so this screen expects a signed-in
                // user.
                AVUser.getCurrentUser().updatePasswordInBackground(oldPasw.getText().toString(), newPasw.getText().toString(), new UpdatePasswordCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            showToastInfo(getString(R.string.acount_change_password_sucessed));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Every failure, network errors included, is reported as a wrong old
                            // password, and both fields keep their text.
                            DialogFactory.hintDialog(
                                    ChangePasswordActivity.this,
                                    getString(R.string.acount_change_old_password_error)
                            );
                        }
                    }
                });
            }
        });
    }
}
