// Stand-in for Megvii's Screen: records the screen size that the scan screen lays itself out by.
package com.megvii.faceppidcardui.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {
    public static int mWidth, mHeight;

    public static void initialize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
    }
}
