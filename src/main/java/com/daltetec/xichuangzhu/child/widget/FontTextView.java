package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.XichuangzhuApplication;

/**
 * TextView drawn in the font style the user chose (XichuangzhuApplication.getTypeface).
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface();
    }

    /**
     * Applies the current font style, for example after it was switched.
     */
    public void setTypeface() {
        setTypeface(XichuangzhuApplication.getInstance().getTypeface());
    }
}
