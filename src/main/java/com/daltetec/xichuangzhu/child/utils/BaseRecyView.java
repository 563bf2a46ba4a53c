/*
 * Abstract base whose subclasses must implement attachrec, onRefresh and onLoad.
 */
package com.daltetec.xichuangzhu.child.utils;

public abstract class BaseRecyView {
    public abstract void attachrec();
    public abstract void onRefresh();

    public abstract void onLoad();
}
