/*
 * Shows a static page whose single button opens the in-app web viewer at the URL this screen was
 * started with.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;

/**
 * 古籍数字化
 *
 */
public class AncientBooksActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ancient_books);
        // Read once and captured for the listener; if the extra is absent, null is passed on to
        // BaiKeAct unchanged.
        final String url = getIntent().getStringExtra("url");
        findViewById(R.id.go_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AncientBooksActivity.this, BaiKeAct.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
