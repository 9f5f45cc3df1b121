/*
 * Keeps http and https navigation inside the WebView and routes other schemes to IWebPageView.
 */
package com.norlabex.weishuo.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * http(s) 链接留在本页打开，其它协议交给第三方应用；加载完成通知 IWebPageView
 */
public class MyWebViewClient extends WebViewClient {
    private final IWebPageView mIWebPageView;

    public MyWebViewClient(IWebPageView webPageView) {
        mIWebPageView = webPageView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // False lets the WebView load the page itself. For other schemes, the host's answer
            // decides whether the WebView's own loading is cancelled.
            return false;
        }
        return mIWebPageView.isOpenThirdApp(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mIWebPageView.onPageFinished(view, url);
    }
}
