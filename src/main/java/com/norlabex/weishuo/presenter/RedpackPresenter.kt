/*
 * Drives the red-packet flow in a chat: it asks the server for a packet's state, then shows a
 * full-screen popup, opens the detail screen or shows a server message. checkRedPack is the entry
 * point. It builds the popup and its PopupWindowHolder, and the open button's click calls
 * takeRedPack with the same popup and spin animator. Both requests write a "redstatu" attribute
 * onto the chat message through updateMessage and tell redPacketStateChangeListener so the caller
 * can refresh. A successful claim also saves a local tip message, sends a tip to the packet's
 * sender and removes one marker message from the conversation.
 */
package com.norlabex.weishuo.presenter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.norlabex.weishuo.R
import com.norlabex.weishuo.SendmessageHelp
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.inteface.RedPacketStateChangeListener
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
 * Needs a Context that can start activities, because every detail-screen launch calls
 * startActivity directly on it.
 */
class RedpackPresenter(val context: Context, var redPacketStateChangeListener: RedPacketStateChangeListener) {
    /**
     * Time of the last accepted tap on the open button, shared by every popup this presenter
     * creates; it starts at 0, so the first tap always passes the 800 ms check.
     */
    private var currentTime: Long = 0

    /**
     * Asks the server about a packet, with the current user's uid as userId, and picks the UI from
     * data.code. With 1 it shows the sender and the open button. With 0 it marks the message "3"
     * and shows the expired text in the popup. With 2 it marks the message "1" and opens the
     * detail screen with no popup. Any other code opens the detail screen unchanged. If data has
     * no code, the popup still shows with the layout's default visibility.
     */
    fun checkRedPack(redpackId: String, toChatUsername: String, message: EMMessage, chatType: Int) {
        val params = HashMap<String, String>()
        params["redPackId"] = redpackId
        params["userId"] = UserInfo.getInstance().uid

        HttpUtils.checkRedpack(params, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                // The progress dialog is closed on both paths, so callers are expected to have
                // shown it before calling.
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                ProgressUtils.dismissDialog()
                try {
                    val jsonObject = JSONObject(response)
                    val retCode = jsonObject.getInt("retCode")
                    // Only retCode 200 with a "data" key goes on; 200 without "data" does nothing
                    // visible.
                    if (retCode == 200) {
                        if (jsonObject.has("data")) {
                            val view = LayoutInflater.from(context).inflate(R.layout.pop_redpack, null)
                            val viewHolder = PopupWindowHolder(view)
                            //红包打开动画
                            val animator = ObjectAnimator.ofFloat(viewHolder.open, "rotationY", 0f, 3600f)

                            if (jsonObject.getJSONObject("data").has("code")) {
                                val state = jsonObject.getJSONObject("data").getInt("code")
                                var des = ""
                                when (state) {
                                    1 -> {
                                        // getJSONObject and getString throw when detail or its
                                        // fields are absent, which ends in the JSONException catch
                                        // with no popup shown.
                                        val mNickname = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserName")
                                        val mHead = jsonObject.getJSONObject("data").getJSONObject("detail").getString("sendUserHeadPath")
                                        //设置红包打开动画
                                        animator.repeatCount = ValueAnimator.INFINITE
                                        //设置为线性
                                        animator.interpolator = LinearInterpolator()
                                        // 3600 degrees is ten turns, so with a linear interpolator
                                        // and 8640 ms per cycle each turn takes 864 ms; it repeats
                                        // until takeRedPack cancels it.
                                        animator.duration = 8640L
                                        viewHolder.head.visibility = View.VISIBLE
                                        viewHolder.name.visibility = View.VISIBLE
                                        viewHolder.liuyan.visibility = View.VISIBLE
                                        viewHolder.detail.visibility = View.INVISIBLE
                                        viewHolder.open.visibility = View.VISIBLE
                                        viewHolder.queryLucky.visibility = View.GONE
                                        viewHolder.head.loadUrlRoundedCorners(mHead)
                                        viewHolder.name.text = mNickname
                                        viewHolder.liuyan.text = "给你发了一个红包"
                                    }

                                    2, 0 -> {
                                        if (state == 0) {
                                            // The attribute is only set on the in-memory message;
                                            // updateMessage writes it back into the conversation.
                                            message.setAttribute("redstatu", "3")
                                            updateMessage(toChatUsername, message)

                                            viewHolder.head.visibility = View.INVISIBLE
                                            viewHolder.name.visibility = View.INVISIBLE
                                            viewHolder.liuyan.visibility = View.VISIBLE
                                            viewHolder.detail.visibility = View.GONE
                                            viewHolder.open.visibility = View.GONE
                                            viewHolder.queryLucky.visibility = View.GONE
                                            redPacketStateChangeListener.stateChangeListener()
                                            viewHolder.liuyan.text = "该红包已超过24小时"
                                        } else {
                                            // describe is optional here, so des stays empty when
                                            // detail is missing.
                                            if (jsonObject.getJSONObject("data").has("detail")) {
                                                des = jsonObject.getJSONObject("data").getJSONObject("detail").getString("describe")
                                            }

                                            message.setAttribute("redstatu", "1")
                                            updateMessage(toChatUsername, message)

                                            //红包显示继续跳转到查看红包详情
                                            val intent = Intent(context, com.norlabex.weishuo.ui.RedpackDetailActivity::class.java)
                                            intent.putExtra("id", redpackId)
                                            intent.putExtra("mesFrom", message.from)
                                            intent.putExtra("describe", des)
                                            intent.putExtra("chatType", chatType)
                                            context.startActivity(intent)
                                            redPacketStateChangeListener.stateChangeListener()
                                            // Returning skips building the popup, so no listeners
                                            // are attached and the view is never shown.
                                            return
                                        }
                                    }

                                    else -> {
                                        if (jsonObject.getJSONObject("data").has("detail")) {
                                            des = jsonObject.getJSONObject("data").getJSONObject("detail").getString("describe")
                                        }
                                        //跳转到查看红包详情
                                        val intent = Intent(context, com.norlabex.weishuo.ui.RedpackDetailActivity::class.java)
                                        intent.putExtra("id", redpackId)
                                        intent.putExtra("mesFrom", message.from)
                                        intent.putExtra("describe", des)
                                        intent.putExtra("chatType", chatType)
                                        context.startActivity(intent)
                                        // Unlike code 2, this branch neither changes the message's
                                        // status nor notifies the listener.
                                        return
                                    }
                                }
                            }

                            //显示PopupWindow
                            val popupWindow = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true)
                            popupWindow.isTouchable = true
                            popupWindow.isOutsideTouchable = true
                            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

                            // takeRedPack reads this tag back to reach the holder when a claim
                            // fails, so it must be set before any claim can finish.
                            view.tag = viewHolder

                            viewHolder.close.setOnClickListener { popupWindow.dismiss() }
                            viewHolder.open.setOnClickListener(View.OnClickListener {
                                // Debounce example: an accepted tap at t=1000 sets currentTime to
                                // 1000; a tap at 1500 is ignored (500 < 800), and a tap at 1900
                                // goes through (900).
                                if (System.currentTimeMillis() - currentTime < 800) {
                                    return@OnClickListener
                                }

                                currentTime = System.currentTimeMillis()

                                //开始领取
                                animator.start()

                                // Read again from the captured response at click time, so the
                                // detail screen gets the same describe text as the other paths.
                                var des = ""
                                if (jsonObject.getJSONObject("data").has("detail")) {
                                    des = jsonObject.getJSONObject("data").getJSONObject("detail").getString("describe")
                                }

                                // The popup and animator are passed on so the claim response can
                                // stop the spin and close or update this same window.
                                takeRedPack(chatType, des, message, toChatUsername, redpackId, popupWindow, animator)
                            })
                            // Tapping the root layout closes the popup; isShowing guards against
                            // dismissing a window that is already closed.
                            viewHolder.rl_root.setOnClickListener {
                                if (popupWindow.isShowing) {
                                    popupWindow.dismiss()
                                }
                            }

                            // Becomes visible after a failed claim, or in the expired case only if
                            // the layout says so, and opens the detail screen without closing the
                            // popup.
                            viewHolder.queryLucky.setOnClickListener {
                                var des = ""
                                if (jsonObject.getJSONObject("data").has("detail")) {
                                    des = jsonObject.getJSONObject("data").getJSONObject("detail").getString("describe")
                                }
                                //红包显示继续跳转到查看红包详情
                                val intent = Intent(context, com.norlabex.weishuo.ui.RedpackDetailActivity::class.java)
                                intent.putExtra("id", redpackId)
                                intent.putExtra("mesFrom", message.from)
                                intent.putExtra("describe", des)
                                intent.putExtra("chatType", chatType)
                                context.startActivity(intent)
                            }
                        }
                    } else {
                        // getString throws when "message" is absent, which is caught below and
                        // shows no toast.
                        val message1 = jsonObject.getString("message")
                        Toast.makeText(context, message1, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends the claim request. The animator keeps spinning until a reply or error comes back. A
     * 200 reply marks the message as claimed, saves and sends the tip messages, refreshes the
     * listener and opens the detail screen. Any other retCode keeps the popup open and swaps the
     * open button for the query button.
     */
    fun takeRedPack(chatType: Int, describe: String, message: EMMessage, toChatUsername: String, redpackId: String, popupWindow: PopupWindow, animator: ObjectAnimator) {
        //抢红包时向服务器发送请求
        val params = HashMap<String, String>()
        params["redPackId"] = redpackId
        params["userId"] = UserInfo.getInstance().uid

        HttpUtils.takeRedpack(params, object : StringCallback() {
            // On a network error the popup simply closes; the message's status is left as it was.
            override fun onError(call: Call, e: Exception, id: Int) {
                //结束红包打开动画
                animator.cancel()
                //关闭抢红包的对话框
                popupWindow.dismiss()
            }

            override fun onResponse(response: String, id: Int) {
                //结束红包打开动画
                animator.cancel()

                try {
                    val jsonObject = JSONObject(response)
                    val retCode = jsonObject.getInt("retCode")
                    if (retCode == 200) {
                        // "1" is the same value checkRedPack writes for code 2, so reopening the
                        // packet afterwards should land on the detail screen.
                        message.setAttribute("redstatu", "1")
                        updateMessage(toChatUsername, message)

                        popupWindow.dismiss()
                        // Everything in this block is best-effort: any exception is swallowed, and
                        // the listener call and detail screen below still run.
                        try {
                            var mNickName = ""
                            // optString returns an empty string when the name is missing, and
                            // sendTipMessage then leaves out the "append" attributes.
                            mNickName = jsonObject.getJSONObject("data").getJSONObject("detail").optString("sendUserName")
                            var textContent = ""
                            textContent = "你领取了$mNickName" + "的红包"
                            sendTipMessage(textContent, toChatUsername, mNickName, "红包", 1, 2)

                            textContent = UserInfo.getInstance().nickname + "领取了你的红包"
                            // Sends a tip to the packet's sender (message.from) naming this user,
                            // and passes the original msgId along with the packet id.
                            SendmessageHelp.getInstance().sendRedPackTipMessage(message.from, redpackId, textContent, toChatUsername, 1, UserInfo.getInstance().nickname, "红包", 1, 2, message.msgId)

                            //从后往前删除最后一条带sendId属性的消息
                            val conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true)
                            if (conversation != null && conversation.allMessages != null) {
                                val messages = conversation.allMessages
                                // Walks from newest to oldest and removes only the first message
                                // found with a sendId attribute; the inner catch lets the loop
                                // skip messages where reading the attribute throws.
                                for (i in messages.indices.reversed()) {
                                    try {
                                        if (messages[i].getStringAttribute("sendId") != null) {
                                            conversation.removeMessage(messages[i].msgId)
                                            break
                                        }
                                    } catch (e: Exception) {
                                    }

                                }
                            }
                        } catch (e: Exception) {
                        }

                        //查看红包详情
                        redPacketStateChangeListener.stateChangeListener()
                        val intent = Intent(context, com.norlabex.weishuo.ui.RedpackDetailActivity::class.java)
                        intent.putExtra("id", redpackId)
                        intent.putExtra("mesFrom", message.from)
                        intent.putExtra("describe", describe)
                        intent.putExtra("chatType", chatType)
                        context.startActivity(intent)
                    } else {
                        // Relies on the holder stored as the view's tag in checkRedPack; the popup
                        // stays open so the user can tap the query button.
                        val view = popupWindow.contentView
                        val viewHolder = view.tag as PopupWindowHolder
                        viewHolder.open.visibility = View.GONE
                        viewHolder.queryLucky.visibility = View.VISIBLE
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
    }

    //在本地会话中保存一条领取红包的提示消息
    private fun sendTipMessage(mes: String, toChatUsername: String, append: String, appendTwo: String, appendColorType: Int, appendTwoColorType: Int) {
        val message = EMMessage.createTxtSendMessage(mes, toChatUsername)
        message.setAttribute("MessType", "groupTip")
        message.setAttribute("textdetal", mes)
        message.setAttribute("isRedPack", true)
        message.chatType = EMMessage.ChatType.GroupChat
        // Each optional attribute pair is written only when its text is non-empty, so each color
        // type is never stored without its text.
        if (!TextUtils.isEmpty(append)) {
            message.setAttribute("append", append)
            message.setAttribute("appendColorType", appendColorType)
        }

        if (!TextUtils.isEmpty(appendTwo)) {
            message.setAttribute("appendTwo", appendTwo)
            message.setAttribute("appendTwoColorType", appendTwoColorType)
        }

        EMClient.getInstance().chatManager().saveMessage(message)
    }

    /**
     * Writes a changed message back into its stored conversation. It looks the conversation up
     * with a fixed argument to getConversationType and without creating it, so the !! throws if
     * that conversation is not already there.
     */
    fun updateMessage(toChatUsername: String, message: EMMessage) {
        val conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(1), false)!!
        conversation.updateMessage(message)
    }

    /**
     * Looks up each popup view once by id; the properties are non-null types, so pop_redpack must
     * contain every one of these ids.
     */
    internal class PopupWindowHolder(contentView: View) {
        val detail: TextView = contentView.findViewById(R.id.detail)
        val open: ImageView = contentView.findViewById(R.id.open)
        val name: TextView = contentView.findViewById(R.id.name)
        val close: ImageView = contentView.findViewById(R.id.close)
        val queryLucky: TextView = contentView.findViewById(R.id.query_lucky)
        val liuyan: TextView = contentView.findViewById(R.id.liuyan)
        val head: ImageView = contentView.findViewById(R.id.head_icon)
        val rl_root: RelativeLayout = contentView.findViewById(R.id.rl_root)

    }
}
