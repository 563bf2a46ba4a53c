/*
 * Maps one row of the ORMLite table "collection_kinds": id, show_order, name and name_tr, all held
 * as strings. getName returns name_tr instead of name when getFanjian() is "2" and name_tr is
 * non-empty. The other accessors pass their fields through unchanged.
 */
package com.daltetec.xichuangzhu.child.model;

import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_kinds")
public class CollectionKinds {
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "show_order")
    private String show_order;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    /**
     * ORMLite needs this to build an instance when reading a row, and it then fills the annotated
     * fields.
     */
    public CollectionKinds() {
    }

    public CollectionKinds(String id, String show_order, String name, String name_tr) {
        this.id = id;
        this.show_order = show_order;
        this.name = name;
        this.name_tr = name_tr;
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

    /**
     * Example: with getFanjian() "2" and name_tr "", this returns name. A null name_tr also falls
     * back, because TextUtils.isEmpty treats null as empty.
     */
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(name_tr)){
            return name_tr;
        }else {
            return name;
        }
    }

    public void setName(String name) {
        // Sets only name, so with getFanjian() "2" and a non-empty name_tr, getName keeps
        // returning name_tr.
        this.name = name;
    }

    public String getName_tr() {
        return name_tr;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    @Override
    public String toString() {
        return "CollectionKinds{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", name='" + name + '\'' +
                ", name_tr='" + name_tr + '\'' +
                '}';
    }
}
