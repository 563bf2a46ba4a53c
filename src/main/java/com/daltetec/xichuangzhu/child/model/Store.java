package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps the remote "Store" class: the header of the store page.
 */
@AVClassName("Store")
public class Store extends AVObject {
    public String getName() {
        return getString("name");
    }

    public String getDesc() {
        return getString("desc");
    }

    /**
     * Banner URL, or "" when there is no banner file.
     */
    public String getBanner() {
        try {
            return getAVFile("banner").getUrl();
        } catch (Exception e) {
            return "";
        }
    }
}
