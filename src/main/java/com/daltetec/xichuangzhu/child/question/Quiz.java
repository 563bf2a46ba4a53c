/*
 * Read-only accessors over a stored "Quiz" record: title, description, cover URL, question and
 * participant counts, a taken flag and a linked result, used by the ranking screen and its
 * adapter.
 */
package com.daltetec.xichuangzhu.child.question;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Quiz")
public class Quiz extends AVObject {

    public String getTitle() {
        return getString("title");
    }

    public String getCover() {
        // Any exception while reading the cover file's URL is printed and gives an empty string,
        // so callers always get a non-null value.
        try {
            return getAVFile("cover").getUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getQuCount() {
        return getInt("questionsCount");
    }

    public int getUserCount() {
        return getInt("usersCount");
    }

    public boolean isQuized() {
        return getBoolean("isQuized");
    }

    public QuizResult getQuResult() {

        return (QuizResult) getAVObject("result");
    }

    public String getDesc() {
        return getString("desc");
    }
}
