package com.daltetec.xichuangzhu.child.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.XCZBaseFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the "questions" of the "quiz" extra one by one. Each question view answers or skips
 * through the cloud itself and then calls back here for the next one; after the last, the
 * ranking opens again with the user's result and its share card ("show").
 */
public class QuestionGameActivity extends XCZBaseFragmentActivity implements BaseQuestionItem.ClickAnsListener {
    private Quiz quiz;
    private List<QuizQuestion> questions;
    private int index = -1;
    private BaseQuestionItem item;
    private FrameLayout container;
    private TextView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_game);
        quiz = getIntent().getParcelableExtra("quiz");
        questions = getIntent().getParcelableArrayListExtra("questions");
        ((TextView) findViewById(R.id.title_text)).setText(quiz.getTitle());
        progress = (TextView) findViewById(R.id.ques_index);
        container = (FrameLayout) findViewById(R.id.ques_container);
        next();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    public void showDialog() {
        xczLoadingDialog.show();
    }

    public void cancelDialog() {
        xczLoadingDialog.dismiss();
    }

    @Override
    public void onClick() {
        next();
    }

    @Override
    public void onSkip() {
        next();
    }

    /**
     * The view is chosen by what the question carries: characters to tap, options to choose,
     * otherwise a text to fill in.
     */
    private void next() {
        index++;
        if (index >= questions.size()) {
            showResult();
            return;
        }
        QuizQuestion question = questions.get(index);
        if (question.getCharacters() != null) {
            item = new QuestionClickItem(this, question);
        } else if (question.getOptions() != null) {
            item = new QuestionChooseItem(this, question);
        } else {
            item = new QuestionFillItem(this, question);
        }
        item.setClickAnsLis(this);
        progress.setText((index + 1) + "/" + questions.size());
        container.removeAllViews();
        container.addView(item);
        item.startQues();
    }

    private void showResult() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("quizId", quiz.getObjectId());
        AVCloud.rpcFunctionInBackground("getMyQuizResult", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                cancelDialog();
                Intent intent = new Intent(QuestionGameActivity.this, RankListActivity.class).putExtra("quiz", quiz).putExtra("show", true);
                if (object instanceof QuizResult) intent.putExtra("quizResult", (QuizResult) object);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (item != null) item.destroyTimer();
    }
}
