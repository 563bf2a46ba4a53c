/*
 * Builds the about screen: onCreate inflates the layout and initView wires each row to its action,
 * and each action leaves this screen through an Intent or a library call. The rows open a poem
 * detail screen, the mail chooser, external web pages, the in-app web viewer for the privacy and
 * terms pages, the LeanCloud feedback thread, or the share popup inherited from the base activity.
 * The version label is read from the package manager once, at creation. Between clicks, the only
 * state set is the pair of share fields on the base class, written just before the popup opens.
 */
package com.daltetec.xichuangzhu.child.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.child.poetry.PoetryDetailAct;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends XCZBaseFragmentActivity {
    /**
     * Holds the version label; it keeps its layout text when the package lookup fails.
     */
    private TextView verName;
    private TextView qqTxt;
    private TextView emailTxt;
    private RelativeLayout topWorks;
    private TextView urlTxt;
    private TextView webTxt;
    private TextView tvTitleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    /**
     * Has the signature Android requires for a layout android:onClick handler, and closes only
     * this screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        TextView toolbarTitleName = (TextView) findViewById(R.id.back_text);
        toolbarTitleName.setText("我");
        topWorks = (RelativeLayout) findViewById(R.id.top_works);
        tvTitleContent = (TextView) findViewById(R.id.tvTitleContent);
        // Applies the application-wide typeface to the title so it matches the app's other text.
        tvTitleContent.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
        topWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTopWorks = new Intent(AboutUsActivity.this, PoetryDetailAct.class);
                // The "from" extra tells the detail screen which screen opened it; workId selects
                // the work to load, passed as a fixed number.
                intentTopWorks.putExtra("from", AboutUsActivity.class.getSimpleName());
                intentTopWorks.putExtra("workId", 10024);
                startActivity(intentTopWorks);
            }
        });
        //获取版本号
        verName = (TextView) findViewById(R.id.tv_ver_name);
        try {
            // Flag 0 asks for the basic package info only; a versionName such as "1.4.2" becomes
            // the label "v1.4.2".
            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            verName.setText("v" + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        qqTxt = (TextView) findViewById(R.id.qq_txt);
        emailTxt = (TextView) findViewById(R.id.email_txt);
        urlTxt = (TextView) findViewById(R.id.url_txt);
        webTxt = (TextView) findViewById(R.id.web_txt);

        emailTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // EXTRA_EMAIL must be a String array even for one recipient; the chooser lets the
                // user pick any app that handles plain-text sends.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"hi@poetryapp.example"});
                startActivity(Intent.createChooser(intent, "Choose Email Client"));
            }
        });

        qqTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Hands the group-join web link to whichever app handles ACTION_VIEW for it,
                // outside this app.
                intent.setData(Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?k=EXAMPLE_GROUP_KEY"));
                startActivity(intent);
            }
        });

        findViewById(R.id.my_web_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://poetryapp.example");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        findViewById(R.id.my_score_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // drawable and shType are fields of the base activity that showSharePopupWindow
                // reads, so they must be set before it is called.
                drawable = R.drawable.app_share;
                shType = 3;
                showSharePopupWindow();
            }
        });

        findViewById(R.id.my_feedback_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new agent is built on each tap, and it opens the library's default feedback
                // conversation screen.
                FeedbackAgent agent = new FeedbackAgent(AboutUsActivity.this);
                agent.startDefaultThreadActivity();
            }
        });

        findViewById(R.id.my_private_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AboutUsActivity.this, BaiKeAct.class);
                // BaiKeAct shows the page given by "url" under the toolbar "title"; the terms row
                // below uses the same pair of extras.
                it.putExtra("url", "http://www.poetryapp.example/child-privacy");
                it.putExtra("title","隐私政策");
                startActivity(it);
            }
        });

        findViewById(R.id.my_items_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AboutUsActivity.this, BaiKeAct.class);
                it.putExtra("url", "http://www.poetryapp.example/child-terms");
                it.putExtra("title","服务协议");
                startActivity(it);
            }
        });

    }
}
