package com.daltetec.xichuangzhu.child.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

/**
 * Maps the remote "UserNotification" class: a message to "user" (or to everyone with kind 1) from
 * "sender".
 */
@AVClassName("UserNotification")
public class UserNotification extends AVObject {
    public AVUser getUSER() {
        return getAVUser("sender");
    }

    public String getCONTENT() {
        return getString("content");
    }
}
