/*
 * Keeps the clear icon in the right compound drawable slot only while the field is focused and not
 * empty. Both text changes and focus changes call updateClear to check again. onTouchEvent tests
 * whether a finger release falls over the icon and, if it does, empties the field.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.daltetec.xichuangzhu.child.utils.Utils;

/**
 * EditText that shows a clear button on the right while it has focus and text. Tapping the
 * button empties the field.
 */
public class AutoClearEditText extends EditText {
    /**
     * The bounds are set once in the constructor, and onTouchEvent uses their width as the hit
     * area.
     */
    private final Drawable clear;

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to 20
        // dp, for example 60 px at density 3.
        int size = Utils.dip2px(context, 20);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, so text given in the layout without focus shows no icon.
        updateClear();
    }

    private void updateClear() {
        // The left, top and bottom drawables are read back and passed through, so only the right
        // slot changes.
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon's width to the left of the right padding: width 300, padding 10
        // and icon 60 accept any x above 230. Acting on ACTION_UP and returning true consumes the
        // tap.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clear.getBounds().width()) {
            // Emptying the text fires onTextChanged, which removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
