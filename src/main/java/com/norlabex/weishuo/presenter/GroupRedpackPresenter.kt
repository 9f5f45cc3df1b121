/*
 * Shows the red-packet popup for a group chat message and carries the grab request through to the
 * detail screen. checkRedPack asks the server for the packet's state, writes a "redstatu"
 * attribute onto the local EMMessage, and either opens GroupRedpackDetailActivity straight away or
 * shows a full-screen PopupWindow built through PopupWindowHolder. Pressing the open button spins
 * that view and calls takeRedPack, which saves local tip messages, notifies the sender and opens
 * the same detail screen. Every state change is reported through redPacketStateChangeListener so
 * the host can refresh its list. The popupWindow and currentTime fields are shared by all calls on
 * one presenter instance.
 */
package com.norlabex.weishuo.presenter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.norlabex.weishuo.R
import com.norlabex.weishuo.SendmessageHelp
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.inteface.RedPacketStateChangeListener
import com.norlabex.weishuo.ui.GroupRedpackDetailActivity
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.ProgressUtils
import com.norlabex.weishuo.utils.loadUrlRoundedCorners
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

/**
 * The context is used to inflate the popup, show toasts and start activities, so it must be able
 * to start an activity. The listener is told each time a message's "redstatu" attribute is
 * rewritten.
 */
class GroupRedpackPresenter(val context: Context, var redPacketStateChangeListener: RedPacketStateChangeListener) {
    /**
     * Holds the most recent popup, so a second checkRedPack while one is still showing does not
     * stack another window; takeRedPack dismisses it.
     */
    var popupWindow: PopupWindow? = null

    /**
     * 红包状态从未拆到已领取，都是使用该方法，查看红包状态
     */
    fun checkRedPack(redpackId: String, toChatUsername: String, message: EMMessage, chatType: Int) {
        // The same two keys, redPackId and the current user's uid, are also sent by takeRedPack.
        val params = HashMap<String, String>()
        params["redPackId"] = redpackId
        params["userId"] = UserInfo.getInstance().uid
        HttpUtils.checkGroupRedpack(params, object : StringCallback() {
            override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                // On a network error only the progress dialog is closed; no popup appears and the
                // message attribute is left unchanged.
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                ProgressUtils.dismissDialog()
                try {

                    val jsonObject = JSONObject(response)
                    // Any retCode other than 200 goes to the else branch, which shows the server's
                    // "message" text as a toast.
                    if (jsonObject.getInt("retCode") == 200) {
                        if (jsonObject.has("data")) {
                            // A fresh layout and holder are inflated on every successful response,
                            // even when a popup is already showing and this view will never be
                            // attached.
                            val contentView = LayoutInflater.from(context).inflate(R.layout.pop_redpack, null)
                            val holder = PopupWindowHolder(contentView)
                            // The animator is created for every code but only configured and
                            // started in the open-button path, which is reachable only when code 1
                            // left the open view visible.
                            val animator = ObjectAnimator.ofFloat(holder.open, "rotationY", 0f, 3600f)

                            // When data has no "code" key, the when block is skipped and the popup
                            // shows with the layout's own default visibilities and texts.
                            if (jsonObject.getJSONObject("data").has("code")) {
                                when (jsonObject.getJSONObject("data").getInt("code")) {
                                    // Code 0 is shown as expired: the message is marked "3", the
                                    // sender's head and name are hidden, and only the close
                                    // control is left to act on.
                                    0 -> {
                                        //已超过24小时
                                        message.setAttribute("redstatu", "3")
                                        updateMessage(toChatUsername, message)
                                        holder.head.visibility = View.INVISIBLE//头像
                                        holder.name.visibility = View.INVISIBLE//昵称
                                        holder.liuyan.visibility = View.VISIBLE//留言
                                        holder.detail.visibility = View.GONE
                                        holder.open.visibility = View.GONE
                                        holder.queryLucky.visibility = View.GONE
                                        redPacketStateChangeListener.stateChangeListener()
                                        holder.liuyan.text = "该红包已超过24小时"
                                    }
                                    // Code 1 is the only case that leaves the open button visible.
                                    // It does not touch the message attribute, because nothing has
                                    // been received yet.
                                    1 -> {
                                        val sendUserName = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserName")
                                        val sendUserHeadPath = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserHeadPath")
                                        // With 0 to 3600 degrees over 8640 ms, the view turns 10
                                        // times per cycle, about 864 ms a turn, and loops linearly
                                        // until takeRedPack cancels it.
                                        animator.repeatCount = ValueAnimator.INFINITE
                                        animator.interpolator = LinearInterpolator()
                                        animator.duration = 8640
                                        holder.head.visibility = View.VISIBLE//头像
                                        holder.name.visibility = View.VISIBLE//昵称
                                        holder.liuyan.visibility = View.VISIBLE//留言
                                        holder.detail.visibility = View.INVISIBLE
                                        holder.open.visibility = View.VISIBLE
                                        holder.queryLucky.visibility = View.GONE
                                        holder.head.loadUrlRoundedCorners(sendUserHeadPath)
                                        holder.name.text = sendUserName
                                        holder.liuyan.text = "给你发了一个红包"
                                    }
                                    // Code 3 marks the message "2" and swaps the open button for
                                    // queryLucky, so the user can only view the details.
                                    3 -> {
                                        //已领取
                                        message.setAttribute("redstatu", "2")
                                        updateMessage(toChatUsername, message)
                                        val sendUserName = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserName")
                                        val sendUserHeadPath = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserHeadPath")
                                        holder.head.visibility = View.VISIBLE//头像
                                        holder.name.visibility = View.VISIBLE//昵称
                                        holder.liuyan.visibility = View.INVISIBLE//留言
                                        holder.detail.visibility = View.VISIBLE
                                        holder.open.visibility = View.INVISIBLE
                                        holder.queryLucky.visibility = View.VISIBLE
                                        holder.head.loadUrlRoundedCorners(sendUserHeadPath)
                                        holder.name.text = sendUserName
                                        holder.detail.text = "手慢了，红包派完了"
                                        redPacketStateChangeListener.stateChangeListener()
                                    }
                                    else -> {
                                        //其他状态直接进入红包详情
                                        var describe = ""
                                        if (jsonObject.getJSONObject("data").has("detail")) {
                                            describe = jsonObject.getJSONObject("data").getJSONObject("detail").getString("receiveSketch")
                                        }
                                        message.setAttribute("redstatu", "1")
                                        updateMessage(toChatUsername, message)
                                        redPacketStateChangeListener.stateChangeListener()
                                        val intent = Intent(context, GroupRedpackDetailActivity::class.java)
                                        intent.putExtra("id", redpackId)
                                        intent.putExtra("mesFrom", message.from)
                                        intent.putExtra("describe", describe)
                                        intent.putExtra("chatType", chatType)
                                        context.startActivity(intent)
                                        // Returning here keeps the popup setup below from running
                                        // for this branch.
                                        return
                                    }
                                }
                            }
                            // A new window is built only when none exists or the previous one has
                            // been dismissed; otherwise this response's view is dropped.
                            if (null == popupWindow || !popupWindow!!.isShowing()) {
                                // The final true makes the window focusable, so it receives back
                                // presses and touches before the chat screen underneath.
                                popupWindow = PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true)
                                popupWindow!!.setTouchable(true)
                                popupWindow!!.setOutsideTouchable(true)
                                // Setting a background drawable lets outside touches dismiss the
                                // window; the transparent colour keeps the popup layout's own
                                // look.
                                popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                popupWindow!!.showAtLocation(contentView, Gravity.CENTER, 0, 0)
                                // The holder is stored as the view's tag so takeRedPack's failure
                                // branch can get the same views back from
                                // popupWindow.getContentView().
                                contentView.tag = holder

                                holder.close.setOnClickListener {
                                    popupWindow!!.dismiss()
                                }
                                holder.open.setOnClickListener(object: View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        // Taps less than 800 ms apart are ignored. For example,
                                        // taps at 1000 and 1500 ms give 500 < 800, so only the
                                        // first sends a grab request.
                                        if (System.currentTimeMillis() - currentTime < 800) {
                                            return;
                                        }
                                        currentTime = System.currentTimeMillis();
                                        animator.start();
                                        var describe = "";
                                        var sendUsername = "";
                                        // The sender name and description are read again from the
                                        // response captured by this closure; both stay empty when
                                        // "detail" is absent.
                                        if (jsonObject.getJSONObject("data").has("detail")) {
                                            describe = jsonObject.getJSONObject("data").getJSONObject("detail").getString("receiveSketch");
                                            sendUsername = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserName");
                                        }
                                        // The spinning animator and the current popup are handed
                                        // over so takeRedPack can stop and dismiss them when its
                                        // request finishes.
                                        takeRedPack(chatType,describe,message,toChatUsername,redpackId,popupWindow!!,animator,sendUsername);
                                    }
                                })
                                // A tap anywhere on the root background also closes the popup.
                                holder.rl_root.setOnClickListener(object :View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        if (popupWindow!!.isShowing){
                                            popupWindow!!.dismiss()
                                        }
                                    }
                                })
                                // Opens the detail screen with the same extras used elsewhere in
                                // this class, then closes the popup.
                                holder.queryLucky.setOnClickListener(object:View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        var describe = "";
                                        if (jsonObject.getJSONObject("data").has("detail")) {
                                            describe = jsonObject.getJSONObject("data").getJSONObject("detail").getString("receiveSketch");
                                        }
                                        val intent = Intent(context, GroupRedpackDetailActivity::class.java)
                                        intent.putExtra("id", redpackId)
                                        intent.putExtra("mesFrom", message.from)
                                        intent.putExtra("describe", describe)
                                        intent.putExtra("chatType", chatType)
                                        context.startActivity(intent)
                                        popupWindow!!.dismiss()
                                    }
                                })

                            }
                        }
                    } else {
                        // This local value shadows the message parameter, but only inside this
                        // else branch.
                        val message = jsonObject.getString("message")
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            }


        })

    }

    /**
     * The timestamp of the last accepted tap on the open button; it starts at 0, so the first tap
     * always passes the 800 ms check.
     */
    var currentTime = 0L

    /**
     * Sends the grab request. animator is the spin started in checkRedPack, and it is
     * cancelled whatever the outcome.
     */
    fun takeRedPack(chatType: Int,describe: String, message: EMMessage, toChatUsername: String, redpackId: String, popupWindow: PopupWindow, animator:ObjectAnimator, sendUserName: String) {
        // Same request parameters as checkRedPack, sent to the grab endpoint instead.
        val params = HashMap<String, String>()
        params["redPackId"] = redpackId
        params["userId"] = UserInfo.getInstance().uid
        HttpUtils.takeGroupRedpack(params, object : StringCallback() {
            override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                // On a network error the spin stops, the popup closes and the message is still
                // marked "1", so the listener refreshes as if the packet had been handled.
                animator.cancel()
                popupWindow.dismiss()
                message.setAttribute("redstatu", "1")
                updateMessage(toChatUsername, message)
                redPacketStateChangeListener.stateChangeListener()
            }

            override fun onResponse(response: String, id: Int) {
                // The spin is stopped before parsing, so it also stops when the JSON is malformed.
                animator.cancel()
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getInt("retCode") == 200) {
                        // A 200 reply marks the message "1" and closes the popup, whether or not a
                        // tip message follows.
                        message.setAttribute("redstatu", "1")
                        updateMessage(toChatUsername, message)
                        popupWindow.dismiss()
                        if (jsonObject.has("data")) {
                            // "data" is read as a string and parsed again, so this works whether
                            // the server sends an object or a JSON-encoded string.
                            val data = JSONObject(jsonObject.optString("data"));
                            // Only a data code of "2" leads to tip messages; any other code goes
                            // straight to the detail screen.
                            if (data.has("code") && data.optString("code") == "2") {
                                // The message sender is compared with the current user's phone to
                                // decide whether the user grabbed their own packet.
                                if (message.from == UserInfo.getInstance().phone) {
                                    val mes = "你领取了自己发的红包";
                                    sendTipMessage(mes, toChatUsername, "", "红包", 1, 2);
                                } else {
                                    val mess = "你领取了" + sendUserName + "的红包";
                                    sendTipMessage(mess, toChatUsername, sendUserName, "红包", 1, 2);
                                    val toMes = UserInfo.getInstance().nickname + "领取了你的红包";
                                    //向对方发送自己领取了的txt消息
                                    SendmessageHelp.getInstance().sendRedPackTipMessage(message.getFrom(), redpackId, toMes, toChatUsername, 2, UserInfo.getInstance().nickname, "红包", 1, 2, message.getMsgId());
                                    // Passing true creates the conversation if it is missing, so
                                    // the null checks below guard only against the SDK returning
                                    // null.
                                    val conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
                                    if (conversation != null && conversation.getAllMessages() != null) {
                                        val allMessages = conversation.allMessages
                                        // The scan runs from newest to oldest and removes only the
                                        // first message that carries a "sendId" attribute, then
                                        // stops.
                                        for (message in allMessages.reversed()) {
                                            try {
                                                // The SDK lookup throws when the attribute is
                                                // absent, and the catch below skips that message.
                                                if (message.getStringAttribute("sendId") != null) {
                                                    conversation.removeMessage(message.getMsgId());
                                                    break;
                                                }
                                            } catch (e: Exception) {
                                                //没有该属性时忽略
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // This runs for every 200 reply, with or without a "data" field, before
                        // the detail screen is opened.
                        redPacketStateChangeListener.stateChangeListener()
                        val intent = Intent(context, GroupRedpackDetailActivity::class.java)
                        intent.putExtra("id", redpackId)
                        intent.putExtra("mesFrom", message.from)
                        intent.putExtra("describe", describe)
                        intent.putExtra("chatType", chatType)
                        context.startActivity(intent)
                    } else {
                        // On a non-200 reply the popup stays open; the holder taken from its tag
                        // hides the open button and shows queryLucky instead.
                        val contentView = popupWindow.getContentView()
                        val windowHolder = contentView.getTag() as PopupWindowHolder
                        windowHolder.open.setVisibility(View.GONE)
                        windowHolder.queryLucky.setVisibility(View.VISIBLE)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            }

        })
    }

    /**
     * Builds a group tip message and only saves it to the local store; it is shown in this user's
     * chat without being sent to the server.
     */
    private fun sendTipMessage(mes: String, toChatUsername: String, append: String, appendTwo: String, appendColorType: Int, appendTwoColorType: Int) {
        // The tip text is both the message body and the "textdetal" attribute, and "people"
        // carries the name to show, which is empty when the user grabbed their own packet.
        val message = EMMessage.createTxtSendMessage(mes,toChatUsername)
        message.setAttribute("MessType","groupTip")//消息类型
        message.setAttribute("textdetal",mes)//提示语句
        message.setAttribute("isRedPack",true)
        message.setAttribute("people",append);
        // The chat type is fixed to GroupChat, whatever kind of chat the caller came from.
        message.setChatType(EMMessage.ChatType.GroupChat)
        //保存消息到本地
        EMClient.getInstance().chatManager().saveMessage(message)
    }

    /**
     * Writes the changed "redstatu" attribute back to the local copy of the message, so the list
     * shows the new state when it reloads.
     */
    internal fun updateMessage(toChatUsername: String, message: EMMessage) {
        // The conversation type always comes from getConversationType(2), and no conversation is
        // created here, so the conversation must already exist on the device.
        val conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(2), false)
        conversation.updateMessage(message)
    }

    /**
     * Looks up the popup's views once, so checkRedPack and takeRedPack can change their visibility
     * and text through the same object.
     */
    internal class PopupWindowHolder(contentView: View) {
        val detail = contentView.findViewById<View>(R.id.detail) as TextView// 手慢了
        val open = contentView.findViewById<View>(R.id.open) as ImageView /*打开红包*/
        val name = contentView.findViewById<View>(R.id.name) as TextView /*名字*/
        val close = contentView.findViewById<View>(R.id.close) as ImageView /*关闭弹窗*/
        val queryLucky = contentView.findViewById<View>(R.id.query_lucky) as TextView /*查看红包详情*/
        val liuyan = contentView.findViewById<View>(R.id.liuyan) as TextView/*留言*/
        /**
         * The sender's avatar, filled through loadUrlRoundedCorners in codes 1 and 3 and hidden in
         * code 0.
         */
        val head = contentView.findViewById<View>(R.id.head_icon) as ImageView
        val rl_root = contentView.findViewById<View>(R.id.rl_root) as RelativeLayout/*整个布局背景*/
    }
}
