/*
 * Hosts one WebView page in a fragment and serves as the IWebPageView callback target for the
 * chrome and view clients it installs. getInstance packs url and htmlTpe into the arguments.
 * onViewCreated configures settings, wires the clients, the JavaScript bridge and the back-key
 * listener, then picks the address and loads it. The clients call back here to drive the progress
 * bar, show or hide the page, attach or detach a fullscreen video holder on the activity's decor
 * view, and open file choosers or other apps. The WebView is destroyed together with the
 * fragment's view.
 */
package com.norlabex.weishuo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.utils.API;
import com.norlabex.weishuo.web.FullscreenHolder;
import com.norlabex.weishuo.web.IWebPageView;
import com.norlabex.weishuo.web.MyJavascriptInterface;
import com.norlabex.weishuo.web.MyWebChromeClient;
import com.norlabex.weishuo.web.MyWebViewClient;
import com.norlabex.weishuo.web.WebTools;
import com.norlabex.weishuo.widget.WebProgress;

/**
 * 显示一个网页：url 为空时按 htmlTpe 拼出后台的 H5 页面地址；系统返回键先在网页里后退
 */
public class WebViewFragment extends Fragment implements IWebPageView {
    private WebView webView;
    private WebProgress mProgressBar;
    /**
     * Fullscreen video container. It is set by fullViewAddView and cleared by hindVideoFullView,
     * which also detaches it.
     */
    private FrameLayout videoFullView;

    /**
     * Either argument may be null; onViewCreated decides which one is used.
     */
    public static WebViewFragment getInstance(String url, String htmlTpe) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("htmlTpe", htmlTpe);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comm_webview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared layout also contains an id-card view, which this page hides.
        view.findViewById(R.id.view_idcard).setVisibility(View.GONE);
        webView = view.findViewById(R.id.web_detail);
        mProgressBar = view.findViewById(R.id.pb_progress);
        // Shown before loading starts and hidden again in onPageFinished.
        mProgressBar.show();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Fixed at 100 percent, so the system font-size setting does not scale page text.
        settings.setTextZoom(100);
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new MyWebViewClient(this));
        // Page scripts reach MyJavascriptInterface under the JavaScript name injectedObject.
        webView.addJavascriptInterface(new MyJavascriptInterface(getActivity()), "injectedObject");
        // 网页里能后退时，返回键先后退
        webView.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP is consumed; the matching ACTION_DOWN returns false. When the page
            // has no history, both events pass on to the host's normal back handling.
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // Missing arguments leave both values null.
        String url = getArguments() == null ? null : getArguments().getString("url");
        String htmlTpe = getArguments() == null ? null : getArguments().getString("htmlTpe");
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(htmlTpe)) {
            // A non-empty url always wins. Otherwise every occurrence of aboutOur in API.ABOUT_US
            // is replaced with htmlTpe; for example, htmlTpe privacy turns the aboutOur segment
            // into privacy.
            url = API.ABOUT_US.replace("aboutOur", htmlTpe);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView along with the view; the field still references the destroyed
        // instance afterwards.
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        // INVISIBLE keeps the WebView's layout space, unlike GONE.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startProgress(int newProgress) {
        // Progress values from the chrome client go straight to the custom progress bar.
        mProgressBar.setWebProgress(newProgress);
    }

    @Override
    public void fullViewAddView(View view) {
        // The decor view is cast to FrameLayout, so the holder stacks over the whole window rather
        // than only this fragment.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        // Each call creates a new holder and overwrites the field.
        videoFullView = new FullscreenHolder(getActivity());
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindVideoFullView() {
        // The null check makes repeated calls harmless. Removal goes through the holder's current
        // parent, which is the decor view it was added to.
        if (videoFullView != null) {
            ((ViewGroup) videoFullView.getParent()).removeView(videoFullView);
            videoFullView = null;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Forwarded to the host activity, since a fragment cannot set orientation itself.
        getActivity().setRequestedOrientation(requestedOrientation);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return videoFullView;
    }

    @Override
    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    @Override
    public void startFileChooserForResult(Intent intent, int code) {
        // Started from the fragment, so the result returns to this fragment's onActivityResult.
        startActivityForResult(intent, code);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        // Pairs with the show call in onViewCreated.
        mProgressBar.hide();
    }

    @Override
    public boolean isOpenThirdApp(String url) {
        // Delegates to WebTools.handleThirdApp with the host activity and returns its answer
        // unchanged.
        return WebTools.handleThirdApp(getActivity(), url);
    }
}
