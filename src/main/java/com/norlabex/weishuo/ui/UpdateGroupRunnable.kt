/*
 * Refreshes the group detail screen from the server. It loads the group and its mute list into
 * fields of the activity, shows the mute count and requests the announcement. It then posts one
 * UI-thread task that fills in name, description and member count, sets owner-only controls and
 * sets both switches. Each stage has its own error handling: a failed group or mute-list fetch
 * shows a count of 0, a failed announcement fetch is only printed, and later stages still run.
 */
package com.norlabex.weishuo.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norlabex.weishuo.R
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.widget.EaseSwitchButton
import com.hyphenate.exceptions.HyphenateException

internal class UpdateGroupRunnable(private val activity: GroupDetailActivity) : Runnable {
    override fun run() {
        try {
            try {
                // Replaces activity.group with the server copy; the UI task below reads this field
                // through !!.
                activity.group = EMClient.getInstance().groupManager().getGroupFromServer(
                    activity.groupId
                )
                // Cleared before refilling so ids from an earlier refresh do not pile up; only the
                // returned map's keys are kept, fetched with the arguments 0 and 200. A map with
                // three entries leaves three ids here and tvForbidCount showing 3.
                activity.muteList.clear()
                activity.muteList.addAll(
                    EMClient.getInstance().groupManager().fetchGroupMuteList(
                        activity.groupId, 0, 200
                    ).keys
                )
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        (activity.findViewById(R.id.tvForbidCount) as TextView).text =
                            activity.muteList.size.toString()
                    }
                })
            } catch (e: Exception) {
                // If getGroupFromServer throws, muteList keeps its previous contents; if the
                // mute-list fetch throws, muteList is already empty. Either way the count shows 0.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        (activity.findViewById(R.id.tvForbidCount) as TextView).text = "0"
                    }
                })
            }
            try {
                // The announcement returned here is neither stored nor shown; a HyphenateException
                // is printed and the refresh goes on.
                EMClient.getInstance().groupManager().fetchGroupAnnouncement(activity.groupId)
            } catch (e: HyphenateException) {
                e.printStackTrace()
            }
            // Posted after both fetches, so it reads the group set above; it runs later on the UI
            // thread, outside this method's try blocks.
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    val groupName =
                        activity.findViewById<TextView>(R.id.tvGroupName)
                    groupName.text = activity.group!!.groupName
                    val tv = activity.findViewById<TextView>(R.id.tvInfo)
                    tv.text = activity.group!!.description
                    val tvMemberCount =
                        activity.findViewById<TextView>(R.id.tvMemberCount)
                    tvMemberCount.text = activity.group!!.memberCount.toString()
                    // Ownership is decided by comparing the current user with the group owner. The
                    // owner gets the mute controls, remove-member row, allow-add-friend options
                    // and the "disband group" label, and the two QR layouts swap. Everyone else
                    // gets the opposite visibility and the "leave group" label.
                    if (EMClient.getInstance().currentUser == activity.group!!.owner) {
                        activity.findViewById<LinearLayout>(R.id.ll_group_qrcode_withoutpic)
                            .visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.ll_forbidden).visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.layoutQRcode).visibility =
                            View.VISIBLE
                        activity.findViewById<RelativeLayout>(R.id.rl_remove_member).visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_forbidden_list).visibility =
                            View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_exit_group).text =
                            "解散群组"
                        activity.findViewById<View>(R.id.view_allow_add_friend).visibility =
                            View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.allow_add_friend_layout).visibility =
                            View.VISIBLE
                    } else {
                        activity.findViewById<LinearLayout>(R.id.ll_group_qrcode_withoutpic)
                            .visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_forbidden).visibility =
                            View.GONE
                        activity.findViewById<LinearLayout>(R.id.layoutQRcode).visibility =
                            View.GONE
                        activity.findViewById<RelativeLayout>(R.id.rl_remove_member).visibility =
                            View.GONE
                        activity.findViewById<LinearLayout>(R.id.ll_forbidden_list).visibility =
                            View.GONE
                        activity.findViewById<TextView>(R.id.tv_exit_group).text =
                            "退出群组"
                        activity.findViewById<View>(R.id.view_allow_add_friend).visibility =
                            View.GONE
                        activity.findViewById<LinearLayout>(R.id.allow_add_friend_layout).visibility =
                            View.GONE
                    }
                    // The shield switch mirrors the server's isMsgBlocked flag, the state
                    // ToggleBlockOfflineMsgRunnable later reads to choose its push flag.
                    if (activity.group!!.isMsgBlocked) {
                        activity
                            .findViewById<EaseSwitchButton>(R.id.switch_btn_shield).openSwitch()
                    } else {
                        activity
                            .findViewById<EaseSwitchButton>(R.id.switch_btn_shield).closeSwitch()
                    }
                    // The forbid switch follows the activity's forbiddenGroup field, not any value
                    // fetched in this runnable.
                    if (activity.forbiddenGroup) {
                        activity
                            .findViewById<EaseSwitchButton>(R.id.switch_btn_forbit).openSwitch()
                    } else {
                        activity.findViewById<EaseSwitchButton>(R.id.switch_btn_forbit).closeSwitch()
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions that escape the inner stages end here, and the task posted in response
            // does nothing.
            activity.runOnUiThread(object : Runnable {
                override fun run() {}
            })
        }
    }
}
