package com.daltetec.xichuangzhu.child.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the remote "Work" class; also built from a local row by LocalWorks.toWorks(). "author" is
 * the pointer to the Author, so the author's name is kept under "authorName". "workId" is the id
 * of the work in the local database.
 */
@AVClassName("Work")
public class Works extends AVObject {

    public String getTitle() {
        return getString("title");
    }

    public String getContent() {
        return getString("content");
    }

    public String getAuthor() {
        return getString("authorName");
    }

    public String getDynasty() {
        return getString("dynasty");
    }

    public String getIntro() {
        return getString("intro");
    }

    public String getAppreciation() {
        return getString("appreciation");
    }

    public String getAnnotation() {
        return getString("annotation");
    }

    public String getTranslation() {
        return getString("translation");
    }

    public String getMasterComment() {
        return getString("masterComment");
    }

    public String getForeword() {
        return getString("foreword");
    }

    /**
     * "indent" or "center".
     */
    public String getLayout() {
        return getString("layout");
    }

    public String getBaidu_wiki() {
        return getString("baiduWiki");
    }

    public int getLocalWorkId() {
        return getInt("workId");
    }

    public void setLocalWorkId(int localWorkId) {
        put("workId", localWorkId);
    }

    public int getPostCount() {
        return getInt("postsCount");
    }

    /**
     * Seconds since the epoch, as the local database stores it.
     */
    public long getCreated_at() {
        return getLong("created_at");
    }
}
