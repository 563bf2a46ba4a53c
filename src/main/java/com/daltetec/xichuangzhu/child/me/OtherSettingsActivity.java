/*
 * Runs an account-closure flow behind a single button, using three confirmation dialogs in a row.
 * Each positive button opens the next dialog, and only the third one calls the cloud function
 * "closeAccount" through logoff. When that call succeeds, logout signs the user out, starts
 * LoginActivity, finishes every activity held in the static activityList, and then finishes this
 * screen. Because onDestroy empties activityList, entries put there only matter while this screen
 * is alive.
 */
package com.daltetec.xichuangzhu.child.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class OtherSettingsActivity extends XCZBaseFragmentActivity {
    /**
     * Public, static and non-final, so any code can add activities here for logout to finish. The
     * list is emptied in onDestroy.
     */
    public static List<Activity> activityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);
        ((TextView)findViewById(R.id.title_text)).setText("其他");
        ((TextView)findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        // Starts the confirmation chain: this dialog, then showSecondDialog, then showThirdDialog.
        // Cancelling at any step dismisses that dialog and ends the chain.
        findViewById(R.id.log_off_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(OtherSettingsActivity.this).setMessage("帐号注销之后将无法登录当前帐号，确认注销吗？").setTitle("注销帐号").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        showSecondDialog();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Second of the three confirmations. Only its positive button moves on to the final dialog.
     */
    private void showSecondDialog() {
        new AlertDialog.Builder(this).setMessage("再次确认注销帐号?").setTitle("注销帐号").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                showThirdDialog();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Final confirmation. Its positive button goes straight to logoff, which makes the server
     * call.
     */
    private void showThirdDialog(){
        new AlertDialog.Builder(this).setMessage("最终确认注销帐号?").setTitle("注销帐号").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                logoff();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    private void logoff(){
        // No parameters are sent. The success toast and logout run only when the callback carries
        // no exception.
        AVCloud.callFunctionInBackground("closeAccount", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (e != null) {
                    showToastInfo("注销失败");
                    return;
                }
                showToastInfo("注销成功");
                logout();
            }
        });
    }

    /**
     * The cloud user is signed out before the login screen starts, so the login screen finds no
     * current user. After that, the registered activities and this one are closed.
     */
    private void logout(){
        AVUser.logOut();
        startActivity(new Intent(this,LoginActivity.class));
        // The field is non-final, so it can be reassigned to null. This check keeps the loop from
        // failing in that case.
        if(activityList != null){
            for (Activity activity : activityList){
                activity.finish();
            }
        }
        finish();
    }

    /**
     * Emptying the shared list here means activities added for one visit are not finished by a
     * later logout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(activityList != null){
            activityList.clear();
        }
    }

}
