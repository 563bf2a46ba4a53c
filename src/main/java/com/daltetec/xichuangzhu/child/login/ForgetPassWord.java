/*
 * Starts password recovery. It validates the typed phone number, asks the cloud SMS service to
 * send a code, and on success opens the code verification screen with the action "forgetPassWord".
 * A loading dialog covers the request and is dismissed in the callback whether or not the request
 * succeeds.
 */
package com.daltetec.xichuangzhu.child.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.PhoneNumberTools;

public class ForgetPassWord extends XCZBaseFragmentActivity {
    private TextView backText;
    private EditText inputPhonenumber;

    /**
     * Public and static, so the number outlives this activity and other classes can read it. It is
     * written before validation, so even a rejected entry replaces the previous value.
     */
    public static String phoneNumbe = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        initView();
    }

    private void initView() {

        inputPhonenumber = (EditText) findViewById(R.id.tv_phone_number);
        backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.forget_password));
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhonenumber();

            }
        });

    }

    /**
     * Public with a View parameter so the layout can bind it as a click handler.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void sendPhonenumber() {
        phoneNumbe = inputPhonenumber.getText().toString().trim();
        if (!PhoneNumberTools.verifyPhoneNumber(phoneNumbe)) {
            // An invalid number only shows a hint. No request is sent and no loading dialog is
            // created.
            DialogFactory.hintDialog(ForgetPassWord.this, getResources().getString(R.string.mainland_phonenumber));
            return;
        } else {
            final Dialog loadingDialog = DialogFactory.createLoadingDialog(ForgetPassWord.this, "");
            AVOSCloud.requestSMSCodeInBackground(phoneNumbe, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.login_register), 10, new RequestMobileCodeCallback() {
                        @Override
                        public void done(AVException e) {
                            // The dialog is dismissed before either branch runs, so it closes on
                            // both success and failure.
                            loadingDialog.dismiss();
                            if (e == null) {
                                Intent intent = new Intent(ForgetPassWord.this, SmsCodeVerifyActivity.class);
                                // The action string lets SmsCodeVerifyActivity tell this flow
                                // apart from other flows that open it.
                                intent.setAction("forgetPassWord");
                                startActivity(intent);
                            } else {
                                DialogFactory.hintDialog(ForgetPassWord.this, getResources().getString(R.string.sms_send_error));
                            }
                        }
                    });
        }
    }
}
