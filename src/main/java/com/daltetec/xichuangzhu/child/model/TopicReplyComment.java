/*
 * Reads a remote comment object's fields: its user, its content, and the user's avatar URL with a
 * width query.
 */
package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * Maps the remote "TopicReplyComment" class: a comment under a TopicReply, optionally answering
 * "targetUser".
 */
@AVClassName("TopicReplyComment")
public class TopicReplyComment extends AVObject {
    public AVUser getUser() {
        return getAVUser("user");
    }

    public String getContent() {
        return getString("content");
    }

    /**
     * Returns "" instead of throwing when the user or avatar is missing; for width 100 the URL
     * ends in "?imageView2/2/w/100".
     */
    public String getAvatarUrl(int width) {
        try {
            return getAVUser("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
        } catch (Exception e) {
            return "";
        }
    }
}
