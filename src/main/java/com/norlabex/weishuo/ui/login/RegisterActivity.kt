/*
 * Acts as the registration screen and the RegisterContract view for a RegisterPresenter created in
 * onCreate. Requesting a code requires a non-empty, valid phone number. A picture check through
 * VerifyDialog must pass once per activity instance, and a confirmation dialog must be accepted
 * before presenter.getAuthCode runs. Registering requires the agreement toggle to be on, after
 * which presenter.checkCode runs. On success toSetPwd sets result 20199 so AccountActivity closes,
 * then opens SetPwdActivity with the phone and finishes.
 */
package com.norlabex.weishuo.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.text.TextUtils

import com.norlabex.weishuo.R
import com.norlabex.weishuo.ui.BaseActivity
import com.norlabex.weishuo.ui.NewsActivity
import com.norlabex.weishuo.ui.dialog.MyAlertDialog
import com.norlabex.weishuo.ui.dialog.VerifyDialog
import com.norlabex.weishuo.utils.API
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Util
import com.norlabex.weishuo.video.util.Utils
import com.meis.base.mei.utils.Eyes

/**
 * 注册
 */
class RegisterActivity : BaseActivity(), RegisterContract.View {

    override fun translationView() {
    }

    /**
     * Agreement state; it starts false and is flipped only by tapping layoutProtocol, which also
     * swaps the check icon.
     */
    var isArgee = false
    /**
     * Once true it stays true, so later code requests skip the picture check.
     */
    internal var isPicVerified: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)

        findViewById<ImageView>(R.id.iv_check).setImageResource(if (isArgee) R.mipmap.icon_agree else R.mipmap.icon_no_agree)
        val presenter = RegisterPresenter(this@RegisterActivity)
        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.btn_get_code).setOnClickListener {
            // 获取验证码
            if(TextUtils.isEmpty(this@RegisterActivity.phone)) {
                onShowToast("手机号码不能为空")
                return@setOnClickListener
            }
            // Empty input is caught first, so the format check only sees non-empty text.
            if(!Tool.checkPhoneNum(this@RegisterActivity.phone)){
                onShowToast("请输入正确是手机号码")
                return@setOnClickListener
            }
            if (isPicVerified){//图片已验证成功
                showAlertDialog(presenter)
            }else{
                // A failed check shows a toast and leaves the dialog open for another try; a
                // passed check dismisses it and goes on to the confirmation.
                VerifyDialog(this@RegisterActivity,object :VerifyDialog.OnVerifyListener{
                    override fun onVerify(dialog: VerifyDialog, result: Boolean) {
                        if (result){
                            dialog.dismiss()
                            isPicVerified = true
                            showAlertDialog(presenter)
                        }else{
                            ToastUtil.showToast("验证失败请重新验证")
                        }
                    }
                }).show()
            }
        }

        findViewById<Button>(R.id.btn_register).setOnClickListener {
            // 检验验证码
            if(isArgee)
                presenter.checkCode()
            else{
                val toast  = Toast.makeText(this@RegisterActivity,"需要同意软件协议才可以注册" , Toast.LENGTH_SHORT)
                toast.show()
            }

        }

        findViewById<EditText>(R.id.phone).requestFocus()
        findViewById<TextView>(R.id.tvProtocol).setOnClickListener {
            // Hides the keyboard before opening the agreement page in NewsActivity.
            Tool.hideInputMethod(getActivity(), findViewById(R.id.phone))
            val intent = Intent(this@RegisterActivity, NewsActivity::class.java)
            intent.putExtra("server",API.REGISTER_PROTOCOL)
            intent.putExtra("title","软件协议")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.layoutProtocol).setOnClickListener {
            isArgee = !isArgee
            findViewById<ImageView>(R.id.iv_check).setImageResource(if (isArgee) R.mipmap.icon_agree else R.mipmap.icon_no_agree)
        }
    }

    /**
     * Read live from the field on every access and never null, although the contract declares
     * String?.
     */
    override val phone: String
        get() = (findViewById<EditText>(R.id.phone)).text.toString()

    override val code: String
        get() = (findViewById<EditText>(R.id.auth_code)).text.toString()

    override fun startCountDown() {
        // Starts the countdown on the same button that requests the code.
        Util.starCountdown(findViewById(R.id.btn_get_code))
    }

    override fun toSetPwd() {
        // 跳转 设置密码 页面
        setResult(20199)
        startActivity(SetPwdActivity.newIntent(this@RegisterActivity,phone))
        finish()
    }

    override fun onShowToast(msg: String) {
        // The message "SUCCESS" is replaced with the localized sent text; any other message is
        // shown unchanged.
        val toast  = Toast.makeText(this, if(msg == "SUCCESS") "发送成功" else msg, Toast.LENGTH_SHORT)
        toast.show()
    }

    internal fun showAlertDialog(presenter: RegisterPresenter) {
        MyAlertDialog(getActivity(), true).apply {
            show()
            setMaxHeight(Utils.dip2px(getActivity(), 160))
            setTitle("提示")
            setContent("我们将发送验证码短信到这个号码：+${this@RegisterActivity.phone}")
            setCancleText("取消")
            setSureText("确定")
            setOnNesitiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
            setOnPositiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The code is requested only after the user confirms the number shown in the
                    // dialog.
                    presenter.getAuthCode()
                    dismiss()
                    Tool.hideInputMethod(getActivity(), this@RegisterActivity.findViewById<EditText>(R.id.phone))
                }
            })
        }
    }



    override fun finish() {
        super.finish()
        // Hides the keyboard tied to the phone field as this screen closes.
        Tool.hideInputMethod(this, findViewById(R.id.phone))
    }
}
