/*
 * Hosts one BillFragment in a shared container layout under a bill title; initView sets the title
 * and status bar, then initData attaches the fragment.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.BillFragment
import com.meis.base.mei.utils.Eyes

class BillActivity : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "账单"
        Eyes.setStatusBarColor(this, this@BillActivity.resources.getColor(R.color.color_navi), true)
    }

    override fun initData() {
        // Loading is skipped when findFragment already returns a BillFragment, so a second copy
        // isn't stacked on top of it.
        if (findFragment(BillFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, BillFragment.newInstance())
        }
    }

    fun backFinish(v: View) {
        finish()
    }
}
