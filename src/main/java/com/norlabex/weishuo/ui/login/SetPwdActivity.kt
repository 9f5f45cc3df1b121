/*
 * Collects a password and nickname for a phone number passed in through newIntent, then runs three
 * steps in a chain: the register request, a login request with the same credentials, and a login
 * to the EMClient chat SDK. Each step starts only from the previous step's success callback, so a
 * failure stops the chain and shows a toast. The login response fills the UserInfo singleton. When
 * the SDK login succeeds, the activity opens AccountActivity and finishes. A picture verification
 * dialog must pass once before the first register request.
 */
package com.norlabex.weishuo.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.AccountBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.db.DemoDBManager
import com.norlabex.weishuo.ui.dialog.VerifyDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonArrayParams
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.ProgressUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.meis.base.mei.utils.Eyes
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_set_pwd.*
import okhttp3.Call
import org.json.JSONObject

class SetPwdActivity : Activity() {
    companion object {
        /**
         * Callers should start this screen through here so that the phone extra read in onCreate
         * is present; that number is both the registered username and the login name.
         */
        fun newIntent(context: Context, phone: String): Intent {
            val intent = Intent(context, SetPwdActivity::class.java)
            intent.putExtra("phone", phone)
            return intent
        }
    }

    /**
     * Each flag tracks whether its own password field is shown in plain text; the two fields
     * toggle independently.
     */
    private var isPasswordLook = false
    private var isRePasswordLook = false
    private var phone = ""
    /**
     * Once the dialog reports success, this stays true for the life of the activity, so a retried
     * register request does not ask for verification again.
     */
    var isPicVerified = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pwd)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)
        phone = intent.getStringExtra("phone")
        paoapo_id.setText(phone)
        register.setOnClickListener {
            var password = etPassword.text.toString()
            var rePassword = etRePassword.text.toString()
            // On a mismatch both fields are cleared and no request is sent; the nickname is not
            // checked at all.
            if (password != rePassword) {
                Toast.makeText(this, "两次密码不一致请重新输入", Toast.LENGTH_SHORT).show()
                password = ""
                rePassword = ""
                this.etPassword.setText(password)
                this.etRePassword.setText(rePassword)
            } else {
                if (isPicVerified) {
                    register()
                } else {
                    val vd = VerifyDialog(this, object : VerifyDialog.OnVerifyListener {
                        override fun onVerify(dialog: VerifyDialog, verified: Boolean) {
                            if (verified) {
                                // The flag is set before register() so that a later tap after a
                                // network failure skips the dialog.
                                isPicVerified = true
                                register()
                                ToastUtil.showToast("验证成功")
                            } else
                                ToastUtil.showToast("验证失败请重新验证")

                        }
                    })
                    vd.show()
                }
            }
        }
        iv_password_look.setOnClickListener {
            isPasswordLook = !isPasswordLook
            iv_password_look.setImageResource(if (isPasswordLook) R.mipmap.icon_password_hide else R.mipmap.icon_password_open)
            // Each tap switches between two input types; the selection is then moved to the end so
            // the cursor stays after the existing text.
            etPassword.inputType = if (isPasswordLook) 128 else 129
            etPassword.setSelection(etPassword.text.length)
        }
        iv_re_password_look.setOnClickListener {
            isRePasswordLook = !isRePasswordLook
            iv_re_password_look.setImageResource(if (isRePasswordLook) R.mipmap.icon_password_hide else R.mipmap.icon_password_open)
            etRePassword.inputType = if (isRePasswordLook) 128 else 129
            etRePassword.setSelection(etRePassword.text.length)
        }
    }

    fun register() {
        // The confirmation field is read here, and the click handler has already found it equal to
        // the first password.
        val psd = etRePassword.text.toString()
        val nikName = etNickname.text.toString()
        val params = JsonArrayParams()
        params.addParams("username", phone)
        params.addParams("password", psd)
        params.addParams("nickname", nikName)
        HttpUtils.register(params.content, object : StringCallback() {
            override fun onResponse(s: String, i: Int) {
                //注册成功后立即使用新账号登录获取token参数
                val jsonObject = JSONObject(s)
                // Uses the first element of the entities array; the uid written from it is
                // overwritten later by the uid in the login response.
                val entities = jsonObject.optJSONArray("entities").optJSONObject(0)
                UserInfo.getInstance().uid = entities.optString("uid")
                UserInfo.getInstance().username = entities.optString("username")
                UserInfo.getInstance().phone = phone
                // The same password is passed on so that the login and SDK steps use the
                // credentials just registered.
                login(psd)
            }

            override fun onError(call: Call, e: Exception, i: Int) {
                Toast.makeText(this@SetPwdActivity, e.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun login(psd: String) {
        val params = JsonParams()
                .addParams("userName", phone)
                .addParams("password", psd)
        HttpUtils.login(params.content, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                // Gson maps the whole response into AccountBean, and the fields under data are
                // read only when retCode is 200.
                val accountBean = Gson().fromJson<AccountBean>(response, AccountBean::class.java)
                if (accountBean.retCode == 200) {
                    UserInfo.getInstance().faceUrl = accountBean.data.headPath
                    UserInfo.getInstance().nickname = accountBean.data.nickname
                    // The raw response string is kept as well, so the unparsed login reply can be
                    // read back from UserInfo.
                    if (response != null)
                        UserInfo.getInstance().accountBean = response
                    //保存当前登录用户的 uid Token
                    UserInfo.getInstance().uid = accountBean.data.uid
                    UserInfo.getInstance().token = accountBean.data.token
                    UserInfo.getInstance().payPassword = accountBean.data.payPassword //交易密码
                    UserInfo.getInstance().havePayPassword = accountBean.data.isHavePayPassword //是否设置交易密码
                    UserInfo.getInstance().facePath = accountBean.data.facePath
                    UserInfo.getInstance().qrCode = accountBean.data.qrCodePath//二维码
                    // The server's mobile value replaces the phone number stored after
                    // registration.
                    UserInfo.getInstance().phone = accountBean.data.mobile//手机号
                    UserInfo.getInstance().identifier = accountBean.data.idNumber//身份证号码
                    UserInfo.getInstance().realName = accountBean.data.realName//真实姓名
                    UserInfo.getInstance().wesayCode = accountBean.data.wesayCode//我说服务号
                    UserInfo.getInstance().orderUrl = accountBean.data.orderUrl//订单链接
                    UserInfo.getInstance().shopUrl = accountBean.data.shopUrl//店铺链接
                    sdkLogin(psd)
                } else {
                    // Both failure paths dismiss the shared progress dialog before showing the
                    // toast.
                    ProgressUtils.dismissDialog()
                    Toast.makeText(this@SetPwdActivity, accountBean.message, Toast.LENGTH_SHORT).show()
                }

            }

            override fun onError(call: Call, e: Exception, id: Int) {
                ProgressUtils.dismissDialog()
                Toast.makeText(this@SetPwdActivity, e.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The local database is closed and the helper's current user name is set before EMClient.login
     * runs, so the new name is already in place when the success callback loads groups,
     * conversations and the profile.
     */
    private fun sdkLogin(pwd: String) {
        // close the local DB before login
        DemoDBManager.getInstance().closeDB()

        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(phone)

        val start = System.currentTimeMillis()

        Log.d("sdkLogin", "EMClient.getInstance().login")
        // call login method
        EMClient.getInstance().login(phone, pwd, object : EMCallBack {
            override fun onSuccess() {
                Log.d("sdkLogin", "login: onSuccess")

                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups()
                EMClient.getInstance().chatManager().loadAllConversations()

                // get user's info
                DemoHelper.getInstance().userProfileManager.asyncGetCurrentUserInfo()

                // isRegister marks that AccountActivity was reached from registration; finish()
                // then removes this screen, so pressing Back does not return to the password form.
                val intent = Intent(this@SetPwdActivity, AccountActivity::class.java)
                intent.putExtra("isRegister", true)
                startActivity(intent)
                finish()
            }

            override fun onProgress(progress: Int, status: String) {
                Log.d("sdkLogin", "login: onProgress")
            }

            override fun onError(code: Int, message: String) {
                Log.d("sdkLogin", "login: onError: $code")
                // The error toast is posted to the UI thread, so it is shown there whichever
                // thread delivers the SDK callback.
                runOnUiThread {
                    Toast.makeText(this@SetPwdActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
