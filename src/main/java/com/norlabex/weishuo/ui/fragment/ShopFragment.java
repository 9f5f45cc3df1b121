/*
 * Hosts a web page in a WebView. It loads the shop URL stored for the user, or the default URL
 * when none is stored. `onActivityCreated` runs `initData`, which finds the views, configures the
 * WebView, and loads the page, in that order, because `initWebView` and `handleLoadUrl` use the
 * `webView` assigned by `loadWebView`. As the `IWebPageView`, it receives callbacks from the
 * chrome and web clients for progress, fullscreen video, file choosing and links to other apps.
 * After each page finishes, it injects scripts that send image clicks, list-item clicks and the
 * page's HTML to the "injectedObject" bridge.
 */
package com.norlabex.weishuo.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;
import com.norlabex.weishuo.web.FullscreenHolder;
import com.norlabex.weishuo.web.IWebPageView;
import com.norlabex.weishuo.web.MyJavascriptInterface;
import com.norlabex.weishuo.web.MyWebChromeClient;
import com.norlabex.weishuo.web.MyWebViewClient;
import com.norlabex.weishuo.web.WebTools;
import com.norlabex.weishuo.widget.WebProgress;
import com.vondear.rxtool.RxNetTool;

public class ShopFragment extends Fragment implements IWebPageView {

    /**
     * Used only when the user has no stored shop URL.
     */
    private String mUrl = "https://www.shop.example/";
    private FrameLayout videoFullView;
    private WebView webView;
    private WebProgress mProgressBar;
    private MyWebChromeClient mWebChromeClient;
    private ImageView ivBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comm_webview_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every later lookup goes through getView, so without a view initialisation is skipped.
        if (getView() == null) {
            return;
        }
        initData();
    }

    /**
     * 初始化webview相关
     */
    private void initData() {
        if (!TextUtils.isEmpty(UserInfo.getInstance().getShopUrl()))
            mUrl = UserInfo.getInstance().getShopUrl();
        loadWebView();
        initWebView();
        handleLoadUrl();
    }

    private void handleLoadUrl() {
        // On API 22 and below, an mp4 address is wrapped in an HTML body by WebTools and loaded as
        // data; everything else is loaded directly.
        if (!TextUtils.isEmpty(mUrl) && mUrl.endsWith("mp4") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String data = WebTools.getVideoHtmlBody(mUrl);
            webView.loadData(data, "text/html", "UTF-8");
        } else {
            webView.loadUrl(mUrl);
        }
    }

    private void loadWebView() {
        ivBack = getView().findViewById(R.id.iv_back);
        webView = getView().findViewById(R.id.web_detail);
        mProgressBar = getView().findViewById(R.id.pb_progress);
        mProgressBar.setColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        mProgressBar.show();
        ivBack.setVisibility(View.VISIBLE);
        // The back button only steps back through the web history; on the first page it does
        // nothing.
        ivBack.setOnClickListener((v) -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        getView().findViewById(R.id.view_idcard).setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(), IdCardVerifyActivity.class));
        });
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // Wide viewport, an initial scale of 100 and a text zoom of 100 fix page layout at its
        // natural size while still allowing pinch zoom.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//启用内置缩放装置
        webSettings.setDisplayZoomControls(false);//禁用默认缩放按钮

        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);

        webView.setInitialScale(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, http resources on https pages are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setTextZoom(100);

        mWebChromeClient = new MyWebChromeClient(this);
        webView.setWebChromeClient(mWebChromeClient);
        // 设置js sdk交互接口对象
        webView.addJavascriptInterface(new MyJavascriptInterface(getActivity()), "injectedObject");
        // 仅在这里拦截了网页操作。需要其他拦截在这里添加
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setOnLongClickListener(v -> handleLongImage());
    }

    /**
     * 网页长按
     */
    private boolean handleLongImage() {
        // The long press is consumed only when it lands on an image or an image link; returning
        // false otherwise lets the WebView handle it normally.
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            new AlertDialog.Builder(getActivity()).setItems(new String[]{"查看大图", "保存图片到相册"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hitTestResult.getExtra();
                }
            }).show();
            return true;
        }
        return false;
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startProgress(int newProgress) {
        mProgressBar.setWebProgress(newProgress);
    }

    @Override
    public void fullViewAddView(View view) {
        // The video view is wrapped in a FullscreenHolder added to the window's decor view;
        // showVideoFullView and hindVideoFullView act on that holder, so they need this method to
        // have run first.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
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
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

    @Override
    public View getVideoLoadingProgressView() {
        return videoFullView;
    }

    @Override
    public FrameLayout getVideoFullView() {
        return null;
    }

    @Override
    public void startFileChooserForResult(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        // The progress bar is hidden here only when the network is unavailable.
        if (getActivity() != null && !RxNetTool.isAvailable(getActivity())) {
            mProgressBar.hide();
        }
        // Each load replaces the DOM and drops the earlier handlers, so the scripts are injected
        // again after every page.
        loadImageClickJS();
        loadTextClickJS();
        loadCallJS();
        loadWebsiteSourceCodeJS();
    }

    @Override
    public boolean isOpenThirdApp(String url) {
        return WebTools.handleThirdApp(getActivity(), url);
    }

    /**
     * js 图片的点击回调
     */
    private void loadImageClickJS() {
        // Attaches a click handler to each img element that passes its src attribute to
        // imageClick.
        String js = "javascript:(function(){var objs = document.getElementsByTagName(\"img\");"
                + "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){" + "window.injectedObject.imageClick(this.getAttribute(\"src\")" +
                ");}" + "}" + "})()";
        loadJs(js);
    }

    /**
     * js 点击回调
     */
    private void loadTextClickJS() {

        // Attaches a click handler to each li element that passes its type and item_pk attributes
        // to textClick.
        String js = "javascript:(function(){var objs =document.getElementsByTagName(\"li\");"
                + "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){"
                + "window.injectedObject.textClick(this.getAttribute(\"type\"),this.getAttribute(\"item_pk\")" + ");}" + "}" + "})()";
        loadJs(js);
    }

    /**
     * native 与 js 交互
     */
    private void loadCallJS() {
        // Calls functions the page itself defines, one without arguments and one with a string
        // argument.
        loadJs("javascript:javacalljs()");
        loadJs("javascript:javacalljswithargs('android传入到网页里的数据，有参')");
    }

    /**
     * js 获取资源的源代码
     */
    private void loadWebsiteSourceCodeJS() {
        // Hands the inner HTML of the page's html element to showSource.
        loadJs("javascript:window.injectedObject.showSource(document.getElementsByTagName('html')[0].innerHTML);");
    }

    private void loadJs(String js) {
        // On API 19 and above the script runs through evaluateJavascript; older versions load it
        // as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }
}
