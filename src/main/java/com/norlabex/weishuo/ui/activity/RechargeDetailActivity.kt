/*
 * Fetches one recharge record by id and fills the detail views from the reply. initView reads the
 * id from the Intent, and initData sends it to HttpUtils.getRechargeDetail. The callback then
 * either shows the fields or a toast.
 */
package com.norlabex.weishuo.ui.activity

import android.view.View
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.entity.RechargeDetailEntity
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.JsonParseException
import com.hyphenate.easeui.utils.ParseJsonUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class RechargeDetailActivity : WSBaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.activity_recharge_detail
    }

    companion object {
        val ID: String = "id"
    }

    var rechargeId: String = ""
    override fun initView() {
        if (intent != null) {
            try {
                // A missing extra leaves rechargeId empty, since assigning the null result to a
                // non-null String throws and the exception is swallowed.
                rechargeId = intent.getStringExtra(ID)
            } catch (e: Exception) {}
        }
    }

    override fun initData() {
        var map = HashMap<String, String>()
        map["rechargeId"] = rechargeId
        HttpUtils.getRechargeDetail(map, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(e.toString())
            }

            override fun onResponse(response: String, id: Int) {
                // A JsonParseException turns into null, which falls through to the generic failure
                // toast below.
                var result = try { ParseJsonUtils.parseDataToResult(response, RechargeDetailEntity::class.java) } catch (e: JsonParseException) { null }
                if (result != null) {
                    // Both the server's ok flag and a non-null data are needed; otherwise the
                    // server message is shown. The amount gets a plus sign and the balance a yuan
                    // sign, e.g. amount 50 shows as +50.
                    if (result.isOk && result.data != null) {
                        findViewById<TextView>(R.id.tv_money).text = "+" + result.data!!.amount
                        findViewById<TextView>(R.id.tv_time).text = result.data!!.rechargeTime
                        findViewById<TextView>(R.id.tv_origin).text = result.data!!.rechargeType
                        findViewById<TextView>(R.id.tv_amount).text = "￥" + result.data!!.balance
                    } else {
                        ToastUtil.showToast(result.message)
                    }

                } else {
                    ToastUtil.showToast("获取充值详情失败")
                }
            }

        })

    }

    fun onBack(view: View) {
        finish()
    }
}
