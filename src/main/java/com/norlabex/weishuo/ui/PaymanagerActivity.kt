/*
 * Offers password actions and sends each one to the matching password screen. FindPwdActivity
 * serves three flows, told apart by its "type" extra: no extra, "1" and "2". The payment-password
 * buttons depend on whether UserInfo.isHavePayPassword equals "1". onResume uses that check to set
 * the buttons' visibility and label, and onClick repeats it to pick the target screen.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.ui.login.FindPwdActivity
import kotlinx.android.synthetic.main.activity_paymanager.*

class PaymanagerActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymanager)
        tv_forgetloginpwd.setOnClickListener(this)
        tv_forgetpaypwd.setOnClickListener(this)
        tv_editpaypwd.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Checked in onResume, so returning after setting a payment password updates the button at
        // once.
        if (UserInfo.instance.isHavePayPassword.length != 0 && UserInfo.instance.isHavePayPassword == "1") {
            tv_forgetpaypwd.visibility = View.VISIBLE
            tv_editpaypwd.text = "修改支付密码"
        } else {
            tv_forgetpaypwd.visibility = View.GONE
            tv_editpaypwd.text = "设置支付密码"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_forgetloginpwd -> {
                intent = Intent(activity, FindPwdActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_forgetpaypwd -> {
                intent = Intent(activity, FindPwdActivity::class.java)
                // Type "1" opens FindPwdActivity for the payment-password reset flow.
                intent.putExtra("type", "1")
                startActivity(intent)
            }
            R.id.tv_editpaypwd -> {
                // With a payment password already set, this button opens SettingPayPwdActivity to
                // change it.
                if (UserInfo.instance.isHavePayPassword.length != 0 && UserInfo.instance.isHavePayPassword == "1") {
                    intent = Intent(activity, SettingPayPwdActivity::class.java)
                    startActivity(intent)
                } else {
                    intent = Intent(activity, FindPwdActivity::class.java)
                    // Without a payment password, setting one goes through FindPwdActivity with
                    // type "2".
                    intent.putExtra("type", "2")
                    startActivity(intent)
                }
            }
        }
    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
}
