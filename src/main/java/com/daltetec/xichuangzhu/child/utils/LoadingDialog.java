package com.daltetec.xichuangzhu.child.utils;

import android.app.Dialog;
import android.content.Context;

import com.daltetec.xichuangzhu.child.R;

/**
 * Modal progress dialog in the LoadingDialogStyle theme. The back key closes it, a touch
 * outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
