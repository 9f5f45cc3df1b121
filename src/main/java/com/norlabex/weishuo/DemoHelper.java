/*
 * Process-wide singleton that configures the chat SDK and holds per-session state: the current
 * username and a cache of contacts keyed by chat username. init must run first; it creates the
 * settings model, builds SDK options from it and from UserInfo, and registers a listener that
 * stores incoming friend invitations. reset clears the session state; it runs from init and after
 * every logout attempt. getContactList merges the SDK's contact names with profile fields from the
 * app server on a background thread, and checks after each network call that the account has not
 * changed.
 */
package com.norlabex.weishuo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.norlabex.weishuo.domain.RobotUser;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoHelper {
    private static DemoHelper instance = null;

    private Context appContext;
    private Handler handler;
    private String username;
    private UserProfileManager userProManager;
    private DemoModel demoModel;
    /**
     * Hashtable, so the fetch thread and callers can put, get and remove single entries without
     * their own locking; the map object itself is never replaced.
     */
    private final Map<String, EaseUser> contactList = new Hashtable<>();
    /**
     * volatile because the fetch thread sets it and the calling thread reads it; true once a full
     * fetch has finished for the current session.
     */
    private volatile boolean contactsLoaded;

    private DemoHelper() {
    }

    /**
     * synchronized, so two threads calling this for the first time still get one shared instance.
     */
    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * init helper
     */
    public void init(Context context) {
        appContext = context;
        demoModel = new DemoModel(context);
        EMOptions options = new EMOptions();
        // set if accept the invitation automatically
        options.setAcceptInvitationAlways(false);
        // These three values come from stored preferences and default to true when never set;
        // delivery acks come from UserInfo instead.
        options.setAutoAcceptGroupInvitation(demoModel.isAutoAcceptGroupInvitation());
        options.setDeleteMessagesAsExitGroup(demoModel.isDeleteMessagesAsExitGroup());
        options.setAutoDownloadThumbnail(demoModel.isSetAutodownloadThumbnail());
        options.setRequireDeliveryAck(UserInfo.getInstance().isRequireDeliveryAck());
        EMClient.getInstance().init(context, options);
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                // 收到好友邀请：存到本地库，新的朋友页同意或拒绝时改它的状态
                InviteMessage msg = new InviteMessage();
                msg.setFrom(username);
                msg.setReason(reason);
                msg.setStatus(InviteMessage.InviteMessageStatus.BEINVITEED);
                new InviteMessgeDao(appContext).saveMessage(msg);
            }
        });
        // Starts from an empty cache and no username, so nothing from an earlier init survives.
        reset();
    }

    public DemoModel getModel() {
        return demoModel;
    }

    /**
     * 好友列表：返回当前已知的好友，同时在后台从服务器刷新；本次登录还没取到过时等第一次的结果
     */
    public Map<String, EaseUser> getContactList() {
        // A logged-out caller gets the cached map as it is, empty after reset, and no fetch
        // starts.
        if (isLoggedIn()) {
            // The account is captured now; the thread compares it with the SDK's current user
            // after each blocking call and drops its result on a mismatch.
            String owner = EMClient.getInstance().getCurrentUser();
            Thread fetch = new Thread(() -> {
                try {
                    List<String> names = EMClient.getInstance().contactManager().getAllContactsFromServer();
                    // 取的过程中退出或换了账号：结果不是当前账号的
                    if (!owner.equals(EMClient.getInstance().getCurrentUser())) return;
                    // Second network call, to the app server's friend list keyed by the UserInfo
                    // uid; when the response has no data array, friends is null and the names
                    // below get no profile fields.
                    JSONArray friends = new JSONObject(HttpUtils.getMyFriendList(new JSONObject().put("userId", UserInfo.getInstance().getUid()).toString())).optJSONArray("data");
                    if (!owner.equals(EMClient.getInstance().getCurrentUser())) return;
                    // Cached users no longer on the SDK list are dropped, and new names are added
                    // as bare EaseUser objects; existing entries keep their objects, so profile
                    // data from an earlier fetch stays until overwritten.
                    contactList.keySet().retainAll(names);
                    for (String name : names) {
                        if (!contactList.containsKey(name)) contactList.put(name, new EaseUser(name));
                    }
                    for (int i = 0; friends != null && i < friends.length(); i++) {
                        JSONObject friend = friends.getJSONObject(i);
                        // Friends from the app server that are missing from the SDK list are
                        // skipped, so the SDK list alone decides who is in the map.
                        EaseUser user = contactList.get(friend.optString("userName"));
                        if (user == null) continue;
                        // An empty nickName keeps the user's current nickname, but avatar and
                        // remark are always overwritten; optString yields an empty string for an
                        // absent key, so a missing headPath clears the avatar.
                        if (!friend.optString("nickName").isEmpty()) user.setNickname(friend.optString("nickName"));
                        user.setAvatar(friend.optString("headPath"));
                        user.setRemarkName(friend.optString("remarkName"));
                    }
                    // Only reached after both calls and the merge succeed; any exception leaves it
                    // false, so the next call waits again.
                    contactsLoaded = true;
                } catch (HyphenateException | IOException | JSONException e) {
                    e.printStackTrace();
                }
            });
            fetch.start();
            // The first call of a session blocks for up to 3000 ms; later calls return at once
            // while a new fetch runs behind them. On timeout or interrupt the map is returned as
            // it stands, possibly still empty, and it fills in when the thread finishes.
            if (!contactsLoaded) {
                try {
                    fetch.join(3000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        // The live map is returned, not a copy, so its contents can change under the caller while
        // a fetch is running.
        return contactList;
    }

    /**
     * 机器人账号：本服务器没有机器人
     */
    public Map<String, RobotUser> getRobotList() {
        return null;
    }

    public void setRequireDeliveryAck(boolean value) {
        EMClient.getInstance().getOptions().setRequireDeliveryAck(value);
    }

    public boolean isRequireDeliveryAck() {
        return EMClient.getInstance().getOptions().getRequireDeliveryAck();
    }

    public void initHandler(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * if ever logged in
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * logout
     *
     * @param unbindDeviceToken whether you need unbind your device token
     * @param callback          callback
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        // DemoApplication calls this with false and no callback when its response interceptor's
        // callback fires.
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

            @Override
            public void onSuccess() {
                // reset runs on both success and error, so local session state is cleared even
                // when the SDK logout fails; the caller's callback, if any, runs after reset.
                reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String error) {
                reset();
                if (callback != null) {
                    callback.onError(code, error);
                }
            }
        });
    }

    /**
     * set current username
     */
    public void setCurrentUserName(String username) {
        this.username = username;
        UserInfo.getInstance().setUsername(username);
    }

    /**
     * get current user's id
     */
    public String getCurrentUsernName() {
        // Loaded lazily from UserInfo; after reset nulls it, the next call reads UserInfo again.
        if (username == null) {
            username = UserInfo.getInstance().getUsername();
        }
        return username;
    }

    public UserProfileManager getUserProfileManager() {
        // Created on first use and kept for the life of the helper; reset does not replace it.
        if (userProManager == null) {
            userProManager = new UserProfileManager();
        }
        return userProManager;
    }

    /**
     * Clearing contactsLoaded makes the first getContactList call of the next session wait for a
     * fresh fetch.
     */
    synchronized void reset() {
        username = null;
        contactList.clear();
        contactsLoaded = false;
    }
}
