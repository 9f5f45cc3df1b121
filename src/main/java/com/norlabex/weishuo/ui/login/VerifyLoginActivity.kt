/*
 * Signs a user in with a phone number and an SMS code, then logs them into the EMClient chat
 * service. Tapping the get-code button checks the number, asks for a picture check through
 * VerifyDialog once per activity instance, and confirms the number in a dialog. It then requests a
 * code, keeps the server's randomId and starts a countdown through the handler. login sends the
 * number, randomId and typed code as JSON. On success it fills UserInfo, resets the local DB and
 * current user, logs into EMClient and opens MainActivity. isCodeRequested and randomId carry
 * state from the code request to login.
 */
package com.norlabex.weishuo.ui.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.AccountBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.db.DemoDBManager
import com.norlabex.weishuo.ui.MainActivity
import com.norlabex.weishuo.ui.base.WSBaseActivity
import com.norlabex.weishuo.ui.dialog.MyAlertDialog
import com.norlabex.weishuo.ui.dialog.VerifyDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.Util
import com.norlabex.weishuo.video.util.Utils
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.meis.base.mei.utils.Eyes
import com.vondear.rxtool.RxEncodeTool
import com.vondear.rxtool.RxKeyboardTool
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject
import java.util.HashMap

/**
 * Views are looked up in initView, so the lateinit tvGetVerifyCode must not be touched before
 * initView has run past its early return.
 */
class VerifyLoginActivity : WSBaseActivity() {


    private var autoLogin = false
    private lateinit var tvGetVerifyCode: TextView
    private var etVerify: EditText? = null
    /**
     * Set to true as soon as a code request is sent, before any reply arrives, and never reset.
     * login refuses to run while it is false.
     */
    private var isCodeRequested = false
    var usernameEditText: EditText? = null
    /**
     * Holds the "data" string from a successful SMS-code reply and is sent back with the code in
     * login. It stays empty if no reply has reported retCode 200.
     */
    private var randomId = ""
    /**
     * Once true, later get-code taps skip VerifyDialog and go straight to the confirm dialog for
     * as long as this activity instance lives.
     */
    var isPicVerified = false

    companion object {
        var TAG = "LoginActivity"
    }

    override fun initData() {

    }

    /**
     * Handles every message the same way, whatever its what value, by starting Util.starCountdown
     * on the get-code button. The Handler() constructor binds it to the looper of the thread that
     * creates the activity.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            Util.starCountdown(tvGetVerifyCode)

        }
    }

    override fun initView() {
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)

        // if user already logged in
        if (DemoHelper.getInstance().isLoggedIn) {
            autoLogin = true
            startActivity(Intent(this, MainActivity::class.java))
            return
        }

        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        usernameEditText = findViewById<View>(R.id.username) as EditText
        etVerify = findViewById<View>(R.id.et_verify) as EditText

        tvGetVerifyCode = findViewById<View>(R.id.btn_get_code) as TextView

        findViewById<View>(R.id.forget_password).setOnClickListener {
            val intent = Intent(this, FindPwdActivity::class.java)
            startActivity(intent)
        }

        // Any change to the phone number clears the code field, so a code typed for one number is
        // not sent with another.
        usernameEditText!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                etVerify!!.setText("")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Request code 20199 pairs with onActivityResult. This screen closes when registration
        // returns result code 20199.
        findViewById<View>(R.id.tv_register).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivityForResult(intent, 20199)
        }

        // Prefills the field with the last user name DemoHelper remembers, when it has one.
        if (DemoHelper.getInstance().currentUsernName != null) {
            usernameEditText!!.setText(DemoHelper.getInstance().currentUsernName)
        }

        findViewById<View>(R.id.tv_pass_login).setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        tvGetVerifyCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The checks run in order: empty number first, then Tool.checkPhoneNum. The
                // picture check or confirm dialog is reached only when both pass.
                val phoneNum = usernameEditText?.text.toString()
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showToast("手机号码不能为空")
                    return
                } else if (!Tool.checkPhoneNum(phoneNum)) {
                    ToastUtil.showToast("请输入正确是手机号码")
                    return
                } else {
                    if (isPicVerified) {
                        showAlertDialog()
                    } else {
                        VerifyDialog(this@VerifyLoginActivity, object : VerifyDialog.OnVerifyListener {
                            override fun onVerify(
                                verifyDialog: VerifyDialog,
                                success: Boolean
                            ) {
                                // A failed picture check keeps the dialog open and leaves
                                // isPicVerified false, so the user can try again.
                                if (success) {
                                    verifyDialog.dismiss()
                                    isPicVerified = true
                                    showAlertDialog()
                                } else {
                                    ToastUtil.showToast("验证失败请重新验证")
                                }
                            }
                        }).show()

                    }

                }

            }
        })

    }


    fun showAlertDialog() {
        // The number is read once, when the dialog opens, and the positive button requests a code
        // for that captured value. Later edits to the field do not change it.
        val phoneNum = usernameEditText?.text.toString()
        val alertDialog = MyAlertDialog(this, true)
        alertDialog.show()
        alertDialog.setMaxHeight(Utils.dip2px(this, 160))
        alertDialog.setTitle("提示")
        alertDialog.setContent("我们将发送验证码短信到这个号码：$phoneNum")
        alertDialog.setCancleText("取消")
        alertDialog.setSureText("确定")
        alertDialog.setOnNesitiveListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        // The code is requested before the dialog is dismissed and the keyboard hidden. Cancelling
        // sends nothing, and isCodeRequested stays as it was.
        alertDialog.setOnPositiveListener(View.OnClickListener {
            getVerifyCode(phoneNum)
            alertDialog.dismiss()
            RxKeyboardTool.hideSoftInput(this)
        })
    }

    private fun getVerifyCode(phoneNum: String) {
        isCodeRequested = true
        val params = HashMap<String, String>()
        params["telephone"] = phoneNum
        // Sent as the fixed value "0" with every code request from this screen.
        params["sendType"] = "0"
        HttpUtils.getSmsCode(params, object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                val jsonObj = JSONObject(response)
                // Only retCode 200 counts as success: "data" becomes randomId and the countdown
                // starts. Any other code shows the server's "message" and starts no countdown.
                if (jsonObj.getInt("retCode")==200){
                    randomId = jsonObj.getString("data")
                    startCountDown()
                }else{
                    ToastUtil.showToast(jsonObj.getString("message"))
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(e.toString())
            }

        })
    }

    private fun startCountDown() {
        // The what value 1 is not read by the handler. Any message starts the countdown.
        handler.sendEmptyMessage(1)
    }


    /**
     * login
     *
     * @param v
     */
    fun login(v: View) {

        // Both fields are trimmed, so input of only spaces counts as empty. Checks run in order:
        // number, code, then whether a code was ever requested.
        var username = usernameEditText?.text.toString().trim()
        var verifyCode = etVerify?.text.toString().trim()

        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast("请输入手机号")
            return
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast("请输入验证码")
            return

        } else if (!isCodeRequested) {
            ToastUtil.showToast("请获取验证码")
            return
        }

        RxKeyboardTool.hideSoftInput(this)

        // randomId pairs the typed code with the earlier SMS request. It is sent as an empty
        // string if that request never succeeded.
        val params = HashMap<String, String>()
        params["userName"] = username
        params["randomId"] = randomId
        params["code"] = verifyCode

        // Shown before the network call. Every outcome below dismisses it or, on the register
        // branch, dismisses it before leaving.
        val pd = ProgressDialog(this)

        pd.show()
        pd.setCanceledOnTouchOutside(false)
        pd.setMessage(getString(R.string.Is_landing))

        // The map is serialized to a JSON object string, for example
        // {"userName":"…","randomId":"…","code":"…"}, and passed as the request body.
        val jsonStr = Gson().toJson(params)

        HttpUtils.verifyCodeLogin(jsonStr, object : StringCallback(){
            override fun onError(call: Call?, e: Exception?, id: Int) {
                runOnUiThread(Runnable {
                    if (pd != null && pd.isShowing) {
                        pd.dismiss()
                    }
                    ToastUtil.showToast(this@VerifyLoginActivity, e.toString())
                })

            }

            override fun onResponse(response: String, id: Int) {
                val accountBean = Gson().fromJson(response, AccountBean::class.java)

                // retCode 200 means the code was accepted. Any other value shows
                // accountBean.message.
                if (accountBean.retCode == 200) {

                    // A successful reply with an empty base64Pwd is treated as an unregistered
                    // number. The user is sent to RegisterActivity with request code 20199 instead
                    // of logging in.
                    if (TextUtils.isEmpty(accountBean.data.base64Pwd)){
                        pd.dismiss()
                        val intent = Intent(this@VerifyLoginActivity, RegisterActivity::class.java)
                        startActivityForResult(intent, 20199)
                        ToastUtil.showToast("未注册，请先注册")
                    } else{
                        // The raw response string and selected fields are copied into the UserInfo
                        // singleton before the chat login, so they are set even if that login
                        // later fails.
                        UserInfo.getInstance().accountBean = response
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

                        // close the DB before login
                        DemoDBManager.getInstance().closeDB()
                        // reset current user name before login
                        DemoHelper.getInstance().setCurrentUserName(accountBean.data.username)

                        val start = System.currentTimeMillis()
                        Log.d(TAG, "EMClient.getInstance().login")

                        // call login method
                        EMClient.getInstance().login(accountBean.data.username, String(RxEncodeTool.base64Decode(accountBean.data.base64Pwd)), object : EMCallBack {

                            override fun onSuccess() {
                                Log.d(TAG, "login: onSuccess")


                                // manually load all local groups and conversations
                                EMClient.getInstance().groupManager().loadAllGroups()
                                EMClient.getInstance().chatManager().loadAllConversations()

                                // Dismissing is skipped when the activity is already finishing or
                                // the dialog is already closed.
                                if (!this@VerifyLoginActivity.isFinishing && pd.isShowing) {
                                    pd.dismiss()
                                }
                                // get user's info
                                DemoHelper.getInstance().userProfileManager.asyncGetCurrentUserInfo()

                                val intent = Intent(this@VerifyLoginActivity,
                                    MainActivity::class.java)
                                startActivity(intent)

                                // Result code 20199 matches the check in onActivityResult, so a
                                // caller that started this screen for a result with that
                                // convention closes as well.
                                setResult(20199)
                                finish()
                            }

                            override fun onProgress(progress: Int, status: String) {
                                Log.d(TAG, "login: onProgress")
                            }

                            override fun onError(code: Int, message: String) {
                                Log.d(TAG, "login: onError: $code")
                                // The dismiss and toast are posted to the UI thread. The failure
                                // text is the Login_failed string followed by the service's
                                // message.
                                runOnUiThread {
                                    if (pd != null && pd.isShowing) {
                                        pd.dismiss()
                                    }
                                    Toast.makeText(applicationContext, getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    }

                }else{
                    // The dismiss is posted to the UI thread, while the toast below is shown
                    // directly from the callback.
                    runOnUiThread {
                        if (pd != null && pd.isShowing) {
                            pd.dismiss()
                        }
                    }
                    Toast.makeText(applicationContext, accountBean.message, Toast.LENGTH_SHORT).show()
                }
            }

        })

    }

    override fun layoutResId(): Int {
        return R.layout.activity_verify_login
    }

    /**
     * Only resultCode is checked, so result 20199 closes this screen whatever the request code
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==20199){
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending countdown message so the handler does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
