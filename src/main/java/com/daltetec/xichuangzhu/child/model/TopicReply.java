package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.poetry.model.Works;

/**
 * Maps the remote "TopicReply" class: an entry of a topic game. "liked" (by the current user) comes
 * with the replies that the backend lists, and the like calls change it.
 */
@AVClassName("TopicReply")
public class TopicReply extends AVObject {
    public AVUser getUser() {
        return getAVUser("user");
    }

    public String getContent() {
        return getString("content");
    }

    public TopicModel getTopic() {
        return (TopicModel) getAVObject("topic");
    }

    public Works getWork() {
        return (Works) getAVObject("work");
    }

    public int getCommCount() {
        return getInt("commentsCount");
    }

    public int getLikeCount() {
        return getInt("likesCount");
    }

    public void setlikeCount(int count) {
        put("likesCount", count);
    }

    public boolean isLiked() {
        return getBoolean("liked");
    }

    public void setLiked(boolean liked) {
        put("liked", liked);
    }

    /**
     * Same shape as LikePost.getAvatarUrl: "" with no user or avatar.
     */
    public String getAvatarUrl(int width) {
        try {
            return getAVUser("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
        } catch (Exception e) {
            return "";
        }
    }
}
