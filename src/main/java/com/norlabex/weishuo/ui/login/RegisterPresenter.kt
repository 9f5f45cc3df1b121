/*
 * Drives the SMS code step of registration for a view. getAuthCode checks the phone number,
 * requests a code and keeps the id the server returns. checkCode later sends that id together with
 * the code the user typed. The two calls share randomId, so checkCode only has a meaningful id
 * after a getAuthCode response with retCode 200 has stored one.
 */
package com.norlabex.weishuo.ui.login

import android.text.TextUtils
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.Tool
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject

class RegisterPresenter(val view: RegisterContract.View) :
    RegisterContract.Presenter {
    /**
     * Set only by a successful code request and sent back unchanged by checkCode; a later
     * successful request replaces it.
     */
    private var randomId = ""
    private var phone = ""

    override fun getAuthCode() {
        phone = view.phone ?: ""
        if (TextUtils.isEmpty(phone)) {
            view.onShowToast("手机号码不能为空")
            return
        }
        if (!Tool.checkPhoneNum(phone)) {
            view.onShowToast("请输入正确是手机号码")
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["telephone"] = phone
        map["sendType"] = "3"

        HttpUtils.getSmsCode(map, object : StringCallback() {
            override fun onResponse(s: String, i: Int) {
                val jsonObject = JSONObject(s)

                // Only retCode 200 stores the id and starts the countdown, but the server message
                // is toasted in every case.
                if (jsonObject.getInt("retCode") == 200) {
                    randomId = jsonObject.getString("data")

                    view.startCountDown()
                    view.translationView()
                }
                view.onShowToast(jsonObject.getString("message"))
            }

            override fun onError(call: Call, e: Exception, i: Int) {
                view.onShowToast(e.toString())
            }
        })
    }

    override fun checkCode() {
        val code = view.code
        if (code.isBlank()) {
            view.onShowToast("验证码不能为空")
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["randomId"] = randomId
        map["randomCode"] = code

        HttpUtils.checkSmsCode(map,object :StringCallback(){
            override fun onResponse(s: String, i: Int) {
                val jsonObject = JSONObject(s)
                // Success moves the view to the password step without a toast; any other code
                // shows the server message.
                if (jsonObject.getInt("retCode") == 200) {
                    view.toSetPwd()
                } else view.onShowToast(jsonObject.getString("message"))
            }
            override fun onError(call: Call, e: Exception, i: Int) {
                view.onShowToast(e.toString())
            }
        })
    }
}
