/*
 * Short toast helpers; every overload ends in Toast.makeText with LENGTH_SHORT.
 */
package com.norlabex.weishuo.utils;

import android.content.Context;
import android.widget.Toast;

import com.norlabex.weishuo.DemoApplication;

public class ToastUtil {

    public static void showToast(String msg) {
        // Uses the application context stored in DemoApplication, so the caller needs no context
        // of its own.
        showToast(DemoApplication.applicationContext, msg);
    }

    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }
}
