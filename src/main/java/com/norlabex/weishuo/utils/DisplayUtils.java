/*
 * Converts dp to pixels with rounding for positive values: 10dp at density 2.75 gives 27.5, plus
 * 0.5, truncated to 28.
 */
package com.norlabex.weishuo.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转像素，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
