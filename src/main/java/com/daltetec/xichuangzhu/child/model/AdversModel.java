package com.daltetec.xichuangzhu.child.model;

import java.io.Serializable;

/**
 * The launch ad from getLaunchImageForChild, kept with SharedPreferenceUtils under ADVER_MODEL.
 * kind: 0 a post (postId), 1 a post collection (postCollectionId), 2 a web page (url), 3 a market
 * link (url).
 */
public class AdversModel implements Serializable {
    private int kind;
    private String image;
    private String postId;
    private String postCollectionId;
    private String url;

    public AdversModel() {
    }

    public int getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostCollectionId() {
        return postCollectionId;
    }

    public void setPostCollectionId(String postCollectionId) {
        this.postCollectionId = postCollectionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
