/*
 * Stateless web helpers: one builds a minimal HTML page around a video URL, and the other hands
 * non-web links to an installed app.
 */
package com.norlabex.weishuo.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 网页相关的小工具
 */
public class WebTools {

    /**
     * 低版本系统直接播放 mp4 地址时，用一段带 video 标签的网页包起来
     */
    public static String getVideoHtmlBody(String videoUrl) {
        // The URL is inserted as is into the src attribute. Zero margin and a black background let
        // the player fill the width.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;background:#000\">"
                + "<video controls autoplay width=\"100%\" src=\"" + videoUrl + "\"></video>"
                + "</body></html>";
    }

    /**
     * tel:、weixin://、alipays:// 等链接交给能处理的应用；没有能处理的应用返回 false
     */
    public static boolean handleThirdApp(Activity activity, String url) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking for a handler first avoids ActivityNotFoundException; returning false lets the
        // caller fall back.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
