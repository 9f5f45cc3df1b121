/*
 * Shows one contact's profile and per-contact chat settings, reading the contact's name and how
 * they were met from the starting Intent. Each onResume asks the server for the contact's details;
 * the response fills avatar, nickname, remark and source text, stores the server user id in
 * friendUserid, and shows or hides rows depending on whether the two are already friends. The
 * shield switch sends a shield or unshield request keyed by friendUserid and, on success, flips
 * shieldList and rewrites the account JSON cached in UserInfo. The pin, sound and vibration
 * switches store their state through TopService and CommonService, keyed by the chat username. The
 * main button either opens the chat or collects a request message and starts an add-contact
 * request on a worker thread.
 */
package com.norlabex.weishuo.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.norlabex.weishuo.DemoHelper
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.AccountBean
import com.norlabex.weishuo.bean.FriendUserdetail
import com.norlabex.weishuo.bean.ShildUserGroupBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.domain.TopService
import com.norlabex.weishuo.event.RefreshChatEvent
import com.norlabex.weishuo.ui.activity.ChatContentActivity
import com.norlabex.weishuo.ui.dialog.SelectNumDialog
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.loadUrlRoundedCorners
import com.norlabex.weishuo.utils.ToastUtil
import com.norlabex.weishuo.utils.Tool
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.domain.CommonService
import com.hyphenate.easeui.utils.EaseSharedUtils
import com.hyphenate.easeui.widget.EaseAlertDialog
import com.hyphenate.easeui.widget.EaseSwitchButton
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.greenrobot.eventbus.EventBus

/**
 * Clicks on the action button, remark row, share row, shield switch and report link all come to
 * onClick, which tells them apart by id; the other controls get their own listeners in onCreate.
 */
class ContactDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Report dialog, created lazily on the first jubaoDialog call and reused afterwards, so its
     * listener is attached only once.
     */
    internal var selectNumDialog: SelectNumDialog? = null
    /**
     * Request-message dialog, created lazily by addContact and reused so that later taps only show
     * it again.
     */
    internal var selectReasonDialog: SelectNumDialog? = null
    /**
     * True while the contact is shielded; set from the cached account on each detail load and
     * flipped after each successful shield or unshield response, and shieldViwe draws the switch
     * from it.
     */
    var shieldList = false
    /**
     * Server user id from the detail response; it stays empty until that response arrives, and the
     * shield and unshield calls do nothing while it is empty.
     */
    var friendUserid = ""
    /**
     * Chat username; it keys the conversation, the pin state, the notification flags and the
     * add-contact request.
     */
    var username = ""
    /**
     * Used as the telephone parameter of the detail request, as the share target and as the
     * reported user name.
     */
    var friendUserName = ""
    var sourceUserName = ""
    var sourceUserNickName = ""
    /**
     * Used only when fromType is 4 and the server sends no source, to name the group in the source
     * line.
     */
    var groupName = ""

    //1搜索，2扫一扫，3分享名片，4群添加，5好友聊天
    var fromType = ""
    /**
     * Default text for the remark editor: the nickname, replaced by the remark when the server
     * returns a real one.
     */
    var nickNameToEdit = ""
    /**
     * Runs the base swipe handling first, then posts a RefreshChatEvent on the default EventBus,
     * which reaches every subscriber registered for that event type.
     */
    override fun onStartSwipe() {
        super.onStartSwipe()
        //向聊天页面发送数据，刷新列表
        EventBus.getDefault().post(RefreshChatEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)
        // friendUserName and username are both read from the same userName extra, so they start
        // out equal.
        friendUserName = intent.getStringExtra("userName")
        // Optional extras are copied only when present; absent ones leave the fields empty, and
        // the source-text logic later checks them with isNotEmpty.
        if (intent.getStringExtra("sourceUserName") != null) {
            sourceUserName = intent.getStringExtra("sourceUserName")
        }
        if (intent.getStringExtra("ourceUserNickName") != null) {
            sourceUserNickName = intent.getStringExtra("ourceUserNickName")
        }
        if (intent.getStringExtra("groupName") != null) {
            groupName = intent.getStringExtra("groupName")
        }
        username = intent.getStringExtra("userName")
        fromType = intent.getStringExtra("fromType")
        // These views route to this activity's onClick.
        findViewById<View>(R.id.register).setOnClickListener(this)
        findViewById<View>(R.id.rl_sharefrient).setOnClickListener(this)
        findViewById<View>(R.id.rl_changeremark).setOnClickListener(this)
        findViewById<View>(R.id.sw_pbmsg).setOnClickListener(this)
        //屏蔽
        findViewById<View>(R.id.tv_jubao).setOnClickListener(this)
        //举报

        // 置顶开关
        if (TopService.getInstance().isExistTop(username)) {
            // Pin state is read from TopService once here; the listener below reads it again on
            // each tap, so the icon follows the stored state.
            findViewById<ImageView>(R.id.iv_message_top).setImageResource(R.drawable.switch_s)
        } else {
            findViewById<ImageView>(R.id.iv_message_top).setImageResource(R.drawable.switch_normal)
        }
        // Toggles the pin: a pinned username is removed and the icon set to off, otherwise it is
        // added and the icon set to on.
        findViewById<View>(R.id.iv_message_top).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (TopService.getInstance().isExistTop(username)) {
                    TopService.getInstance().removeTop(username)
                    findViewById<ImageView>(R.id.iv_message_top).setImageResource(R.drawable.switch_normal)
                } else {
                    TopService.getInstance().addTop(username)
                    findViewById<ImageView>(R.id.iv_message_top).setImageResource(R.drawable.switch_s)
                }
            }
        })

        //消息通知设置
        val context: Context = this
        // Makes sure at least one notification mode is stored: if none of the disturb, vibration
        // and sound flags exists for this user, sound is stored. Example: a contact with no flags
        // at all gets sound.
        if (CommonService.getInstance().isExistDisturb(context, username) || CommonService.getInstance().isExistDisturbShock(context, username) || CommonService.getInstance().isExistDisturbSound(context, username)) {
        } else {
            CommonService.getInstance().addDisturbSound(context, username)
        }

        findViewById<View>(R.id.rl_clear).setOnClickListener(ClearHistoryListener(this))
        // Opens ChatContentActivity with the chat username as the id extra.
        findViewById<View>(R.id.rl_content).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, ChatContentActivity::class.java)
                intent.putExtra("id", username)
                startActivity(intent)
            }
        })
        //删除此人
        findViewById<View>(R.id.rl_delete).setOnClickListener(DeleteContactListener(this))
        // Switch positions are read after the default above, so a user who had no flags shows
        // sound on and vibration off.
        if (CommonService.getInstance().isExistDisturbShock(context, username)) {
            findViewById<EaseSwitchButton>(R.id.switch_shock).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
        }
        if (CommonService.getInstance().isExistDisturbSound(context, username)) {
            findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
        } else {
            findViewById<EaseSwitchButton>(R.id.switch_sound).closeSwitch()
        }
        // Sound and vibration act as a pair. Turning one off turns the other on and stores it, so
        // at least one stays on after any off tap. Turning one on leaves the other as it is, so
        // both can be on. Example: with sound on and vibration off, tapping sound gives sound off
        // and vibration on.
        findViewById<EaseSwitchButton>(R.id.switch_sound).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<EaseSwitchButton>(R.id.switch_sound).isSwitchOpen()) {
                    findViewById<EaseSwitchButton>(R.id.switch_sound).closeSwitch()
                    CommonService.getInstance().removeDisturbSound(this@ContactDetailActivity, username)
                    findViewById<EaseSwitchButton>(R.id.switch_shock).openSwitch()
                    CommonService.getInstance().addDisturbShock(this@ContactDetailActivity, username)
                } else {
                    findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
                    CommonService.getInstance().addDisturbSound(this@ContactDetailActivity, username)
                }
            }
        })
        // The sound listener with the roles swapped: tapping vibration off stores and shows sound
        // on.
        findViewById<EaseSwitchButton>(R.id.switch_shock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<EaseSwitchButton>(R.id.switch_shock).isSwitchOpen()) {
                    findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
                    CommonService.getInstance().removeDisturbShock(this@ContactDetailActivity, username)
                    findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
                    CommonService.getInstance().addDisturbSound(this@ContactDetailActivity, username)
                } else {
                    findViewById<EaseSwitchButton>(R.id.switch_shock).openSwitch()
                    CommonService.getInstance().addDisturbShock(this@ContactDetailActivity, username)
                }
            }
        })
    }

    /**
     * Clears every message of the one-to-one conversation for username when the chat SDK returns
     * one; a missing conversation is skipped, and the toast still shows when isToast is true.
     */
    fun clearHistory(isToast: Boolean) {
        val conversation = EMClient.getInstance().chatManager().getConversation(username, EMConversation.EMConversationType.Chat)
        conversation?.clearAllMessages()
        if (isToast) Toast.makeText(this, R.string.messages_are_empty, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reloads the details on every resume, so data changed in screens started from here is fetched
     * again on return.
     */
    override fun onResume() {
        super.onResume()
        getFriendUserDetail(friendUserName)
    }

    /**
     * Draws the shield switch from shieldList alone, so callers must update shieldList first.
     */
    fun shieldViwe() {
        if (shieldList) {
            findViewById<ImageView>(R.id.sw_pbmsg).setImageDrawable(resources.getDrawable(R.drawable.switch_s))
        } else {
            findViewById<ImageView>(R.id.sw_pbmsg).setImageDrawable(resources.getDrawable(R.drawable.switch_normal))
        }
    }

    /**
     * Asks the server for the contact's details by phone number and the current user's uid, then
     * fills the screen. An empty number returns at once, with no request and no progress
     * indicator. A network error shows a toast and closes the screen.
     */
    private fun getFriendUserDetail(userPhone: String) {
        if (TextUtils.isEmpty(userPhone)) {
            return
        }
        showProgress("")
        val map: HashMap<String, String> = HashMap<String, String>()
        map["telephone"] = userPhone
        map["userId"] = UserInfo.getInstance().uid
        HttpUtils.getFriendUserDetail(map, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, "无该用户信息")
                hideProgress()
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                val userdetail: FriendUserdetail = Gson().fromJson(response, FriendUserdetail::class.java)
                if (userdetail.retCode == 200) {
                    // friendUserid is set before anything else, because the shield check here and
                    // the later shield requests depend on it.
                    friendUserid = userdetail.data.userId
                    // 判断是否需要屏蔽
                    val accountBean: AccountBean? = Gson().fromJson(UserInfo.getInstance().accountBean, AccountBean::class.java)
                    if (accountBean != null) {
                        shieldList = accountBean.data.shieldList.contains(friendUserid)
                    }
                    // Shielded contacts have both notification-mode rows hidden.
                    if (!shieldList) {
                        findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.VISIBLE //免打扰语音
                        findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.VISIBLE //免打扰震动
                    } else {
                        findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.GONE //免打扰语音
                        findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.GONE //免打扰震动
                    }
                    shieldViwe()
                    findViewById<ImageView>(R.id.iv_avatar).loadUrlRoundedCorners(userdetail.data.headPath)
                    // The editor default starts as the nickname; the check below replaces it with
                    // the remark unless the remark is null or the server's no-remark placeholder.
                    nickNameToEdit = userdetail.data.nickName
                    findViewById<TextView>(R.id.tv_nick).text = "昵称：" + userdetail.data.nickName + "\n之说号：" + userdetail.data.wesayCode
                    val remarkName = userdetail.data.remarkName
                    if (remarkName != null && remarkName != "暂无备注") {
                        nickNameToEdit = remarkName
                    }
                    // The remark is shown as received, placeholder included.
                    findViewById<TextView>(R.id.tv_remark).text = remarkName
                    // A source sent by the server wins; only when it is empty does fromType pick
                    // the text. Example: fromType 3 with sourceUserNickName set puts that nickname
                    // into the share-card sentence, and with it empty shows the generic share-card
                    // sentence. A fromType outside 1 to 5 leaves the view as the layout set it.
                    if (userdetail.data.source.isEmpty()) {
                        if ("1" == fromType) {
                            findViewById<TextView>(R.id.tv_friend_source).text = "通过搜索手机号添加好友"
                        } else if ("2" == fromType) {
                            findViewById<TextView>(R.id.tv_friend_source).text = "通过扫一扫添加好友"
                        } else if ("3" == fromType) {
                            var content = "通过分享名片添加好友"
                            if (sourceUserNickName.isNotEmpty()) {
                                content = "通过$sourceUserNickName" + "分享名片添加好友"
                            }
                            findViewById<TextView>(R.id.tv_friend_source).text = content
                        } else if ("4" == fromType) {
                            var content = "通过群添加好友"
                            if (groupName.isNotEmpty()) {
                                content = "通过$groupName" + "群添加好友"
                            }
                            findViewById<TextView>(R.id.tv_friend_source).text = content
                        } else if ("5" == fromType) {
                            findViewById<TextView>(R.id.tv_friend_source).text = "通过好友聊天添加好友"
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_friend_source).text = userdetail.data.source
                    }
                    // The button label also carries state: onClick compares this text to choose
                    // between opening the chat and sending a friend request, so the two strings
                    // must stay identical.
                    if (userdetail.data.isFriend) { // 判断当前是否为好友
                        findViewById<TextView>(R.id.register).text = "发消息"
                        findViewById<RelativeLayout>(R.id.rl_changeremark).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_sharefrient).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.register).text = "添加好友"
                        findViewById<RelativeLayout>(R.id.rl_changeremark).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_sharefrient).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_delete).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_top).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.GONE //免打扰震动
                        findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.GONE //免打扰语音
                        findViewById<RelativeLayout>(R.id.rl_disturb).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_clear).visibility = View.GONE //清空聊天记录
                        findViewById<RelativeLayout>(R.id.rl_content).visibility = View.GONE
                    }
                }
                // Checked for every parsed response, so a reply with retCode 200 whose message is
                // not SUCCESS still closes the screen after a toast.
                if (!userdetail.message.equals("SUCCESS")) {
                    ToastUtil.showToast(activity, userdetail.message)
                    finish()
                }
            }
        })
    } // 获取用户基本详情

    /**
     * Adds the contact to the current user's shield list on the server, and does nothing until
     * friendUserid is known. On retCode 200 it flips shieldList, adds the id to the cached
     * account's shield list if absent, saves the account as JSON, redraws the switch, stores the
     * disturb flag and turns off the message ring for this user. A network error shows a toast and
     * closes the screen.
     */
    private fun shieldUserOrGroup() {
        if (TextUtils.isEmpty(friendUserid)) {
            return
        }
        showProgress("")
        val map: HashMap<String, String> = HashMap<String, String>()
        map["shieldId"] = friendUserid
        map["userId"] = UserInfo.getInstance().uid
        HttpUtils.shieldUserOrGroup(map, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, "屏蔽失败")
                hideProgress()
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                val result: ShildUserGroupBean = Gson().fromJson(response, ShildUserGroupBean::class.java)
                if (result.retCode == 200) {
                    // The flag is flipped rather than set, so it relies on onClick calling this
                    // only while shieldList is false.
                    shieldList = !shieldList
                    val accountBean: AccountBean? = Gson().fromJson(UserInfo.getInstance().accountBean, AccountBean::class.java)
                    if (accountBean != null) {
                        if (!accountBean.data.shieldList.contains(friendUserid)) {
                            accountBean.data.shieldList.add(friendUserid)
                        }
                    }
                    // Saving the edited account means the next detail load's shield check reads
                    // the updated list.
                    UserInfo.getInstance().accountBean = Tool.getGson(accountBean)
                    shieldViwe() // 设置消息免打扰是否开启
                    // Muting is stored in two places: the CommonService disturb flag and the ring
                    // setting keyed by both the current user and this contact.
                    CommonService.getInstance().addDisturb(this@ContactDetailActivity, username)
                    EaseSharedUtils.setEnableMsgRing(activity, EMClient.getInstance().currentUser, username, false)
                }
                if (!result.message.equals("SUCCESS")) {
                    ToastUtil.showToast(activity, result.message)
                    finish()
                }
            }
        })
    } // 屏蔽用户

    /**
     * Reverse of shieldUserOrGroup: removes the id from the server list and from the cached
     * account, clears the disturb flag and turns the message ring back on.
     */
    private fun removeShieldUserOrGroup() {
        if (TextUtils.isEmpty(friendUserid)) {
            return
        }
        showProgress("")
        val map: HashMap<String, String> = HashMap<String, String>()
        map["shieldId"] = friendUserid
        map["userId"] = UserInfo.getInstance().uid
        HttpUtils.removeShieldUserOrGroup(map, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtil.showToast(activity, "解除屏蔽失败")
                hideProgress()
                finish()
            }

            override fun onResponse(response: String, id: Int) {
                hideProgress()
                val result: ShildUserGroupBean = Gson().fromJson(response, ShildUserGroupBean::class.java)
                if (result.retCode == 200) {
                    // Flipped rather than set, so it relies on onClick calling this only while
                    // shieldList is true.
                    shieldList = !shieldList
                    val accountBean: AccountBean? = Gson().fromJson(UserInfo.getInstance().accountBean, AccountBean::class.java)
                    if (accountBean != null) {
                        accountBean.data.shieldList.remove(friendUserid)
                    }
                    UserInfo.getInstance().accountBean = Tool.getGson(accountBean)
                    shieldViwe() // 设置消息免打扰是否开启
                    CommonService.getInstance().removeDisturb(baseContext, username)
                    EaseSharedUtils.setEnableMsgRing(activity, EMClient.getInstance().currentUser, username, true)
                }
                if (!result.message.equals("SUCCESS")) {
                    ToastUtil.showToast(activity, result.message)
                    finish()
                }
            }
        })
    }

    /**
     * Each branch that starts a screen assigns the activity's own intent property to the new
     * Intent before starting it.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.rl_changeremark) {
            intent = Intent(activity, EditremarkActivity::class.java)
            intent.putExtra("friendUserid", friendUserid)
            intent.putExtra("username", username)
            intent.putExtra("edit_default", nickNameToEdit)
            // Request code 20191 tells onActivityResult to copy the returned remark into the
            // remark view.
            startActivityForResult(intent, 20191)
        } else if (v.id == R.id.register) {
            val msg = findViewById<TextView>(R.id.register).text.toString()
            // Friends go to the chat and this screen closes; anyone else goes through the
            // request-message dialog.
            if (msg == "发消息") {
                intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("userId", username)
                startActivity(intent)
                finish()
            } else {
                addContact(username)
            }
        } else if (v.id == R.id.rl_sharefrient) {
            if (TextUtils.isEmpty(friendUserName)) {
                ToastUtil.showToast(activity, "推荐人不存在")
            } else {
                intent = Intent(activity, RemindToFrindActivity::class.java)
                intent.putExtra("shareUsername", friendUserName)
                // Request code 20192: a true result extra makes onActivityResult close this
                // screen.
                startActivityForResult(intent, 20192)
            }
        } else if (v.id == R.id.sw_pbmsg) { // 屏蔽
            // Switches, rows and notification flags change at once, before the server replies; the
            // request callback only redraws the shield switch on success. Unshielding restores
            // sound on and vibration off, while shielding turns both off and hides their rows.
            if (shieldList) {
                removeShieldUserOrGroup()
                findViewById<EaseSwitchButton>(R.id.switch_sound).openSwitch()
                findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
                findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.VISIBLE //免打扰语音
                findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.VISIBLE //免打扰震动
                CommonService.getInstance().addDisturbSound(this@ContactDetailActivity, username)
                CommonService.getInstance().removeDisturbShock(this@ContactDetailActivity, username)
            } else {
                shieldUserOrGroup()
                findViewById<LinearLayout>(R.id.disturb_sound_layout).visibility = View.GONE //免打扰语音
                findViewById<LinearLayout>(R.id.disturb_shock_layout).visibility = View.GONE //免打扰震动
                findViewById<EaseSwitchButton>(R.id.switch_shock).closeSwitch()
                findViewById<EaseSwitchButton>(R.id.switch_sound).closeSwitch()
                CommonService.getInstance().removeDisturbShock(this@ContactDetailActivity, username)
                CommonService.getInstance().removeDisturbSound(this@ContactDetailActivity, username)
            }
        } else if (v.id == R.id.tv_jubao) { // 举报
            // Type 1 is sent to the report screen along with both ids.
            intent = Intent(activity, UserReportActivity::class.java)
            intent.putExtra("friendUserid", friendUserid)
            intent.putExtra("username", username)
            intent.putExtra("type", "1")
            startActivity(intent)
        }
    }

    /**
     * On confirm with non-empty text it shows a success toast and posts the current user's name,
     * the text and friendUserName as JSON; empty text only dismisses the dialog.
     */
    fun jubaoDialog() {
        if (selectNumDialog == null) {
            selectNumDialog = SelectNumDialog(activity)
            selectNumDialog!!.show()
            selectNumDialog!!.setImputType(1)
            selectNumDialog!!.setTitle("举报")
            selectNumDialog!!.setIsReport(true)
            selectNumDialog!!.setHintText("请输入你需要举报的内容")
            selectNumDialog!!.setOnPositiveListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var refreason = resources!!.getString(R.string.Add_a_friend)
                    val reason = selectNumDialog!!.content
                    if (!TextUtils.isEmpty(reason)) {
                        refreason = reason
                    }
                    // isReport is set true when the dialog is built, so this branch depends only
                    // on the text being non-empty.
                    if (selectNumDialog!!.isReport && !TextUtils.isEmpty(reason)) {
                        ToastUtil.showToast("举报成功")
                        val map = HashMap<String, String>()
                        map["userName"] = UserInfo.getInstance().username
                        map["content"] = reason
                        map["reportUserName"] = friendUserName
                        val json = Tool.getGson(map)
                        HttpUtils.commitUserReport(json, ReportCallback())
                    }
                    selectNumDialog!!.dismiss()
                }
            })
        }
        if (!selectNumDialog!!.isShowing) {
            selectNumDialog!!.show()
        }
    }

    /**
     * Asks for a request message and passes it to addContactResult; empty input falls back to the
     * Add_a_friend string resource. The confirm listener is attached on the first call only, so it
     * keeps the userName of that first call.
     */
    fun addContact(userName: String) {
        if (selectReasonDialog == null) {
            selectReasonDialog = SelectNumDialog(activity)
            selectReasonDialog!!.show()
            selectReasonDialog!!.setImputType(1)
            selectReasonDialog!!.setTitle("添加备注")
            selectReasonDialog!!.setHintText("添加请求内容")
            selectReasonDialog!!.setOnPositiveListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var refreason = resources!!.getString(R.string.Add_a_friend)
                    val reason = selectReasonDialog!!.content
                    if (!TextUtils.isEmpty(reason)) {
                        refreason = reason
                    }
                    addContactResult(userName, refreason)
                    selectReasonDialog!!.dismiss()
                }
            })
        }
        // On later calls the dialog is shown again only if it is hidden.
        if (!selectReasonDialog!!.isShowing) {
            selectReasonDialog!!.show()
        }
    }

    /**
     * Refuses to send a request to the current user or to anyone already in the contact list, with
     * a separate message when that contact is also on the SDK blacklist. Otherwise it shows a
     * progress dialog that outside touches cannot dismiss and runs AddContactRunnable on a new
     * thread.
     */
    fun addContactResult(userName: String, remark: String) {
        if (EMClient.getInstance().currentUser == userName) {
            val easyAlertDialog = EaseAlertDialog(this, R.string.not_add_myself)
            easyAlertDialog.show()
            return
        }
        if (DemoHelper.getInstance().contactList.containsKey(userName)) {
            //好友已在通讯录了
            if (EMClient.getInstance().contactManager().blackListUsernames.contains(userName)) {
                val easyAlertDialog = EaseAlertDialog(this, R.string.user_already_in_contactlist)
                easyAlertDialog.show()
                return
            }
            val easyAlertDialog = EaseAlertDialog(this, R.string.This_user_is_already_your_friend)
            easyAlertDialog.show()
            return
        }
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request))
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        Thread(AddContactRunnable(this, remark, userName)).start()
    }

    /**
     * data is null when the started screen returns no result Intent, and then nothing changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20191 && data != null) {
            findViewById<TextView>(R.id.tv_remark).text = data.getStringExtra("remarkName")
        } else if (requestCode == 20192 && data != null) {
            if (data.getBooleanExtra("result", false)) {
                finish()
            }
        }
    }

    /**
     * The back control finishes without setting a result.
     */
    override fun backFinish(view: View) {
        finish()
    }
}
