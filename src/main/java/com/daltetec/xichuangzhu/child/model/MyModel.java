package com.daltetec.xichuangzhu.child.model;

/**
 * Header row of the category grids: a collection kind's name (its id is not kept).
 */
public class MyModel {
    private String name;

    public MyModel(String id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
