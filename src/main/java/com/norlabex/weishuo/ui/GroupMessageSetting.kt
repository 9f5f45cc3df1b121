/*
 * Shows and changes message settings for the group whose id comes in the launching intent.
 * onCreate sets two switches from stored state, loads push configs in the background when the push
 * manager has none, and routes clicks through onClick to a clear-history dialog or to one of two
 * toggles. The notification switch is backed by a local per-user flag and flips at once. The sound
 * switch mirrors the push manager's no-push group list and flips only after a background update
 * succeeds. Both switches are inverted: open means ringing is off, or the group is in the no-push
 * list.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.norlabex.weishuo.R
import com.norlabex.weishuo.utils.ToastUtil
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.utils.EaseSharedUtils
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.hyphenate.exceptions.HyphenateException
import kotlinx.android.synthetic.main.activity_group_message_setting.*

// 群组设置页面
class GroupMessageSetting : BaseActivity(), View.OnClickListener {
    var groupId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_message_setting)
        groupId = intent.getStringExtra("groupId")
        // The switch is open when ringing is disabled, so the stored flag maps inversely onto it;
        // toggleBlockGroup writes the flag with the same mapping.
        if (EaseSharedUtils.isEnableMsgRing(getActivity(),EMClient.getInstance().currentUser,groupId)) {
            switch_notification.closeSwitch()
        } else {
            switch_notification.openSwitch()
        }
        var groupList = EMClient.getInstance().pushManager().noPushGroups
        // A null list counts as not containing the group, so the sound switch stays closed.
        if(groupList!=null && groupList.contains(groupId)){
            switch_sound.openSwitch()
        }else{
            switch_sound.closeSwitch()
        }
        var pushConfigs = EMClient.getInstance().pushManager().pushConfigs
        if (pushConfigs == null) {
            showProgress("")
            // The server call blocks, so it runs off the main thread, and the progress indicator
            // is hidden on the UI thread whether the call returns or throws.
            Thread {
                try {
                    pushConfigs = EMClient.getInstance().pushManager().pushConfigsFromServer
                    runOnUiThread {
                        hideProgress()
                    }
                } catch (e: HyphenateException) {
                    e.printStackTrace()
                    runOnUiThread {
                        hideProgress()
                    }
                }
            }.start()
        }
        ll_clear_record.setOnClickListener(this)
        switch_notification.setOnClickListener(this)
        switch_sound.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks are matched by view identity against the three views registered at the end of
        // onCreate.
        when (v) {
            ll_clear_record -> {
                val clearPrompt = resources.getString(R.string.sure_to_empty_this)
                val dialog = EaseAlertDialog(getActivity(), null, clearPrompt, null, object: EaseAlertDialog.AlertDialogUser {
                    override fun onResult(confirmed: Boolean, bundle: Bundle?) {
                        if(confirmed) {
                            clearGroupHistory()
                        }
                    }
                }, true)
                dialog.show()
            }
            switch_notification -> {
                toggleBlockGroup()
            }
            switch_sound -> {
                toggleBlockOfflineMsg()
            }
        }

    }

    /**
     * 切换离线消息推送
     */
    private fun toggleBlockOfflineMsg() {
        // While the push manager has no push configs, the method returns at once, with no progress
        // indicator and no message.
        EMClient.getInstance().pushManager().pushConfigs ?: return
        if(switch_sound.isSwitchOpen) {
            showProgress(getString(R.string.Is_unblock))
        } else {
            showProgress(getString(R.string.group_is_blocked))
        }
        val groups = ArrayList<String>().apply { add(groupId) }
        Thread {
            try {
                // With the group in the no-push list the switch is open, so false is passed and
                // the switch then closes; from closed, true is passed and the switch opens.
                if(switch_sound.isSwitchOpen) {
                    EMClient.getInstance().pushManager().updatePushServiceForGroup(groups, false)
                  } else {
                    EMClient.getInstance().pushManager().updatePushServiceForGroup(groups, true)
                }
                // The switch changes only after the update returns without throwing; on failure it
                // keeps its state and a toast is shown instead.
                runOnUiThread {
                    hideProgress()
                    if(switch_sound.isSwitchOpen) {
                        switch_sound.closeSwitch()
                    } else {
                        switch_sound.openSwitch()
                    }
                }
            } catch (e: HyphenateException) {
                e.printStackTrace()
                runOnUiThread {
                    hideProgress()
                    if(switch_sound.isSwitchOpen) {
                        ToastUtil.showToast(applicationContext,R.string.remove_group_of)
                    } else {
                        ToastUtil.showToast(applicationContext,getString(R.string.group_of_shielding))
                    }
                }

            }
        }.start()
    }

    private fun toggleBlockGroup() {
        // Only a local flag is written, with no server call, so the switch flips at once on the UI
        // thread.
        if (switch_notification.isSwitchOpen) {
            // change EMGroup to be not blocked
            EaseSharedUtils.setEnableMsgRing(getActivity(),EMClient.getInstance().currentUser,groupId,true)
            switch_notification.closeSwitch()
        } else {
            // change EMGroup to be blocked

            //to block群聊
            EaseSharedUtils.setEnableMsgRing(getActivity(),EMClient.getInstance().currentUser,groupId,false)
            switch_notification.openSwitch()
        }
    }

    /**
     * 清空群记录
     */
    private fun clearGroupHistory() {
        // 清空群记录
        val conversation = EMClient.getInstance().chatManager().getConversation(groupId,
            EMConversation.EMConversationType.GroupChat)
        // If the group has no conversation this is null and nothing is cleared, but the toast
        // below is still shown.
        conversation?.clearAllMessages()
        Toast.makeText(this@GroupMessageSetting, R.string.messages_are_empty, Toast.LENGTH_SHORT).show()
    }


    override fun backFinish(v: View) {
        super.backFinish(v)
    }


}
