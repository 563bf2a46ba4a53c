/*
 * Builder collects colors and the handle size, and build() wires three listeners onto the
 * TextView. The touch listener records the finger position, a long click turns it into a
 * one-character selection, and a click clears the selection. select() is the only place that moves
 * the highlight, updates selectionInfo and notifies the listener. The handles and the menu only
 * read selectionInfo to place themselves.
 */
package com.daltetec.xichuangzhu.child.textviewselected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.utils.CommonUtils;
import com.daltetec.xichuangzhu.child.utils.ToastUtils;
import com.daltetec.xichuangzhu.child.utils.Utils;

/**
 * Text selection on a TextView. A long press selects the character under the finger; two handles
 * below the text move the start and end, and a bar above it offers 复制 (copy), 摘录 (excerpt)
 * and 搜索 (search). The selected text goes to the OnSelectListener as a String. A tap on the text
 * clears the selection.
 */
public class SelectableTextHelper {
    /**
     * Index order matters: the menu's click handler treats 0 as copy, 1 as excerpt and any other
     * index as search.
     */
    private static final String[] ACTIONS = {"复制", "摘录", "搜索"};

    private final TextView textView;
    private final Context context;
    private final int selectedColor;
    private final int handleSize;
    private final int handleColor;
    private final SelectionInfo selectionInfo = new SelectionInfo();
    private BackgroundColorSpan span;
    private OnSelectListener listener;
    private CursorHandle startHandle;
    private CursorHandle endHandle;
    private PopupWindow menu;
    private int touchX;
    /**
     * Last touch point in view coordinates, kept because the long-click callback carries no
     * position.
     */
    private int touchY;

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        context = textView.getContext();
        selectedColor = builder.selectedColor;
        handleColor = builder.cursorHandleColor;
        handleSize = Utils.dip2px(context, builder.cursorHandleSizeInDp);
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // Returning false leaves the event to the TextView, so long click and click still
                // fire.
                return false;
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int length = textView.getText().length();
                // With empty text the long press is not consumed and no selection starts.
                if (length == 0) {
                    return false;
                }
                // Clamped to the last character so the one-character range stays inside the text;
                // e.g. with length 5, a press past the end gives offset 4 and selects 4..5.
                int offset = Math.max(0, Math.min(length - 1, textView.getOffsetForPosition(touchX, touchY)));
                select(offset, offset + 1);
                showSelectView();
                return true;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectView();
                resetSelectionInfo();
            }
        });
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the handles and the action bar; the highlight stays until resetSelectionInfo.
     */
    public void hideSelectView() {
        // The three popups are created together, so a non-null startHandle means endHandle and
        // menu exist too.
        if (startHandle != null) {
            startHandle.popup.dismiss();
            endHandle.popup.dismiss();
            menu.dismiss();
        }
    }

    public void resetSelectionInfo() {
        if (textView.getText() instanceof Spannable) {
            ((Spannable) textView.getText()).removeSpan(span);
        }
        selectionInfo.mStart = 0;
        selectionInfo.mEnd = 0;
        selectionInfo.mSelectionContent = null;
    }

    private void select(int start, int end) {
        // Plain text is set again with the SPANNABLE buffer type so spans can be attached; after
        // the first call the same Spannable is reused.
        if (!(textView.getText() instanceof Spannable)) {
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        }
        Spannable text = (Spannable) textView.getText();
        // Only one highlight exists at a time: the old span is removed before a new one covers
        // start..end.
        text.removeSpan(span);
        span = new BackgroundColorSpan(selectedColor);
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectionInfo.mStart = start;
        selectionInfo.mEnd = end;
        selectionInfo.mSelectionContent = text.subSequence(start, end).toString();
        // The listener hears every change, including each step of a handle drag, not only the
        // final selection.
        if (listener != null) {
            listener.onTextSelected(selectionInfo.mSelectionContent);
        }
    }

    private void showSelectView() {
        // Handles and menu are built on the first show and then reused for the helper's lifetime.
        if (startHandle == null) {
            startHandle = new CursorHandle(true);
            endHandle = new CursorHandle(false);
            menu = createMenu();
        }
        startHandle.show();
        endHandle.show();
        showMenu();
    }

    private PopupWindow createMenu() {
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xee333333);
        int pad = Utils.dip2px(context, 10);
        for (int i = 0; i < ACTIONS.length; i++) {
            final int action = i;
            TextView item = new TextView(context);
            item.setText(ACTIONS[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = selectionInfo.mSelectionContent;
                    hideSelectView();
                    resetSelectionInfo();
                    if (action == 0) {
                        CommonUtils.copyToClipboard(context, content);
                        ToastUtils.shortShowToast("复制成功");
                    } else if (listener != null && action == 1) {
                        listener.onExcerptClicked(content);
                    } else if (listener != null) {
                        listener.onSearch(content);
                    }
                }
            });
            bar.addView(item);
        }
        // Measuring up front gives showMenu a bar height to lift it above the text before it is
        // first shown.
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the action bar just above the first selected line.
     */
    private void showMenu() {
        Layout layout = textView.getLayout();
        int[] location = new int[2];
        textView.getLocationOnScreen(location);
        // y is the selected line's top minus the bar height and half a handle, e.g. a line top of
        // 400 px, a 120 px bar and 40 px handles give 400 - 120 - 20 = 260 px, plus the view's
        // screen position and padding.
        int x = location[0] + textView.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(selectionInfo.mStart);
        int y = location[1] + textView.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(selectionInfo.mStart))
                - menu.getContentView().getMeasuredHeight() - handleSize / 2;
        if (menu.isShowing()) {
            // Both coordinates are clamped to 0 so a selection near the screen top keeps the bar
            // on screen; -1 keeps the current size.
            menu.update(Math.max(0, x), Math.max(0, y), -1, -1);
        } else {
            menu.showAtLocation(textView, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        }
    }

    /**
     * A round handle under the start or end of the selection; dragging it moves that end.
     */
    private class CursorHandle extends View {
        private final boolean isStart;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final PopupWindow popup;

        CursorHandle(boolean isStart) {
            super(context);
            this.isStart = isStart;
            paint.setColor(handleColor);
            popup = new PopupWindow(this, handleSize, handleSize);
            popup.setClippingEnabled(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = handleSize / 2f;
            canvas.drawCircle(r, r, r, paint);
            // The square corner points at the selection edge.
            canvas.drawRect(isStart ? r : 0, 0, isStart ? handleSize : r, r, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The menu hides while a handle is dragged and comes back at the new place on
                    // release.
                    menu.dismiss();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int[] location = new int[2];
                    textView.getLocationOnScreen(location);
                    // The finger's raw point is made relative to the TextView and raised by
                    // handleSize, because the handle hangs below the line it controls.
                    int offset = textView.getOffsetForPosition(event.getRawX() - location[0],
                            event.getRawY() - location[1] - handleSize);
                    // A move that would make start reach or pass end, or end reach or pass start,
                    // is ignored, so the selection always keeps at least one character.
                    if (isStart && offset >= 0 && offset < selectionInfo.mEnd) {
                        select(offset, selectionInfo.mEnd);
                    } else if (!isStart && offset > selectionInfo.mStart) {
                        select(selectionInfo.mStart, offset);
                    }
                    // Both handles are placed again from selectionInfo after every move, so a
                    // dragged handle jumps from character edge to character edge and never follows
                    // the finger freely.
                    startHandle.show();
                    endHandle.show();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    showMenu();
                    break;
            }
            return true;
        }

        void show() {
            Layout layout = textView.getLayout();
            int offset = isStart ? selectionInfo.mStart : selectionInfo.mEnd;
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            // The start handle shifts left by its own width so its square corner meets the edge
            // from the left, while the end handle starts at the edge. Both hang from the bottom of
            // the line holding their offset.
            int x = location[0] + textView.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(offset) - (isStart ? handleSize : 0);
            int y = location[1] + textView.getTotalPaddingTop() + layout.getLineBottom(layout.getLineForOffset(offset));
            if (popup.isShowing()) {
                popup.update(x, y, -1, -1);
            } else {
                popup.showAtLocation(textView, Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    /**
     * Any color left unset stays 0, which as an ARGB color is fully transparent.
     */
    public static class Builder {
        private final TextView textView;
        private int selectedColor;
        private int cursorHandleColor;
        private float cursorHandleSizeInDp;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float dp) {
            cursorHandleSizeInDp = dp;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
