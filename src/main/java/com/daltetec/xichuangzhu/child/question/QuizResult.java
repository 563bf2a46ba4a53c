/*
 * Typed getters over one user's stored outcome for a whole quiz: start and finish times, duration,
 * correct, incorrect and skipped counts, a correctness ratio, and a rank and title.
 */
package com.daltetec.xichuangzhu.child.question;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("QuizResult")
public class QuizResult extends AVObject {
    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public AVUser getUser() {
        return (AVUser) getAVObject("user");
    }

    public Date getStart() {
        return getDate("startedAt");
    }

    /**
     * QuizResultAdapter treats a null finish time as an invalid attempt and then shows no rank.
     */
    public Date getFinish() {
        return getDate("finishedAt");
    }

    /**
     * QuizResultAdapter formats this as seconds, so 125 is shown as 2 minutes 5 seconds.
     */
    public int getDuration() {
        return getInt("duration");
    }

    public int getCorrectCount() {
        return getInt("correctsCount");
    }

    public int getInCorrectCount() {
        return getInt("incorrectsCount");
    }

    public int getSkipCount() {
        return getInt("skipsCount");
    }

    public double getCorrectness() {
        return getDouble("correctness");
    }

    /**
     * The header row shows this stored rank, while list rows show their own position.
     */
    public int getRank() {
        return getInt("rank");
    }

    public String getTitle() {
        return getString("title");
    }

}
