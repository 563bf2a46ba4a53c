/*
 * Callback contract receiving selected text for selection, excerpt and search actions.
 */
package com.daltetec.xichuangzhu.child.textviewselected;

public interface OnSelectListener {
    void onTextSelected(CharSequence content);

    void onExcerptClicked(CharSequence content);

    void onSearch(CharSequence content);
}
