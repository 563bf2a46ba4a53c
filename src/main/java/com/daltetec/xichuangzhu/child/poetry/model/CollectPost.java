/*
 * Reads boolean flags for the isWorkWriting, isWorkNote and isWorkAudio fields of an AVObject
 * registered under class name CollectPost.
 */
package com.daltetec.xichuangzhu.child.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("CollectPost")
public class CollectPost extends AVObject {
    public boolean getIsWorkWriting() {
        return getBoolean("isWorkWriting");
    }

    public boolean getIsWorkNote() {
        return getBoolean("isWorkNote");
    }

    public boolean getIsWorkAudio() {
        return getBoolean("isWorkAudio");
    }
}
