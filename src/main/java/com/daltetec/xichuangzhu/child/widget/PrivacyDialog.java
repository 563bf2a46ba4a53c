/*
 * Shows a privacy consent prompt that can't be cancelled, with two tappable links in its body
 * text, each opening BaiKeAct with a page address and a title passed as extras. The constructor
 * inflates and wires every view through initView, so onCreate only has to size and center the
 * window. Tapping agree dismisses the dialog and then tells the PrivacyListener through clickSure.
 * The decline button only shows a hint, and Back sends the host task to the background instead of
 * letting the user past the prompt.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.child.utils.DialogFactory;
import com.daltetec.xichuangzhu.child.utils.ScreenUtils;

public class PrivacyDialog extends Dialog {
    private ImageView pClose;
    private TextView scan, sure, cText1;
    /**
     * Kept from construction and used to launch the link pages, to read resources and, through
     * scanForActivity, to find the host Activity.
     */
    private Context context;
    private PrivacyListener privacyListener;

    private final String textOne="感谢您使用给孩子的古诗词！我们深知个人信息的重要性，" +
            "为了更好的保护您的权益以及履行监管要求，请您在使用前阅读《隐私政策》和《服务协议》，其中包括：\n" +
            "\n" +
            "1. 为了向您提供服务，我们会遵守正当、合法、必要的原则收集和使用必要的信息。\n" +
            "\n" +
            "2. 为了向您提供写字、绘画和语音等创作发布服务，基于您的授权，我们会使用您的相册、摄像头、麦克风权限。\n" +
            "\n" +
            "3. 为了基于您所在的位置向您推荐诗词内容，我们会使用您的GPS权限。\n" +
            "\n" +
            "4. 上述权限及相册、摄像头、麦克风、GPS等敏感权限均不会默认或强制开启收集信息，您也可以在手机系统里设置关闭。\n" +
            "\n" +
            "5. 我们已使用符合业界标准的安全防护措施保护您的个人隐私信息。";

    public PrivacyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // Because the dialog is not cancelable, neither an outside tap nor Back closes it, so the
        // agree button is the only way past it.
        setCancelable(false);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Leaves a 30dp margin on each side; for example, a 1080px-wide screen at density 3 gives
        // 1080 - 90 * 2 = 900px.
        lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 30) * 2;
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.privacy_dialog);
        pClose = findViewById(R.id.p_close);
        scan = findViewById(R.id.p_scan);
        sure = findViewById(R.id.p_sure);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the dialog open and only shows a hint that includes the app
                // name resource.
                DialogFactory.hintDialog(getContext(), "您需要同意《隐私政策》和《服务协议》才能够使用" + context.getResources().getString(R.string.app_name));
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and with no listener set the
                // tap only closes the dialog.
                PrivacyDialog.this.dismiss();
                if (privacyListener != null)
                    privacyListener.clickSure();
            }
        });

        cText1 = findViewById(R.id.textOne);

        // 54..60 covers 《隐私政策》, 61..67 covers 《服务协议》 in textOne
        SpannableStringBuilder span = new SpannableStringBuilder(textOne);
        // The span offsets are fixed character indices into textOne, so any edit to the text
        // before them moves the links off the bracketed titles.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, BaiKeAct.class);
                intent.putExtra("url", "http://www.kids-poems.example/child-privacy");
                intent.putExtra("title", "隐私政策");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Calling super first keeps the default link paint; the colour is then replaced
                // from a resource and the underline is removed.
                ds.setColor(context.getResources().getColor(R.color.cursor_handle_color));
                ds.setUnderlineText(false);
            }
        }, 54, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, BaiKeAct.class);
                intent.putExtra("url", "http://www.kids-poems.example/child-terms");
                intent.putExtra("title", "服务协议");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.cursor_handle_color));
                ds.setUnderlineText(false);
            }
        }, 61, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans would still draw but would never receive taps.
        cText1.setMovementMethod(LinkMovementMethod.getInstance());
        cText1.setText(span);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // moveTaskToBack(false) only acts when the found Activity is the root of its task.
            scanForActivity(getContext()).moveTaskToBack(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Activity
     */
    private static Activity scanForActivity(Context cont) {
        // Unwraps nested ContextWrappers until an Activity turns up, and returns null if the chain
        // ends without one; for example, a theme wrapper around an Activity resolves in one step.
        if (cont == null) return null;
        else if (cont instanceof Activity) return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }


    public void setPrivacyListener(PrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    private long lastTime = 0;

    public interface PrivacyListener {
        void clickSure();

        void clickScan();
    }
}
