/*
 * Runs the SMS-code flow that resets the login password or finds or sets the 6-digit pay password.
 * The "type" extra picks the mode. Tapping tvGetcode checks the phone, passes a picture check
 * once, confirms in a dialog, and then getAuthCode stores the server's randomId. Tapping register
 * runs checkRequest, then checkCode, which sends randomId with the typed code. On success,
 * checkCode hands off to one of three submit calls. A login reset ends in logout and
 * LoginActivity, while a pay-password change updates UserInfo and closes the screen.
 */
package com.norlabex.weishuo.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.FindPayPwdRequest
import com.norlabex.weishuo.bean.request.UpdatePayPasswordRequest
import com.norlabex.weishuo.receiver.EventbusListener
import com.norlabex.weishuo.ui.BaseActivity
import com.norlabex.weishuo.ui.dialog.MyAlertDialog
import com.norlabex.weishuo.ui.dialog.VerifyDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.Util
import com.norlabex.weishuo.video.util.Utils
import com.hyphenate.EMCallBack
import com.hyphenate.easeui.widget.EaseTitleBar
import com.meis.base.mei.utils.Eyes
import com.vondear.rxtool.RxKeyboardTool
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_findpwd.*
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class FindPwdActivity : BaseActivity() {

    /**
     * Stays empty until a code request returns retCode 200, and is then sent with the typed code
     * in checkCode and in every final submit request.
     */
    private var randomId = ""
    /**
     * Mode switch: "0" login password, "1" find pay password, "2" set pay password. onCreate sets
     * up no fields for any other value, yet later branches treat it like "0", sending sendType "2"
     * and calling getLoginPassword.
     */
    private var typeId = "0"
    /**
     * Once the picture check passes, later code requests from this screen go straight to the
     * confirmation dialog without showing VerifyDialog again.
     */
    private var isPicVerified = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_findpwd)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)
        titleBar.setTitleColor(R.color.color_ffffff)

        // A missing or empty "type" extra falls back to "0", and any other value is kept as is;
        // for example, "2" stays "2".
        typeId  = if (intent.getStringExtra("type") == null)
        {
            "0"
        }else{
            typeId = intent.getStringExtra("type")
            if (typeId.isEmpty())
            {
                "0"
            }else{
                typeId
            }
        }
        // Only mode "0" lets the user edit the number. The pay-password modes lock it to the
        // stored user phone and turn both password fields into masked digit fields of at most 6
        // characters.
        if (typeId == "0"){
            titleBar.setTitle("找回密码")
            etPhone.setHint("请输入手机号码")
            etPhone.isEnabled = true
            etPhone.setText(UserInfo.getInstance().phone)
       }else if (typeId == "1") {
            titleBar.setTitle("找回支付密码")
            etPhone.setHint("请输入手机号码")
            etPhone.isEnabled = false
            etPhone.setText(UserInfo.getInstance().phone)
            etPassword.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            etRePassword.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            etPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            etRePassword.filters =  arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        }else if (typeId == "2") {
            titleBar.setTitle("设置支付密码")
            etPassword.setHint("请输入密码")
            etRePassword.setHint("请再次输入密码")
            etPhone.setHint("请输入手机号码")
            etPhone.isEnabled = false
            etPhone.setText(UserInfo.getInstance().phone)
            etPassword.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            etRePassword.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            etPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            etRePassword.filters =  arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        }
        // A click anywhere on the title bar closes the screen, not only on a back icon.
        titleBar.setOnClickListener{
            finish()
        }
        // Invalid phone input stops here with a toast, before any dialog is shown.
        tvGetcode.setOnClickListener {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast(getActivity(), "手机号码不能为空")
                return@setOnClickListener
            }
            if (!Tool.checkPhoneNum(phone)) {
                ToastUtil.showToast(getActivity(), "请输入正确是手机号码")
                return@setOnClickListener
            }
            if(isPicVerified) {
                showAlertDialog()
            } else {
                // On a failed check the dialog stays open and only a toast is shown, so the user
                // can try again in place.
                VerifyDialog(this, object : VerifyDialog.OnVerifyListener{
                    override fun onVerify(dialog: VerifyDialog, pass: Boolean) {
                        if (pass) {
                            dialog.dismiss()
                            isPicVerified = true
                            showAlertDialog()
                        } else {
                            ToastUtil.showToast("验证失败请重新验证")
                        }
                    }
                }).show()
            }

        }
        register.setOnClickListener {
            checkRequest()
        }
    }

    /**
     * Asks the user to confirm the target number; only the positive button triggers the SMS
     * request.
     */
    fun showAlertDialog(){
        var alertDialog=MyAlertDialog (getActivity(),true  )
        alertDialog.show()
        alertDialog.setMaxHeight(Utils.dip2px(getActivity(), 160))
        alertDialog.setTitle("提示")
        // The number is shown exactly as typed, with a "+" put in front of it.
        alertDialog.setContent("我们将发送验证码短信到这个号码：+"+phone)
        alertDialog.setCancleText("取消")
        alertDialog.setSureText("确定")
        alertDialog.setOnNesitiveListener(View.OnClickListener {
            alertDialog.dismiss()
        })
        // Sends the code request first, then closes the dialog and hides the keyboard.
        alertDialog.setOnPositiveListener(View.OnClickListener {
            getAuthCode()
            alertDialog.dismiss()
            RxKeyboardTool.hideSoftInput(this)

        })
    }

    /**
     * 获取验证码
     */
    fun getAuthCode() {

        // Repeats the phone checks so that no request goes out with an empty or badly formed
        // number, even if the field changed while the dialog was open.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getActivity(), "手机号码不能为空")
            return
        }
        if (!Tool.checkPhoneNum(phone)) {
            ToastUtil.showToast(getActivity(), "请输入正确是手机号码")
            return
        }
        var parmes = HashMap<String, String>()
        parmes["telephone"] = phone
        // Maps the mode to the server's sendType: mode "2" sends "0", while mode "1" and every
        // other mode send "2".
        if (typeId =="1") {
            parmes["sendType"]="2"
        } else if (typeId =="2")  {
            parmes["sendType"]="0"
        }else{
            parmes["sendType"]="2"
        }
        HttpUtils.getSmsCode(parmes, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
            }

            // Only retCode 200 stores the returned data as randomId and starts the countdown on
            // tvGetcode. The toast is chosen separately from the message field: "SUCCESS" shows a
            // fixed text, and any other message is shown as returned.
            override fun onResponse(response: String?, id: Int) {
                val jsObject = JSONObject(response)
                val retCode = jsObject.getInt("retCode")
                if(retCode == 200) {
                    randomId = jsObject.getString("data")
                    Util.starCountdown(tvGetcode)
                }

                if (jsObject.getString("message") == "SUCCESS") {
                    ToastUtil.showToast(getActivity(), "发送成功")
                } else {
                    ToastUtil.showToast(getActivity(), jsObject.getString("message"))
                }
            }

        })
    }
    /**
     * 校验输入
     */
    fun checkRequest() {
        // Checks run in a fixed order (phone, code, then passwords), and the first failure shows
        // its toast and stops before any network call.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(getActivity(), "手机号码不能为空")
            return
        }
        if (!Tool.checkPhoneNum(phone)) {
            ToastUtil.showToast(getActivity(), "请输入正确是手机号码")
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getActivity(), "验证码不能为空")
            return
        }

        // The password must not be empty, and a pay password (modes "1" and "2") has 6 digits.
        // pwdEquel then compares the two fields for equality.
        if (TextUtils.isEmpty(etPassword.text)) {
            ToastUtil.showToast(getActivity(), "密码不能为空")
            return
        }
        if (typeId != "0" && etPassword.text.length != 6) {
            ToastUtil.showToast(getActivity(), "支付密码为6位数字")
            return
        }
        if (!pwdEquel()) {
            ToastUtil.showToast(getActivity(), "两次密码不一致请重新输入")
            return
        }
        checkCode()
    }

    /**
     * 验证验证码
     */
    fun checkCode() {
        // The progress indicator shown here stays up through the follow-up request. This method
        // hides it only on error or on a non-200 reply, and otherwise the called submit method
        // hides it.
        Tool.hideInputMethod(getActivity(), etPassword)
        showProgress("")
        var parmes = HashMap<String, String>()
        parmes["randomId"] = randomId
        parmes["randomCode"] = code
        HttpUtils.checkSmsCode(parmes, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                val jsObject = JSONObject(response)
                val retCode = jsObject.getInt("retCode")
                if (retCode == 200) {
                    // On a verified code, hands off to the submit call for the current mode,
                    // passing the same randomId and code along again.
                    if (typeId =="1") {
                        getPayPassword()
                    } else if (typeId =="2")  {
                        setOrUpdatePayPassword()
                    }else{
                        getLoginPassword()
                    }
                } else {
                    hideProgress()
                    ToastUtil.showToast(getActivity(), jsObject.getString("message"))
                }
            }
        })
    }

    /**
     *忘记密码
     */
    fun getLoginPassword() {
        // Sends the confirmation field's text, which checkRequest has already checked to match the
        // first field.
        var parms = JsonParams().addParams("telephone", phone).
                addParams("password", etRePassword.text.toString()).
                addParams("randomId",randomId).
                addParams("randomCode",code)
        HttpUtils.getLoginPassword(parms.content, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val jsObject = JSONObject(response)
                val retCode = jsObject.getInt("retCode")
                if (retCode == 200) {
                    // A successful reset logs the user out and asks the logout to unbind the
                    // device token.
                    logout(true)
                } else {
                    ToastUtil.showToast(getActivity(), jsObject.getString("message"))
                }
            }
        })
    }

    /**
     *退出登录
     */
    var times = 0
    /**
     * On success, posts EVENT_RELOGIN and opens LoginActivity without closing this screen. Both
     * callbacks wrap their UI work in runOnUiThread so it runs on the main thread whatever thread
     * the callback arrives on.
     */
    fun logout(unbindDeviceToken: Boolean){
        showProgress("")
        DemoHelper.getInstance().logout(unbindDeviceToken, object : EMCallBack{
            override fun onSuccess() {
                runOnUiThread {
                    hideProgress()
                    var userEvent=EventbusListener( EventbusListener.EVENT_RELOGIN ,"用户退出")
                    EventBus.getDefault().post(userEvent)
                    var intent =  Intent(getActivity(), LoginActivity::class.java)
                    startActivity(intent)
                }
            }

            override fun onError(code: Int, message: String) {
                runOnUiThread {
                    // Retry trace: errors with times 0 to 4 retry with true, and the error at
                    // times 5 retries with false, so there are at most 6 retries. When times
                    // reaches 6, the next error only hides the progress indicator.
                    if(times <= 5) {
                        if (times == 5) {
                            logout(false)
                        } else {
                            logout(true)
                        }
                        times ++
                    } else {
                        hideProgress()
                    }
                }
            }

            override fun onProgress(progress: Int, status: String) {
            }

        })
    }

    /**
     *找回支付密码
     */
    fun getPayPassword() {
        // Builds the request from the stored uid, the confirmed password, randomId and code, and
        // turns it into a parameter string with Tool.getGson.
        var findpayPwdRequest = FindPayPwdRequest()
        findpayPwdRequest.userId = UserInfo.getInstance().uid
        findpayPwdRequest.payPassword = etRePassword.text.toString()
        findpayPwdRequest.randomId = randomId
        findpayPwdRequest.randomCode = code
        val parmes =  Tool.getGson(findpayPwdRequest)

        HttpUtils.getPayPassword(parmes, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val jsObject = JSONObject(response)
                val retCode = jsObject.getInt("retCode")
                if (retCode == 200) {
                    // On success, marks the user as having a pay password and caches the new one
                    // in UserInfo. The dialog's positive button then closes this screen.
                    UserInfo.getInstance().havePayPassword = "1"
                    UserInfo.getInstance().payPassword = etRePassword.text.toString()
                    val dialog =MyAlertDialog( getActivity (),false)
                    dialog.show()
                    dialog.setTitle("提示")
                    dialog.setContent("设置成功")
                    dialog.setOnPositiveListener(View.OnClickListener {
                        dialog.dismiss()
                        finish()
                    })
                } else {
                    ToastUtil.showToast(getActivity(), jsObject.getString("message"))
                }
            }
        })
    }

     /**
     *设置支付密码
     */

    fun setOrUpdatePayPassword(){
        // Uses the same fields and success handling as getPayPassword, but builds an
        // UpdatePayPasswordRequest and calls a different HttpUtils method.
        val updatePayPasswordRequest = UpdatePayPasswordRequest()
        updatePayPasswordRequest.userId =  UserInfo.getInstance().uid
        updatePayPasswordRequest.payPassword = etRePassword.text.toString()
        updatePayPasswordRequest.randomId = randomId
        updatePayPasswordRequest.randomCode = code
        val parmes =  Tool.getGson(updatePayPasswordRequest)
        HttpUtils.setOrUpdatePayPassword(parmes, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                ToastUtil.showToast(getActivity(), e.toString())
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val jsObject = JSONObject(response)
                val retCode = jsObject.getInt("retCode")
                if (retCode == 200) {
                    UserInfo.getInstance().havePayPassword = "1"
                    UserInfo.getInstance().payPassword = etRePassword.text.toString()
                    val dialog =MyAlertDialog( getActivity (),false)
                    dialog.show()
                    dialog.setTitle("提示")
                    dialog.setContent("设置成功")
                    dialog.setOnPositiveListener(View.OnClickListener {
                        dialog.dismiss()
                        finish()
                    })
                } else {
                    ToastUtil.showToast(getActivity(), jsObject.getString("message"))
                }
            }
        })
    }

    /**
     * Read live from the field on each access. In mode "0", the number sent at submit can
     * therefore differ from the one the code was sent to.
     */
    val phone: String
        get() = etPhone.text.toString()
    val code: String
        get() = etCode.text.toString()
    /**
     * Plain string equality; two empty fields would match, but checkRequest rejects an empty
     * password before it calls this method.
     */
    fun pwdEquel(): Boolean {
        return etPassword.text.toString() == etRePassword.text.toString()
    }
}
