/*
 * Base activity for the library's screens; it hides the soft keyboard whenever the screen pauses.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * easeui 页面的基类：离开页面时收起软键盘
 */
public class EaseBaseActivity extends FragmentActivity {

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only when some view has focus, whose window token is used to hide the keyboard.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onPause();
    }
}
