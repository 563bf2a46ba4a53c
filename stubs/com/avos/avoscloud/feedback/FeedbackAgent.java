// Replacement of LeanCloud's Android SDK feedback module (com.avos.avoscloud.feedback) over an in-process store:
// FeedbackAgent shows the user's feedback thread (rows of "_Feedback", keyed by the user's objectId or "anonymous")
// in a dialog, and each message sent is saved to the store.
package com.avos.avoscloud.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * The library opens its own thread activity. This stub shows a dialog instead, which is filled
     * once by the query below, and a sent message is saved but not added to the text shown.
     */
    public void startDefaultThreadActivity() {
        final AVUser user = AVUser.getCurrentUser();
        final String thread = user == null ? "anonymous" : user.getObjectId();
        final TextView messages = new TextView(context);
        final EditText input = new EditText(context);
        input.setHint("请输入反馈内容");
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(messages);
        box.addView(input);
        new AlertDialog.Builder(context).setTitle("意见反馈").setView(box)
                .setPositiveButton("发送", (d, w) -> {
                    if (input.getText().toString().trim().isEmpty()) return;
                    AVObject f = new AVObject("_Feedback");
                    f.put("thread", thread);
                    f.put("content", input.getText().toString());
                    if (user != null) f.put("user", user);
                    f.saveInBackground();
                })
                .setNegativeButton("关闭", null).show();
        AVQuery<AVObject> q = new AVQuery<>("_Feedback");
        q.whereEqualTo("thread", thread).orderByAscending("createdAt").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                StringBuilder s = new StringBuilder();
                if (list != null) for (AVObject o : list) s.append(o.getString("content")).append('\n');
                messages.setText(s);
            }
        });
    }
}
