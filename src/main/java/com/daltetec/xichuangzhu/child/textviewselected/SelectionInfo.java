/*
 * Plain mutable holder for a selection's start, end and text.
 */
package com.daltetec.xichuangzhu.child.textviewselected;

public class SelectionInfo {
    public int mStart;
    public int mEnd;
    public String mSelectionContent;
}
