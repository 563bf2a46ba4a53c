// Replacement of com.custom.vg.list.OnItemClickListener: item click callback of CustomListView.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
