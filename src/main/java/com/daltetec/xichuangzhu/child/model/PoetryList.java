/*
 * Reads a "List" cloud record: its name, owning user, works count, show order and secret flag,
 * with setters for the count and the order. Both image getters always return a string: getCoverimg
 * falls back to a fixed URL, and getUserCover falls back to "".
 */
package com.daltetec.xichuangzhu.child.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("List")
public class PoetryList extends AVObject {
    public String getName(){
        return getString("name");
    }

    public AVUser getUser(){
        return getAVUser("user");
    }

    public int getWorkCount(){
        return getInt("worksCount");
    }

    public void setWorkCount(int count){
        put("worksCount",count);
    }

    public int getOrder(){
        return getInt("showOrder");
    }

    public void setOrder(int order){
        put("showOrder", order);
    }

    public Boolean getSecret(){
        return getBoolean("secret");
    }

    /**
     * The isEmpty check covers both a missing file and a file with no URL, and either case uses
     * the fixed default.
     */
    public String getCoverimg(){
        String url = "";
        if(getAVFile("cover")!=null){
            url = getAVFile("cover").getUrl();
        }
        if(TextUtils.isEmpty(url)){
            url = "http://images.example/13bf5d1bcca91502.png";
        }
        return url;
    }

    /**
     * Example: a width of 120 appends "?imageView2/2/w/120" to the avatar URL. A missing avatar
     * throws inside the try and leaves the result as "".
     */
    public String getUserCover(int coverWidthPerDP) {
        if (getAVUser("user") == null) {
            return "";
        }
        String url = "";
        try {
            url = getAVUser("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/" + String.valueOf(coverWidthPerDP);
        } catch (Exception e) {

        }
        return url;
    }

}
