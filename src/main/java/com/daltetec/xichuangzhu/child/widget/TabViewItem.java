/*
 * A tab label with an underline, built from the name passed to the constructor. show() marks it
 * selected with the underline and a color from resources, and hide() removes the underline and
 * greys the text.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

public class TabViewItem extends LinearLayout {

	Context context;
	private String name;
	TextView tabname;
	TextView underLine;
	public TabViewItem(Context context, String name) {
		super(context);
		this.context = context;
		this.name = name;
		initView();
	}

	private void initView() {

		inflate(context, R.layout.product_tab_item_layout, this);
		tabname = (TextView) findViewById(R.id.tab_name);
		underLine = (TextView) findViewById(R.id.tab_underline);
		tabname.setText(name);
	}
	
	public void show() {
		underLine.setVisibility(VISIBLE);
		tabname.setTextColor(context.getResources().getColor(R.color.cursor_handle_color));
	}
	public void hide() {
		underLine.setVisibility(GONE);
		// A fixed opaque ARGB grey, not read from resources.
		tabname.setTextColor(0xffbbbbbb);
	}
}
