/*
 * Settings screen with four toggles: auto-accepting group invitations, deleting messages on
 * leaving a group, auto-downloading thumbnails, and auto-login. onCreate first sets each switch
 * from its stored value and then wires each row so a tap flips it. For the first three, a flip
 * writes the new value both to DemoHelper's model and to the EMClient options, keeping the stored
 * setting and the chat SDK options equal. Auto-login is kept only on UserInfo. The app version
 * text is filled in before the toggles.
 */
package com.norlabex.weishuo.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.utils.Tool
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.widget.EaseSwitchButton

class ChatSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_settings)

        findViewById<TextView>(R.id.tv_versioncode).text = Tool.getAppVersion(activity, false)

        // Switches start from the model's values, not from the SDK options, so the model decides
        // what the screen shows on opening.
        if (DemoHelper.getInstance().model.isAutoAcceptGroupInvitation) {
            findViewById<EaseSwitchButton>(R.id.switch_auto_accept_group_invitation).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_auto_accept_group_invitation).closeSwitch()
        }
        if (DemoHelper.getInstance().model.isDeleteMessagesAsExitGroup) {
            findViewById<EaseSwitchButton>(R.id.switch_delete_msg_when_exit_group).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_delete_msg_when_exit_group).closeSwitch()
        }
        if (DemoHelper.getInstance().model.isSetAutodownloadThumbnail) {
            findViewById<EaseSwitchButton>(R.id.switch_autodownload_thumbnail).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_autodownload_thumbnail).closeSwitch()
        }
        if (UserInfo.getInstance().autoLogin) {
            findViewById<EaseSwitchButton>(R.id.switch_autoLogin).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_autoLogin).closeSwitch()
        }
        // set click listener
        findViewById<RelativeLayout>(R.id.rl_auto_accept_group_invitation).setOnClickListener {
            //群组邀请自动同意设置
            val aSwitch = findViewById<EaseSwitchButton>(R.id.switch_auto_accept_group_invitation)
            // The switch's current state decides the new value, so each tap toggles: an open
            // switch closes and false is saved, a closed one opens and true is saved.
            if (aSwitch.isSwitchOpen()) {
                findViewById<EaseSwitchButton>(R.id.switch_auto_accept_group_invitation).closeSwitch()
                DemoHelper.getInstance().model.setAutoAcceptGroupInvitation(false)
                // Both stores are written in the same branch; dropping either write would let the
                // model and the SDK options disagree.
                EMClient.getInstance().options.setAutoAcceptGroupInvitation(false)
            } else {
                findViewById<EaseSwitchButton>(R.id.switch_auto_accept_group_invitation).openSwitch()
                DemoHelper.getInstance().model.setAutoAcceptGroupInvitation(true)
                EMClient.getInstance().options.setAutoAcceptGroupInvitation(true)
            }
        }
        // 群组退出是否删除聊天记录
        findViewById<RelativeLayout>(R.id.rl_switch_delete_msg_when_exit_group).setOnClickListener {
            // Same toggle pattern, for clearing chat history when leaving a group.
            val aSwitch = findViewById<EaseSwitchButton>(R.id.switch_delete_msg_when_exit_group)
            if (aSwitch.isSwitchOpen()) {
                findViewById<EaseSwitchButton>(R.id.switch_delete_msg_when_exit_group).closeSwitch()
                DemoHelper.getInstance().model.setDeleteMessagesAsExitGroup(false)
                EMClient.getInstance().options.setDeleteMessagesAsExitGroup(false)
            } else {
                findViewById<EaseSwitchButton>(R.id.switch_delete_msg_when_exit_group).openSwitch()
                DemoHelper.getInstance().model.setDeleteMessagesAsExitGroup(true)
                EMClient.getInstance().options.setDeleteMessagesAsExitGroup(true)
            }
        }
        // 是否自动下载图片的缩略图
        findViewById<RelativeLayout>(R.id.rl_set_autodownload_thumbnail).setOnClickListener {
            // Same toggle pattern, for automatic thumbnail download.
            val aSwitch = findViewById<EaseSwitchButton>(R.id.switch_autodownload_thumbnail)
            if (aSwitch.isSwitchOpen()) {
                findViewById<EaseSwitchButton>(R.id.switch_autodownload_thumbnail).closeSwitch()
                DemoHelper.getInstance().model.setAutodownloadThumbnail(false)
                EMClient.getInstance().options.setAutoDownloadThumbnail(false)
            } else {
                findViewById<EaseSwitchButton>(R.id.switch_autodownload_thumbnail).openSwitch()
                DemoHelper.getInstance().model.setAutodownloadThumbnail(true)
                EMClient.getInstance().options.setAutoDownloadThumbnail(true)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_switch_autologin).setOnClickListener {
            val aSwitch = findViewById<EaseSwitchButton>(R.id.switch_autoLogin)
            // Only UserInfo is updated here, with no EMClient option. The value is stored before
            // the switch changes, the reverse of the other rows, which does not change the
            // outcome.
            if (aSwitch.isSwitchOpen()) {
                UserInfo.getInstance().autoLogin = false
                findViewById<EaseSwitchButton>(R.id.switch_autoLogin).closeSwitch()
            } else {
                UserInfo.getInstance().autoLogin = true
                findViewById<EaseSwitchButton>(R.id.switch_autoLogin).openSwitch()
            }
        }
    }

    /**
     * Delegates unchanged to the base back handling.
     */
    override fun backFinish(v: View) {
        super.backFinish(v)
    }

}
