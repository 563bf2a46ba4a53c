package com.daltetec.xichuangzhu.child.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextTools {

    /**
     * Bolds every occurrence of part in text. Returns null when either is empty.
     */
    public static SpannableStringBuilder boldTxt(String text, String part) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(part)) {
            return null;
        }
        return mark(text, part, true);
    }

    /**
     * Colours every occurrence of key in text. A null text gives an empty builder.
     */
    public static SpannableStringBuilder highlight(String text, String key) {
        return mark(text == null ? "" : text, key, false);
    }

    private static SpannableStringBuilder mark(String text, String part, boolean bold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (TextUtils.isEmpty(part)) {
            return builder;
        }
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            Object span = bold ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(0xffd33a31);
            builder.setSpan(span, i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
