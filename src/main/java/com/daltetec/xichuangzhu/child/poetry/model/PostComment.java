package com.daltetec.xichuangzhu.child.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * Maps the remote "PostComment" class: a comment on "post" by "user", optionally answering
 * "targetUser". top is a plain Java field (whether the current user upvoted it), not stored.
 */
@AVClassName("PostComment")
public class PostComment extends AVObject {
    private boolean top;

    public AVUser getUSER() {
        return getAVUser("user");
    }

    public String getCONTENT() {
        return getString("content");
    }

    public int getUPVOTESCOUNT() {
        return getInt("upvotesCount");
    }

    public void setUpvotescount(int count) {
        put("upvotesCount", count);
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
