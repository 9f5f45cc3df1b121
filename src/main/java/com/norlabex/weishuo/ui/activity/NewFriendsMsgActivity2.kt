/*
 * Shows a new-friends screen that hosts one JsonGroupFragment in the shared container layout;
 * initData adds it only when findFragment doesn't already find one.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.JsonGroupFragment

class NewFriendsMsgActivity2 : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "新的朋友"
    }

    override fun initData() {
        if (findFragment(JsonGroupFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, JsonGroupFragment.newInstance())
        }
    }

    fun backFinish(v: View) {
        finish()
    }
}
