/*
 * The constructor only stores the context, result and quiz, and onCreate builds the card when the
 * dialog first shows. The share button hands the card view to the hosting activity through its
 * public screenShotView and shType fields and then opens that activity's share popup. The context
 * passed in must therefore be an XCZBaseFragmentActivity, or the cast in the click handler fails.
 */
package com.daltetec.xichuangzhu.child.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;

/**
 * A dialog, despite its name: a card of the user's quiz result, shared as a screenshot through
 * the hosting activity's share panel.
 */
public class QuestionShareActivity extends Dialog {
    private final Context context;
    private final QuizResult result;
    private final Quiz quiz;

    public QuestionShareActivity(Context context, QuizResult result, Quiz quiz) {
        super(context);
        this.context = context;
        this.result = result;
        this.quiz = quiz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question_share);
        ((TextView) findViewById(R.id.share_quiz)).setText(quiz.getTitle());
        ((TextView) findViewById(R.id.share_name)).setText(AVUser.getCurrentUser().getUsername());
        TextView info = (TextView) findViewById(R.id.share_info);
        // An attempt without a finish time is invalid and has no rank, as in the ranking list.
        if (result.getFinish() == null) {
            info.setText("答题无效");
        } else {
            info.setText(result.getTitle() + "  第 " + result.getRank() + " 名\n答对 " + result.getCorrectCount()
                    + " 道，答错 " + result.getInCorrectCount() + " 道，跳过 " + result.getSkipCount() + " 道");
        }
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) context;
                // The card view and share type are set before showSharePopupWindow runs, so the
                // share reads this dialog's card; the dialog closes only afterwards.
                activity.screenShotView = findViewById(R.id.share_card);
                activity.shType = 4;
                activity.showSharePopupWindow();
                dismiss();
            }
        });
    }
}
