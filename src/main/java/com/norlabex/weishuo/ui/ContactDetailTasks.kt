/*
 * Click listeners and background work used by ContactDetailActivity. Clearing history and deleting
 * a contact both ask for confirmation through EaseAlertDialog first. A confirmed delete calls the
 * server. Only once the server responds does it remove the contact locally, delete the
 * conversation and close both the detail page and any open chat page. AddContactRunnable sends a
 * friend-source record to the server and then the IM friend invitation, and reports the outcome on
 * the UI thread. ReportCallback only reports network errors.
 */
package com.norlabex.weishuo.ui

import android.view.View
import com.hyphenate.chat.EMClient
import com.hyphenate.util.EMLog
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.FriendUserApplyRequest
import com.norlabex.weishuo.bean.request.EmptyRequest
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call

// 好友详情页用到的监听、后台任务与回调

/** 清空聊天记录：确认后清空 */
internal class ClearHistoryListener(private val activity: ContactDetailActivity) : View.OnClickListener {
    /**
     * The dialog callback receives a confirmed flag, and clearHistory runs only when that flag is
     * true.
     */
    override fun onClick(v: View?) {
        EaseAlertDialog(activity, null, activity.getString(R.string.sure_to_empty_this), null,
            EaseAlertDialog.AlertDialogUser { confirmed, _ -> if (confirmed) activity.clearHistory(true) }, true).show()
    }
}

/** 删除好友：确认后在服务器删除，再删掉本地好友和会话，关闭详情页 */
internal class DeleteContactListener(private val activity: ContactDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EaseAlertDialog(activity, null, "确定删除该好友?", null,
            EaseAlertDialog.AlertDialogUser { confirmed, _ -> if (confirmed) delete() }, true).show()
    }

    private fun delete() {
        // The username is captured once before the async call, so the server delete and the local
        // cleanup use the same id.
        val username = activity.username
        activity.showProgress("")
        HttpUtils.deleteSingleContact(UserInfo.getInstance().phone, username, Tool.getGson(EmptyRequest()), object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                activity.hideProgress()
                ToastUtil.showToast(activity, "删除失败")
            }

            // Local removal happens only after the server answers, and the response body is not
            // inspected. A network error leaves the contact and conversation in place.
            override fun onResponse(response: String?, id: Int) {
                activity.hideProgress()
                DemoHelper.getInstance().contactList.remove(username)
                EMClient.getInstance().chatManager().deleteConversation(username, true)
                ToastUtil.showToast(activity, "删除成功")
                // Also closes an open chat page, since its conversation was just deleted.
                ChatActivity.activityInstance?.finish()
                activity.finish()
            }
        })
    }
}

/** 发送加好友申请：服务器记来源和备注，IM 发好友邀请 */
internal class AddContactRunnable(
    private val activity: ContactDetailActivity,
    private val remark: String,
    private val userName: String
) : Runnable {
    /**
     * UI updates are posted with runOnUiThread, so run can execute on a worker thread.
     */
    override fun run() {
        try {
            val request = FriendUserApplyRequest()
            request.setUserName(UserInfo.getInstance().phone)
            request.setType(activity.fromType)
            request.setRemark(remark)
            request.setFriendUserName(userName)
            // 来源记录的结果只写日志，成功与否以 IM 邀请为准
            HttpUtils.friendFrom(Tool.getGson(request), object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    EMLog.e("friendFrom", e.toString())
                }

                override fun onResponse(response: String?, id: Int) {
                    EMLog.e("friendFrom", response)
                }
            })
            // If this throws, control goes to the catch and the failure toast is shown. The
            // friendFrom call above is not undone.
            EMClient.getInstance().contactManager().addContact(userName, activity.getString(R.string.Add_a_friend))
            activity.runOnUiThread {
                activity.progressDialog.dismiss()
                ToastUtil.showToast(activity, activity.getString(R.string.send_successful))
            }
        } catch (e: Exception) {
            activity.runOnUiThread {
                activity.progressDialog.dismiss()
                ToastUtil.showToast(activity, activity.getString(R.string.Request_add_buddy_failure))
            }
        }
    }
}

/** 举报提交的回调：提交前已提示，这里只提示失败 */
internal class ReportCallback : StringCallback() {
    override fun onError(call: Call?, e: Exception?, id: Int) {
        ToastUtil.showToast("网络错误，请稍后再试")
    }

    override fun onResponse(response: String?, id: Int) {}
}
