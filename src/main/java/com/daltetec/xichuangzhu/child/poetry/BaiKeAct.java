package com.daltetec.xichuangzhu.child.poetry;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;

/**
 * Shows the web page of the "url" extra inside the app, under the optional "title" extra.
 */
public class BaiKeAct extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_ke);
        String title = getIntent().getStringExtra("title");
        if (title != null) ((TextView) findViewById(R.id.title_text)).setText(title);
        WebView webView = (WebView) findViewById(R.id.baike_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
