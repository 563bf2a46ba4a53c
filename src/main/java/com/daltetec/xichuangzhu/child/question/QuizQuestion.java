/*
 * Typed getters over one stored quiz question: its quiz, prompt, numeric kind, option and
 * character lists, expected answer, linked work and an optional image URL.
 */
package com.daltetec.xichuangzhu.child.question;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.child.poetry.model.Works;

import java.util.List;

@AVClassName("QuizQuestion")
public class QuizQuestion extends AVObject {

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public String getQuestion() {

        return getString("question");
    }

    /**
     * RankListActivity keeps only questions whose kind is below 4 before it starts a game.
     */
    public int getKind() {
        return getInt("kind");
    }

    public List<String> getOptions() {

        return getList("options");
    }

    public List<String> getCharacters() {
        return getList("characters");
    }

    /**
     * The expected answer is stored under the "answer" field.
     */
    public String getRight() {
        return getString("answer");
    }

    public Works getWorks() {
        return (Works) getAVObject("work");
    }

    public String getImage() {
        // A missing image file gives an empty string instead of a URL.
        if (getAVFile("image") == null) {
            return "";
        }
        return getAVFile("image").getUrl();
    }
}
