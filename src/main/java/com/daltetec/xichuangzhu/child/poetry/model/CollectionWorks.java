/*
 * ORMLite row of the collection_works table that places one work in one collection at a show_order
 * position. It also keeps a copy of the work's title, full title, author, content and dynasty,
 * plus the collection's name. There are no stored variant columns. When getFanjian returns "2",
 * each text getter converts its stored value with JChineseConvertor.s2t on every call, and returns
 * the stored value unchanged if the conversion throws. Ids and order are always returned as
 * stored. The class implements Serializable and has only String fields.
 */
package com.daltetec.xichuangzhu.child.poetry.model;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Desc:专辑诗歌
 */

@DatabaseTable(tableName = "collection_works")
public class CollectionWorks implements Serializable {


    /**
     * This is an ordinary column, not marked as the ORMLite id field.
     */
    @DatabaseField(columnName = "id")
    private String id;

    /**
     * Stored as text; the DAO queries sort on this column.
     */
    @DatabaseField(columnName = "show_order")
    private String show_order;

    @DatabaseField(columnName = "work_id")
    private String work_id;

    @DatabaseField(columnName = "work_title")
    private String work_title;

    @DatabaseField(columnName = "work_full_title")
    private String work_full_title;

    @DatabaseField(columnName = "work_author")
    private String work_author;

    @DatabaseField(columnName = "work_content")
    private String work_content;

    @DatabaseField(columnName = "work_dynasty")
    private String work_dynasty;

    /**
     * Holds the id that CollectionKindListDao.getCollections uses to look up the Collections row.
     */
    @DatabaseField(columnName = "collection_id")
    private String collection_id;
    @DatabaseField(columnName = "collection")
    private String collection;

    /**
     * ORMLite creates rows through this no-argument constructor when it loads query results.
     */
    public CollectionWorks() {
    }

    /**
     * The argument order differs from the field order: dynasty comes before content.
     */
    public CollectionWorks(String id, String show_order, String work_id, String work_title, String work_full_title, String work_author, String work_dynasty, String work_content, String collection_id, String collection, String w1, String w2, String w3, String w4,String w5,String w6) {
        this.id = id;
        this.show_order = show_order;
        this.work_id = work_id;
        this.work_title = work_title;
        this.work_full_title = work_full_title;
        this.work_author = work_author;
        this.work_dynasty = work_dynasty;
        this.work_content = work_content;
        this.collection_id = collection_id;
        this.collection = collection;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    /**
     * The conversion is not cached, so each call with the setting at "2" converts again. Any
     * exception from the convertor is swallowed and the stored title is returned.
     */
    public String getWork_title() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_title);
            } catch (Exception e) {
            }
        }
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    /**
     * Converted under the same rule as getWork_title.
     */
    public String getWork_full_title() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_full_title);
            } catch (Exception e) {
            }
        }
        return work_full_title;
    }

    public void setWork_full_title(String work_full_title) {
        this.work_full_title = work_full_title;
    }

    /**
     * Converted under the same rule as getWork_title.
     */
    public String getWork_author() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_author);
            } catch (Exception e) {
            }
        }
        return work_author;
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    /**
     * Converted under the same rule as getWork_title.
     */
    public String getWork_dynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_dynasty);
            } catch (Exception e) {
            }
        }
        return work_dynasty;
    }

    public void setWork_dynasty(String work_dynasty) {
        this.work_dynasty = work_dynasty;
    }

    /**
     * The whole content string is converted on every call, which matters when this runs while list
     * rows are bound.
     */
    public String getWork_content() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_content);
            } catch (Exception e) {
            }
        }
        return work_content;
    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    /**
     * Returned unconverted, because it is an identifier and not display text.
     */
    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    /**
     * The collection name is converted under the same rule as getWork_title.
     */
    public String getCollection() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(collection);
            } catch (Exception e) {
            }
        }
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
