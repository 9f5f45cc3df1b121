/*
 * Updates Hyphenate push settings for a list of groups from the state of the shield switch on the
 * group detail screen, then flips that switch on the UI thread. The switch is read once to pick
 * the push flag, and again on the UI thread to decide the flip or, after a HyphenateException,
 * which toast to show. Progress is hidden on both paths.
 */
package com.norlabex.weishuo.ui

import com.norlabex.weishuo.R
import com.norlabex.weishuo.utils.ToastUtil
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.widget.EaseSwitchButton
import com.hyphenate.exceptions.HyphenateException

internal class ToggleBlockOfflineMsgRunnable(
    private val activity: GroupDetailActivity,
    private val list: ArrayList<String>
) : Runnable {
    override fun run() {
        try {
            // An open switch passes false and a closed one passes true, with the same list either
            // way.
            if (activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).isSwitchOpen()) {
                EMClient.getInstance().pushManager().updatePushServiceForGroup(list, false)
            } else {
                EMClient.getInstance().pushManager().updatePushServiceForGroup(list, true)
            }
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    activity.hideProgress()
                    // The switch has not changed since the push call, so this inverts it: open
                    // becomes closed and closed becomes open.
                    if (activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).isSwitchOpen()) {
                        activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).closeSwitch()
                    } else {
                        activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).openSwitch()
                    }
                }
            })
        } catch (e: HyphenateException) {
            e.printStackTrace()
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    activity.hideProgress()
                    // The toast is chosen by the same switch state that picked the push flag,
                    // since the switch is not flipped on this path.
                    if (activity.findViewById<EaseSwitchButton>(R.id.switch_btn_shield).isSwitchOpen()) {
                        ToastUtil.showToast(
                            activity.applicationContext,
                            R.string.remove_group_of
                        )
                    } else {
                        ToastUtil.showToast(
                            activity.applicationContext,
                            activity.getString(R.string.group_of_shielding)
                        )
                    }
                }
            })
        }
    }
}
