/*
 * Fetches nicknames and avatar paths from the profile endpoint for one or more chat ids and passes
 * the results to view callbacks. Each method joins its ids, sends them with the current user's uid
 * through HttpUtils.getProfile, and handles the reply asynchronously in a StringCallback. Every
 * reply or error dismisses the shared progress dialog, so callers may show it before calling. The
 * list-based methods write the returned fields into the caller's own items by position and pass
 * that same list back. A non-200 retCode shows the server message as a toast instead.
 */
package com.norlabex.weishuo.presenter

import android.content.Context
import android.widget.Toast

import com.norlabex.weishuo.bean.GroupUserListBean
import com.norlabex.weishuo.bean.UserInfo
import com.norlabex.weishuo.utils.HttpUtils
import com.norlabex.weishuo.utils.JsonParams
import com.norlabex.weishuo.utils.LogUtil
import com.norlabex.weishuo.utils.ProgressUtils
import com.google.gson.Gson
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.model.UserProfileBean
import com.zhy.http.okhttp.callback.StringCallback

import okhttp3.Call

import org.json.JSONException
import org.json.JSONObject

class ContractProfilePresenter(val context: Context) {


    /**
     * Ids are the EaseUser usernames, joined with commas and no trailing separator: users "a",
     * "b", "c" give "a,b,c".
     */
    fun getContactNicknameHead(list: List<EaseUser>, view: ContractProfileView) {
        var users = StringBuilder()
        list.forEachIndexed { index, easeUser ->
            if (index > 0) users.append(",")
            users.append(easeUser.username)
        }
        val params = JsonParams()
        params.addParams("userId", UserInfo.getInstance().uid)
        params.addParams("conversationIds", users.toString())
        HttpUtils.getProfile(params.content, object : StringCallback() {
            // A network failure only logs and closes the dialog, and the view gets no callback.
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtil.e(e.toString())
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                LogUtil.e(response.toString())
                ProgressUtils.dismissDialog()
                try {
                    val jsonObject = JSONObject(response.toString())
                    // The reply is parsed with JSONObject first, so retCode and message can be
                    // read before Gson maps the whole body.
                    if (jsonObject.getInt("retCode")==200){

                        val userProfileBean = Gson().fromJson(response.toString(), UserProfileBean::class.java)
                        // Entry i of the response is applied to list item i, so the reply must
                        // come back in request order with at least as many entries as the list.
                        list.forEachIndexed { index, easeUser ->
                            easeUser.avatar=userProfileBean.data[index].headPath
                            easeUser.nickname=userProfileBean.data[index].nickName
                        }
                        view.onGetContractProfileSuccess(list)
                    }else{
                        val message = jsonObject.getString("message")
                        Toast.makeText(context,message,Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Works like getContactNicknameHead, but the ids come from each bean's telephone and the
     * results are written to headPath and userName.
     */
    fun getNicknameHead(list: List<GroupUserListBean>, view: GroupContractProfileView) {
        var users = StringBuilder()
        list.forEachIndexed { index, bean ->
            if (index > 0) users.append(",")
            users.append(bean.telephone)
        }
        val params = JsonParams()
        params.addParams("userId", UserInfo.getInstance().uid)
        params.addParams("conversationIds", users.toString())
        HttpUtils.getProfile(params.content, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtil.e(e.toString())
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                ProgressUtils.dismissDialog()
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getInt("retCode") == 200) {
                        val userProfileBean = Gson().fromJson(response, UserProfileBean::class.java)
                        list.forEachIndexed { index, bean ->
                            bean.headPath = userProfileBean.data[index].headPath
                            bean.userName = userProfileBean.data[index].nickName
                        }
                        view.onGetContractSuccess(list)
                    } else {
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
     * Requests a single id. Unlike the list methods, it always calls the view once the reply
     * parses, passing an empty UserProfileBean when retCode is not 200.
     */
    fun getNickArtarByUername(username: String, view: UserProfileBeanView) {
        val params = JsonParams()
        params.addParams("userId", UserInfo.getInstance().uid)
        params.addParams("conversationIds", username)
        HttpUtils.getProfile(params.content, object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                LogUtil.e(e.toString())
                ProgressUtils.dismissDialog()
            }

            override fun onResponse(response: String, id: Int) {
                ProgressUtils.dismissDialog()
                try {
                    // The result is discarded. This parse only makes non-JSON text fail with
                    // JSONException, which the catch below handles, before Gson runs.
                    JSONObject(response)
                    val userProfileBean = Gson().fromJson(response, UserProfileBean::class.java)
                    if (userProfileBean.retCode == 200) {
                        view.getUserProfileBean(userProfileBean)
                    }else{
                        view.getUserProfileBean(UserProfileBean())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }


    /**
     * Receives the same EaseUser list that was passed in, now carrying avatar and nickname.
     */
    interface ContractProfileView {
        fun onGetContractProfileSuccess(bean: List<EaseUser>)
    }

    /**
     * 获取用户信息的头像和昵称
     */
    interface GroupContractProfileView {
        fun onGetContractSuccess(bean: List<GroupUserListBean>)
    }

    /**
     * Called by getNickArtarByUername, either with the parsed bean or with an empty one on a
     * non-200 code.
     */
    interface UserProfileBeanView {
        fun getUserProfileBean(bean: UserProfileBean)
    }

}
