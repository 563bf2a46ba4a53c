/*
 * Completes registration after the SMS step. It checks that both fields are filled, asks the
 * server whether the username is already taken, and only then signs up a user with that name, the
 * password, the phone number and a device marker. Success returns to LoginActivity, while failures
 * are turned into a hint dialog or a toast by handleSignUpFailed. The phone number is read from
 * ReceiveSmsCodeActivity's static field once, when the activity is created.
 */
package com.daltetec.xichuangzhu.child.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.SignUpCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class LaststepActivity extends XCZBaseFragmentActivity {
    private EditText userName;
    private EditText passWord;
    private TextView backText;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laststep);
        // Copied once, so later changes to ReceiveSmsCodeActivity.phoneNumber during this screen
        // are not seen.
        phone = ReceiveSmsCodeActivity.phoneNumber;
        initView();
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    public void initView() {
        userName = (EditText) findViewById(R.id.user_name);
        passWord = (EditText) findViewById(R.id.password);
        backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.the_last_step));
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    private void registerUser() {
        // Both values are trimmed, so a field holding only spaces counts as empty in
        // checkUserNameAndPasswd.
        final String username = userName.getText().toString().trim();
        final String password = passWord.getText().toString().trim();
        L.d("LastStep", "" + username + "   " + userName.getText().toString());

        if (!checkUserNameAndPasswd(username, password)) {
            return;
        } else {
            // Signing up only happens inside checkUsername's callback, so the duplicate-name check
            // always finishes first.
            checkUsername(username, password);
        }
    }

    private boolean checkUserNameAndPasswd(String username, String password) {
        // Either field empty gives the same "incomplete" hint, and returns false so registerUser
        // stops.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            DialogFactory.hintDialog(LaststepActivity.this, getResources().getString(R.string.input_info_no_completion));
            return false;
        }
        return true;
    }

    private void signUpWithNameAndPasswd(String username, String password) {
        AVUser user = new AVUser();
        user.setUsername(username);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        // Tags the new account with its client platform alongside the standard username, password
        // and phone fields.
        user.put("device", "android");
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null){
                    startLoginActivity();
                }else {
                    handleSignUpFailed(e);
                }
            }
        });

    }

    private void startLoginActivity() {
        Intent intent = new Intent(LaststepActivity.this, LoginActivity.class);
        // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the screens
        // above it are removed. finish() then closes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("loginSuccess");
        startActivity(intent);
        finish();
    }

    private void handleSignUpFailed(AVException e) {
        // The message is parsed as JSON with a "code" field. An empty message or non-JSON text
        // shows a generic failure toast.
        String error = e.getMessage();
        if (TextUtils.isEmpty(error)){
            showToastInfo("注册失败");
            return;
        }
        JSONObject jsonObject = null;
        String code = null;
        try {
            jsonObject = new JSONObject(error);
            // getString throws JSONException when "code" is missing, which lands in the same catch
            // and shows the generic toast.
            code = jsonObject.getString("code");
            // Only codes 137 and 214 show the already-registered hint. Any other code shows a
            // generic failure toast.
            if ("137".equals(code) || "214".equals(code)){
                DialogFactory.hintDialog(LaststepActivity.this, getResources().getString(R.string.number_is_registed));
            } else {
                showToastInfo("注册失败");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            showToastInfo("注册失败");
        }
    }

    private void checkUsername(final String username, final String password) {
        // Counts rows in the built-in _User class that have exactly this username.
        AVQuery<AVUser> userAVQuery = new AVQuery<>("_User");
        userAVQuery.whereEqualTo("username", username);
        userAVQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // Any nonzero count stops here with a "name exists" toast. A zero count continues
                // to sign-up, and the exception argument is not read.
                if (i != 0){
                   showToastInfo("该用户名已存在");
                }else {
                    signUpWithNameAndPasswd(username,password);
                }
            }
        });

    }
}
