/*
 * A tab item inflated from main_tab_layout. Its label and icon come from the main_tab XML
 * attributes. setChecked toggles the icon's selected state and switches the label between two
 * colors.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

public class MainTabView extends LinearLayout{

    private Context context;

    private String tabName;
    private Drawable tabRes;
    private int index;
    private ImageView btn;
    private TextView tv;
    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray attributs = context.obtainStyledAttributes(attrs, R.styleable.main_tab);
        // attribute indices within R.styleable.main_tab
        tabName = attributs.getString(2);
        // The drawable and name are stored in fields before the typed array is recycled, because
        // initView applies them afterwards.
        tabRes = attributs.getDrawable(1);
        index = attributs.getInt(0, 0);
        attributs.recycle();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.main_tab_layout, this);
        btn = (ImageView) findViewById(R.id.main_rad);
        tv = (TextView) findViewById(R.id.main_txt);
        tv.setText(tabName);
        btn.setImageDrawable(tabRes);
    }

    public void setChecked(boolean checked) {
        btn.setSelected(checked);
        // The checked state uses cursor_handle_color and the unchecked state uses c_a7a7a7, and
        // the icon's selected flag follows the same boolean.
        tv.setTextColor(checked?getResources().getColor(R.color.cursor_handle_color):getResources().getColor(R.color.c_a7a7a7));
    }
}
