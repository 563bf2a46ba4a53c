/*
 * Reads a "BannerImage" cloud record. The getters cast the linked objects at "post",
 * "postCollection", "topic" and "quiz" to their model classes, and getImageUrl turns the "image"
 * file into a URL string.
 */
package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.child.poetry.model.LikePost;
import com.daltetec.xichuangzhu.child.question.Quiz;

@AVClassName("BannerImage")
public class BannerImage extends AVObject{
    public int getKind(){
        return getInt("kind");
    }

    public String getName(){
        return getString("name");
    }

    public LikePost getPost(){
        return (LikePost) getAVObject("post");
    }

    public String getImageUrl() {
        // Returns "" both when no file is attached and when reading it throws, so callers always
        // get a non-null string.
        try {
            if (getAVFile("image") == null) {
                return "";
            }
            return getAVFile("image").getUrl();
        } catch (Exception e) {
            return "";
        }
    }

    public String getUrl(){
        return getString("url");
    }

    public PostCollection getPostColl(){
        return (PostCollection) getAVObject("postCollection");
    }

    public TopicModel getTopic(){
        return (TopicModel) getAVObject("topic");
    }

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

}
