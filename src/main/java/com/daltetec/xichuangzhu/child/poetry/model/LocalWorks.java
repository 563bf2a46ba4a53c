/*
 * An ORMLite row object whose annotated fields map one to one onto columns of the works table. The
 * no-argument constructor lets the library build rows on read, and the few setters fill rows built
 * by hand. toWorks() turns a row into a remote-style Works, passing display texts through tr(), so
 * the current script setting applies when converting, not when storing.
 */
package com.daltetec.xichuangzhu.child.poetry.model;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Backed by the "works" table. Like LocalAuthors it has no variant columns: in mode "2" toWorks()
 * converts the text with JChineseConvertor. remote_id is the Work objectId, author_remote_id the
 * Author objectId.
 */
@DatabaseTable(tableName = "works")
public class LocalWorks {
    /**
     * Local primary key; toWorks copies it under workId so a Works can be traced back to this row.
     */
    @DatabaseField(columnName = "id")
    private int id;
    @DatabaseField(columnName = "remote_id")
    private String remote_id;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "kind_cn")
    private String kind_cn;
    @DatabaseField(columnName = "layout")
    private String layout;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "annotation")
    private String annotation;
    @DatabaseField(columnName = "translation")
    private String translation;
    @DatabaseField(columnName = "appreciation")
    private String appreciation;
    @DatabaseField(columnName = "master_comment")
    private String master_comment;
    @DatabaseField(columnName = "foreword")
    private String foreword;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;
    @DatabaseField(columnName = "author_remote_id")
    private String author_remote_id;
    @DatabaseField(columnName = "highlighted_at")
    private long highlighted_at;
    @DatabaseField(columnName = "created_at")
    private long created_at;

    /**
     * ORMLite needs this no-argument constructor to create objects when it reads the table.
     */
    public LocalWorks() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setAuthor_remote_id(String author_remote_id) {
        this.author_remote_id = author_remote_id;
    }

    /**
     * Converts only when the app's fanjian setting equals "2". Any other value, or any exception
     * from the converter, returns the text unchanged. It is called for each field on every toWorks
     * call, so a changed setting takes effect on the next conversion.
     */
    private static String tr(String text) {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(text);
            } catch (Exception e) {
            }
        }
        return text;
    }

    /**
     * A row built by hand has no remote_id, so the Works carries no objectId; "author" points to
     * the Author of author_remote_id either way.
     */
    public Works toWorks() {
        Works works = null;
        try {
            works = Works.createWithoutData(Works.class, remote_id);
        } catch (AVException e) {
            e.printStackTrace();
        }
        works.setLocalWorkId(id);
        works.put("title", tr(title));
        works.put("content", tr(content));
        works.put("authorName", tr(author));
        works.put("dynasty", tr(dynasty));
        // layout and baidu_wiki bypass tr(), so they keep their stored characters in either mode.
        works.put("layout", layout);
        works.put("intro", tr(intro));
        works.put("annotation", tr(annotation));
        works.put("translation", tr(translation));
        works.put("appreciation", tr(appreciation));
        works.put("masterComment", tr(master_comment));
        works.put("foreword", tr(foreword));
        works.put("baiduWiki", baidu_wiki);
        works.put("created_at", created_at);
        // Builds only a pointer with author_remote_id as its objectId; no author data is loaded
        // here, so callers needing the name read authorName.
        works.put("author", AVObject.createWithoutData("Author", author_remote_id));
        return works;
    }
}
