/*
 * Builds the fill-in question view on top of the timed base item: the user types an answer into a
 * text field and submits it. A null question leaves the view uninflated.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

public class QuestionFillItem extends BaseQuestionItem {
    private EditText editText;
    private TextView quesTitle,submit;


    public QuestionFillItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        if(quizQuestion==null)return;
        initView();
    }
    private void initView() {
        inflate(context, R.layout.question_fill_item, this);
        progressBar=findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle=findViewById(R.id.ques_title);
        quesTitle.setText(quizQuestion.getQuestion());
        editText=findViewById(R.id.ques_edit);
        submit=findViewById(R.id.ques_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, and an empty field is still submitted as an
                // empty answer. The timer is stopped first so that a timeout cannot also skip the
                // question.
                String answer=editText.getText().toString().trim();
                destroyTimer();
                doAnsawer(answer);
            }
        });

    }

}
