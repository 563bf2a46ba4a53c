/*
 * Shows the account page: the bound phone number, whether a third-party login is bound, and rows
 * that lead to phone binding, other settings and the password change. The views are looked up once
 * in onCreate, but their content is refilled in onResume, so it reflects changes made on screens
 * opened from here. clickView routes row taps and passes the action chosen in initViews to the SMS
 * code screen. When a phone or password change returns RESULT_OK, the user is logged out and sent
 * to the login screen.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.login.LoginActivity;
import com.daltetec.xichuangzhu.child.login.ReceiveSmsCodeActivity;
import com.daltetec.xichuangzhu.child.utils.Constant;

/**
 * 修改手机密码
 */
public class ChangePhonePwdActivity extends MyBaseActivity {

    /**
     * Either "CHANGE_PHONE_NUM" or "BIND_PHONE_NUM", set in initViews and sent as the Intent
     * action; it stays null until onResume has run with a signed-in user.
     */
    private String action;
    private TextView accTv, thname,phoneNum;
    private LinearLayout thirdLine, pwdLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_pwd);
        phoneNum = (TextView)findViewById(R.id.tv_phone_num);
        initToolbar();
    }

    private void initToolbar() {
        TextView toolbarTitleBtn = (TextView) findViewById(R.id.back_text);
        toolbarTitleBtn.setText(getString(R.string.setting));
        TextView singleText = (TextView) findViewById(R.id.title_text);
        singleText.setText(getString(R.string.account_and_passwd));
        accTv = (TextView) findViewById(R.id.th_rtv);
        thname = (TextView) findViewById(R.id.th_name);
        thirdLine = (LinearLayout) findViewById(R.id.third_line);
        pwdLine=(LinearLayout) findViewById(R.id.pwd_line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the page is rebuilt after returning from
        // the binding or settings screens.
        initViews();
    }

    private void initViews() {
        // With no signed-in user the views keep what they already showed, which is the layout
        // defaults on first start.
        if(AVUser.getCurrentUser()==null){
            return;
        }
        final String currentPhone = AVUser.getCurrentUser().getMobilePhoneNumber();
        if (!TextUtils.isEmpty(currentPhone)) {
            // Masks the middle digits, so "13912345678" becomes "139****5678"; the number must
            // have at least 11 characters.
            phoneNum.setText(currentPhone.substring(0,3)+"****"+currentPhone.substring(7,11));
            action = "CHANGE_PHONE_NUM";
            // The password row is shown only when a phone number is bound, and hidden otherwise.
            pwdLine.setVisibility(View.VISIBLE);
        } else {
            phoneNum.setText("未绑定");
            action = "BIND_PHONE_NUM";
            pwdLine.setVisibility(View.GONE);
        }
        // This label is set to bound whatever the flags checked below say.
        accTv.setText("已绑定");
        // Any exception thrown while reading the flags is swallowed by the empty catch, and the
        // third-party row stays as already set.
        try {
            // An absent flag counts as false, and the flags after it are still checked.
            // When several flags are true, the last one wins, so 微信 shows over 微博 and QQ.
            if (Boolean.TRUE.equals(AVUser.getCurrentUser().get("bindQQ"))) {
                thirdLine.setVisibility(View.VISIBLE);
                thname.setText("QQ");
            }
            if (Boolean.TRUE.equals(AVUser.getCurrentUser().get("bindWeibo"))) {
                thirdLine.setVisibility(View.VISIBLE);
                thname.setText("微博");
            }
            if (Boolean.TRUE.equals(AVUser.getCurrentUser().get("bindWechat"))) {
                thirdLine.setVisibility(View.VISIBLE);
                thname.setText("微信");
            }
        } catch (Exception e) {
        }
    }

    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.my_phone_btn:
                Intent intent = new Intent(ChangePhonePwdActivity.this,ReceiveSmsCodeActivity.class);
                intent.setAction(action);
                startActivity(intent);
                break;
            case R.id.my_other_btn:
                // Adds this screen to the static list kept by OtherSettingsActivity before opening
                // it, but only when that list exists.
                if (OtherSettingsActivity.activityList != null) {
                    OtherSettingsActivity.activityList.add(this);
                }
                startActivity(new Intent(ChangePhonePwdActivity.this, OtherSettingsActivity.class));
                break;
            case R.id.my_pwd_btn:
                // The request code REQ_CODE_CHANGE_PASWD is what onActivityResult matches for the password change.
                startActivityForResult(new Intent(ChangePhonePwdActivity.this, ChangePasswordActivity.class), Constant.REQ_CODE_CHANGE_PASWD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are accepted here. A RESULT_OK from either one clears the local
        // session with logOut, then the login screen opens and this page finishes.
        if ((requestCode == Constant.REQ_CODE_CHANGE_PHONE || requestCode == Constant.REQ_CODE_CHANGE_PASWD) && resultCode == RESULT_OK) {
            AVUser.logOut();
            startActivity(new Intent(ChangePhonePwdActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Has the layout onClick handler signature and closes only this screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
