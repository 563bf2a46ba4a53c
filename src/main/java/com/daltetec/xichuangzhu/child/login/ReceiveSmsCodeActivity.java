/*
 * Collects a phone number and requests an SMS verification code for one of four flows, chosen by
 * the launching intent's action: REGISTER_APP, RESET_PASSWORD, CHANGE_PHONE_NUM or BIND_PHONE_NUM.
 * The action sets the back and title texts, decides whether the number must already belong to a
 * user, and is passed on to SmsCodeVerifyActivity. A tap on the send button trims and validates
 * the number, queries users by mobilePhoneNumber, and then requests the code. On a successful
 * send, the number goes into the static phoneNumber field before the next screen opens.
 */
package com.daltetec.xichuangzhu.child.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.PhoneNumberTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {

    /**
     * Public and static, holding the last number a code was sent to successfully. It is written
     * only in requestSMSCode and outlives this activity instance.
     */
    public static String phoneNumber = "";
    private EditText phoneEdit;
    private Button sendBtn;
    private String intentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);
        XichuangzhuApplication.setAcList(this);
        Intent intent = getIntent();
        // When the intent has no action, no texts are set and checkPhoneIsRegistered never
        // requests a code, because none of its branches match.
        intentAction = intent.getAction();
        initCanvasView();
        setClickListener();
    }

    public void onComeBackForFinish(View view){
        this.finish();
    }

    /*      *********   获取界面上的资源ID ************       */
    private void initCanvasView(){
        // 设置返回和标题文字
        TextView backView = (TextView) this.findViewById(R.id.back_text);
        // Register and reset label the back text as login, while change and bind label it as
        // account and password.
        if("REGISTER_APP".equals(intentAction)){
            backView.setText(getString(R.string.login));}
        else if("RESET_PASSWORD".equals(intentAction)){
            backView.setText(getString(R.string.login));}
        else if("CHANGE_PHONE_NUM".equals(intentAction)){
            backView.setText(getString(R.string.account_and_passwd));}
        else if("BIND_PHONE_NUM".equals(intentAction)){
            backView.setText(getString(R.string.account_and_passwd));}

        TextView titleView = (TextView) this.findViewById(R.id.title_text);
        if("REGISTER_APP".equals(intentAction)){
            titleView.setText(getString(R.string.register));}
        else if("RESET_PASSWORD".equals(intentAction)){
            titleView.setText(getString(R.string.forget_password_account));}
        else if("CHANGE_PHONE_NUM".equals(intentAction)){
            titleView.setText(getString(R.string.acount_change_phonenumber));}
        else if("BIND_PHONE_NUM".equals(intentAction)){
            titleView.setText(getString(R.string.acount_change_bindnumber));}
        sendBtn = (Button) this.findViewById(R.id.send_code_btn);
        phoneEdit = (EditText)this.findViewById(R.id.phone_edit);
    }

    /*      *********   设置监听 ************      */
    private void setClickListener(){
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so leading or trailing spaces don't fail the format check. This local
                // shadows the static field of the same name.
                final String phoneNumber = phoneEdit.getText().toString().trim();
                if(!checkPhoneNumberValid(phoneNumber)) return;
                checkPhoneIsRegistered(phoneNumber);
            }
        });

    }

    /**
     * Empty input is checked first with its own hint. A non-empty number must pass
     * PhoneNumberTools.verifyPhoneNumber or the mainland-number hint is shown.
     */
    private boolean checkPhoneNumberValid(String phoneNumber){
        if(TextUtils.isEmpty(phoneNumber)){
            DialogFactory.hintDialog(this, this.getString(R.string.phone_number_not_empity));
            return false;}
        if(!PhoneNumberTools.verifyPhoneNumber(phoneNumber)){
            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.mainland_phonenumber));
            return false;
        }

        return true;
    }

    /**
     *   对应于 register , reset , change , bind
     *             需要验证手机号是否注册过
     * @param phoneNumber
     */
    private void checkPhoneIsRegistered(final String phoneNumber){
        // Reset requires an existing user with this mobilePhoneNumber, and the other three actions
        // require that none exists. A query error shows a hint and requests no code.
        AVQuery<AVUser> query = AVUser.getQuery();
        query.whereEqualTo("mobilePhoneNumber", phoneNumber);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> avObjects, AVException e) {
                if(e != null){
                    DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "网络异常，请稍后重试");
                    return;
                }
                if("REGISTER_APP".equals(intentAction)){       //  注册
                    // A null list and an empty list both count as not registered, so either lets
                    // registration go ahead.
                    if(avObjects != null && avObjects.size() != 0){
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.number_is_registed));
                        return;
                    }
                    requestSMSCode(phoneNumber);

                }else if("RESET_PASSWORD".equals(intentAction)){    //  重置密码， 验证手机
                    // Reset is the only flow that needs the number to match an existing user.
                    if(avObjects != null && avObjects.size() != 0){
                        requestSMSCode(phoneNumber);
                    }else{
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "请检查您的手机号");
                    }

                }else if("CHANGE_PHONE_NUM".equals(intentAction)){ //  验证新手机号是否已注册
                    if(avObjects != null && avObjects.size() != 0) {
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.number_is_registed));
                        return;
                    }
                    requestSMSCode(phoneNumber);
                }else if("BIND_PHONE_NUM".equals(intentAction)) { //   绑定手机号验证新手机号是否已注册
                    if(avObjects != null && avObjects.size() != 0){
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources().getString(R.string.number_is_registed));
                        return;
                    }
                    requestSMSCode(phoneNumber);
                }
            }
        });
    }

    /**
     *  请求发送手机验证码
     * @param phoneNumber
     */
    private void requestSMSCode(final String phoneNumber){
        // The code is requested only after checkPhoneIsRegistered has accepted the number for the
        // current action.
        AVOSCloud.requestSMSCodeInBackground(phoneNumber, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // Stored only after the server accepts the request, so a failed send keeps the
                    // previous value.
                    ReceiveSmsCodeActivity.phoneNumber = phoneNumber;
                    Intent intent = new Intent(ReceiveSmsCodeActivity.this, SmsCodeVerifyActivity.class);
                    // The same action is forwarded so the verify screen runs the same flow.
                    intent.setAction(intentAction);
                    startActivity(intent);
                    Toast.makeText(ReceiveSmsCodeActivity.this, ReceiveSmsCodeActivity.this.getResources().getText(R.string.acount_one_phonenumber_resent), Toast.LENGTH_SHORT).show();
                } else {
                    // The error message is parsed as JSON with a "code" field. Code 601 shows the
                    // "too frequent" hint; other codes and non-JSON messages show a generic
                    // send-error hint.
                    String mess = e.getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(mess);
                        String mCode = jsonObject.getString("code");
                        if("601".equals(mCode)){
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "请勿频繁操作");
                        }else{
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, ReceiveSmsCodeActivity.this.getResources().getString(R.string.sms_send_error));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, ReceiveSmsCodeActivity.this.getResources().getString(R.string.sms_send_error));
                    }
                }
            }
        });
    }
}
