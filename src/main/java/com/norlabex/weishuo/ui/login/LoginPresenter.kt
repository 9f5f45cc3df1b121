/*
 * Runs a two-stage login. It validates the view's input and posts the credentials to the backend.
 * On success it stores the returned account in the UserInfo singleton, then logs into the EMClient
 * chat SDK with the returned username and the same password. Only after both stages succeed does
 * it open MainActivity and finish the host with result 20199. A server rejection clears the
 * password field; transport errors and chat-login errors only show a toast.
 */
package com.norlabex.weishuo.ui.login

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.bean.AccountBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.db.DemoDBManager
import com.norlabex.weishuo.ui.MainActivity
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.Tool
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

class LoginPresenter(val view: LoginContract.View, val activity: Activity) :
    LoginContract.Presenter {

    override fun login() {
        // A null phone becomes empty, so the first check catches it.
        val phone = view.phone ?: ""
        val pwd = view.pwd
        // Checks stop at the first failure: empty phone, then the format check in
        // Tool.checkPhoneNum, then empty password. No request is sent unless all three pass.
        if (TextUtils.isEmpty(phone)) {
            view.showToast("手机号码不能为空")
            return
        }
        if (!Tool.checkPhoneNum(phone)) {
            view.showToast("请输入正确是手机号码")
            return
        }
        if (pwd.isEmpty()) {
            view.showToast("密码不能为空")
            return
        }
        val params = JsonParams()
                .addParams("userName", phone)
                .addParams("password", pwd)
        HttpUtils.login(params.content, object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                // Any retCode other than 200 counts as a rejection: the server's message is shown
                // and the password is cleared.
                val accountBean = Gson().fromJson(response, AccountBean::class.java)
                if (accountBean.retCode != 200) {
                    view.restPwd()
                    view.showToast(accountBean.message)
                    return
                }
                //保存当前登录用户的信息
                UserInfo.getInstance().accountBean = response
                // Besides the raw response saved just above, each field below is copied from
                // accountBean.data into the singleton.
                UserInfo.getInstance().uid = accountBean.data.uid
                UserInfo.getInstance().token = accountBean.data.token
                UserInfo.getInstance().payPassword = accountBean.data.payPassword
                UserInfo.getInstance().havePayPassword = accountBean.data.isHavePayPassword
                UserInfo.getInstance().faceUrl = accountBean.data.headPath
                UserInfo.getInstance().qrCode = accountBean.data.qrCodePath
                UserInfo.getInstance().phone = accountBean.data.mobile
                UserInfo.getInstance().nickname = accountBean.data.nickname
                UserInfo.getInstance().identifier = accountBean.data.idNumber
                UserInfo.getInstance().realName = accountBean.data.realName
                UserInfo.getInstance().wesayCode = accountBean.data.wesayCode
                UserInfo.getInstance().orderUrl = accountBean.data.orderUrl
                UserInfo.getInstance().shopUrl = accountBean.data.shopUrl
                UserInfo.getInstance().facePath = accountBean.data.facePath
                // Closed before the current user name is switched to the new account's username.
                DemoDBManager.getInstance().closeDB()
                DemoHelper.getInstance().setCurrentUserName(accountBean.data.username)
                // The chat login uses data.username from the response, not the typed phone,
                // together with the typed password.
                sdkLogin(accountBean.data.username, pwd)
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                // Shows the exception's toString text; the password field keeps what was typed.
                view.showToast(e.toString())
            }
        })
    }

    private fun sdkLogin(username: String, pwd: String) {
        // Each UI step below is wrapped in runOnUiThread, so it runs on the main thread whatever
        // thread the callback uses.
        EMClient.getInstance().login(username, pwd, object : EMCallBack {
            override fun onSuccess() {
                // Groups and conversations are loaded before the main screen opens.
                EMClient.getInstance().groupManager().loadAllGroups()
                EMClient.getInstance().chatManager().loadAllConversations()
                activity.runOnUiThread {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    // The same 20199 code that LoginActivity forwards from onActivityResult.
                    activity.setResult(20199)
                    activity.finish()
                }
            }

            override fun onProgress(progress: Int, status: String) {}

            override fun onError(code: Int, message: String) {
                // Only a toast is shown; the UserInfo fields saved in onResponse stay as they are.
                activity.runOnUiThread { view.showToast(message) }
            }
        })
    }
}
