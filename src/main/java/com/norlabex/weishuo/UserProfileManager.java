/*
 * Fetches the signed-in user's own profile from the app server and copies the nickname and avatar
 * URL into the UserInfo singleton. The request carries the UserInfo uid and the chat SDK's current
 * username, and the result is handled in an asynchronous callback.
 */
package com.norlabex.weishuo;

import com.hyphenate.chat.EMClient;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.JsonParams;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 当前用户的昵称、头像
 */
public class UserProfileManager {

    /**
     * 从服务器取当前用户的昵称、头像，存入 UserInfo
     */
    public void asyncGetCurrentUserInfo() {
        String uid = UserInfo.getInstance().getUid();
        JsonParams params = new JsonParams()
                .addParams("userId", uid)
                .addParams("conversationIds", EMClient.getInstance().getCurrentUser());
        // Network errors are swallowed, so UserInfo keeps its previous nickname and avatar.
        HttpUtils.getProfile(params.getContent(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray data = new JSONObject(response).optJSONArray("data");
                    // Only the first element of data is read; a missing or empty array leaves
                    // UserInfo unchanged.
                    JSONObject me = data == null ? null : data.optJSONObject(0);
                    if (me != null) {
                        UserInfo.getInstance().setNickname(me.optString("nickName"));
                        UserInfo.getInstance().setFaceUrl(me.optString("headPath"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
