/*
 * Builds the multiple-choice question view on top of the timed base item. It shows the question
 * text and up to four option cards, and tapping a card submits that option's text as the answer.
 * Options past the fourth are not shown.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

import java.util.List;

public class QuestionChooseItem extends BaseQuestionItem implements View.OnClickListener {
    private TextView quesTitle;
    private TextView one,two,thr,four;
    private CardView card1,card2,card3,card4;
    public List<String> options;
    public QuestionChooseItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // With no question, the constructor stops here and no layout is inflated.
        if(quizQuestion==null)return;
        options=quizQuestion.getOptions();
        initView();
    }
    private void initView(){
        inflate(context, R.layout.question_item, this);
        progressBar=findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle=findViewById(R.id.ques_title);
        one=findViewById(R.id.ans_one);
        two=findViewById(R.id.ans_two);
        thr=findViewById(R.id.ans_thr);
        four=findViewById(R.id.ans_four);
        card1=findViewById(R.id.crad1);
        card2=findViewById(R.id.crad2);
        card3=findViewById(R.id.crad3);
        card4=findViewById(R.id.crad4);
        quesTitle.setText(quizQuestion.getQuestion());
        // Each card's tag holds the same text as its label, and onClick sends that tag as the
        // answer.
        if(options.size()>0){
            one.setText(options.get(0));
            card1.setTag(options.get(0));
        }
        if(options.size()>1){
            two.setText(options.get(1));
            card2.setTag(options.get(1));
        }
        if(options.size()>2){
            thr.setText(options.get(2));
            card3.setTag(options.get(2));
            // The third and fourth cards are made visible only when that many options exist.
            card3.setVisibility(VISIBLE);
        }
        if(options.size()>3){
            four.setText(options.get(3));
            card4.setTag(options.get(3));
            card4.setVisibility(VISIBLE);
        }
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.crad1:
            case R.id.crad2:
            case R.id.crad3:
            case R.id.crad4:
                // The timer is stopped before the answer is submitted, so a timeout cannot also
                // skip this question.
                destroyTimer();
                doAnsawer((String)v.getTag());
                break;
        }
    }
}
