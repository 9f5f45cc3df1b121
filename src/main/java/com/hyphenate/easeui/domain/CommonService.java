/*
 * Holds app-wide chat state in one lazily created instance: the messages picked in multi-select
 * mode, the multi-select flag, an app id and an unread count, all kept only in memory. It also
 * manages three persisted username lists, for full do-not-disturb, sound-only and vibration-only
 * muting. Each list is stored as a JSON array string under its own key. Every query or change
 * reloads that list from storage and nothing is cached here, so the lists survive restarts.
 */
package com.hyphenate.easeui.domain;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.vondear.rxtool.RxSPTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonService {

    //消息免打扰聊天用户名
    private static final String MESSAGE_DISTURB = "message_disturb";
    //仅仅静音免打扰用户名
    private static final String MESSAGE_DISTURB_SOUND = "message_disturb_sound";
    //仅仅振动免打扰用户名
    private static final String MESSAGE_DISTURB_SHOCK = "message_disturb_shock";

    /**
     * Selected messages in the order they were added; lookups and removal match on message id, not
     * object identity, and addMessage does not check for duplicates, so the same id can be added
     * twice.
     */
    private List<EMMessage> multiSelectedMessageList = new ArrayList<>();
    /**
     * Only a flag: turning it off does not empty multiSelectedMessageList, so
     * clearSelectedMessages has to be called separately.
     */
    private boolean isMultiState = false;
    private String appId;
    /**
     * Set from outside through setUnReadNum; nothing here recounts it.
     */
    private int unReadNum = 0;//未读消息总数

    /**
     * volatile so that a thread that sees a non-null reference in the unlocked check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile CommonService singleton;

    private CommonService() {

    }

    public static CommonService getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (singleton == null) {
            synchronized (CommonService.class) {
                if (singleton == null) {
                    singleton = new CommonService();
                }
            }
        }
        return singleton;
    }

    public List<EMMessage> getMultiSelectedMessageList() {
        // Returns the live list, not a copy, so changes made by a caller alter the selection
        // directly.
        return multiSelectedMessageList;
    }

    public void addMessage(EMMessage emMessage) {
        if (emMessage != null) {
            multiSelectedMessageList.add(emMessage);
        }
    }

    public void clearSelectedMessages() {
        multiSelectedMessageList.clear();
    }

    public boolean isSelected(EMMessage emMessage) {
        boolean isContain = false;
        // Linear scan by message id, so a different EMMessage object for the same message still
        // counts as selected; a null argument gives false.
        if (emMessage != null) {
            for (EMMessage message : multiSelectedMessageList) {
                if (message.getMsgId().equals(emMessage.getMsgId())) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public void removeMessage(EMMessage emMessage) {
        // Removal runs under this instance's lock; only the first entry whose id matches is
        // removed.
        synchronized (this) {
            if (emMessage != null) {
                for (EMMessage message : multiSelectedMessageList) {
                    if (message.getMsgId().equals(emMessage.getMsgId())) {
                        multiSelectedMessageList.remove(message);
                        // The break right after remove is required, because advancing the for-each
                        // loop over a list that was just changed would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }

    public boolean isMultiState() {
        return isMultiState;
    }

    public void setMultiState(boolean multiState) {
        isMultiState = multiState;
    }

    public String getAppId() {
        return appId;
    }

    public void saveAppId(String appId) {
        this.appId = appId;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    /*************消息免打扰****************/
    /**
     * 获取所有免打扰用户列表
     */
    public List<String> getNotDisturbList(Context context) {
        List<String> list = new ArrayList<>();
        // TextUtils.isEmpty treats both null and an empty string as absent, so a missing or
        // cleared key leaves the fresh empty ArrayList as the result.
        String str = RxSPTool.getString(context, MESSAGE_DISTURB);
        if (!TextUtils.isEmpty(str)) {
            // The stored value is a JSON array of usernames such as ["u1","u2"], written with Gson
            // by addDisturb and removeDisturb.
            list = ParseJsonUtils.parseListData(str, String.class);
        }
        return list;
    }

    public boolean isExistDisturb(Context context, String username) {
        // Reloads the stored list on every call and compares with equals, so matching is exact and
        // case-sensitive.
        boolean isExist = false;
        List<String> list = getNotDisturbList(context);
        for (String name : list) {
            if (name.equals(username)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public void addDisturb(Context context, String username) {
        // The list is loaded once for this check and again for the append, and then the whole list
        // is re-serialized; for example, ["u1"] plus u2 becomes ["u1","u2"]. A name that is
        // already present leaves storage untouched, which keeps the entries unique.
        boolean isExist = isExistDisturb(context, username);
        if (!isExist) {
            List<String> list = getNotDisturbList(context);
            list.add(username);
            RxSPTool.putString(context, MESSAGE_DISTURB, new Gson().toJson(list));
        }
    }

    public void removeDisturb(Context context, String username) {
        boolean isExist = false;
        List<String> list = getNotDisturbList(context);
        Iterator<String> iterator = list.iterator();
        // Stops at the first match; list.remove is called while the iterator is open, which works
        // only because the loop breaks before the iterator is advanced again.
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (name.equals(username)) {
                isExist = true;
                list.remove(name);
                break;
            }
        }
        // Storage is rewritten only when a name was actually removed.
        if (isExist) {
            RxSPTool.putString(context, MESSAGE_DISTURB, new Gson().toJson(list));
        }
    }

    public void clearDisturb(Context context) {
        // Writes an empty string rather than an empty JSON array; getNotDisturbList reads that
        // back as an empty list.
        RxSPTool.putString(context, MESSAGE_DISTURB, "");
    }


    /*************消息静音免打扰****************/
    /**
     * 获取所有免打扰静音用户列表
     */
    public List<String> getDisturbSoundList(Context context) {
        // Same scheme as getNotDisturbList but under MESSAGE_DISTURB_SOUND; the three lists are
        // independent, so one name can be in several at once.
        List<String> list = new ArrayList<>();
        String str = RxSPTool.getString(context, MESSAGE_DISTURB_SOUND);
        if (!TextUtils.isEmpty(str)) {
            list = ParseJsonUtils.parseListData(str, String.class);
        }
        return list;
    }

    public boolean isExistDisturbSound(Context context, String username) {
        boolean isExist = false;
        List<String> list = getDisturbSoundList(context);
        for (String name : list) {
            if (name.equals(username)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public void addDisturbSound(Context context, String username) {
        // Adds the name only if absent and then re-serializes the whole sound list.
        boolean isExist = isExistDisturbSound(context, username);
        if (!isExist) {
            List<String> list = getDisturbSoundList(context);
            list.add(username);
            RxSPTool.putString(context, MESSAGE_DISTURB_SOUND, new Gson().toJson(list));
        }
    }

    public void removeDisturbSound(Context context, String username) {
        // Removes the first match and rewrites storage only if one was found; the break protects
        // the open iterator as in removeDisturb.
        boolean isExist = false;
        List<String> list = getDisturbSoundList(context);
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (name.equals(username)) {
                isExist = true;
                list.remove(name);
                break;
            }
        }
        if (isExist) {
            RxSPTool.putString(context, MESSAGE_DISTURB_SOUND, new Gson().toJson(list));
        }
    }

    public void clearDisturbSound(Context context) {
        // Clears only the sound list; the other two keys are untouched.
        RxSPTool.putString(context, MESSAGE_DISTURB_SOUND, "");
    }


    /*************消息振动免打扰****************/
    /**
     * 获取所有免打扰振动用户列表
     */
    public List<String> getDisturbShockList(Context context) {
        // Same scheme again under MESSAGE_DISTURB_SHOCK, independent of the other two lists.
        List<String> list = new ArrayList<>();
        String str = RxSPTool.getString(context, MESSAGE_DISTURB_SHOCK);
        if (!TextUtils.isEmpty(str)) {
            list = ParseJsonUtils.parseListData(str, String.class);
        }
        return list;
    }

    public boolean isExistDisturbShock(Context context, String username) {
        boolean isExist = false;
        List<String> list = getDisturbShockList(context);
        for (String name : list) {
            if (name.equals(username)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public void addDisturbShock(Context context, String username) {
        // Adds the name only if absent and then re-serializes the whole vibration list.
        boolean isExist = isExistDisturbShock(context, username);
        if (!isExist) {
            List<String> list = getDisturbShockList(context);
            list.add(username);
            RxSPTool.putString(context, MESSAGE_DISTURB_SHOCK, new Gson().toJson(list));
        }
    }

    public void removeDisturbShock(Context context, String username) {
        // Removes the first match and writes back only on success; the break again keeps the open
        // iterator from being advanced.
        boolean isExist = false;
        List<String> list = getDisturbShockList(context);
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (name.equals(username)) {
                isExist = true;
                list.remove(name);
                break;
            }
        }
        if (isExist) {
            RxSPTool.putString(context, MESSAGE_DISTURB_SHOCK, new Gson().toJson(list));
        }
    }

    public void clearDisturbShock(Context context) {
        // Clears only the vibration list.
        RxSPTool.putString(context, MESSAGE_DISTURB_SHOCK, "");
    }
}
