/*
 * Typed getters over one user's stored answer to a single quiz question, linking the quiz,
 * question and user records to the answer text and an integer state.
 */
package com.daltetec.xichuangzhu.child.question;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("QuizQuestionResult")
public class QuizQuestionResult extends AVObject {

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public QuizQuestion getQuestion() {
        return (QuizQuestion) getAVObject("question");
    }

    public AVUser getUser() {
        return (AVUser) getAVObject("user");
    }

    public String getAnswer() {
        return getString("answer");
    }

    public int getState() {
        return getInt("state");
    }

}
