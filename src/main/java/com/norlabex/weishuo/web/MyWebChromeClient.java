/*
 * Forwards progress and titles to IWebPageView and manages HTML5 full-screen video. mCustomView
 * and mCustomViewCallback are set together on show and cleared together on hide, so a non-null
 * mCustomView marks full screen. Show switches to landscape and swaps the web view for the video
 * container; hide reverses this in portrait.
 */
package com.norlabex.weishuo.web;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把加载进度、标题和网页视频全屏交给 IWebPageView
 */
public class MyWebChromeClient extends WebChromeClient {
    private final IWebPageView mIWebPageView;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public MyWebChromeClient(IWebPageView webPageView) {
        mIWebPageView = webPageView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mIWebPageView.startProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mIWebPageView.onReceivedTitle(view, title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // 已在全屏时不再叠加
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mIWebPageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mIWebPageView.hindWebView();
        mIWebPageView.fullViewAddView(view);
        mIWebPageView.showVideoFullView();
    }

    @Override
    public void onHideCustomView() {
        // Without a current custom view there is nothing to restore, so repeated hide calls do
        // nothing.
        if (mCustomView == null) {
            return;
        }
        mIWebPageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIWebPageView.hindVideoFullView();
        mIWebPageView.showWebView();
        // Tells the web view the full-screen view is gone, then clears both fields so the next
        // show is accepted.
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        mCustomViewCallback = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mIWebPageView.getVideoLoadingProgressView();
    }
}
