/*
 * Shows order management as a WebViewFragment; initData picks the URL from UserInfo and loads the
 * fragment once.
 */
package com.norlabex.weishuo.ui.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.WebViewFragment

class OrderActivity : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    var loadUrl: String = ""
    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "订单管理"
    }

    override fun initData() {
        // isEmpty is true for a null or zero-length orderUrl. In that case a default URL is built
        // by appending the user's phone and .html; otherwise the stored orderUrl is used as is.
        if (TextUtils.isEmpty(UserInfo.getInstance().orderUrl)) {
            loadUrl = "http://www.app-host.example/Mobile/Order/order_list/from/app/username/" + UserInfo.getInstance().phone + ".html"
        } else {
            loadUrl = UserInfo.getInstance().orderUrl
        }
        if (findFragment(WebViewFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, WebViewFragment.getInstance(loadUrl, ""))
        }


    }

    fun backFinish(v: View) {
        finish()
    }
}
