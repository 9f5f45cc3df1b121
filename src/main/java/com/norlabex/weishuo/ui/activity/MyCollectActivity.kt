/*
 * Opens CollectFragment with a source type and chat id taken from the launching Intent. initView
 * reads both extras into fields and initData passes them on, so initView must run first.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.fragment.CollectFragment
import com.meis.base.mei.utils.Eyes

class MyCollectActivity : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.comm_f7f7f7_fl
    }

    companion object {
        @JvmField
        var chatId: String = "chat_id"
        @JvmField
        var fromType: String = "from_type"
    }

    var toFromType :Int  = 0
    var toChatId:String = ""

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "我的收藏"
        Eyes.setStatusBarColor(this, this@MyCollectActivity.resources.getColor(R.color.color_navi), true)
        toFromType = intent.getIntExtra(fromType, 0)

        try {
            // getStringExtra yields null when the extra is missing, and storing that in a non-null
            // String throws, so the catch falls back to an empty id.
            toChatId= intent.getStringExtra(chatId)
        }catch (e:Exception){
            toChatId = ""
        }
    }

    override fun initData() {
        if (findFragment(CollectFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, CollectFragment.newInstance(toFromType,toChatId))
        }
    }

    fun backFinish(v: View) {
        finish()
    }
}
