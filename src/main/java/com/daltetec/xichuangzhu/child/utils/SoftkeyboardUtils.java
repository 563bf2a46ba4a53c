/*
 * Hides or shows the soft keyboard through InputMethodManager.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftkeyboardUtils {

    public static void closeSoftWareInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token belongs to the whole window, so this hides the keyboard
        // whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showSoftWareInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user, and the field
        // should already have focus.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
