/*
 * ORMLite row of the collection_quotes table that holds a quote together with its author and work,
 * each with an optional _tr variant column. The quote, author and work getters return the _tr
 * value when the application-wide getFanjian setting equals "2" and that value is non-empty.
 * Otherwise they return the base value. The setters write only the base fields, so _tr values come
 * only from loaded rows.
 */
package com.daltetec.xichuangzhu.child.poetry.model;

import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_quotes")
public class CollectionQuotes {
    @DatabaseField(columnName = "quote_id")
    private String quote_id;
    @DatabaseField(columnName = "quote")
    private String quote;
    @DatabaseField(columnName = "quote_tr", canBeNull = true)
    private String quote_tr;
    @DatabaseField(columnName = "quote_author")
    private String quote_author;
    @DatabaseField(columnName = "quote_author_tr", canBeNull = true)
    private String quote_author_tr;
    @DatabaseField(columnName = "quote_work")
    private String quote_work;
    @DatabaseField(columnName = "quote_work_tr", canBeNull = true)
    private String quote_work_tr;
    @DatabaseField(columnName = "collection_id")
    private String collection_id;
    /**
     * Kept as a string; CollectionQuoteDao sorts on this column inside the database query.
     */
    @DatabaseField(columnName = "show_order")
    private String show_order;

    public String getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }

    /**
     * The setting is read on every call, so a setting change affects existing objects right away.
     * With the setting at "2" and an empty quote_tr, the base quote is returned.
     */
    public String getQuote() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(quote_tr)) {
            return quote_tr;
        }
        return quote;
    }

    /**
     * Returns the stored variant as is, without checking the setting.
     */
    public String getQuote_tr() {
        return quote_tr;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    /**
     * Uses the same rule as getQuote: quote_author_tr only when the setting is "2" and it is
     * non-empty.
     */
    public String getQuote_author() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(quote_author_tr)) {
            return quote_author_tr;
        }
        return quote_author;
    }

    public void setQuote_author(String quote_author) {
        this.quote_author = quote_author;
    }

    /**
     * Uses the same rule as getQuote for the work name.
     */
    public String getQuote_work() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(quote_work_tr)) {
            return quote_work_tr;
        }
        return quote_work;
    }

    public void setQuote_work(String quote_work) {
        this.quote_work = quote_work;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }


    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getQuote_author_tr() {
        return quote_author_tr;
    }

    public String getQuote_work_tr() {
        return quote_work_tr;
    }
}
