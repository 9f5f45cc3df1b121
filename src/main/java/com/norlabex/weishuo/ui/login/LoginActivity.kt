/*
 * Login screen that acts as the View for LoginPresenter. The presenter reads the phone and
 * password through the properties here and reports back through restPwd and showToast. The phone
 * field is prefilled from the stored UserInfo, and a verify-code login screen can be opened
 * instead. Result code 20199 marks a completed login and is passed on to whoever started this
 * screen.
 */
package com.norlabex.weishuo.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.meis.base.mei.utils.Eyes
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.ui.BaseActivity

/**
 * 手机号 + 密码登录
 */
class LoginActivity : BaseActivity(), LoginContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Eyes.setStatusBarColor(this, resources.getColor(R.color.color_navi), true)

        // The presenter holds this activity both as its View and as the Activity it later
        // finishes.
        val presenter = LoginPresenter(this, this)
        findViewById<EditText>(R.id.username).setText(UserInfo.getInstance().phone)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btn_login).setOnClickListener { presenter.login() }
        findViewById<View>(R.id.tv_verify_login).setOnClickListener {
            startActivityForResult(Intent(this, VerifyLoginActivity::class.java), 20199)
        }
    }

    /**
     * Read from the field on every access and trimmed; this getter never returns null despite the
     * nullable type.
     */
    override val phone: String?
        get() = findViewById<EditText>(R.id.username).text.toString().trim()

    override val pwd: String
        get() = findViewById<EditText>(R.id.password).text.toString()

    override fun restPwd() {
        findViewById<EditText>(R.id.password).setText("")
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so a 20199 from any started screen finishes this one
        // with the same code.
        if (resultCode == 20199) {
            setResult(20199)
            finish()
        }
    }

    override fun supportSlideBack(): Boolean {
        return false
    }
}
