// Stand-in for RxTool's RxTimeTool: formatting dates.
package com.vondear.rxtool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RxTimeTool {
    public static String date2String(Date time, DateFormat format) {
        return format.format(time);
    }

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getCurTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
