/*
 * Screen for editing a friend's remark name. The field is prefilled from the "edit_default" extra
 * and limited by a width-counting InputFilter. Submitting sends the remark, the friend's id and
 * the current uid to the server. On success it returns the new remark with result code 20191,
 * posts a ChangeRemarkEvent for other screens and closes.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.UpdateRemarkNameRequest
import com.norlabex.weishuo.event.ChangeRemarkEvent
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class EditremarkActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editremark)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // Any exception from prefilling is swallowed, leaving the field empty.
        try {
            findViewById<EditText>(R.id.et_remark).setText(intent.getStringExtra("edit_default"))
        } catch (e: Exception) {
        }
        findViewById<EditText>(R.id.et_remark).setFilters(arrayOf(filter))
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.tv_submit -> updateRemarkName()
        }
    }

    /**
     * Limit in width units used by the filter: 20 fits twenty ASCII characters or ten wider ones.
     */
    var maxLen = 20
    // Limits input length, counting non-ASCII characters as two
    private val filter = InputFilter label@{ source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->

        var dindex = 0
        var count = 0

        // Counts the whole current text, stopping early once the limit is passed.
        while (count <= maxLen && dindex < dest.length) {
            val c = dest[dindex++]
            if (c < '\u0080') {
                count++
            } else {
                count = count + 2
            }
        }

        // If the existing text is already over the limit, new input is dropped by returning "".
        if (count > maxLen) {
            return@label ""
        }

        var sindex = 0
        // Adds the incoming characters one by one until the running width passes the limit.
        while (count <= maxLen && sindex < source.length) {
            val c = source[sindex++]
            if (c < '\u0080') {
                count++
            } else {
                count = count + 2
            }
        }

        // Example: the text weighs 19 and "ab" is typed. 'a' brings it to 20, then 'b' brings it
        // to 21 with sindex 2, so stepping back to 1 keeps only "a".
        if (count > maxLen) {
            sindex--
        }

        return@label source.subSequence(0, sindex)
    }

    /**
     * 修改备注名称
     */
    fun updateRemarkName() {
        val remarkName = findViewById<EditText>(R.id.et_remark).text.toString()
        // Only zero-length input is rejected here; whitespace-only text is sent.
        if (TextUtils.isEmpty(remarkName)) {
            ToastUtil.showToast(activity, "请输入好友备注")
            return
        }
        val friendUserid = intent.getStringExtra("friendUserid")
        val phone = intent.getStringExtra("username")
        // Each callback below calls hideProgress to close this dialog.
        showProgress("")
        val updateRemarkNameRequest = UpdateRemarkNameRequest()
        updateRemarkNameRequest.remarkName = remarkName
        updateRemarkNameRequest.userId = friendUserid
        updateRemarkNameRequest.updateUserId = UserInfo.getInstance().uid
        val json = Tool.getGson(updateRemarkNameRequest)
        HttpUtils.updateRemarkName(json, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, "修改失败")
                hideProgress()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                // An empty body counts as success, but the screen stays open and no result or
                // event is sent.
                if (response.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "修改成功")
                    return
                }
                val jsonObject = JSONObject(response)
                val retCode = jsonObject.getInt("retCode")
                if (retCode == 200) {
                    val data = jsonObject.getBoolean("data")
                    if (data) {
                        ToastUtil.showToast(activity, "修改成功")
                        intent.putExtra("remarkName", findViewById<EditText>(R.id.et_remark).text.toString())
                        // The caller must match this result code, not RESULT_OK, to read
                        // remarkName.
                        setResult(20191, intent)
                        // The event carries the trimmed remark, while the intent extra holds the
                        // untrimmed field text.
                        EventBus.getDefault().post(ChangeRemarkEvent(friendUserid, remarkName.trim(), phone))
                        finish()
                    }
                }
                // Reached after every non-empty reply, including non-200 codes. Any message other
                // than "SUCCESS" shows a "no such user" toast and closes the screen.
                val message = jsonObject.getString("message")
                if (message != "SUCCESS") {
                    ToastUtil.showToast(activity, "无该用户信息")
                    finish()
                }
            }
        })
    }

    /**
     * Closes without setting a result, so the caller receives the default canceled result.
     */
    override fun backFinish(v: View) {
        finish()
    }
}
