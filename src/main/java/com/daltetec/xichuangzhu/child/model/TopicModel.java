package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the remote "Topic" class. kind: 0 话题, 1 征集, 2 接龙, 3 飞花.
 */
@AVClassName("Topic")
public class TopicModel extends AVObject {
    public int getKind() {
        return getInt("kind");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getDesc() {
        return getString("desc");
    }

    /**
     * Cover URL, or "" when there is no cover file.
     */
    public String getCover() {
        try {
            return getAVFile("cover").getUrl();
        } catch (Exception e) {
            return "";
        }
    }

    public int getItemCounts() {
        return getInt("itemsCount");
    }

    /**
     * Id of the channel that posts written for the topic go to, as LikePost.getChannel(); "" with
     * no channel lets the user pick.
     */
    public String getChannel() {
        if (getAVObject("channel") == null) {
            return "";
        }
        return getAVObject("channel").getObjectId();
    }
}
