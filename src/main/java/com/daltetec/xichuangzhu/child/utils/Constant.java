/*
 * Shared constants and process-wide mutable state: intent action strings, distinct integer codes,
 * remote URLs, a font asset path, and static fields any class can read or set.
 */
package com.daltetec.xichuangzhu.child.utils;

public class Constant {
    public static final String INTENT_ACTION_BINDPHONE = "BIND_PHONE_NUM";
    public static final String INTENT_ACTION_CHGPHONE = "CHANGE_PHONE_NUM";
    public static final String INTENT_ACTION_RESTPASW = "RESET_PASSWORD";
    public static final String INTENT_ACTION_REGISTER = "REGISTER_APP";

    public static final int REQ_CODE_ADD_RECMD = 541;
    public static final int REQ_CODE_ADD_ERRATA = 542;
    public static final int REQ_CODE_ORI_UPDATE = 27;
    public static final int REQ_CODE_POST_COMMENT = 211;
    public static final int REQ_CODE_REPLY_COMMENT = 212;

    public static final int REQ_CODE_CHANGE_PHONE = 5711;
    public static final int REQ_CODE_CHANGE_PASWD = 5712;

    public final static String LOGO = "http://bigfile.poetry-app.example/App@300.png";

    public static final String DEFAULT_AVATAR_URL="https://dn-9pq709je.qbox.me/13bf5d1bcca91502.png";
    public static final String HUAWENFANGSONG = "fonts/huawenfangsong_jianti.ttf";
    public final static String CARD_URL = "http://web.poetry-app.example/spdb-card";

    /**
     * These static flags and staticPostID live only in memory, start as false and empty, and
     * return to those values whenever the process restarts.
     */
    public static boolean hasEditQuote = false;

    public static boolean hasSelectChannel = false;
    public static boolean hasDayChannel = false;

    public static String staticPostID = "";
}
