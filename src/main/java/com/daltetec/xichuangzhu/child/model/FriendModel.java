package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVUser;

/**
 * Pairs an AVUser with an int checkState that callers set and read. Both fields are mutable, and
 * nothing here checks the range of checkState.
 */
public class FriendModel {
    private AVUser avUser;
    private int checkState;

    public FriendModel(AVUser avUser, int checkState) {
        this.avUser = avUser;
        this.checkState = checkState;
    }

    public AVUser getAvUser() {
        return avUser;
    }

    public void setAvUser(AVUser avUser) {
        this.avUser = avUser;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
