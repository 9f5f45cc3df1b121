/*
 * Lets the user edit a nickname, with an input filter that counts ASCII characters as width 1 and
 * others as width 2, up to maxLen. Submitting sends the non-empty text to the server. On success
 * the new name goes back to the caller as the nickName extra with result code 20191, and the
 * screen closes.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norlabex.weishuo.R
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.ToastUtil
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

class UpdateNicknameActivity : BaseActivity(), View.OnClickListener {
    /**
     * Width limit used by the filter; 20 allows 20 ASCII characters or 10 others.
     */
    var maxLen = 20
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editremark)
        (findViewById<View>(R.id.tv_submit) as TextView).setOnClickListener(this)
        (findViewById<View>(R.id.et_remark) as EditText).filters = arrayOf(filter)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.tv_submit) {
            updateUserNick()
        }

    }

    fun updateUserNick() {
        // Empty input is rejected before any progress dialog or request.
        if (TextUtils.isEmpty((findViewById<View>(R.id.et_remark) as EditText).text.toString())) {
            ToastUtil.showToast(getActivity(), "请输入昵称")
            return
        }
        showProgress("")
        val params = JsonParams()
        HttpUtils.updateUserNick(params.addParams("nickname", (findViewById<View>(R.id.et_remark) as EditText).text.toString()).content, object : StringCallback() {
            override fun onResponse(response: String, id: Int) {
                hideProgress()
                ToastUtil.showToast(getActivity(), "修改成功")
                // The activity's own intent carries the result extra back to the caller.
                intent.putExtra("nickName", (findViewById<View>(R.id.et_remark) as EditText).text.toString())
                setResult(20191, intent)
                finish()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(getActivity(), "修改失败")
                hideProgress()
            }
        })

    }

    override fun backFinish(v: View) {
        finish()
    }

    // 按字符宽度限制长度：ASCII 记 1，其余记 2
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        var dindex = 0
        var count = 0
        // First measures the text already in the field, stopping as soon as its width passes
        // maxLen.
        while (count <= maxLen && dindex < dest.length) {
            val c = dest[dindex++]
            if (c.toInt() < 128) {
                count = count + 1
            } else {
                count = count + 2
            }
        }
        if (count > maxLen) {
            // When the existing text is already too wide, returns its prefix up to just before the
            // character that crossed the limit.
            return@InputFilter dest.subSequence(0, dindex - 1)
        }
        var sindex = 0
        // Then adds the inserted characters while the running width stays within maxLen.
        while (count <= maxLen && sindex < source.length) {
            val c = source[sindex++]
            if (c.toInt() < 128) {
                count = count + 1
            } else {
                count = count + 2
            }
        }
        if (count > maxLen) {
            // Drops the character that crossed the limit; e.g. with 18 ASCII characters present,
            // inserting two non-ASCII characters reaches 20 and then 22, so only the first is
            // kept.
            sindex--
        }
        return@InputFilter source.subSequence(0, sindex)
    }
}
