/*
 * Converts dp to pixels, adding 0.5 before truncation to round: 10 dp at density 2.75 is 27.5 +
 * 0.5, giving 28.
 */
package com.norlabex.weishuo.video.util;

import android.content.Context;

public class Utils {

    public static int dip2px(Context context, int dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
