/*
 * Blocks messages for the activity's group through the Hyphenate group manager, then posts
 * ToggleBlockGroupDone, or on any exception ToggleBlockGroupFailed, to the UI thread.
 */
package com.norlabex.weishuo.ui

import com.hyphenate.chat.EMClient

internal class ToggleBlockGroupRunnable(
    val activity: GroupDetailActivity,
    val failedMsg: String
) : Runnable {
    override fun run() {
        try {
            EMClient.getInstance().groupManager().blockGroupMessage(activity.groupId)
            activity.runOnUiThread(ToggleBlockGroupDone(this))
        } catch (e: Exception) {
            e.printStackTrace()
            activity.runOnUiThread(ToggleBlockGroupFailed(this))
        }
    }
}
