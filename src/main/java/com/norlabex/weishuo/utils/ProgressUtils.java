/*
 * Keeps one static progress dialog. Showing a new one first dismisses the old one, and dismissing
 * always clears the reference.
 */
package com.norlabex.weishuo.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载框，同一时间只显示一个
 */
public class ProgressUtils {
    private static ProgressDialog dialog;

    public static void show_dialog(Context context) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the next show starts fresh and no
        // reference to the old dialog remains.
        dialog = null;
    }
}
