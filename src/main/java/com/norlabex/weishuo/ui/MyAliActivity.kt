/*
 * Binds an Alipay account to the current user and shows whether one is bound. On creation it loads
 * the user's stored Alipay info and switches labels, text colour and the arrow/replace icons
 * between the bound and unbound layouts, recording the state in isBind. Tapping the first-step or
 * replace button, or tapping the bind row while unbound, fetches an auth string from the server.
 * The Alipay SDK authorization then runs on a worker thread, and mHandler carries the result back.
 * A successful result passes its auth code to updateUserAuth, which sends it with the user id and
 * draws the bound layout.
 */
package com.norlabex.weishuo.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.alipay.sdk.app.AuthTask
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.response.AuthoZfbResponse
import com.norlabex.weishuo.bean.response.FormDecoder
import com.norlabex.weishuo.bean.response.UserAlipayInfoResponse
import com.norlabex.weishuo.bean.response.UserAuthInfoStrResponse
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.Gson
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_my_ali.*

import okhttp3.Call

class MyAliActivity : BaseActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_my_ali)
        getUserAlipayInfo()
        tv_firststep.setOnClickListener(this)
        rl_bind.setOnClickListener(this)
        tv_replace.setOnClickListener(this)
    }

    /**
     * Set by the info and update responses; it only blocks taps on rl_bind, so the other two
     * buttons start authorization even when an account is already bound.
     */
    var isBind = false

    public override fun backFinish(view: View?) {
        super.backFinish(view)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_firststep -> {
                getUserAuthInfoStr()

            }
            R.id.tv_replace -> {
                getUserAuthInfoStr()
            }
            R.id.rl_bind -> {
                if (!isBind) {
                    getUserAuthInfoStr()
                }
            }
        }
    }

    /**
     * The progress view shown here is hidden in both callbacks, so neither success nor failure
     * leaves it on screen.
     */
    fun getUserAlipayInfo() {
        showProgress("")
        val params = HashMap<String, String>()
        params["userId"] = UserInfo.getInstance().uid
        HttpUtils.getUserAlipayInfo(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                val response1 = Gson().fromJson(response, UserAlipayInfoResponse::class.java)
                if (response1.retCode == 200) {
                    // An account counts as bound when payAccount is non-empty; a bound account
                    // with no nickname shows the fallback text instead.
                    if (response1.data.payAccount.isNotEmpty()) {
                        var payUserName = response1.data.payNickName
                        if (TextUtils.isEmpty(payUserName)) {
                            payUserName = "未设置昵称"
                        }
                        tv_bind_user.text = payUserName
                        tv_firststep.text = "绑定新支付宝"
                        isBind = true
                        tv_content.setTextColor(Color.parseColor("#0A0A0A"))
                        tv_content.text = "绑定支付宝账号：$payUserName"
                        iv_right.visibility = View.GONE
                        tv_replace.visibility = View.VISIBLE
                    } else {
                        tv_bind_user.text = "未绑定支付宝账号"
                        tv_firststep.text = "绑定新支付宝"
                        isBind = false
                        tv_content.setTextColor(resources.getColor(R.color.colorPrimary))
                        tv_content.text = "绑定支付宝"
                        iv_right.visibility = View.VISIBLE
                        tv_replace.visibility = View.INVISIBLE
                    }
                }
            }

        })
    }


    /**
     * The request carries no parameters; the response's orderString is handed directly to the
     * Alipay SDK.
     */
    fun getUserAuthInfoStr() {
        val params = HashMap<String, String>()
        HttpUtils.getUserAuthInfoStr(params, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()

            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val response1 = Gson().fromJson(response, UserAuthInfoStrResponse::class.java)
                if (response1.retCode == 200) {
                    // authV2 runs synchronously until the Alipay authorization returns, so it runs
                    // off the main thread, and only a Message reaches the UI.
                    Thread(Runnable {
                        val authTask = AuthTask(getActivity())
                        val orderString = response1.data.orderString
                        val result = authTask.authV2(orderString, true)
                        // The SDK result is a map of strings; resultStatus and result are read by
                        // key.
                        val resultStatus = result["resultStatus"]
                        val resultStr = result["result"]// 判断resultStatus 为“9000”且result_code
                        val msg = Message()
                        // The result string is decoded so its result_code and auth_code fields can
                        // be read by name.
                        val decoder = FormDecoder(resultStr)
                        // Success needs both literal matches; resultStatus is nullable, and
                        // Kotlin's String?.equals returns false for null here instead of throwing.
                        // For example, status "9000" with result_code "200" gives what = 2; any
                        // other status gives what = 0.
                        if (resultStatus.equals("9000") && decoder["result_code"].equals("200")) {
                            msg.what = 2
                            msg.obj = decoder["auth_code"]  // 传给服务器
                        } else {
                            msg.what = 0
                        }
                        // The message goes to mHandler, so handleMessage runs on that handler's
                        // thread rather than this worker thread.
                        mHandler.sendMessage(msg)
                    }).start()
                }
            }

        })

    }


    /**
     * Unlike getUserAlipayInfo, a success here takes the display name from data.orderString.
     * tv_bind_user gets the raw value with its prefix, and tv_content gets the fallback nickname
     * when that value is empty.
     */
    fun updateUserAuth(authCode: String) {
        showProgress("")
        val params = HashMap<String, String>()
        params["userId"] = UserInfo.getInstance().uid
        params["authCode"] = authCode
        HttpUtils.updateUserAuth(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                hideProgress()

            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                val response1 = Gson().fromJson(response, AuthoZfbResponse::class.java)
                if (response1.retCode == 200) {
                    tv_bind_user.text = "绑定支付宝账号：${response1.data.orderString}"
                    var payUserName = response1.data.orderString
                    if (TextUtils.isEmpty(payUserName)) {
                        payUserName = "未设置昵称"
                    }
                    isBind = true
                    tv_content.setTextColor(Color.parseColor("#0A0A0A"))
                    tv_content.text = "绑定支付宝账号：$payUserName"
                    iv_right.visibility = View.GONE
                    tv_replace.visibility = View.VISIBLE
                }
            }

        })

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, the
     * main thread, so updateUserAuth and the toast run there. A what of 2 starts the update, and
     * every other value, including the 0 set on failure, shows the failure toast.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    val authCode = msg.obj as String
                    updateUserAuth(authCode)
                }
                else -> {
                    ToastUtil.showToast(getActivity(), "授权失败")
                }
            }
        }
    }
}
