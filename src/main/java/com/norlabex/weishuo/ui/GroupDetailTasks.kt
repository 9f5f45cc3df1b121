/*
 * Background tasks and callbacks for the group detail screen. Each one holds a GroupDetailActivity
 * and reads its groupId and group fields. Blocking IM calls run inside Runnables on a worker
 * thread and hand UI work back through runOnUiThread, and SDK callbacks do the same. The thin task
 * classes forward run() by delegation to runnables built in their constructors, so creating one
 * only binds the activity. The exit and dismiss tasks share closeGroup, and GroupInfoCallback
 * applies the server's group info and installs the handler that edits the add-friend setting.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.widget.EaseSwitchButton
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.GroupInfoBean
import com.norlabex.weishuo.event.AllowAddFriendEvent
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

// 群详情页用到的后台任务与回调

/** 标题栏右侧：查看群成员 */
internal class RightLayoutClickListener(private val activity: GroupDetailActivity) : View.OnClickListener {
    /**
     * Reads activity.group at click time, so the owner passed along is whatever group object the
     * activity holds at that moment.
     */
    override fun onClick(v: View?) {
        activity.startActivity(
            Intent(activity, GroupListActivity::class.java)
                .putExtra("groupId", activity.groupId).putExtra("owner", activity.group.owner)
        )
    }
}

/** 从服务器刷新群信息 */
internal class UpdateGroupTask(activity: GroupDetailActivity) : Runnable by UpdateGroupRunnable(activity)

/** 切换群离线推送 */
internal class ToggleOfflineMsgTask(activity: GroupDetailActivity, list: MutableList<String>) :
    Runnable by ToggleBlockOfflineMsgRunnable(activity, ArrayList(list))

/** 屏蔽群消息 */
internal class BlockGroupTask(activity: GroupDetailActivity, failedMsg: String) :
    Runnable by ToggleBlockGroupRunnable(activity, failedMsg)

/** 屏蔽成功：收起加载框，开关打开 */
internal class ToggleBlockGroupDone(private val task: ToggleBlockGroupRunnable) : Runnable {
    /**
     * Reads the activity from the ToggleBlockGroupRunnable it wraps, and touches views, so it has
     * to be run on the UI thread.
     */
    override fun run() {
        task.activity.hideProgress()
        // The switch is looked up by id on each run rather than cached.
        task.activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).openSwitch()
    }
}

/** 屏蔽失败：收起加载框并提示 */
internal class ToggleBlockGroupFailed(private val task: ToggleBlockGroupRunnable) : Runnable {
    override fun run() {
        task.activity.hideProgress()
        // Shows the failedMsg that the wrapped runnable carries.
        ToastUtil.showToast(task.activity, task.failedMsg)
    }
}

/** 解除屏蔽群消息 */
internal class UnblockGroupTask(private val activity: GroupDetailActivity) : Runnable {
    /**
     * unblockGroupMessage is a blocking call that throws on failure, so this runs off the UI
     * thread and each outcome posts its own UI update.
     */
    override fun run() {
        try {
            // If this throws, the catch shows remove_group_of and the shield switch keeps its
            // current state.
            EMClient.getInstance().groupManager().unblockGroupMessage(activity.groupId)
            activity.runOnUiThread {
                activity.hideProgress()
                // The switch is closed only after the SDK call returned without an exception.
                activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).closeSwitch()
            }
        } catch (e: Exception) {
            activity.runOnUiThread {
                activity.hideProgress()
                ToastUtil.showToast(activity, activity.getString(R.string.remove_group_of))
            }
        }
    }
}

/** 修改群名称：只有群主可改，打开编辑页，改好后结果按 888 回到群详情 */
internal class GroupNameTask(private val activity: GroupDetailActivity) : Runnable {
    override fun run() {
        val group = try {
            // Fetches the group from the server instead of using activity.group, so the owner
            // check uses fresh data.
            EMClient.getInstance().groupManager().getGroupFromServer(activity.groupId)
        } catch (e: Exception) {
            activity.runOnUiThread { ToastUtil.showToast(activity, "获取群信息失败") }
            // Leaves run() after the toast; no editor is opened.
            return
        }
        activity.runOnUiThread {
            // Compares the logged-in user with the fetched owner; any other member only gets a
            // toast.
            if (EMClient.getInstance().currentUser != group.owner) {
                ToastUtil.showToast(activity, "只有群主可以修改群名称")
                return@runOnUiThread
            }
            // The editor receives the current name as "data" together with the group id.
            activity.startActivityForResult(
                Intent(activity, EditActivity::class.java)
                    .putExtra("title", "群组名称").putExtra("editable", true)
                    .putExtra("data", group.groupName).putExtra("groupId", activity.groupId), 888
            )
        }
    }
}

/** 服务器已退群：IM 里也退出，本地删掉会话，关闭群详情和聊天页 */
internal class ExitGroupTask(private val activity: GroupDetailActivity) : Runnable {
    /**
     * closeGroup goes on to clean up locally even when leaveGroup throws.
     */
    override fun run() = closeGroup(activity) { EMClient.getInstance().groupManager().leaveGroup(activity.groupId) }
}

/** 服务器已解散群：IM 里也解散，其余同退群 */
internal class DeleteGroupTask(private val activity: GroupDetailActivity) : Runnable {
    /**
     * The only difference from ExitGroupTask is the IM call passed to closeGroup.
     */
    override fun run() = closeGroup(activity) { EMClient.getInstance().groupManager().destroyGroup(activity.groupId) }
}

/**
 * Runs imCall and only prints an exception it throws, then deletes the conversation and closes the
 * screens in every case.
 */
private fun closeGroup(activity: GroupDetailActivity, imCall: () -> Unit) {
    try {
        imCall()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // The true argument also deletes the stored messages, so no local history of the group
    // remains.
    EMClient.getInstance().chatManager().deleteConversation(activity.groupId, true)
    activity.runOnUiThread {
        activity.hideProgress()
        // The chat screen is reached through its static instance, which is null when no chat is
        // open; the safe call then skips it.
        ChatActivity.activityInstance?.finish()
        activity.finish()
    }
}

/** 群公告更新结果 */
internal class AnnouncementCallback(private val activity: GroupDetailActivity, private val announcement: String) : EMCallBack {
    /**
     * Both outcomes post their UI work through runOnUiThread, and each one hides the progress
     * first.
     */
    override fun onSuccess() {
        activity.runOnUiThread {
            activity.hideProgress()
            ToastUtil.showToast(activity, "群公告已更新")
        }
    }

    override fun onError(code: Int, error: String?) {
        activity.runOnUiThread {
            activity.hideProgress()
            ToastUtil.showToast(activity, "群公告更新失败")
        }
    }

    /**
     * Progress updates are ignored; only the final outcome is shown.
     */
    override fun onProgress(progress: Int, status: String?) {}
}

/** 有人接受了入群邀请：刷新群信息 */
internal val GroupDetailActivity.InvitationAcceptedTask: Runnable
    get() = Runnable { Thread(UpdateGroupTask(this)).start() }

/**
 * 服务器的群信息：记下群二维码；“群成员互加好友”开关按 isAddFriend 显示，群主点它修改并通知聊天页
 */
internal class GroupInfoCallback(private val activity: GroupDetailActivity) : StringCallback() {
    /**
     * Network errors are ignored, so the QR code and the switch keep their earlier values.
     */
    override fun onError(call: Call?, e: Exception?, id: Int) {}

    override fun onResponse(response: String?, id: Int) {
        // Gson returns null for a null or empty body, and that stops here.
        val info = Gson().fromJson(response, GroupInfoBean::class.java) ?: return
        val data = info.data
        if (info.retCode != 200 || data == null) return
        // A missing QR code is stored as an empty string.
        activity.groupQrCode = data.groupQrCode ?: ""
        // Stops when the current layout has no such switch.
        val switch = activity.findViewById<EaseSwitchButton>(R.id.switch_allow_add_friend) ?: return
        // Only the string "1" opens the switch; any other value, null included, shows it closed.
        if (data.isAddFriend == "1") switch.openSwitch() else switch.closeSwitch()
        activity.findViewById<View>(R.id.allow_add_friend_layout).setOnClickListener {
            // The requested value is the opposite of what the switch shows now. For example, an
            // open switch sends isAddFriend "0".
            val allow = !switch.isSwitchOpen
            val params = HashMap<String, String>()
            params["groupId"] = activity.groupId
            params["isAddFriend"] = if (allow) "1" else "0"
            HttpUtils.setGroupIsAddFriend(params, object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    ToastUtil.showToast(activity, "设置失败")
                }

                override fun onResponse(response: String?, id: Int) {
                    // Any retCode other than 200, including 0 when the key is absent, counts as
                    // failure and leaves the switch unchanged.
                    if (JSONObject(response).optInt("retCode") != 200) {
                        ToastUtil.showToast(activity, "设置失败")
                        return
                    }
                    // The switch flips only after the server accepted the change, so it matches
                    // the stored setting.
                    if (allow) switch.openSwitch() else switch.closeSwitch()
                    // The event carries the group id and the new value for its subscribers.
                    EventBus.getDefault().post(AllowAddFriendEvent(activity.groupId, allow))
                }
            })
        }
    }
}
