// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a follow/unfollow.
package com.avos.avoscloud;

public abstract class FollowCallback {
    public abstract void done(AVObject object, AVException e);
}
