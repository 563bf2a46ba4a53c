/*
 * Maps one row of the ORMLite table "dynasties": id, name, intro, a start and end year, and _tr
 * copies of name and intro, all held as strings. getName and getIntro return the _tr field when
 * getFanjian() returns "2" and that field is non-empty, and the base field otherwise. getName_tr
 * and getIntro_tr give the raw _tr values.
 */
package com.daltetec.xichuangzhu.child.model;

import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dynasties")
public class Library {
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "intro")
    private String intro;
    /**
     * Years are kept as the text read from the table, and nothing here parses them or checks their
     * range.
     */
    @DatabaseField(columnName = "start_year")
    private String start_year;
    @DatabaseField(columnName = "end_year")
    private String end_year;
    @DatabaseField(columnName = "name_tr")
    private String name_tr;
    @DatabaseField(columnName = "intro_tr")
    private String intro_tr;

    /**
     * ORMLite creates an empty instance with this constructor and then fills the annotated fields
     * from the row.
     */
    public Library() {
    }

    public Library(String id, String name, String intro, String start_year, String end_year, String name_tr, String intro_tr) {
        this.id = id;
        this.name = name;
        this.intro = intro;
        this.start_year = start_year;
        this.end_year = end_year;
        this.name_tr = name_tr;
        this.intro_tr = intro_tr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Example: with getFanjian() "2" and name_tr "", this returns name. Any other getFanjian()
     * value returns name even when name_tr is set.
     */
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(name_tr)){
            return name_tr;
        }else{
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Applies the same rule as getName to intro and intro_tr.
     */
    public String getIntro() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(intro_tr)){
            return intro_tr;
        }else{
            return intro;
        }
    }

    public void setIntro(String intro) {
        // Changes only intro, so getIntro still shows intro_tr while the switch is "2" and
        // intro_tr is non-empty.
        this.intro = intro;
    }

    public String getStart_year() {
        return start_year;
    }

    public void setStart_year(String start_year) {
        this.start_year = start_year;
    }

    public String getEnd_year() {
        return end_year;
    }

    public void setEnd_year(String end_year) {
        this.end_year = end_year;
    }

    public String getName_tr() {
        return name_tr;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public String getIntro_tr() {
        return intro_tr;
    }

    public void setIntro_tr(String intro_tr) {
        this.intro_tr = intro_tr;
    }

    @Override
    public String toString() {
        return "Library{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", start_year='" + start_year + '\'' +
                ", end_year='" + end_year + '\'' +
                ", name_tr='" + name_tr + '\'' +
                ", intro_tr='" + intro_tr + '\'' +
                '}';
    }
}
