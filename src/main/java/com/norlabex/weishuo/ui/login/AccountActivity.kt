/*
 * Acts as the entry screen that offers login or registration and closes itself once either flow
 * reports success. Both buttons start their screen for a result. Any returned result code of 20199
 * finishes this activity, and RegisterActivity sets that code before moving on to password setup.
 * If the activity is re-launched with isRegister true, it opens MainActivity and finishes instead.
 */
package com.norlabex.weishuo.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.ui.BaseActivity
import com.norlabex.weishuo.ui.MainActivity
import com.norlabex.weishuo.ui.dialog.XieyiAlertDialog
import com.meis.base.mei.utils.Eyes

/**
 * 账户模块
 */
class AccountActivity : BaseActivity() {
    companion object {
        /**
         * The isRegister extra is read back only in onNewIntent, so it takes effect when an
         * existing instance receives the intent.
         */
        fun newIntent(context: Context,isRegister: Boolean): Intent {
            val intent = Intent()
            intent.setClass(context, AccountActivity::class.java)
            intent.putExtra("isRegister",isRegister)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar is made translucent before super.onCreate.
        Eyes.translucentStatusBar(this,true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        // The agreement dialog is shown while the user flag is false; it cannot be cancelled, so
        // only its own controls dismiss it.
        if(!UserInfo.instance.showXieyi){
            showXiyiDialog()
        }
        findViewById<TextView>(R.id.login).setOnClickListener {
            // The request code is ignored on return; onActivityResult checks only the result code.
            startActivityForResult(Intent(this@AccountActivity, LoginActivity::class.java),20199)
        }
        findViewById<TextView>(R.id.register).setOnClickListener {
            startActivityForResult(Intent(this@AccountActivity, RegisterActivity::class.java),20199)
        }
    }

    private fun showXiyiDialog() {
        XieyiAlertDialog(getActivity()).apply {
            show()
            setCancelable(false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val isRegister = intent?.getBooleanExtra("isRegister",false) ?: false
        Log.e("onNewIntent","isRegister = $isRegister")
        if(isRegister) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the result code set by RegisterActivity.toSetPwd.
        if (resultCode == 20199){
            finish()
        }
    }

    override fun supportSlideBack(): Boolean {
        return false
    }
}
