/*
 * Collects free-text feedback and posts it to the server as JSON. The submit button calls
 * commitFeedBack, which rejects empty input and shows a progress indicator. It then builds a
 * FeedbackRequest carrying the current user's uid and passes it to HttpUtils. The callback hides
 * the progress on both success and error and reports the outcome in a toast.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.view.View
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.FeedbackRequest
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.zhy.http.okhttp.callback.StringCallback
import kotlinx.android.synthetic.main.activity_refund.*
import okhttp3.Call

class RefundActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund)
        btn_submit.setOnClickListener {
            // 提交
            commitFeedBack()
        }
    }

    fun commitFeedBack() {
        // feedback
        if (et_refunt.text.toString().isEmpty()) {
            ToastUtil.showToast(activity, "请输入反馈内容")
            return
        }

        showProgress("")
        var request = FeedbackRequest()
        request.userId = UserInfo.getInstance().uid
        request.content = et_refunt.getText().toString()
        var json = Tool.getGson(request)
        HttpUtils.commitFeedBack(json, object : StringCallback() {
            // Success is shown for any response that arrives here; the body is not checked and the
            // screen stays open.
            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                ToastUtil.showToast(activity, "提交成功")
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideProgress()
                ToastUtil.showToast(activity, "提交失败")
            }

        })



    }

    override fun backFinish(view: View?) {
        super.backFinish(view)
    }

}
