/*
 * Methods exposed to page JavaScript through the @JavascriptInterface annotation. Only imageClick
 * acts, opening the image URL in another app; the other two just write debug logs.
 */
package com.norlabex.weishuo.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * 网页通过 window.injectedObject 调用的方法
 */
public class MyJavascriptInterface {
    private final Context context;

    public MyJavascriptInterface(Context context) {
        this.context = context;
    }

    /**
     * 点击网页图片：用系统查看器打开原图
     */
    @JavascriptInterface
    public void imageClick(String src) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        // NEW_TASK is needed when the context is not an activity. Resolving first means a URL with
        // no handler is ignored instead of throwing ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(src)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 点击网页列表项
     */
    @JavascriptInterface
    public void textClick(String type, String itemPk) {
        Log.d("MyJavascriptInterface", "textClick type=" + type + " item_pk=" + itemPk);
    }

    /**
     * 网页源码
     */
    @JavascriptInterface
    public void showSource(String html) {
        Log.d("MyJavascriptInterface", "showSource " + html);
    }
}
