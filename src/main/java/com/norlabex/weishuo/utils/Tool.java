/*
 * Assorted static helpers for phone number checks, JSON output, keyboard and screen handling,
 * price and time formatting, package queries, and a bridge to the Kotlin image loader. The methods
 * share no state.
 */
package com.norlabex.weishuo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tool {

    /**
     * 手机号码：1 开头的 11 位数字
     */
    public static boolean checkPhoneNum(String phone) {
        // The number is eleven digits: 1, then 3-9, then nine more, so a number starting with 12
        // fails. matches() tests the whole string, so spaces or a +86 prefix also fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String getGson(Object object) {
        // Serializes with a fresh default Gson instance on each call.
        return new Gson().toJson(object);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideInputMethod(Context context, View view) {
        // A null view has no window token to pass, so nothing is done.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 弹出软键盘
     */
    public static void showInputSoft(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 金额保留两位小数，如 "5" 为 "5.00"；空或不是数字时为 "0.00"
     */
    public static String formatPrice(String price) {
        try {
            // Rounding is HALF_UP, so "2.345" gives "2.35" and "1E+3" gives "1000.00". A null
            // price throws NullPointerException and a non-number throws NumberFormatException;
            // both are caught below.
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    /**
     * 时间精确到分钟："yyyy-MM-dd HH:mm:ss" 或毫秒数转为 "yyyy-MM-dd HH:mm"，无法解析时原样返回
     */
    public static String formatDateHM(String time) {
        if (time == null) return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            // A string of digits only is read as epoch milliseconds; anything else must begin with
            // yyyy-MM-dd HH:mm:ss. Output drops the seconds and uses the default time zone. An
            // empty string, or digits that overflow long, fall through to the catch and are
            // returned unchanged.
            Date date = time.matches("\\d+") ? new Date(Long.parseLong(time))
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            return format.format(date);
        } catch (ParseException | NumberFormatException e) {
            return time;
        }
    }

    /**
     * 应用是否已安装，且有 launcherActivity 这个界面
     */
    public static boolean checkAppInstalled(Context context, String packageName, String launcherActivity) {
        Intent intent = new Intent().setComponent(new ComponentName(packageName, launcherActivity));
        // Resolves the explicit component; null means the package or that activity is absent.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * @param isCode true 取 versionCode，false 取 versionName
     */
    public static String getAppVersion(Context context, boolean isCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is converted to a string so both branches return String. A lookup
            // failure yields an empty string.
            return isCode ? String.valueOf(info.versionCode) : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 加载圆角图片，同 MyFunction 的 ImageView.loadUrlRoundedCorners
     */
    public static void loadUrlRoundedCorners(String url, ImageView imageView) {
        // The argument order is swapped because the Kotlin extension takes the ImageView as its
        // receiver.
        MyFunctionKt.loadUrlRoundedCorners(imageView, url);
    }
}
