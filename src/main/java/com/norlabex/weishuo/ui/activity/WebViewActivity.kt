/*
 * Hosts a WebViewFragment in fl_container, passing it a URL and a type read from intent extras,
 * and shows the title extra in tv_title.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View

import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.WebViewFragment
import com.meis.base.mei.utils.Eyes

import kotlinx.android.synthetic.main.comm_f7f7f7_fl.*

class WebViewActivity : WSBaseActivity() {

    var loadUrl = "http://www.baidu.com"
    var title = ""
    var htmlTpe=""

    // Intent extra keys; @JvmField makes them plain static fields for Java callers.
    companion object {
        @JvmField
        var LOAD_URL = "load_url"
        @JvmField
        var TITLE = "title"
        @JvmField
        var HTML_TPE = "tpe"
    }

    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    override fun initView() {
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)
    }

    override fun initData() {
        // A missing extra comes back null, which fails the non-null check when assigned to these
        // String properties, so each catch supplies the fallback.
        loadUrl = try { intent.getStringExtra(LOAD_URL) } catch (e: Exception) { "http://www.baidu.com" }
        title = try { intent.getStringExtra(TITLE) } catch (e: Exception) { "之说" }
        htmlTpe = try { intent.getStringExtra(HTML_TPE) } catch (e: Exception) { "" }
        tv_title.text = "$title"
        // Adds a fragment only when no WebViewFragment is found, so a recreated activity does not
        // get a second one.
        if (findFragment(WebViewFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, WebViewFragment.getInstance(loadUrl,htmlTpe))
        }
    }

    /**
     * 返回关闭界面
     */
    fun backFinish(v: View) {
        finish()
    }
}
