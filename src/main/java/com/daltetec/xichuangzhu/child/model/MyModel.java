package com.daltetec.xichuangzhu.child.model;

/**
 * Header row of the category grids: a collection kind's id and name.
 */
public class MyModel {
    private String id;
    private String name;

    public MyModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
