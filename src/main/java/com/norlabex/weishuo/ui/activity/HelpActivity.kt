/*
 * Lists help topics, each of which opens WebViewActivity on a hosted help page. initData binds one
 * click listener per topic TextView. Each listener builds an Intent carrying the page URL, a type
 * tag and a title, then starts the web screen. No state is kept between clicks, so the topics are
 * independent and can be added or removed one at a time.
 */
package com.norlabex.weishuo.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity

class HelpActivity : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.activity_help
    }

    /**
     * All view wiring happens in initData.
     */
    override fun initView() {

    }

    /**
     * The five listeners share one pattern: the HTML_TPE extra repeats the htmlTpe query value
     * from its URL. A new topic needs both kept equal, e.g. addFriends in both places.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_add_friend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A fresh Intent is built per click, and its extras are keyed by WebViewActivity's
                // constants, so the receiving screen reads them under the same names.
                val intent = Intent(this@HelpActivity, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.LOAD_URL, "https://api.app-host.example/wesay/html/index?htmlTpe=addFriends")
                intent.putExtra(WebViewActivity.HTML_TPE, "addFriends")
                intent.putExtra(WebViewActivity.TITLE, "如何加好友")
                this@HelpActivity.startActivity(intent)
            }

        })

        findViewById<TextView>(R.id.tv_add_group).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpActivity, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.LOAD_URL, "https://api.app-host.example/wesay/html/index?htmlTpe=addGroup")
                intent.putExtra(WebViewActivity.HTML_TPE, "addGroup")
                intent.putExtra(WebViewActivity.TITLE, "如何入群")
                this@HelpActivity.startActivity(intent)
            }

        })

        findViewById<TextView>(R.id.tv_shock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpActivity, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.LOAD_URL, "https://api.app-host.example/wesay/html/index?htmlTpe=shock")
                intent.putExtra(WebViewActivity.HTML_TPE, "shock")
                intent.putExtra(WebViewActivity.TITLE, "如何设置震动功能")
                this@HelpActivity.startActivity(intent)
            }

        })

        findViewById<TextView>(R.id.tv_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpActivity, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.LOAD_URL, "https://api.app-host.example/wesay/html/index?htmlTpe=recharge")
                // Extras are looked up by key, so putting TITLE before HTML_TPE here changes
                // nothing.
                intent.putExtra(WebViewActivity.TITLE, "充值方法与规则")
                intent.putExtra(WebViewActivity.HTML_TPE, "recharge")
                this@HelpActivity.startActivity(intent)
            }

        })

        findViewById<TextView>(R.id.tv_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@HelpActivity, WebViewActivity::class.java)
                intent.putExtra(WebViewActivity.LOAD_URL, "https://api.app-host.example/wesay/html/index?htmlTpe=extract")
                intent.putExtra(WebViewActivity.TITLE, "提现方法与规则")
                intent.putExtra(WebViewActivity.HTML_TPE, "extract")
                this@HelpActivity.startActivity(intent)
            }

        })
    }

    /**
     * Takes a View so it matches a click-handler signature, and just closes the help screen.
     */
    fun backFinish(view: View) {
        finish()
    }
}
