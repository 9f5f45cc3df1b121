/*
 * Settings screen that sends each tapped row to another screen or action through one shared click
 * handler. On creation it labels the pay-password row from the stored UserInfo, and it rewrites
 * the two agreement links so that taps open them inside NewsActivity. Account cancellation asks
 * for confirmation first and then posts an HTTP request. Logout runs through DemoHelper and, once
 * that succeeds, posts a relogin event on EventBus and opens LoginActivity.
 */
package com.norlabex.weishuo.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Toast

import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.EmptyRequest
import com.norlabex.weishuo.receiver.EventbusListener
import com.norlabex.weishuo.ui.activity.HelpActivity
import com.norlabex.weishuo.ui.login.LoginActivity
import com.norlabex.weishuo.utils.API
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.hyphenate.EMCallBack
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.vondear.rxtool.RxAppTool
import com.zhy.http.okhttp.callback.StringCallback

import kotlinx.android.synthetic.main.activity_setting.*

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        titlehead.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        titlehead.setTitleColor(R.color.app_color_black)
        msg_setting.setOnClickListener(this)
        about_pp.setOnClickListener(this)
        msg_opt.setOnClickListener(this)
        help_feedback.setOnClickListener(this)
        update_pwd.setOnClickListener(this)
        me_secret.setOnClickListener(this)
        me_service.setOnClickListener(this)
        tv_refund.setOnClickListener(this)
        cancle_account.setOnClickListener(this)
        version_layout.setOnClickListener(this)
        // TextUtils.isEmpty treats null and "" alike, so a user with no pay password set gets the
        // "set" label and anyone else gets the "change" label.
        val payPassword = UserInfo.getInstance().payPassword
        if (TextUtils.isEmpty(payPassword)) {
            update_pwd.text = "设置支付密码"
        }else{
            update_pwd.text = "修改支付密码"
        }
        val text = Html.fromHtml(
                " <a href='"
                        + API.REGISTER_PROTOCOL
                        + "'>《之说服务协议》</a> 、" +
                        " <a href='" + API.PRIVERCY + "'>《之说用户隐私政策》</a>")
        tv_safe_step2.text = text
        // LinkMovementMethod is what sends touches to clickable spans; without it the links below
        // would render but ignore taps.
        tv_safe_step2.movementMethod = LinkMovementMethod.getInstance()
        val spans = tv_safe_step2.text
        // Html.fromHtml gives URLSpan links that would open a browser, so each one is swapped for
        // a MyURLSpan covering the same character range.
        if (spans is Spannable) {
            val ends = tv_safe_step2.text.length
            val spannable = tv_safe_step2.text as Spannable
            val urlSpans = spannable.getSpans<URLSpan>(0, ends, URLSpan::class.java)
            // The builder keeps the text but clearSpans drops the original URLSpans, so span
            // positions must be read from the untouched spannable, not from the builder.
            val stylesBuilder = SpannableStringBuilder(spans)
            stylesBuilder.clearSpans()
            for (urlSpan in urlSpans) {
                val mUrl = urlSpan.url
                val myURLSpan = MyURLSpan(mUrl, this)
                stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // Only the rebuilt text is set on the view, so only the MyURLSpan instances stay
            // clickable.
            tv_safe_step2.text = stylesBuilder
        }
        tv_version.text="V"+ RxAppTool.getAppVersionName(this)
    }
    /**
     * Click span that opens the given URL in NewsActivity and picks a title by matching the URL
     * against four API constants. For example, the REGISTER_PROTOCOL link gets the
     * service-agreement title. A URL matching none of the constants is still opened, but without a
     * "title" extra.
     */
    class MyURLSpan(private val mUrl: String, private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, NewsActivity::class.java)
            intent.putExtra("url", mUrl)
            if (mUrl == API.SERVER_XIEYI) {
                intent.putExtra("title", "互联网群组信息服务管理规定")
            } else if (mUrl == API.SAFE_XIEYI) {
                intent.putExtra("title", "网络安全法")
            }else if (mUrl==API.REGISTER_PROTOCOL){
                intent.putExtra("title", "之说服务协议")
            }else if (mUrl==API.PRIVERCY){
                intent.putExtra("title", "之说用户隐私政策")
            }
            context.startActivity(intent)
        }
    }
    override fun onClick(v: View) {
        // The branches match by view identity against the synthetic layout views, so only the
        // views registered in onCreate reach a branch.
        when (v) {
            msg_setting -> {//聊天设置
                startActivity<ChatSettingActivity>()
            }
            msg_opt -> {//消息提醒
                startActivity<MessageSettingActivity>()
            }
            me_secret -> {//隐私与安全
                startActivity<SecretActivity>()
            }
            about_pp -> {//关于之说
                val intent = Intent(this, NewsActivity::class.java)
                // Unlike the span links, this screen passes its address under the "aboutus" key
                // rather than "url".
                intent.putExtra("aboutus", API.ABOUT_US)
                intent.putExtra("title", "关于之说")
                startActivity(intent)
            }
            help_feedback -> {//帮助与反馈
                startActivity(Intent(activity, HelpActivity::class.java))
            }
            update_pwd -> {
                intent = Intent(activity, SettingPayPwdActivity::class.java)
                startActivity(intent)
            }
            tv_refund -> {
                intent = Intent(activity, RefundActivity::class.java)
                startActivity(intent)
            }
            me_service -> {
                // Opens a chat with a fixed user id passed under the "userId" extra.
                startActivity(Intent(activity, ChatActivity::class.java).putExtra("userId", "10000000000"))
            }
            cancle_account -> {
                val dialog = object : EaseAlertDialog(activity, "是否注销账号", "注销账号以后无法再登录", null, null, true) {
                    override fun onOk(view: View) {
                        super.onOk(view)
                        val request = EmptyRequest()
                        val mobile = UserInfo.getInstance().phone
                        val json = Tool.getGson(request)
                        // Sends the stored phone number with an empty request body serialized by
                        // Tool.getGson. Any response that reaches onResponse shows the success
                        // toast without its body being read, and the user is not logged out here.
                        HttpUtils.cancleOwner(mobile, json, object : StringCallback() {
                            override fun onResponse(response: String, id: Int) {
                                ToastUtil.showToast("注销成功")
                            }

                            override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                                ToastUtil.showToast("注销失败")
                            }
                        })
                    }
                }
                // A dialog shown on a finishing activity has no valid window to attach to, so
                // showing is skipped in that case.
                if (!activity.isFinishing)
                    dialog.show()
            }
            version_layout->{
                // Shows a fixed "already latest" message without checking any version.
                ToastUtil.showToast("当前已是最新版本")
            }
        }
    }

    fun logout(v: View) {
        // show loading view
        val dialog = ProgressDialog(this)
        dialog.setMessage(resources.getString(R.string.Are_logged_out))
        // Touches outside the progress dialog do not close it, so it stays up until one of the
        // callbacks dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        DemoHelper.getInstance().logout(true, object : EMCallBack {

            override fun onSuccess() {
                // The callbacks may arrive off the main thread, so dialog and UI work is posted
                // with runOnUiThread. The dialog is dismissed first, then the relogin event is
                // posted and the agreement flag is cleared, all before LoginActivity starts.
                runOnUiThread {
                    // show login screen
                    dialog.dismiss()

                    val userEvent = EventbusListener(EventbusListener.EVENT_RELOGIN, "用户退出")
                    EventBus.getDefault().post(userEvent)
                    UserInfo.getInstance().showXieyi = false
                    startActivity(Intent(this@SettingActivity, LoginActivity::class.java))
                }
            }

            override fun onError(code: Int, error: String) {
                // On failure the user stays on this screen. Only the dialog is closed and a fixed
                // toast is shown.
                runOnUiThread {
                    dialog.dismiss()
                    Toast.makeText(this@SettingActivity, "unbind devicetokens failed", Toast.LENGTH_SHORT).show()
                }
            }

            // Progress updates are ignored, so the dialog keeps showing only its fixed message.
            override fun onProgress(progress: Int, status: String) {

            }
        })
    }
}
