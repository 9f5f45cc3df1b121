/*
 * Shows and edits the settings of one group chat picked by the "groupId" extra, joining the
 * Hyphenate chat SDK, the app's HTTP API in HttpUtils and local stores (CommonService, TopService,
 * EaseSharedUtils). onCreate wires the rows and switches to the activity's shared onClick and
 * restores switch states from the local stores, while onResume refetches group info, the shield
 * switch and the group each time the screen returns. Member changes are round trips: a server list
 * is fetched, AddRemovegroupMemberActivity opens with a request code, and onActivityResult sends
 * the picked usernames back to the server. Many actions show a progress dialog before an HTTP call
 * or a background Thread, and most HTTP callbacks here hide it again. A GroupChangeListener is
 * registered in onCreate and removed in onDestroy.
 */
package com.norlabex.weishuo.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.norlabex.weishuo.R
import com.norlabex.weishuo.SendmessageHelp
import com.norlabex.weishuo.bean.AccountBean
import com.norlabex.weishuo.bean.ForbitBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.bean.request.InvitationEnterGroupRequest
import com.norlabex.weishuo.bean.request.UsernameBean
import com.norlabex.weishuo.bean.response.GroupUserListResponse
import com.norlabex.weishuo.bean.response.UngroupFriendResponse
import com.norlabex.weishuo.domain.TopService
import com.norlabex.weishuo.event.RefreshChatEvent
import com.norlabex.weishuo.inteface.PermissionListener
import com.norlabex.weishuo.runtimepermissions.PermissionsManager
import com.norlabex.weishuo.runtimepermissions.PermissionsResultAction
import com.norlabex.weishuo.ui.activity.ChatContentActivity
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMMucSharedFile
import com.hyphenate.easeui.domain.CommonService
import com.hyphenate.easeui.ui.EaseGroupListener
import com.hyphenate.easeui.utils.EaseSharedUtils
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.hyphenate.easeui.widget.EaseSwitchButton
import com.hyphenate.easeui.widget.EaseTitleBar
import com.zhy.http.okhttp.callback.StringCallback

import java.util.Collections

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Implements OnClickListener itself, so most rows share one onClick that tells views apart by
 * comparing the clicked view with findViewById results.
 */
class GroupDetailActivity : BaseActivity(), OnClickListener {
    /**
     * lateinit: every branch that reads group (owner, name, announcement) throws
     * UninitializedPropertyAccessException if it has not been assigned yet.
     */
    lateinit var group: EMGroup
    /**
     * Rebuilt on each QR click; permissionListener and requestPermission call executeTask on
     * whichever instance was built last.
     */
    private lateinit var myQrcodeAlertDialog: MyQrcodeAlertDialog
    /**
     * Empty until onCreate copies the "groupId" extra; every HTTP call and local store below is
     * keyed by it.
     */
    var groupId = ""
    /**
     * Mirrors the server's forbidden-words flag, where "data" equal to "1" means on; it starts
     * true and reaches the switch only through switForbiddenBtn.
     */
    var forbiddenGroup = true
    /**
     * Starts empty; the QR rows return early only when both this and the group name are empty.
     */
    var groupQrCode = ""
    /**
     * onCreate replaces this with a fresh instance before registering it, and onDestroy removes
     * whatever the field holds then, so the two must stay the same object.
     */
    var groupChangeListener = GroupChangeListener()
    val muteList = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Handed to each MyQrcodeAlertDialog built in onClick; when called it runs executeTask on the
     * dialog held in myQrcodeAlertDialog, so that field must already have been set by a QR click.
     */
    val permissionListener: PermissionListener = object : PermissionListener {

        override fun requestPermissions() {
            myQrcodeAlertDialog.executeTask()
        }
    }

    /**
     * Each time a swipe starts, a RefreshChatEvent is posted on the default EventBus for whatever
     * subscribers are registered.
     */
    override fun onStartSwipe() {
        super.onStartSwipe()
        EventBus.getDefault().post(RefreshChatEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_detail)
        // groupId must be set before anything below, since the forbidden-words request and every
        // local store use it.
        groupId = intent.getStringExtra("groupId")
        // false: only loads the server flag into forbiddenGroup and the switch, with no update
        // sent.
        getGroupIsForbiddenWords(false)

        val titleBar: EaseTitleBar = findViewById(R.id.titleBar)

        titleBar.setRightLayoutClickListener(RightLayoutClickListener(this))
        // Registered with the SDK's group manager; onDestroy unregisters this same instance.
        groupChangeListener = GroupChangeListener()
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener)
        findViewById<LinearLayout>(R.id.layoutShareFiles).setOnClickListener(this)
        findViewById<EaseSwitchButton>(R.id.switch_btn_forbit).setOnClickListener(this)
        findViewById<EaseSwitchButton>(R.id.switch_btn_shield).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group_qrcode_withoutpic).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layoutQRcode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_forbidden_list).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_clear_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_report).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_member_list).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_exitordeletegroup).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add_member).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_remove_member).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layoutMessageSetting).setOnClickListener(this)
        findViewById<EaseSwitchButton>(R.id.switch_notification).setOnClickListener(this)
        findViewById<EaseSwitchButton>(R.id.switch_btn_top).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layoutOwner).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.record_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_groupname).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_announcement).setOnClickListener(this)
        // 聊天页收到结果码 8 时打开 DING 消息的编辑页
        findViewById<LinearLayout>(R.id.ll_ding).setOnClickListener { setResult(8); finish() }

        // When none of the three do-not-disturb entries exists for this group, sound is stored as
        // the default, so the sound switch below reads on for a group with no saved setting.
        if (!CommonService.getInstance().isExistDisturb(this, groupId)
            && !CommonService.getInstance().isExistDisturbShock(this, groupId)
            && !CommonService.getInstance().isExistDisturbSound(this, groupId)
        ) {
            CommonService.getInstance().addDisturbSound(this, groupId)
        }
        // A true ring flag shows as a closed notification switch with the sound and shock rows
        // visible; a false one shows an open switch with the rows hidden, matching what
        // toggleBlockGroupMessage writes.
        if (EaseSharedUtils.isEnableMsgRing(
                getActivity(),
                EMClient.getInstance().currentUser,
                groupId
            )
        ) {
            findViewById<EaseSwitchButton>(R.id.switch_notification).closeSwitch()
            findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.VISIBLE
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_notification).openSwitch()
            findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.GONE
        }

        // The pinned state is read from TopService, the same store the switch_btn_top branch of
        // onClick writes.
        if (TopService.getInstance().isExistTop(groupId)) {
            findViewById<EaseSwitchButton>(R.id.switch_btn_top).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_btn_top).closeSwitch()
        }
        if (CommonService.getInstance().isExistDisturbShock(this, groupId)) {
            findViewById<EaseSwitchButton>(R.id.switch_shock).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
        }

        if (CommonService.getInstance().isExistDisturbSound(this, groupId)) {
            findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_sound).closeSwitch()
        }
        // Turning sound off also turns shock on and stores it, and the shock handler below does
        // the reverse, so closing either switch leaves the other open; opening one does not close
        // the other, so both can be on.
        findViewById<EaseSwitchButton>(R.id.switch_sound).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                val switchOpen = findViewById<EaseSwitchButton>(R.id.switch_sound).isSwitchOpen
                if (switchOpen) {
                    findViewById<EaseSwitchButton>(R.id.switch_sound).closeSwitch()
                    CommonService.getInstance().removeDisturbSound(this@GroupDetailActivity, groupId)
                    findViewById<EaseSwitchButton>(R.id.switch_shock).openSwitch()
                    CommonService.getInstance().addDisturbShock(this@GroupDetailActivity, groupId)
                } else {
                    findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
                    CommonService.getInstance().addDisturbSound(this@GroupDetailActivity, groupId)
                }
            }
        })
        // Mirror of the sound handler: closing shock removes it and adds sound, while opening
        // shock only adds it.
        findViewById<EaseSwitchButton>(R.id.switch_shock).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                val switchOpen = findViewById<EaseSwitchButton>(R.id.switch_shock).isSwitchOpen
                if (switchOpen) {
                    findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
                    CommonService.getInstance().removeDisturbShock(this@GroupDetailActivity, groupId)
                    findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
                    CommonService.getInstance().addDisturbSound(this@GroupDetailActivity, groupId)
                } else {
                    findViewById<EaseSwitchButton>(R.id.switch_shock).openSwitch()
                    CommonService.getInstance().addDisturbShock(this@GroupDetailActivity, groupId)
                }
            }
        })
    }

    /**
     * Runs on the first show and on every return, for example after the member picker or
     * EditActivity, so group info, the shield switch and the group are reloaded each time.
     */
    override fun onResume() {
        super.onResume()
        getGroupInfo()
        shieldViwe()
        updateGroup()
    }

    /**
     * Parses the stored account JSON on each call. If Gson yields null, the shield switch is
     * closed; otherwise it opens only when groupId is non-empty and listed in data.shieldList.
     * Example: shieldList ["g1"] with groupId "g1" opens it, while groupId "" always closes it.
     */
    fun shieldViwe() {
        val accountJson = UserInfo.getInstance().accountBean
        val accountBean = Gson().fromJson(accountJson, AccountBean::class.java)
        if (accountBean == null) {//列表为空，直接显示关闭
            findViewById<EaseSwitchButton>(R.id.switch_btn_shield).closeSwitch()
        } else {
            if (groupId.isNotEmpty() &&
                    accountBean.data.shieldList.contains(groupId)) {
                findViewById<EaseSwitchButton>(R.id.switch_btn_shield).openSwitch()
            } else {
                findViewById<EaseSwitchButton>(R.id.switch_btn_shield).closeSwitch()
            }
        }
    }

    protected fun updateGroup() {
        // Each call starts a new Thread, so calls from onResume and from add or remove successes
        // can run UpdateGroupTask at the same time.
        Thread(UpdateGroupTask(this)).start()
    }

    /**
     * Each branch compares v with a fresh findViewById lookup, so views not listed here do
     * nothing; the ll_ding row has its own lambda and never reaches this method.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<LinearLayout>(R.id.layoutShareFiles)) {
            startActivity(
                Intent(
                    this@GroupDetailActivity,
                    SharedFilesActivity::class.java
                ).putExtra("groupId", groupId)
            )
        } else if (v == findViewById<LinearLayout>(R.id.layout_groupname)) {
            // Runs GroupNameTask on a background thread instead of opening an editor here.
            Thread(GroupNameTask(this)).start()
        } else if (v == findViewById<LinearLayout>(R.id.layout_announcement)) {
            // 群主可编辑群公告，结果按 20192 回来
            startActivityForResult(
                Intent(this, EditActivity::class.java).putExtra("title", "群公告")
                    .putExtra("data", group.announcement).putExtra("editHeight", 160)
                    .putExtra("editable", EMClient.getInstance().currentUser == group.owner), 20192
            )
        } else if (v == findViewById<EaseSwitchButton>(R.id.switch_btn_forbit)) {
            // true: fetches the current flag first, and the callback then flips it through
            // updateIsForbiddenWords.
            getGroupIsForbiddenWords(true)
        } else if (v == findViewById<EaseSwitchButton>(R.id.switch_btn_shield)) {
            // The shield switch is not flipped here; shieldViwe syncs it again from the stored
            // account on the next onResume.
            toggleBlockOfflineMsg()
        } else if (v == findViewById<LinearLayout>(R.id.layoutQRcode)) {
            // Returns only when both the QR string and the group name are empty; either one alone
            // is enough to build the dialog.
            if (groupQrCode.isEmpty() && group.groupName.isEmpty()) {
                return
            }
            myQrcodeAlertDialog =
                MyQrcodeAlertDialog(getActivity(), permissionListener)
            myQrcodeAlertDialog.showGroup(groupQrCode, group.groupName)
            myQrcodeAlertDialog.show()
        } else if (v == findViewById<LinearLayout>(R.id.ll_group_qrcode_withoutpic)) {
            // Same dialog as the layoutQRcode branch, reached from the row without a picture.
            if (groupQrCode.isEmpty() && group.groupName.isEmpty()) {
                return
            }
            myQrcodeAlertDialog =
                MyQrcodeAlertDialog(getActivity(), permissionListener)
            myQrcodeAlertDialog.showGroup(groupQrCode, group.groupName)
            myQrcodeAlertDialog.show()
        } else if (v == findViewById<LinearLayout>(R.id.ll_forbidden_list)) {
        // Reads group.owner for the extra, so this branch also needs group to be set.
        startActivity(
            Intent(getActivity(), GroupMuteListActivity::class.java)
                .putExtra("groupId", groupId).putExtra("owner", group.owner)
        )
    } else if (v == findViewById<LinearLayout>(R.id.ll_clear_record)) {
            // History is cleared only after the user confirms in the dialog.
            val clearPrompt = resources.getString(R.string.sure_to_empty_this)
            EaseAlertDialog(
                getActivity(),
                null as String?,
                clearPrompt,
                null as String?,
                EaseAlertDialog.AlertDialogUser { confirmed, bundle ->
                    if (confirmed) {
                        clearGroupHistory()
                    }
                },
                true
            ).show()
    } else if (v == findViewById<LinearLayout>(R.id.ll_member_list) ) {
            startActivity(
                Intent(getActivity(), GroupListActivity::class.java)
                    .putExtra("groupId", groupId).putExtra("owner", group.owner)
            )
    } else if (v == findViewById<LinearLayout>(R.id.ll_report)) {
            // Assigning intent replaces the activity's own Intent through setIntent; groupId was
            // already copied out in onCreate, so its value is kept.
            intent = Intent(
                getActivity(),
                UserReportActivity::class.java
            )
            intent.putExtra("friendUserid", groupId)
            intent.putExtra("username", UserInfo.getInstance().phone)
            intent.putExtra("type", "2")
            startActivity(intent)
    }
        else if (v == findViewById<LinearLayout>(R.id.layoutOwner) )
        {
            // Only the owner, matched by phone number, goes on; anyone else gets no response, so
            // the "changeOwne" extra passed below is always true.
            val ownerType = group.owner == UserInfo.getInstance().phone
            if (!ownerType) {
                return
            }
            startActivity(
                Intent(getActivity(), GroupListActivity::class.java)
                    .putExtra("groupId", groupId).putExtra("owner", group.owner).putExtra("changeOwne", ownerType)
            )
        }
        else if (v == findViewById<LinearLayout>(R.id.ll_exitordeletegroup) )
        {
           val dismissPrompt = "确定" + resources.getString(R.string.dismiss_group) + "?"
            // Ownership is matched by phone here: the owner gets the dismiss prompt and exitGroup
            // type 1, anyone else the leave prompt and type 2.
            if (group.owner == UserInfo.getInstance().phone) { //群主调用此方法
                EaseAlertDialog(
                    getActivity(),
                    null as String?,
                    dismissPrompt,
                    null as String?,
                    EaseAlertDialog.AlertDialogUser {  confirmed, bundle ->
                        if (confirmed) {
                            exitGroup(resources.getString(R.string.chatting_is_dissolution), 1)
                        }
                    }, true
                ).show()
            } else { //普通成员调用退出群
                val exitPrompt = "确定" + resources.getString(R.string.Exit_the_group_chat) + "?"
                EaseAlertDialog(
                    getActivity(),
                    null as String?,
                   exitPrompt,
                    null as String?,
                    EaseAlertDialog.AlertDialogUser {  confirmed, bundle ->
                        if (confirmed) {
                            exitGroup(resources.getString(R.string.is_quit_the_group_chat), 2)
                        }
                    }, true
                ).show()
            }
        }
        else if (v == findViewById<RelativeLayout>(R.id.rl_add_member) )
        {
            // Fetches friends who are not yet members; its callback opens the picker under request
            // code 20193.
            getUngroupedFriends()
        }
        else if (v == findViewById<RelativeLayout>(R.id.rl_remove_member) )
        {
            //群聊踢人，群详情列表
            getGroupUserList()
        }
    else if (v == findViewById<LinearLayout>(R.id.layoutMessageSetting) ) {
        // Also replaces the activity's Intent, as the report branch does.
        intent = Intent(getActivity(), GroupMessageSetting::class.java)
        intent.putExtra("groupId", groupId)
        startActivity(intent)
    }
        else if (v == findViewById<EaseSwitchButton>(R.id.switch_notification) )//消息免打扰屏蔽群消息
        {
            toggleBlockGroupMessage()
        }
    else if (v == findViewById<EaseSwitchButton>(R.id.switch_btn_top)) {
        // Pinning is local only: TopService and the switch change together, with no server call.
        if (TopService.getInstance().isExistTop(groupId)) {
            TopService.getInstance().removeTop(groupId)
            findViewById<EaseSwitchButton>(R.id.switch_btn_top).closeSwitch()
        } else {
            TopService.getInstance().addTop(groupId)
            findViewById<EaseSwitchButton>(R.id.switch_btn_top).openSwitch()
        }
    }
        else if (v == findViewById<LinearLayout>(R.id.record_layout) )
        {
            // 会话记录
            startActivity(
                Intent(getActivity(), ChatContentActivity::class.java)
                .putExtra("id", groupId)
                .putExtra("type", 2))
        }

    }

    /**
     * An open notification switch means do-not-disturb is on. Closing it removes the disturb
     * entry, turns the ring on and resets to sound on and shock off with both rows shown; opening
     * it adds the disturb entry, turns the ring off, hides the rows and removes both the sound and
     * shock entries.
     */
    private fun toggleBlockGroupMessage() {
        val switchOpen = findViewById<EaseSwitchButton>(R.id.switch_notification).isSwitchOpen
        if (switchOpen) {
            CommonService.getInstance().removeDisturb(this, groupId)
           EaseSharedUtils.setEnableMsgRing(
                getActivity(),
                EMClient.getInstance().currentUser,
                groupId,
                true
            )
            findViewById<EaseSwitchButton>(R.id.switch_notification).closeSwitch()
            findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
            findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
            findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.VISIBLE
            CommonService.getInstance().addDisturbSound(this, groupId)
            CommonService.getInstance().removeDisturbShock(this, groupId)
        } else {
            CommonService.getInstance().addDisturb(this, groupId)
            EaseSharedUtils.setEnableMsgRing(
                getActivity(),
                EMClient.getInstance().currentUser,
                groupId,
                false
            )
            findViewById<EaseSwitchButton>(R.id.switch_notification).openSwitch()
            findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.GONE
            findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
            findViewById<EaseSwitchButton>(R.id.switch_sound).closeSwitch()
            CommonService.getInstance().removeDisturbSound(this, groupId)
            CommonService.getInstance().removeDisturbShock(this, groupId)
        }
    }

    /**
     * Copies forbiddenGroup onto the switch, so callers must set the field first.
     */
    fun switForbiddenBtn() {
        if (forbiddenGroup) {
            findViewById<EaseSwitchButton>(R.id.switch_btn_forbit).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_btn_forbit).closeSwitch()
        }
    }

    /**
     * Returns with no progress and no change when the push manager has no configs loaded.
     */
    private fun toggleBlockOfflineMsg() {
        val pushManager = EMClient.getInstance().pushManager()
        if (pushManager.pushConfigs == null) {
            return
        }
        val opened = findViewById<EaseSwitchButton>(R.id.switch_btn_shield).isSwitchOpen
        // The progress text follows the current switch: open reads as unblocking, closed as
        // blocking.
        showProgress(if (opened) getString(R.string.Is_unblock) else getString(R.string.group_is_blocked))
        // ToggleOfflineMsgTask gets a one-element list holding this group's id.
        val list = mutableListOf<String>()
        list.add(groupId)
        Thread(ToggleOfflineMsgTask(this, list)).start()
    }

    /**
     * An open switch starts UnblockGroupTask; a closed one starts BlockGroupTask with the
     * shielding-failed text. Each runs on its own thread after the progress dialog is shown.
     */
    private fun toggleBlockGroup(){
        val  opened= findViewById<EaseSwitchButton>(R.id.switch_btn_shield).isSwitchOpen
            if (opened) {
                val progressMsg = resources.getString(R.string.Is_unblock)
                showProgress(progressMsg)
                Thread(UnblockGroupTask(this)).start()
            } else {
                val progressMsg = resources.getString(R.string.group_is_blocked)
                val failedMsg = resources.getString(R.string.group_of_shielding)
                showProgress(progressMsg)
                Thread(BlockGroupTask(this, failedMsg)).start()
            }


    }

    /**
     * On retCode 200 the raw JSON string, not the parsed object, goes to
     * AddRemovegroupMemberActivity with type "add" and request code 20193; any other code only
     * hides the progress.
     */
    fun getUngroupedFriends() {
        showProgress(
            ""
        )
        val params = HashMap<String, String>()
        params["groupId"] = groupId
        params["userId"] = UserInfo.getInstance().uid

        HttpUtils.getUngroupedFriends(params, object : StringCallback() {
            override fun onError(
                call: Call?,
                e: Exception?,
                id: Int
            ) {
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val ungroupFriendResponse = Gson().fromJson(
                    response,
                    UngroupFriendResponse::class.java
                )
                if (ungroupFriendResponse.retCode == 200) {
                    startActivityForResult(
                        Intent(getActivity(), AddRemovegroupMemberActivity::class.java)
                            .putExtra("unGroupUserResponse", response).putExtra("type", "add"),
                        20193
                    )
                }
            }
        })
    }

    /**
     * On retCode 200 the raw list JSON opens the same picker with type "remove" under 20191, and
     * onActivityResult passes the picked username to removeMemberFromGroup.
     */
    fun getGroupUserList() {
        showProgress(
            ""
        )
        val params = HashMap<String, String>()
        params["groupId"] = groupId
        params["userId"] = UserInfo.getInstance().uid

        HttpUtils.getGroupUserList(params, object : StringCallback() {
            override fun onError(
                call: Call?,
                e: Exception?,
                id: Int
            ) {
                hideProgress()
            }

            override fun onResponse(response: String?, id: Int) {
                hideProgress()
                val groupUserListResponse = Gson().fromJson(
                    response,
                    GroupUserListResponse::class.java
                )
                if (groupUserListResponse.retCode == 200) {
                    startActivityForResult(
                        Intent(getActivity(), AddRemovegroupMemberActivity::class.java)
                            .putExtra("groupUserResponse", response).putExtra(
                                "type",
                                "remove"
                            ), 20191
                    )
                }
            }
        })
    }

    /**
     * type 1 dismisses the group and type 2 leaves it, as chosen in onClick. Any HTTP response
     * moves on to the matching background task without reading the body; only onError hides the
     * progress and shows the failure toast.
     */
    private fun exitGroup(message: String?, type: Int) {
        showProgress(
            message
        )
        HttpUtils.exitGroup(groupId, UserInfo.getInstance().phone, object :
            StringCallback() {
            override fun onResponse(
                response: String?,
                id: Int
            ) {
                if (type == 1) {
                    deleteGrop()
                } else {
                    exitGrop()
                }
            }

            override fun onError(
                call: Call?,
                e: Exception?,
                id: Int
            ) {
                hideProgress()
                ToastUtil.showToast(
                    getActivity(),
                    resources.getString(R.string.Exit_the_group_chat_failure)
                )
            }
        })
    }

    private fun exitGrop() {
        Thread(ExitGroupTask(this)).start()
    }

    private fun deleteGrop() {
        Thread(DeleteGroupTask(this)).start()
    }

    /**
     * The local conversation may not exist, in which case nothing is cleared, but the toast shows
     * either way.
     */
    private fun clearGroupHistory() {
        val conversation = EMClient.getInstance().chatManager().getConversation(
            groupId, EMConversation.EMConversationType.GroupChat
        )
        if (conversation != null) {
            conversation.clearAllMessages()
        }
        Toast.makeText(this, R.string.messages_are_empty, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows progress, then reads the group's flag, where "data" equal to "1" means forbidden words
     * on. With isUpdate false the result is stored and shown; with isUpdate true the progress
     * stays up while updateIsForbiddenWords sends the flipped value and hides it. A non-200
     * retCode or an error only hides the progress.
     */
    fun getGroupIsForbiddenWords(isUpdate: Boolean) {
        showProgress(
            ""
        )
        val params = HashMap<String, String>()
        params["groupId"] = groupId
        HttpUtils.getGroupIsForbiddenWords(
            params,
            object : StringCallback() {
                override fun onError(
                    call: Call?,
                    e: Exception,
                    id: Int
                ) {
                    hideProgress()
                }

                override fun onResponse(response: String, id: Int) {
                    val json = JSONObject(response)
                    val code = json.getInt("retCode")
                    if (code == 200) {
                        if (isUpdate) {
                            updateIsForbiddenWords(json.getString("data") == "1")
                        } else {
                            hideProgress()
                            forbiddenGroup =
                                json.getString("data") == "1"
                            switForbiddenBtn()
                        }
                    } else {
                        hideProgress()
                    }
                }
            })
    }

    /**
     * Sends the opposite of the given flag: true sends "0" and false sends "1". Example: the
     * server reports "1", so isForbiddenWords is true and "0" is sent; on success forbiddenGroup
     * becomes false, the switch closes and a ForbitBean with isForbin false is posted.
     */
    fun updateIsForbiddenWords(isForbiddenWords: Boolean) {
        val params = HashMap<String, String>()
        params["groupId"] = groupId
        params["isForbiddenWords"] =
            if (isForbiddenWords) "0" else "1"
        HttpUtils.updateIsForbiddenWords(
            params,
            object : StringCallback() {
                override fun onError(
                    call: Call?,
                    e: Exception,
                    id: Int
                ) {
                    hideProgress()
                    ToastUtil.showToast(
                        getActivity(),
                        "无法禁言"
                    )

                }

                override fun onResponse(response: String, id: Int) {
                    hideProgress()
                    val json = JSONObject(response)
                    val code = json.getInt("retCode")
                    // Both retCode 200 and a true "data" are needed; otherwise the field and the
                    // switch keep their old state.
                    if (code == 200 && json.getBoolean("data")) {
                        forbiddenGroup = !isForbiddenWords
                        switForbiddenBtn()
                        val forbitBean = ForbitBean()
                        forbitBean.isForbin = forbiddenGroup
                        EventBus.getDefault().post(forbitBean)
                    }
                }
            })
    }

    /**
     * Results are handled by GroupInfoCallback, which gets this activity.
     */
    private fun getGroupInfo() {
        HttpUtils.getGroupInfo(
            groupId, GroupInfoCallback(
                this
            )
        )
     }

    /**
     * phoneNumbsers is the "username" extra passed on as is. Any response counts as success: the
     * toast shows and updateGroup reloads without the body being read.
     */
    fun removeMemberFromGroup(phoneNumbsers: String) {
        showProgress(
            ""
        )
        HttpUtils.removeMemberFromGroup(groupId, phoneNumbsers, object :
            StringCallback() {
            override fun onResponse(
                response: String?,
                id: Int
            ) {
                hideProgress()
                ToastUtil.showToast(
                    getActivity(),
                    "删除成功"
                )
                updateGroup()
            }

            override fun onError(
                call: Call?,
                e: Exception?,
                id: Int
            ) {
                hideProgress()
            }
        })
    }

    /**
     * userPhone may hold several names joined by commas; "a,b" becomes the list [a, b] in
     * UsernameBean. On any response a tip message naming nickName is sent into the group and the
     * group is reloaded.
     */
    fun addGroupMember(userPhone: String, nickName: String) {
        showProgress(
            ""
        )
        val usernames = userPhone.split(",")
        val usernameBean = UsernameBean()
        usernameBean.usernames = usernames
        HttpUtils.addGroupMember(groupId, Tool.getGson(usernameBean), object :
            StringCallback() {

            override fun onResponse(
                response: String?,
                id: Int
            ) {
                hideProgress()
                ToastUtil.showToast(getActivity(), "添加成功")
                SendmessageHelp.getInstance().sendInviteTipMessage(
                    "$nickName" + "加入群组,请大家多多关照",
                    groupId, 2, nickName, "", 1, 1
                )
                updateGroup()
            }

            override fun onError(
                call: Call?,
                e: Exception?,
                id: Int
            ) {
                hideProgress()
            }
        })
    }

    /**
     * Used by non-owners instead of addGroupMember; the request carries the group id, the
     * inviter's uid and the picked names. A retCode other than 200 returns after hiding progress,
     * with no toast or reload.
     */
    fun invitationEnterGroup(userPhone: String) {
        showProgress(
            ""
        )
        val invitationEnterGroupRequest = InvitationEnterGroupRequest()
        invitationEnterGroupRequest.setGroupId(groupId)
        invitationEnterGroupRequest.setInvitationUserId(UserInfo.getInstance().uid)
        invitationEnterGroupRequest.setUserName(userPhone)
        HttpUtils.invitationEnterGroup(
            Tool.getGson(invitationEnterGroupRequest),
            object : StringCallback() {
                override fun onResponse(
                    response: String?,
                    id: Int
                ) {
                    hideProgress()
                    if (JSONObject(response!!).getInt("retCode") != 200) return
                    ToastUtil.showToast(
                        getActivity(),
                        "添加成功"
                    )
                    updateGroup()
                }

                override fun onError(
                    call: Call?,
                    e: Exception?,
                    id: Int
                ) {
                    hideProgress()
                }
            })
    }

    /**
     * Asks PermissionsManager for the manifest's permissions; when they are granted, executeTask
     * runs on the dialog held in myQrcodeAlertDialog.
     */
    private fun requestPermission() {
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(
            getActivity(),
            object : PermissionsResultAction() {
                override fun onGranted() {
                    myQrcodeAlertDialog.executeTask()
                }

                override fun onDenied(permission: String) {
                    if (!permission.equals(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) || !permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        myQrcodeAlertDialog.executeTask()
                    }
                }
            })
    }

    /**
     * A null data Intent ends here, which covers any result that carries no Intent, since
     * resultCode itself is not checked.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // 20191 comes from the getGroupUserList picker; the picked username string goes to
        // removeMemberFromGroup.
        if (requestCode == 20191) {
            val stringExtra = data.getStringExtra("username")
            removeMemberFromGroup(stringExtra)
        } else if (requestCode == 20192) { //群公告更新
            // The edited text from EditActivity is sent through the SDK, and AnnouncementCallback
            // also receives it.
            val str = data.getStringExtra("data")
            showProgress("")
            EMClient.getInstance().groupManager()
                .asyncUpdateGroupAnnouncement(groupId, str, AnnouncementCallback(this, str))
        } else if (requestCode == 20193) {
            val stringExtra = data.getStringExtra("username")
            val nickName = data.getStringExtra("nickName")
            // Ownership here is matched against the SDK's current user, not the phone number used
            // in onClick; the owner adds members directly, anyone else sends an invitation.
            if (EMClient.getInstance().currentUser == group.owner) { //群主调用此方法
                addGroupMember(stringExtra, nickName)
            } else {
                invitationEnterGroup(stringExtra)
            }
        } else if (requestCode == 888) {
            // The returned "data" text is only shown in the group name view; nothing is sent to
            // the server here.
            val groupName = data.getStringExtra("data")
            findViewById<TextView>(R.id.tvGroupName).setText(groupName)
        }
    }

    /**
     * Removes the listener registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener)
    }

    /**
     * An inner class, so its callbacks can call runOnUiThread and finish on this activity.
     */
    inner class GroupChangeListener : EaseGroupListener() {

        override fun onInvitationAccepted(
                groupId: String,
                inviter: String,
                reason: String
        ) {
            // The SDK callback is moved to the main thread before InvitationAcceptedTask runs.
            runOnUiThread(InvitationAcceptedTask)
        }

        /**
         * Closes the screen without comparing this callback's groupId parameter, which shadows the
         * field, with this screen's group.
         */
        override fun onUserRemoved(
                groupId: String,
                groupName: String
        ) {
            finish()
        }

        /**
         * Also finishes without checking groupId.
         */
        override fun onGroupDestroyed(
                groupId: String,
                groupName: String
        ) {
            finish()
        }

        /**
         * This and the remaining callbacks are empty, so mute, admin, owner, member, announcement
         * and shared-file changes show up here only after the next onResume.
         */
        override fun onMuteListAdded(
                groupId: String,
                mutes: List<String>,
                muteExpire: Long
        ) {
        }

        override fun onMuteListRemoved(
                groupId: String,
                mutes: List<String>
        ) {
        }

        override fun onAdminAdded(
                groupId: String,
                administrator: String
        ) {
        }

        override fun onAdminRemoved(
                groupId: String,
                administrator: String
        ) {
        }

        override fun onOwnerChanged(
                groupId: String,
                newOwner: String,
                oldOwner: String
        ) {
        }

        override fun onMemberJoined(
                groupId: String,
                member: String
        ) {
        }

        override fun onMemberExited(
                groupId: String,
                member: String
        ) {
        }

        override fun onAnnouncementChanged(
                groupId: String,
                announcement: String
        ) {
        }

        override fun onSharedFileAdded(
                groupId: String,
                sharedFile: EMMucSharedFile
        ) {
        }

        override fun onSharedFileDeleted(
                groupId: String,
                fileId: String
        ) {
        }
    }
}
