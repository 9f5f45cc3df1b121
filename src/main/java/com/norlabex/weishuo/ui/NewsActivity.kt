/*
 * Shows a web page in a WebView under a title bar, with the title and address taken from the
 * launching Intent. onCreate reads the title, picks the address, then calls init. init sets up the
 * title bar, the WebView settings and clients, and loads the page. Both the title bar's left
 * button and the system back key step back through the WebView history before closing the screen.
 */
package com.norlabex.weishuo.ui

import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import kotlinx.android.synthetic.main.activity_webview.*

class NewsActivity : BaseActivity() {
    private var map = HashMap<String, String>()
    var title = ""
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // A missing title becomes an empty string.
        title = intent.getStringExtra("title") ?: ""
        // The extras are checked in the order url, server, aboutus, userhelp, and only the first
        // one present is used; with none, url keeps its initial empty value.
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")
        } else if (intent.hasExtra("server")) {
            url = intent.getStringExtra("server")
        } else if (intent.hasExtra("aboutus")) {
            url = intent.getStringExtra("aboutus")
        } else if (intent.hasExtra("userhelp")) {
            url = intent.getStringExtra("userhelp")
        }
        init()
    }

    private fun init() {
        titleBar.setTitle(title)
        titleBar.setTitleColor(R.color.app_color_black)
        titleBar.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        // Same back behaviour as onBackPressed, so both exits step back through page history
        // first.
        titleBar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
        val webSettings = webView.getSettings()
        // JavaScript and DOM storage are enabled so pages that depend on scripts and local storage
        // work.
        webSettings.setJavaScriptEnabled(true)
        webSettings.setBlockNetworkImage(false)
        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setLoadsImagesAutomatically(true)
        webSettings.setDomStorageEnabled(true)
        webView.setWebChromeClient(WebChromeClient())
        webView.setWebViewClient(object : WebViewClient() {
            // Returning false lets the WebView load every link itself inside this screen.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Closes the keyboard after each page finishes loading.
                hideSoftKeyboard()
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Pages with an invalid certificate are not loaded
                handler!!.cancel()
            }
        })
        map = HashMap()
        val cookie = UserInfo.instance.cookie
        map["cookie"] = cookie
        Log.d("webView", url)
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    inner class JsToJava {

        @JavascriptInterface
        fun agreeCallback(msg: String) {
            Toast.makeText(this@NewsActivity, "js返回结果:$msg", Toast.LENGTH_LONG).show()

        }
    }
}
