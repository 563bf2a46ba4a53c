/*
 * Maps one row of the ORMLite table "authors" and can turn it into a cloud-side Authors record
 * through toAuthors. This table has no stored _tr columns. Instead, when getFanjian() returns "2",
 * getName, getIntro and getDynasty run the stored text through JChineseConvertor.s2t on each call
 * and fall back to the raw field if that throws. remoteId holds the cloud object id for the row.
 * quotes lives in memory only and has no column.
 */
package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVException;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "authors")
public class LocalAuthors implements Serializable {
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "works_count")
    private String works_count;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "birth_year")
    private String birth_year;
    @DatabaseField(columnName = "death_year")
    private String death_year;
    @DatabaseField(columnName = "updated_at")
    private String updated_at;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;
    @DatabaseField(columnName = "remote_id")
    private String remoteId;
    private Review quotes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        // The conversion runs again on every call and its result is not stored, so the name field
        // itself stays unconverted.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                // Any exception from the converter returns the stored name unchanged.
                return JChineseConvertor.getInstance().s2t(name);
            } catch (Exception e) {
                return name;
            }
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(intro);
            } catch (Exception e) {
                return intro;
            }
        } else {
            return intro;
        }
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(dynasty);
            } catch (Exception e) {
                return dynasty;
            }
        } else {
            return dynasty;
        }
    }

    /**
     * Converts whatever getFanjian() returns, so toAuthors can fill dynastyTr even when getDynasty
     * gives the base text.
     */
    public String getDynasty_tr() {
        try {
            return JChineseConvertor.getInstance().s2t(dynasty);
        } catch (Exception e) {
            return dynasty;
        }
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getDeath_year() {
        return death_year;
    }

    public void setDeath_year(String death_year) {
        this.death_year = death_year;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    public void setBaidu_wiki(String baidu_wiki) {
        this.baidu_wiki = baidu_wiki;
    }

    public Review getQuotes() {
        return quotes;
    }

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }

    @Override
    public String toString() {
        // The label reads "Authors", and the output leaves out remoteId.
        return "Authors{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", works_count='" + works_count + '\'' +
                ", dynasty='" + dynasty + '\'' +
                ", birth_year='" + birth_year + '\'' +
                ", death_year='" + death_year + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", baidu_wiki='" + baidu_wiki + '\'' +
                '}';
    }

    public String getRemoteId() {
        return remoteId;
    }

    /**
     * Builds an Authors object for remoteId and copies this row into it. Because the display
     * getters are used, with getFanjian() "2" the "name", "desc" and "dynasty" keys receive
     * converted text.
     */
    public Authors toAuthors() {
        Authors authors = null;
        try {
            // If this throws, authors stays null; the setter block below then fails inside its own
            // try, and the method returns null.
            authors = Authors.createWithoutData(Authors.class, remoteId);
        } catch (AVException e) {
            e.printStackTrace();
        }
        try {
            // This setter runs first, so a non-numeric id throws here and the catch skips every
            // setter after it. The result is an Authors that carries only its object id.
            authors.setLocalAuthorId(Integer.parseInt(id));
            authors.setName(getName());
            authors.setBaidu_wiki(baidu_wiki);
            authors.setBirth_year(birth_year);
            authors.setDeath_year(death_year);
            authors.setDynasty(getDynasty());
            authors.setDynasty_tr(getDynasty_tr());
            authors.setIntro(getIntro());
        } catch (Exception e) {

        }
        return authors;
    }

}
