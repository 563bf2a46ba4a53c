package com.daltetec.xichuangzhu.child.model;

import java.io.Serializable;

/**
 * A post channel, or an author or theme filter of the quote cards, with its subscribed state.
 * Lists of it are kept with CacheUtils.saveObject.
 */
public class ChannelModel implements Serializable {
    private String id;
    private String name;
    private String desc;
    private boolean subscribed;

    public ChannelModel(String id, String name, boolean subscribed) {
        this.id = id;
        this.name = name;
        this.subscribed = subscribed;
    }

    /**
     * Note the order: name first, id last.
     */
    public ChannelModel(String name, String desc, boolean subscribed, String id) {
        this.name = name;
        this.desc = desc;
        this.subscribed = subscribed;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
