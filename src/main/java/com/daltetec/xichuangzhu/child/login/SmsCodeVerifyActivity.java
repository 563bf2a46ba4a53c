/*
 * Second step of the phone flows: it reads the number from the previous screen's static field,
 * checks the typed SMS code against it, then finishes the flow named by the Intent action.
 * Registration moves on to LaststepActivity, the two reset actions also need the password field
 * and set it with the same code, and any other action stores the number on the signed-in user.
 * leave() clears the application's screen list before closing, and saved() gives the shared
 * success toast or failure hint.
 */
package com.daltetec.xichuangzhu.child.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;

/**
 * Checks the SMS code sent to the number of the step before, then goes on by the Intent action:
 * REGISTER_APP to LaststepActivity, RESET_PASSWORD / forgetPassWord sets the new password typed
 * here, CHANGE_PHONE_NUM / BIND_PHONE_NUM saves the number on the current user. A wrong code
 * leaves the screen open with a hint.
 */
public class SmsCodeVerifyActivity extends XCZBaseFragmentActivity {
    private EditText codeEdit, passwordEdit;
    private String action;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_verify);
        // The action decides which number is read, whether the password field shows and which
        // branch verify() takes.
        action = getIntent().getAction();
        // ForgetPassWord keeps its number in its own static field.
        phone = "forgetPassWord".equals(action) ? ForgetPassWord.phoneNumbe : ReceiveSmsCodeActivity.phoneNumber;
        ((TextView) findViewById(R.id.phone_text)).setText("验证码已发送至 " + phone);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        passwordEdit = (EditText) findViewById(R.id.password);
        // Only the two reset actions ask for a new password.
        passwordEdit.setVisibility(isReset() ? View.VISIBLE : View.GONE);
        findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private boolean isReset() {
        return "RESET_PASSWORD".equals(action) || "forgetPassWord".equals(action);
    }

    private void verify() {
        final String code = codeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Both fields are trimmed; a blank code, or a blank password in reset mode, stops here
        // before any network call.
        if (TextUtils.isEmpty(code) || (isReset() && TextUtils.isEmpty(password))) {
            DialogFactory.hintDialog(this, getString(R.string.input_info_no_completion));
            return;
        }
        AVOSCloud.verifySMSCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    DialogFactory.hintDialog(SmsCodeVerifyActivity.this, "验证码错误，请重新输入");
                } else if ("REGISTER_APP".equals(action)) {
                    startActivity(new Intent(SmsCodeVerifyActivity.this, LaststepActivity.class));
                    leave();
                } else if (isReset()) {
                    // The same code is sent again together with the new password; success closes
                    // the flow with a prompt to sign in again.
                    AVUser.resetPasswordBySmsCodeInBackground(code, password, new UpdatePasswordCallback() {
                        @Override
                        public void done(AVException e) {
                            saved(e, "密码已重置，请重新登录");
                        }
                    });
                } else {
                    // Every action other than registration and the two reset ones ends here, so it
                    // needs a signed-in user.
                    AVUser user = AVUser.getCurrentUser();
                    user.setMobilePhoneNumber(phone);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            saved(e, "手机号已绑定");
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared end of the reset and phone-save branches: success shows message and leaves, failure
     * keeps the screen open for another try.
     */
    private void saved(AVException e, String message) {
        if (e == null) {
            showToastInfo(message);
            leave();
        } else {
            DialogFactory.hintDialog(this, "操作失败，请重试");
        }
    }

    /**
     * Also closes the phone-number step that put itself in the application's list.
     */
    private void leave() {
        XichuangzhuApplication.clearList();
        finish();
    }
}
