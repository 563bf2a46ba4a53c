/*
 * A dialog pinned to the bottom of the screen that lists string menu items. Builder inflates the
 * menu_dialog panel when it is constructed. Its setters only record the title and cancel flags.
 * showItem then binds the items to the list, applies the title and flags, sets the panel as
 * content, and shows the dialog. onCreate stretches the window to screen width at the bottom.
 */
package com.daltetec.xichuangzhu.child.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;
import com.daltetec.xichuangzhu.child.utils.Utils;

import java.util.List;

public class MenuDialog extends Dialog {
    /**
     * Protected, so instances come from Builder; this overload applies the AlertChooser style.
     */
    protected MenuDialog(Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;
    }

    protected MenuDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window wnd = getWindow();
        final WindowManager.LayoutParams lp = wnd.getAttributes();
        // A padding of 0dp makes the width equal the screen width; a nonzero value would narrow
        // both sides equally.
        int padding = Utils.dip2px(context, 0);
        lp.width = Utils.getScreenWidth(context) - padding * 2;
        lp.gravity = Gravity.BOTTOM;
        // A zero y offset keeps the window flush with the bottom edge.
        lp.y = 0;
        wnd.setAttributes(lp);
    }

    private Context context;

    /**
     * Setter values are only applied in showItem, so setters must be called before it to take
     * effect.
     */
    public static class Builder {
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private Context context;
        private CharSequence title;

        private View iPanel;
        private LinearLayout titleLine;
        private TextView iTitle;
        private NoScrollListView menuList;
        private ArrayAdapter<String> adapter;

        private MenuDialog chooser;


        public Builder(Context context) {
            chooser = new MenuDialog(context);
            this.context = context;
            init();
        }

        public Builder(Context context, int themeResId) {
            chooser = new MenuDialog(context, themeResId);
            this.context = context;
            init();
        }

        private void init() {
            // Inflated without a parent; showItem later sets it as the dialog's content view.
            iPanel = LayoutInflater.from(context).inflate(R.layout.menu_dialog, null);
            titleLine = (LinearLayout) iPanel.findViewById(R.id.titleLine);
            iTitle = (TextView) iPanel.findViewById(R.id.title);
            menuList = (NoScrollListView) iPanel.findViewById(R.id.menuList);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            // Resource titles are resolved to text immediately; a title of null means the title
            // row is hidden.
            title = context.getResources().getString(resId);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public void dismiss() {
            // Delegates to the dialog created in the constructor.
            chooser.dismiss();
        }

        public void showItem(List<String> menuItems, AdapterView.OnItemClickListener menuListener) {
            // Each call builds a new adapter that places each string in tv_menu of
            // popupwindow_layout_item.
            adapter = new ArrayAdapter<String>(context, R.layout.popupwindow_layout_item, R.id.tv_menu,menuItems);
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(menuListener);
            // A null title hides the whole title row instead of showing an empty one.
            if (title != null) {
                titleLine.setVisibility(View.VISIBLE);
                iTitle.setText(title);
            } else {
                titleLine.setVisibility(View.GONE);
            }

            // Cancel flags are applied here, at show time, not when the setters are called.
            chooser.setCancelable(cancelable);
            chooser.setCanceledOnTouchOutside(canceledOnTouchOutside);
            chooser.setContentView(iPanel);

            chooser.show();
        }

    }
}
