/*
 * A PopupWindow subclass that holds a social-sharing service reference, starting out null.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.widget.PopupWindow;

import com.umeng.analytics.social.UMSocialService;

public class SharePopupWindow extends PopupWindow {

    private UMSocialService umSocialService = null;
    /**
     * Implicitly calls PopupWindow's no-argument constructor.
     */
    public SharePopupWindow(){

    }


}
