/*
 * Builds and immediately shows three dialogs in the LoadingDialogStyle theme: a loading message, a
 * one-button hint and a menu anchored to the bottom of the window. Each inflates its layout, fills
 * the dialog with it and returns the dialog so the caller can dismiss it later. Any exception from
 * show is swallowed, so the returned dialog may not be on screen.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.child.R;

public class DialogFactory {
    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_consume_time, null);
        TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg);// 提示文字
        tvMsg.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog

        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        try {
            loadingDialog.show();
        } catch (Exception e) {

        }
        return loadingDialog;

    }
    public static Dialog hintDialog(Context context, String msg) {
        // Null is replaced with an empty string before it reaches setText.
        if(msg==null){
            msg="";
        }
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common_hint, null);
        TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg);// 提示文字
        tvMsg.setText(msg);
        final Dialog loadingDialog = new Dialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        // The sure button only dismisses the dialog; the caller gets no callback for it.
        v.findViewById(R.id.sure_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });
        try {
            loadingDialog.show();
        } catch (Exception e) {

        }
        return loadingDialog;
    }

    /**
     * Unlike the other two, this one does not call setCancelable, so back-key cancelling follows
     * the Dialog default.
     */
    public static Dialog verifyCodeMenu(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.verify_code_menu, null);
        final Dialog loadingDialog = new Dialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        v.findViewById(R.id.cancle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });
        // Gravity is applied to the window before show so the menu appears along the bottom edge.
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        try {
            loadingDialog.show();
        } catch (Exception e) {

        }
        return loadingDialog;
    }
}
