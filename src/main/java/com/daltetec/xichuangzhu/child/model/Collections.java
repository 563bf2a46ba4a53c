/*
 * Maps one row of the ORMLite table "collections" and stores every column, counts and ids
 * included, as a String; the class is Serializable. Each text getter for name, abbr, desc,
 * short_desc and kind returns its _tr field when getFanjian() returns "2" and that field is
 * non-empty, and the base field otherwise. getCover builds an image URL from the stored cover
 * through Utils.getImgUrl. The remaining getters and setters pass fields straight through.
 */
package com.daltetec.xichuangzhu.child.model;

import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.daltetec.xichuangzhu.child.utils.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collections")
public class Collections implements Serializable {
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "show_order")
    private String show_order;
    /**
     * The count is kept as text, so callers must parse it before doing arithmetic.
     */
    @DatabaseField(columnName = "works_count")
    private String works_count;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "abbr")
    private String abbr;
    @DatabaseField(columnName = "desc")
    private String desc;
    @DatabaseField(columnName = "cover")
    private String cover;
    @DatabaseField(columnName = "link")
    private String link;
    @DatabaseField(columnName = "kind_id")
    private String kind_id;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "name_tr")
    private String name_tr;
    @DatabaseField(columnName = "abbr_tr")
    private String abbr_tr;
    @DatabaseField(columnName = "desc_tr")
    private String desc_tr;
    @DatabaseField(columnName = "short_desc_tr")
    private String short_desc_tr;
    @DatabaseField(columnName = "short_desc")
    private String short_desc;
    @DatabaseField(columnName = "kind_tr")
    private String kind_tr;

    /**
     * ORMLite uses this no-arg form when loading rows, and every field starts null until it is
     * set.
     */
    public Collections() {
    }


    /**
     * Leaves short_desc and short_desc_tr null. The class has no setter for either field, so only
     * a database load fills them.
     */
    public Collections(String id, String show_order, String works_count, String name, String abbr, String desc, String cover, String link, String kind_id, String kind, String name_tr, String abbr_tr, String desc_tr, String kind_tr) {
        this.id = id;
        this.show_order = show_order;
        this.works_count = works_count;
        this.name = name;
        this.abbr = abbr;
        this.desc = desc;
        this.cover = cover;
        this.link = link;
        this.kind_id = kind_id;
        this.kind = kind;
        this.name_tr = name_tr;
        this.abbr_tr = abbr_tr;
        this.desc_tr = desc_tr;
        this.kind_tr = kind_tr;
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

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    /**
     * Example: with getFanjian() "2", name_tr "X" and name "Y", this returns "X". With name_tr
     * null or "" it returns "Y", as it also does for any other getFanjian() value.
     */
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(name_tr)){
            return name_tr;
        }else {
            return name;
        }
    }

    public void setName(String name) {
        // Writes only the base name, which getName hides while name_tr is non-empty and
        // getFanjian() is "2".
        this.name = name;
    }

    public String getAbbr() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(abbr_tr)){
            return abbr_tr;
        }else {
            return abbr;
        }
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getDesc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(desc_tr)){
            return desc_tr;
        }else {
            return desc;
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The only read path for short_desc. It returns null when both fields are null, as they are
     * after the argument constructor.
     */
    public String getShort_desc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(short_desc_tr)){
            return short_desc_tr;
        }else {
            return short_desc;
        }
    }

    /**
     * Takes a width and never returns cover directly: a width of 240 yields Utils.getImgUrl(cover,
     * 240).
     */
    public String getCover(int i) {
        // Callers pass view widths, which are 0 before layout; those fall back to 100.
        return Utils.getImgUrl(cover, i > 0 ? i : 100);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getKind_id() {
        return kind_id;
    }

    public void setKind_id(String kind_id) {
        this.kind_id = kind_id;
    }

    public String getKind() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(kind_tr)){
            return kind_tr;
        }else {
            return kind;
        }
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Returns the raw name_tr with no fallback, unlike getName.
     */
    public String getName_tr() {
        return name_tr;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public String getAbbr_tr() {
        return abbr_tr;
    }

    public void setAbbr_tr(String abbr_tr) {
        this.abbr_tr = abbr_tr;
    }

    public String getDesc_tr() {
        return desc_tr;
    }

    public void setDesc_tr(String desc_tr) {
        this.desc_tr = desc_tr;
    }

    public String getKind_tr() {
        return kind_tr;
    }

    public void setKind_tr(String kind_tr) {
        this.kind_tr = kind_tr;
    }

    @Override
    public String toString() {
        // Lists the base and _tr fields but leaves out short_desc and short_desc_tr.
        return "Collections{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", works_count='" + works_count + '\'' +
                ", name='" + name + '\'' +
                ", abbr='" + abbr + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", link='" + link + '\'' +
                ", kind_id='" + kind_id + '\'' +
                ", kind='" + kind + '\'' +
                ", name_tr='" + name_tr + '\'' +
                ", abbr_tr='" + abbr_tr + '\'' +
                ", desc_tr='" + desc_tr + '\'' +
                ", kind_tr='" + kind_tr + '\'' +
                '}';
    }
}
