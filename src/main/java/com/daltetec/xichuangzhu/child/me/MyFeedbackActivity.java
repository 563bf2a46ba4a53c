/*
 * Shows the feedback layout and wires its close label, tv_close_btn, so that a tap finishes the
 * activity.
 */
package com.daltetec.xichuangzhu.child.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

public class MyFeedbackActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedbck);
        initViews();
    }

    private void initViews() {
        TextView closeBtn = (TextView) findViewById(R.id.tv_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
