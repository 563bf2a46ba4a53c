package com.daltetec.xichuangzhu.child.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row of the "quotes" table: a line of a work, with its author and work. The _tr columns hold the
 * traditional text; callers pick them themselves. title is not a column: it is set only on cards
 * built by hand from the user's own works.
 */
@DatabaseTable(tableName = "quotes")
public class Review implements Serializable {
    @DatabaseField(columnName = "id")
    private Integer id;
    @DatabaseField(columnName = "quote")
    private String quote;
    @DatabaseField(columnName = "quote_tr")
    private String quote_tr;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "author_tr")
    private String author_tr;
    @DatabaseField(columnName = "author_id")
    private int author_id;
    @DatabaseField(columnName = "work")
    private String work;
    @DatabaseField(columnName = "work_id")
    private int work_id;
    @DatabaseField(columnName = "wygtfs_error")
    private String wygtfs_error;
    private String title;

    public Review() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getQuote_tr() {
        return quote_tr;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_tr() {
        return author_tr;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getWork() {
        return work;
    }

    public int getWork_id() {
        return work_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWygtfs_error() {
        return wygtfs_error;
    }

    public void setWygtfs_error(String wygtfs_error) {
        this.wygtfs_error = wygtfs_error;
    }
}
