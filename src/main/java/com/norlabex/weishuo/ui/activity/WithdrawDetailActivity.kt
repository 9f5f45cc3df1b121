/*
 * Shows the details of one withdrawal. initView stores the withdrawal id from the launching intent
 * in the shared id field. initData sends that id as "extractId" through
 * HttpUtils.getWithDrawDetail and, on a successful parsed result, hands the entity to fillLayout.
 * fillLayout writes the amounts, times and account type into the layout and colours a three-step
 * progress bar according to the state string.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.entity.WithdrawDetailEntity
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.hyphenate.easeui.utils.ParseJsonUtils
import com.meis.base.mei.entity.Result
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class WithdrawDetailActivity : WSBaseActivity() {

    override fun layoutResId() = R.layout.activity_withdraw_detail

    /**
     * Withdrawal id that initData sends to the server; it stays empty when the intent has no extra
     * or reading it fails.
     */
    var id = ""

    override fun initView() {

        if (intent != null) {
            try {
                // Any exception thrown while reading the extra is swallowed, leaving id at its
                // previous value.
                id = intent.getStringExtra(ID)
            } catch (e: Exception) {
            }
        }
    }

    override fun initData() {
        val params = HashMap<String, String>()
        params["extractId"] = id




        // Inside this callback the id parameter of each method shadows the activity's id field.
        HttpUtils.getWithDrawDetail(params, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(e.toString())
            }

            override fun onResponse(response: String?, id: Int) {
                // The !! turns a null parse result into a NullPointerException on the callback
                // thread instead of a toast.
                val res = ParseJsonUtils.parseDataToResult(response, WithdrawDetailEntity::class.java)!!
                // A response counts as successful only when isOk is set and data is present; in
                // every other case the server's message is toasted.
                if (res.isOk && res.data != null) {
                    fillLayout(res.data)
                } else {
                    ToastUtil.showToast(res.message)
                }
            }

        })

    }

    // Highlights the progress steps that match the withdrawal state
    private fun fillLayout(data: WithdrawDetailEntity) {
        // Both labels show the same prefix text followed by the account type.
        findViewById<TextView>(R.id.tv_to).text = "提现到" + data.accountType
        findViewById<TextView>(R.id.tv_to2).text = "提现到" + data.accountType
        findViewById<TextView>(R.id.tv_service).text = data.serviceFee
        findViewById<TextView>(R.id.tv_time0).text = data.createTime
        findViewById<TextView>(R.id.tv_time1).text = data.auditTime
        findViewById<TextView>(R.id.tv_money).text = data.cashMoney


        // State "0" lights step 0 only. "1" lights all three steps and both connectors. "2" lights
        // steps 0 and 1 and relabels step 1. "3" lights steps 0 and 1. Any other value leaves the
        // layout's default look.
        when (data.state) {
            "0" -> {
                findViewById<ImageView>(R.id.iv_progress0).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress0).setTextColor(resources.getColor(R.color.colorPrimary))
            }
            "1" -> {
                findViewById<ImageView>(R.id.iv_progress0).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress0).setTextColor(resources.getColor(R.color.colorPrimary))

                findViewById<View>(R.id.view_progress1).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_progress1).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress1).setTextColor(resources.getColor(R.color.colorPrimary))

                findViewById<View>(R.id.view_progress2).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_progress2).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress2).setTextColor(resources.getColor(R.color.colorPrimary))


            }
            "2" -> {
                findViewById<ImageView>(R.id.iv_progress0).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress0).setTextColor(resources.getColor(R.color.colorPrimary))

                findViewById<View>(R.id.view_progress1).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_progress1).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress1).setTextColor(resources.getColor(R.color.colorPrimary))

                // Only state "2" replaces step 1's label text; the other states keep the text from
                // the layout.
                findViewById<TextView>(R.id.tv_progress1).text = "审核拒绝"
            }
            "3" -> {
                findViewById<ImageView>(R.id.iv_progress0).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress0).setTextColor(resources.getColor(R.color.colorPrimary))

                findViewById<View>(R.id.view_progress1).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_progress1).setImageResource(R.mipmap.icon_check_box_hover)
                findViewById<TextView>(R.id.tv_progress1).setTextColor(resources.getColor(R.color.colorPrimary))


            }
        }

    }


    /**
     * Takes a View parameter so it has the shape of a click handler; it just closes the screen.
     */
    fun onBack(v: View) {
        finish()
    }

    companion object {
        /**
         * Intent extra key under which callers must put the withdrawal id.
         */
        val ID = "id"
    }
}
