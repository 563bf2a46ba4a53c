/*
 * Reads a "PostCollectionBannerImage" cloud record: its kind, image URL and link url, plus the
 * linked post and user, each cast to its model type.
 */
package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;

@AVClassName("PostCollectionBannerImage")
public class PostCollectionBannerImage extends AVObject{
    public int getKind(){
        return getInt("kind");
    }

    public String getImg(){
        // A missing file yields "" rather than a null URL.
        if(getAVFile("image")==null){
            return "";
        }else{
            return getAVFile("image").getUrl();
        }
    }

    public String getUrl(){
        return getString("url");
    }

    public LikePost getPost(){
        return (LikePost) getAVObject("post");
    }

    public AVUser getUser(){
        return (AVUser)getAVObject("user");
    }
}
