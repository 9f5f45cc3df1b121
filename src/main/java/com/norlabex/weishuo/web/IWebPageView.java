/*
 * Callbacks through which the page's web clients drive the hosting screen. MyWebChromeClient calls
 * the progress, title and full-screen video methods; it hides the web view before adding and
 * showing the video container, and reverses that on exit. MyWebViewClient calls onPageFinished and
 * isOpenThirdApp.
 */
package com.norlabex.weishuo.web;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 承载网页的界面：WebViewClient / WebChromeClient 通过它更新进度、标题和全屏视频
 */
public interface IWebPageView {
    void showWebView();

    void hindWebView();

    void startProgress(int newProgress);

    void fullViewAddView(View view);

    void showVideoFullView();

    void hindVideoFullView();

    void setRequestedOrientation(int requestedOrientation);

    View getVideoLoadingProgressView();

    FrameLayout getVideoFullView();

    void startFileChooserForResult(Intent intent, int code);

    void onReceivedTitle(WebView view, String title);

    void onPageFinished(WebView webview, String url);

    /**
     * 非 http 链接交给第三方应用打开，返回 true 表示已处理
     */
    boolean isOpenThirdApp(String url);
}
