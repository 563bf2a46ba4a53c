/*
 * Provides the shared behaviour of one timed quiz question view: a countdown drawn on a progress
 * bar, and the cloud calls that submit an answer or skip the question. Subclasses inflate their
 * layout and assign progressBar in their constructors, which startQues needs before its first
 * tick. A background Timer ticks every 10 ms, and the handler moves the bar on the thread that
 * built the view. When the bar reaches max, the question is skipped automatically. Both cloud
 * calls show the host activity's dialog and report back through ClickAnsListener.
 */
package com.daltetec.xichuangzhu.child.question;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseQuestionItem extends LinearLayout {
    public QuizQuestion quizQuestion;
    public Context context;
    /**
     * With a 10 ms tick, 2000 steps give the user about 20 seconds before the automatic skip.
     */
    public int max = 2000;
    public ProgressBar progressBar;
    public ClickAnsListener clickAnsLis;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int progress = 0;
    public BaseQuestionItem(Context context, QuizQuestion quizQuestion) {
        super(context);
        this.context = context;
        this.quizQuestion = quizQuestion;

    }
    public void startQues(){
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts a message, so progressBar is touched only in
                // handleMessage.
                handler.sendEmptyMessage(0);
            }
        };
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 10);
    }

    /**
     * Requires the context to be a QuestionGameActivity. The listener's onClick runs once the call
     * completes, whether or not it returned an error.
     */
    public void doAnsawer(String answ){
        ((QuestionGameActivity)context).showDialog();
        Map<String,String> map = new HashMap<>();
        map.put("questionId",quizQuestion.getObjectId());
        map.put("answer",answ);
        AVCloud.callFunctionInBackground("answerQuizQuestion", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                ((QuestionGameActivity)context).cancelDialog();
                if(clickAnsLis!=null)
                clickAnsLis.onClick();
            }
        });
    }

    public void doSkip(){
        ((QuestionGameActivity)context).showDialog();
        Map<String,String> map = new HashMap<>();
        map.put("questionId",quizQuestion.getObjectId());
        AVCloud.callFunctionInBackground("skipQuizQuestion", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                ((QuestionGameActivity)context).cancelDialog();
                if(clickAnsLis!=null)
                    clickAnsLis.onSkip();
            }
        });
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bar is set from 0 to 1999, so the 2001st tick finds progress equal to max, stops
            // the timer and skips.
            if (progress == max) {
                destroyTimer();
                doSkip();
            } else {
                progressBar.setProgress(progress);
                progress++;
            }
        }
    };
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (handler != null) {
            // Dropping queued messages stops ticks that the timer has already posted from moving
            // the bar, or from starting a second skip after an answer.
            handler.removeCallbacksAndMessages(null);
        }
    }
    public void setClickAnsLis(ClickAnsListener clickAnsLis) {
        this.clickAnsLis = clickAnsLis;
    }
    public  interface  ClickAnsListener{
        public void onClick();
        public void onSkip();
    }
}
