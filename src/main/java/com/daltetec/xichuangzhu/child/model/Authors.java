/*
 * Wraps an "Author" AVObject record, and each getter reads a cloud field by key. Name, intro and
 * dynasty return their Tr field when XichuangzhuApplication's getFanjian() returns "2" and that
 * field is non-empty, otherwise the base field. Each setter writes only the base key. quotes lives
 * only on the Java object.
 */
package com.daltetec.xichuangzhu.child.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;

@AVClassName("Author")
public class Authors extends AVObject {
    private int authorId;
    /**
     * Kept in a plain field and never passed to put, so it is neither saved nor fetched with the
     * record's data.
     */
    private Review quotes;

    /**
     * Example: with getFanjian() "2" and nameTr empty, this returns "name". Any other getFanjian()
     * value always returns "name".
     */
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(getString("nameTr"))){
            return getString("nameTr");
        }else{
            return getString("name");
        }
    }

    public void setName(String name) {
        // Writes "name" only, so getName can still return nameTr afterwards when the switch is "2"
        // and nameTr is set.
        put("name", name);
    }

    public String getIntro() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(getString("descTr"))){
            return getString("descTr");
        }else{
            return getString("desc");
        }
    }

    public void setIntro(String intro) {
        put("desc", intro);
    }

    public String getDynasty() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(getString("dynastyTr"))){
            return getString("dynastyTr");
        }else{
            return getString("dynasty");
        }
    }

    public void setDynasty(String dynasty) {
        put("dynasty", dynasty);
    }

    public String getBirth_year() {
        return getString("birthYear");
    }

    public void setBirth_year(String birth_year) {
        put("birthYear", birth_year);
    }

    public String getDeath_year() {
        return getString("deathYear");
    }

    public void setDeath_year(String death_year) {
        put("deathYear", death_year);
    }

    public String getBaidu_wiki() {
        return getString("baiduWiki");
    }

    public void setBaidu_wiki(String baidu_wiki) {
        put("baiduWiki", baidu_wiki);
    }

    public String getDynasty_tr() {
        return getString("dynastyTr");
    }

    public void setDynasty_tr(String dynasty_tr) {
        put("dynastyTr", dynasty_tr);
    }

    public int getLocalAuthorId() {
        // Reads the "authorId" key, which LocalAuthors.toAuthors fills from the local table's id.
        return getInt("authorId");
    }

    public void setLocalAuthorId(int localAuthorId) {
        put("authorId", localAuthorId);
    }

    /**
     * Read-only here, because the class has no matching setter.
     */
    public int getWorksCount() {
        return getInt("worksCount");
    }

    public Review getQuotes() {
        return quotes;
    }

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }
}
