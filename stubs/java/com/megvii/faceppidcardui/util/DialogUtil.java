// Stand-in for Megvii's DialogUtil: shows a message in a dialog with an OK button.
package com.megvii.faceppidcardui.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {
    private final Activity activity;

    public DialogUtil(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show();
    }
}
