package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the remote "PostCollection" class (专辑): a titled set of posts owned by "user".
 */
@AVClassName("PostCollection")
public class PostCollection extends AVObject {
    public String getName() {
        return getString("name");
    }

    public String getDesc() {
        return getString("desc");
    }

    /**
     * Cover URL with a width query, or "" when there is no cover file.
     */
    public String getCover(int width) {
        try {
            return getAVFile("cover").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Avatar URL of the owner with a width query, or "" when there is no user or avatar.
     */
    public String getUserCover(int width) {
        try {
            return getAVUser("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/" + String.valueOf(width);
        } catch (Exception e) {
            return "";
        }
    }

    public int getPostsCount() {
        return getInt("postsCount");
    }

    public boolean allowSubmitPost() {
        return getBoolean("allowSubmitPost");
    }
}
