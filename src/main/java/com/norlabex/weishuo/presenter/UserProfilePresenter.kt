/*
 * Fetches profile data for a set of chat conversations in one request and hands it to a view
 * callback. The conversation ids are joined with commas and sent with the current user's uid. On
 * retCode 200 the response is parsed into a UserProfileBean, each profile entry is linked back to
 * its EMConversation by id, and the UserProfileView receives the bean. Any other code shows the
 * server message as a toast, while network errors are only logged. The progress dialog is
 * dismissed on both paths, so a caller may show it before calling.
 */
package com.norlabex.weishuo.presenter

import android.content.Context
import android.widget.Toast
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.LogUtil
import com.norlabex.weishuo.utils.ProgressUtils
import com.google.gson.Gson
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.model.UserProfileBean
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject

class UserProfilePresenter(val context: Context) {

    fun getConversationNicknameHead(list: List<EMConversation>, view: UserProfileView) {
        // For conversations "a" and "b" this gives "a,b"; an empty list gives an empty string.
        var conversationId = list.joinToString(",") {
            it.conversationId()
        }

        val params = JsonParams()
        params.addParams("userId", UserInfo.getInstance().uid)
        params.addParams("conversationIds", conversationId)

        HttpUtils.getProfile(params.content, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtil.e(e.toString())
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                LogUtil.e(response)
                ProgressUtils.dismissDialog()
                try {
                    val jsonObject = JSONObject(response)
                    // getInt throws JSONException when retCode is absent; the catch below then
                    // swallows it, so the view gets no callback.
                    val retCode = jsonObject.getInt("retCode")
                    if (retCode == 200) {
                        val userProfileBean = Gson().fromJson(response, UserProfileBean::class.java)
                        // Entries are paired by conversation id: data may leave out a conversation
                        // that has no profile.
                        for (i in 0 until list.size) {
                            // find takes the first entry with a matching id, so if ids repeat only
                            // that entry is linked; entries matching no conversation are left as
                            // parsed.
                            userProfileBean.data.find { it.conversationId == list[i].conversationId() }?.emConversation = list[i]
                        }
                        view.onGetUserProfileSuccess(userProfileBean)
                    } else {
                        val message = jsonObject.getString("message")
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    // Parse failures are only printed, with no toast and no view callback.
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Called only after a 200 reply has been parsed and linked to its conversations.
     */
    interface UserProfileView {
        fun onGetUserProfileSuccess(bean: UserProfileBean)
    }

}
