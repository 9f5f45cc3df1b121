/*
 * Guides the user through changing the payment password in three stages on one screen: the old
 * password, a new one, and the new one again, each in its own PwdEditText, with only one of them
 * visible at a time. Finishing the old entry sends it to the server for checking. A match swaps in
 * the new field, and finishing that swaps in the confirmation field. Matching entries lead to a
 * confirmation dialog, then a picture verification, then the update request, whose success updates
 * the cached UserInfo and closes the screen. The back key walks the stages backwards before
 * leaving.
 */
package com.norlabex.weishuo.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.os.HandlerCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.CheckPayPwdRequest
import com.norlabex.weishuo.bean.request.UpdatePayPasswordRequest
import com.norlabex.weishuo.ui.dialog.MyAlertDialog
import com.norlabex.weishuo.ui.dialog.VerifyDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.norlabex.weishuo.widget.PwdEditText
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONObject

/*
* 设置支付密码
*
* */
class SettingPayPwdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tool.showInputSoft is called before the layout is set, and the delayed call below
        // repeats the keyboard request on the old-password field itself.
        Tool.showInputSoft(activity)
        setContentView(R.layout.activity_setting_pay_pwd)
        findViewById<PwdEditText>(R.id.pe_pwd_old).requestFocus()
        // Handler() here binds to the main thread's looper, so showKeyboard runs on the UI thread
        // 500 ms later, once the layout has been set; the empty-string token only tags the posted
        // runnable.
        HandlerCompat.postDelayed(Handler(), Runnable {
            showKeyboard(findViewById<PwdEditText>(R.id.pe_pwd_old))
        }, "", 500)
        findViewById<PwdEditText>(R.id.pe_pwd_old).setOnInputFinishListener(object : PwdEditText.OnInputFinishListener{
            override fun onInputFinish(input: String?) {
                // Stage one ends when the field reports its input complete, and nothing advances
                // until the server accepts the old password.
                checkPayPassword()
            }
        })
        findViewById<PwdEditText>(R.id.pe_pwd_new).setOnInputFinishListener(object : PwdEditText.OnInputFinishListener{
            override fun onInputFinish(input: String?) {
                // Stage two has no server check: the new password stays in its hidden field until
                // the confirmation stage compares against it and the update request reads it.
                findViewById<PwdEditText>(R.id.pe_pwd_new).visibility=View.GONE
                findViewById<PwdEditText>(R.id.pe_pwd_sure).visibility=View.VISIBLE
                findViewById<PwdEditText>(R.id.pe_pwd_sure).requestFocus()
                findViewById<TextView>(R.id.tv_intput_paypwd).text="请再次填写以确认"
            }
        })
        findViewById<PwdEditText>(R.id.pe_pwd_sure).setOnInputFinishListener(object : PwdEditText.OnInputFinishListener{
            override fun onInputFinish(input: String?) {
                // A mismatch clears only the confirmation field, while the new-password field
                // stays hidden with its text, so the user retypes just the confirmation; for
                // example new 123456 and confirm 123465 gives the toast and an empty confirm
                // field.
                if(!findViewById<PwdEditText>(R.id.pe_pwd_new).text.toString().equals(findViewById<PwdEditText>(R.id.pe_pwd_sure).text.toString())){
                    ToastUtil.showToast(activity,"两次输入的密码不一致，请重新输入")
                    findViewById<PwdEditText>(R.id.pe_pwd_sure).requestFocus()
                    findViewById<PwdEditText>(R.id.pe_pwd_sure).text.clear()
                    return
                }
                val alertDialog = MyAlertDialog(activity, true)
                alertDialog.show()
                alertDialog.setContentGray()
                alertDialog.setTitle("提示")
                alertDialog.setContent("确认修改密码")
                alertDialog.setOnPositiveListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        alertDialog.dismiss()
                        // Once a picture check has passed in this activity, a later submit (for
                        // instance after the server rejects the update) skips VerifyDialog and
                        // goes straight to the request.
                        if(isPicVerified){
                            setOrUpdatePayPassword()
                            return
                        }
                        val imgVer = VerifyDialog(this@SettingPayPwdActivity,object :VerifyDialog.OnVerifyListener{
                            override fun onVerify(verifyDialog: VerifyDialog?, ver: Boolean) {
                                // A failed check only shows a toast and leaves isPicVerified
                                // false, so the next submit asks for verification again.
                                if(ver){
                                    isPicVerified=true
                                    setOrUpdatePayPassword()
                                    ToastUtil.showToast("验证成功")

                                }else{
                                    ToastUtil.showToast("验证失败请重新验证")
                                }
                            }
                        })
                        imgVer.show()
                    }
                })
            }
        })
    }
    fun checkPayPassword(){
        showProgress("")
        // Serializes the user id and the entered old password to JSON and posts it; the progress
        // indicator shown above is hidden in both the response and the error callbacks.
        val checkPayPwdRequest= CheckPayPwdRequest()
        checkPayPwdRequest.userId=UserInfo.getInstance().uid
        checkPayPwdRequest.payPassword= findViewById<PwdEditText>(R.id.pe_pwd_old).text.toString()
        val requestJson = Tool.getGson(checkPayPwdRequest)
        HttpUtils.checkPayPassword(requestJson,object :StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val retJson = JSONObject(response)
                val retinfo = retJson.getInt("retCode")
                // retCode 200 means the old password matched and moves the screen to stage two;
                // any other code clears the old field for another try and shows the server's
                // message.
                if(retinfo==200){
                    findViewById<PwdEditText>(R.id.pe_pwd_old).visibility=View.GONE
                    findViewById<PwdEditText>(R.id.pe_pwd_new).visibility=View.VISIBLE
                    findViewById<PwdEditText>(R.id.pe_pwd_new).requestFocus()
                    findViewById<TextView>(R.id.tv_intput_paypwd).text="请输入新的支付密码"
                }else{
                    findViewById<PwdEditText>(R.id.pe_pwd_old).text.clear()
                    findViewById<PwdEditText>(R.id.pe_pwd_old).requestFocus()
                    ToastUtil.showToast(activity,retJson.getString("message"))
                }
            }

            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                ToastUtil.showToast(activity,e.toString())
                hideProgress()
            }
        })
    }
    fun setOrUpdatePayPassword(){
        val request = UpdatePayPasswordRequest()
        request.userId=UserInfo.getInstance().uid
        request.payPassword=findViewById<PwdEditText>(R.id.pe_pwd_new).text.toString()
        // Both old and new passwords are sent; the old field was only hidden, not cleared, after
        // its check, so its text is still available here.
        request.oldPayPassword=findViewById<PwdEditText>(R.id.pe_pwd_old).text.toString()
        val requestJson = Tool.getGson(request)
        HttpUtils.setOrUpdatePayPassword(requestJson,object : StringCallback(){
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val retJson = JSONObject(response)
                val retinfo = retJson.getInt("retCode")
                if(retinfo==200){
                    // Caches the new state locally, with "1" as the flag value, so code reading
                    // UserInfo sees that a pay password now exists without another request.
                    UserInfo.getInstance().isHavePayPassword="1"
                    UserInfo.getInstance().payPassword=findViewById<PwdEditText>(R.id.pe_pwd_new).text.toString()
                    // The positive button of this success dialog is the only path that closes the
                    // screen after an update.
                    val alertDialog = MyAlertDialog(activity, false)
                    alertDialog.show()
                    alertDialog.setContentGray()
                    alertDialog.setTitle("提示")
                    alertDialog.setContent("设置成功")
                    alertDialog.setOnPositiveListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            alertDialog.dismiss()
                            finish()
                        }
                    })
                }else{
                    ToastUtil.showToast(activity,retJson.getString("message"))
                }

            }

            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                ToastUtil.showToast(activity,e.toString())
                hideProgress()
            }

        })
    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }
    override fun onBackPressed() {
        // Back steps one stage backwards by checking visibility: from confirmation to new
        // (clearing the confirmation), from new to old (clearing the new entry), and only from the
        // old stage does it leave the screen.
        if(findViewById<PwdEditText>(R.id.pe_pwd_sure).visibility==View.VISIBLE){
            findViewById<PwdEditText>(R.id.pe_pwd_sure).visibility=View.GONE
            findViewById<PwdEditText>(R.id.pe_pwd_sure).text.clear()
            findViewById<PwdEditText>(R.id.pe_pwd_new).visibility=View.VISIBLE
            findViewById<PwdEditText>(R.id.pe_pwd_new).requestFocus()
            findViewById<TextView>(R.id.tv_intput_paypwd).text="请输入新的支付密码"
        }else if(findViewById<PwdEditText>(R.id.pe_pwd_new).visibility==View.VISIBLE){
            findViewById<PwdEditText>(R.id.pe_pwd_new).visibility=View.GONE
            findViewById<PwdEditText>(R.id.pe_pwd_new).text.clear()
            findViewById<PwdEditText>(R.id.pe_pwd_old).visibility=View.VISIBLE
            findViewById<PwdEditText>(R.id.pe_pwd_old).requestFocus()
            findViewById<TextView>(R.id.tv_intput_paypwd).text="请输入旧支付密码"
        }else{
            super.onBackPressed()
        }
    }
    /**
     * Set only by a successful VerifyDialog result and never reset while the activity lives.
     */
    private var isPicVerified=false
    fun showKeyboard(editText: EditText?) {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true)
            editText.setFocusableInTouchMode(true)
            //请求获得焦点
            editText.requestFocus()
            //调用系统输入法
            val inputManager = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT makes a non-forced request that the system may decline; the view is
            // made focusable and focused first because showSoftInput acts on the focused view.
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
