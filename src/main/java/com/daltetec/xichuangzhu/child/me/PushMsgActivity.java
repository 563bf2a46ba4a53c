/*
 * Privacy settings screen with a row that opens BlackListActivity and two toggles. The toggles are
 * bound to the current user's boolean fields "chatEnabled" and "notificationEnabled". When a user
 * is logged in, each toggle first takes its state from that field. Its listener is attached
 * afterwards, and on each change it shows a toast, writes the new value to the user object and
 * saves it in the background.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.BlackListActivity;
import com.daltetec.xichuangzhu.child.R;

public class PushMsgActivity extends MyBaseActivity {
    private RelativeLayout blackLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.back_text)).setText("设置");
        ((TextView)findViewById(R.id.title_text)).setText("隐私设置");
    }

    private void initViews() {
        blackLine = (RelativeLayout) findViewById(R.id.black_line);
        blackLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PushMsgActivity.this, BlackListActivity.class);
                startActivity(intent);
            }
        });
        // The checked state is set before the listener is attached at the next step, so loading
        // the stored value does not trigger a toast or a save. With no user logged in, the toggle
        // keeps its layout default.
        ToggleButton chatToggleBtn = (ToggleButton) findViewById(R.id.toggle_chat_btn);
        // 判空
        if(AVUser.getCurrentUser() != null){
            boolean state1 = AVUser.getCurrentUser().getBoolean("chatEnabled");
            chatToggleBtn.setChecked(state1);
        }
        chatToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    showToastInfo("开启私信");
                } else {
                    showToastInfo("关闭私信");
                }
                // The value is put on the cached current user and saved in the background with no
                // callback. The toast above is shown whatever the outcome of the save.
                AVUser.getCurrentUser().put("chatEnabled", b);
                AVUser.getCurrentUser().saveInBackground();
            }
        });
        // Follows the same pattern as the chat toggle, bound to the "notificationEnabled" field.
        ToggleButton msgToggleBtn = (ToggleButton) findViewById(R.id.toggle_msg_btn);
        // 判空
        if(AVUser.getCurrentUser() != null){
            boolean state2 = AVUser.getCurrentUser().getBoolean("notificationEnabled");
            msgToggleBtn.setChecked(state2);
        }
        msgToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    showToastInfo("开启私信通知");
                } else {
                    showToastInfo("关闭私信通知");
                }
                AVUser.getCurrentUser().put("notificationEnabled", b);
                AVUser.getCurrentUser().saveInBackground();
            }
        });
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

}
