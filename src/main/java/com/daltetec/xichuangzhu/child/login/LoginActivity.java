/*
 * Lets a user sign in with a phone number and password through AVUser, or through QQ, WeChat or
 * Weibo authorization from UMShareAPI that is then exchanged for an AVUser login; the register and
 * forgot-password links open ReceiveSmsCodeActivity instead. onClick routes each tap: the phone
 * path validates both fields and calls loginByMobilePhoneNumber, while the social path calls
 * doOauthVerify. The auth listener then sends QQ to checkQQUser, WeChat to checkWechatUser, and
 * builds Weibo auth directly, and each route sets the shared userAuth field before calling
 * leanCloudLogin. leanCloudLogin uses the user's bind flags to tell returning accounts from new
 * ones, and new accounts get a bind flag, the platform avatar and a deduplicated username through
 * checkUserName before saving. Every successful path broadcasts "com.main.receiver" with code 2
 * and finishes the activity.
 */
package com.daltetec.xichuangzhu.child.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.SharedParametersService;
import com.daltetec.xichuangzhu.child.me.MyBaseActivity;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.L;
import com.daltetec.xichuangzhu.child.utils.LoadingDialog;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener{
    private EditText phoneNumber,passWord;
    private TextView titleText,registerText;
    /**
     * Set only by checkQQUser, when the server reply has a non-empty unionId; leanCloudLogin
     * copies it into qqUnionId. It is never cleared, so a value from an earlier QQ attempt stays
     * in this field.
     */
    private String qqUid;
    UMShareAPI shareAPI;
    /**
     * Handoff between the platform-specific checks and leanCloudLogin, which reads only this
     * field, so it must be assigned before leanCloudLogin is called.
     */
    AVUser.AVThirdPartyUserAuth userAuth;
    private ImageView qqLogin,wechatLogin,weiboLogin;
    /**
     * Created in initViewByIds, so it exists before any click can reach loginByMobilePhoneNumber.
     */
    private LoadingDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViewByIds();
        setClickListener();
        // The config is applied to the shared UMShareAPI instance here, before any social icon can
        // be tapped.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareAPI = UMShareAPI.get(this);
        shareAPI.setShareConfig(config);
    }

    private void initViewByIds(){
        dialog = new LoadingDialog(this);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        passWord = (EditText) findViewById(R.id.password);
        titleText = (TextView) findViewById(R.id.title_text);
        registerText = (TextView) findViewById(R.id.right_text);
        qqLogin = (ImageView) findViewById(R.id.login_with_qq);
        wechatLogin = (ImageView)findViewById(R.id.login_with_weixin);
        weiboLogin = (ImageView) findViewById(R.id.login_with_sina);
        titleText.setText(getResources().getString(R.string.login_));
        registerText.setText(getResources().getString(R.string.register));
    }

    /**
     * Closes the screen without logging in.
     */
    public void onComeBackForFinish(View view){
        this.finish();
    }

    private void setClickListener(){
        registerText.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
    }

    /*     *************** 用户登录 ******************            */
    private void userLogin(){
        String phoneNumb = phoneNumber.getText().toString();
        String psword = passWord.getText().toString();
        // Stops here when either field is empty, because checkPhoneAndPassWord has already shown
        // the hint.
        if(!checkPhoneAndPassWord(phoneNumb,psword)){return;}
        loginByMobilePhoneNumber(phoneNumb,psword);
    }

    /**
     *  检验手机号和密码
     * @param phoneNumb
     * @param password
     */
    private boolean  checkPhoneAndPassWord(String phoneNumb,String password){
        // The phone is checked before the password, so when both are empty only the phone hint
        // appears.
        if(TextUtils.isEmpty(phoneNumb)){
            DialogFactory.hintDialog(this,getResources().getString(R.string.phone_number_not_empity));
            return false;
        }
        if(TextUtils.isEmpty(password)){
            DialogFactory.hintDialog(this, getResources().getString(R.string.password_not_empity));
            return false;}
        return true;
    }

    /**
     *  根据用户输入手机号和密码登录
     * @param phoneNumb
     * @param password
     */
    private void loginByMobilePhoneNumber(String phoneNumb,String password){
        // The dialog is dismissed on failure and before the activity finishes on success.
        dialog.show();
        AVUser.loginByMobilePhoneNumberInBackground(phoneNumb, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if(e==null&&avUser!=null){
                    ToastUtils.shortShowToast("登陆成功");
                    // Code 2 is the same signal the social-login paths broadcast after success, so
                    // listeners on this action handle both kinds of login alike.
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code",2));
                    if(dialog!=null)dialog.dismiss();
                    finish();
                }else{
                    if(dialog!=null)dialog.dismiss();
                    try {
                        // The error message is parsed as JSON with a "code" field. Codes 215, 211
                        // and 210 get fixed hints and other codes show the raw message. A message
                        // that is not JSON is shown as it is.
                        String mess = e.getMessage();
                        JSONObject jsonObject = new JSONObject(mess);
                        String mCode = jsonObject.getString("code");
                        if ("215".equals(mCode)) {
                            DialogFactory.hintDialog(LoginActivity.this,"未验证的手机号码");
                        } else if ("211".equals(mCode)) {
                            DialogFactory.hintDialog(LoginActivity.this,"找不到用户");
                        } else if ("210".equals(mCode)) {
                            DialogFactory.hintDialog(LoginActivity.this,"用户名和密码不匹配");
                        } else{
                            DialogFactory.hintDialog(LoginActivity.this, e.getMessage());
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        DialogFactory.hintDialog(LoginActivity.this, e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The three social icons pass their SHARE_MEDIA to otherLoading. Register and
        // forgot-password set REGISTER_APP or RESET_PASSWORD as the intent action, and the SMS
        // screen uses that action to pick its titles and its registration check.
        switch (view.getId()) {
            case R.id.login_with_qq:
                L.i("aaa", "qqqq");
                otherLoading(SHARE_MEDIA.QQ);
                break;
            case R.id.login_with_weixin:
                L.i("aaa","login_with_weixin");
                otherLoading(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_with_sina:
                L.i("aaa", "login_with_sina");
                otherLoading(SHARE_MEDIA.SINA);
                break;

            case R.id.right_text:
                Intent intent1 = new Intent(this, ReceiveSmsCodeActivity.class);
                intent1.setAction("REGISTER_APP");
                startActivity(intent1);
                break;

            case R.id.forget_password:
                Intent intent2 = new Intent(this, ReceiveSmsCodeActivity.class);
                intent2.setAction("RESET_PASSWORD");
                startActivity(intent2);
                break;

            case R.id.login_button:
                userLogin();
                break;

        }

    }

    private void otherLoading(SHARE_MEDIA media){
        // The authorization result reaches umGetUserInfoListener only if the platform's activity
        // result is forwarded, which onActivityResult does.
        shareAPI.doOauthVerify(this, media, umGetUserInfoListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to UMShareAPI so a pending platform authorization can finish and call
        // its listener.
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QQ and WeChat first go through a server lookup that may replace the auth data. Weibo builds
     * userAuth straight from the returned map, with uid as the id and "weibo" as the platform. Any
     * other platform is ignored.
     */
    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> info) {
            L.i("info--"+info);
            if(share_media == SHARE_MEDIA.QQ){
                checkQQUser(info);
            }else if(share_media == SHARE_MEDIA.WEIXIN){
                checkWechatUser(info);
            }else if(share_media == SHARE_MEDIA.SINA){
                userAuth = new AVUser.AVThirdPartyUserAuth(info.get("access_token"),
                        info.get("expires_in"), "weibo", info.get("uid"));
                leanCloudLogin(share_media,info);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Error and cancel only show a toast and leave the screen open for another try.
            Toast.makeText(getApplicationContext(), "Get user info fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(),"Get user info cancel", Toast.LENGTH_SHORT ).show();
        }
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    /**
     * media and info are used only for new accounts: media picks which bind flag to set and which
     * profile to fetch, and info supplies WeChat's unionid.
     */
    private void leanCloudLogin(final SHARE_MEDIA media,final Map<String,String> info){
        AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // Success is judged by e and AVUser.getCurrentUser(). With an error or no
                // current user the screen shows a failure toast and closes.
                if(e!=null||AVUser.getCurrentUser()==null){
                    // Duration 1 is Toast.LENGTH_LONG; the toasts below that pass 0 use
                    // LENGTH_SHORT.
                    Toast.makeText(getApplicationContext(), "登录失败", 1).show();
                    LoginActivity.this.finish();
                    return;
                }

                // An account counts as returning when any of the three bind flags is true. For
                // example, an account first created through WeChat has bindWechat true, so any
                // later login that returns it takes this branch and only gets qqUnionId added.
                if( ((Boolean) AVUser.getCurrentUser().get("bindQQ") )
                        || ((Boolean)  AVUser.getCurrentUser().get("bindWechat") )
                        || ((Boolean)  AVUser.getCurrentUser().get("bindWeibo"))){
                    // 老用户
                    Log.e("aaa", "老用户");
                    if(qqUid!=null&&!TextUtils.isEmpty(qqUid))
                        AVUser.getCurrentUser().put("qqUnionId",qqUid);
                    // The toast, broadcast and finish run inside the save callback, so the screen
                    // closes only after the save returns.
                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            Toast.makeText(getApplicationContext(), "登录成功", 0).show();
                            sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                            LoginActivity.this.finish();
                        }
                    });
                }else{
                    // 新用户
                    Log.e("aaa", "新用户");
                    // An error already returned above, so the new-user path always runs here.
                    if(e==null){
                        // QQ also stores qqUnionId when checkQQUser found one. WeChat stores the
                        // unionid from the authorization map, not the cached value that
                        // checkWechatUser may have fallen back to.
                        if(media== SHARE_MEDIA.QQ){
                            AVUser.getCurrentUser().put("bindQQ",true);
                            if(qqUid!=null&&!TextUtils.isEmpty(qqUid))
                                AVUser.getCurrentUser().put("qqUnionId",qqUid);
                        }else if(media == SHARE_MEDIA.WEIXIN){
                            AVUser.getCurrentUser().put("bindWechat",true);
                            AVUser.getCurrentUser().put("wechatUnionId",info.get("unionid"));
                        }else if(media == SHARE_MEDIA.SINA){
                            AVUser.getCurrentUser().put("bindWeibo",true);
                        }
                        // The fields put above stay local until checkUserName saves the user, and
                        // this profile fetch supplies the avatar and nickname. On error or cancel
                        // only a toast appears, the user is not saved and the screen stays open.
                        shareAPI.getPlatformInfo(LoginActivity.this, media, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                L.e("aaa--"+map.toString());
                                if(!TextUtils.isEmpty(map.get("iconurl"))){
                                    // The avatar is an AVFile that points at the platform icon
                                    // URL; it is stored when the user is saved in checkUserName.
                                    final AVFile file = new AVFile("avatar.png", map.get("iconurl"), new HashMap<String, Object>());
                                    AVUser.getCurrentUser().put("avatar",file);
                                }
                                // Runs whether or not an icon URL was present.
                                checkUserName(map.get("name"));
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                Toast.makeText(getApplicationContext(), "获取信息失败", 0).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                Toast.makeText(getApplicationContext(), "获取信息失败", 0).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks the cloud function getNonRepetitiveUsername for a username based on the nickname and
     * uses the string form of its reply. On error or a null reply, the username stays as the login
     * set it. The user is saved either way. Only a successful save broadcasts code 2 and finishes;
     * a failed save shows a toast and leaves the screen open.
     */
    private void checkUserName(String nickName){
        final String screen_name = nickName;
        Map<String, String> params = new HashMap<>();
        params.put("username",screen_name);
        AVCloud.callFunctionInBackground("getNonRepetitiveUsername", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.e("aaa--"+screen_name+e+o);
                if(e==null&&o!=null){
                    AVUser.getCurrentUser().put("username",o.toString());
                }
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e!=null){
                            Toast.makeText(getApplicationContext(), "登录失败", 0).show();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), "登录成功", 0).show();
                        sendBroadcast(new Intent("com.main.receiver").putExtra("code",2));
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * The unionid is cached in shared parameters under "unionId" whenever the authorization
     * provides one, and it is read back when it is missing. getUserAuthDataByWechatUnionId_v2 may
     * return a stored access_token, expires_in and openid for that unionId, which then replace the
     * freshly authorized values. On error or a null result, the fresh values from info are used.
     */
    private void  checkWechatUser(final Map<String,String> info){
        // 获取微信的unionId
        String unionId = info.get("unionid");
        if(TextUtils.isEmpty(unionId)){
            unionId = SharedParametersService.getStringValue(this, "unionId");
        }
        else{
            SharedParametersService.saveStringValue(this, "unionId", unionId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("unionId", unionId);
        AVCloud.callFunctionInBackground("getUserAuthDataByWechatUnionId_v2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    HashMap<String,Object> map = ((HashMap<String,Object>)object);
                    // 微信登陆
                    userAuth = new AVUser.AVThirdPartyUserAuth((String) map.get("access_token"),
                            (String) map.get("expires_in"), "weixin", (String) map.get("openid"));
                }else{
                    // 微信登陆
                    userAuth = new AVUser.AVThirdPartyUserAuth(info.get("access_token"),
                            info.get("expires_in"), "weixin", info.get("openid"));
                }
                leanCloudLogin(SHARE_MEDIA.WEIXIN,info);
            }
        });
    }

    /**
     * Sends the QQ access token to getUserAuthDataByQQAccessToken. If the reply has a unionId, it
     * goes into qqUid and the fresh token from info is used. If the reply has none, the reply's
     * own token, expiry and openid are used. On error or a null reply, the fresh token is used.
     * Every case then calls leanCloudLogin with QQ.
     */
    private void checkQQUser(final Map<String,String> info){
        // 获取QQ的unionId
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", info.get("access_token"));
        AVCloud.callFunctionInBackground("getUserAuthDataByQQAccessToken", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    HashMap<String, Object> map = ((HashMap<String, Object>) object);
                    String unionId = (String) map.get("unionId");
                    if(!TextUtils.isEmpty(unionId)){
                        qqUid = unionId;
                        userAuth = new AVUser.AVThirdPartyUserAuth(info.get("access_token"),
                                info.get("expires_in"), "qq", info.get("openid"));
                    }else{
                        userAuth = new AVUser.AVThirdPartyUserAuth((String) map.get("access_token"),
                                (String) map.get("expires_in"), "qq", (String) map.get("openid"));
                    }

                }else{
                    userAuth = new AVUser.AVThirdPartyUserAuth(info.get("access_token"),
                            info.get("expires_in"), "qq", info.get("openid"));
                }
                leanCloudLogin(SHARE_MEDIA.QQ,info);
            }
        });
    }

}
