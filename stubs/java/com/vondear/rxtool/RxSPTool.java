// Stand-in for RxTool's RxSPTool: strings kept in the app's SharedPreferences.
package com.vondear.rxtool;

import android.content.Context;

public class RxSPTool {
    private static final String FILE = "config";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
