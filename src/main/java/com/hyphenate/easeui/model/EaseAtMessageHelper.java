/*
 * Handles @-mentions in group chat. Before sending, setAtList writes the pending users' usernames,
 * comma-joined, onto the message. On receipt, parseMessages records the groups that mention the
 * current user, stored in shared preferences under that user's id; hasAtMeMsg reads this and
 * removeAtMeGroup clears it. Every method synchronizes on the single instance.
 */
package com.hyphenate.easeui.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群聊 @：发送时把还留在正文里的 "@昵称" 对应的用户名写进消息属性 em_at_list（逗号分隔）；
 * 收到 @ 我的群消息时记下该群（按当前用户保存），会话列表据此显示 [有人@我]。
 */
public class EaseAtMessageHelper {
    private static final String AT_LIST = "em_at_list";
    private static EaseAtMessageHelper instance;
    /**
     * Pending mentions, mapping username to nickname, in the order added; adding a username again
     * replaces its nickname.
     */
    private final Map<String, String> toAtUsers = new LinkedHashMap<>();

    public static synchronized EaseAtMessageHelper get() {
        if (instance == null) instance = new EaseAtMessageHelper();
        return instance;
    }

    public synchronized void addAtUser(String username, String nickname) {
        toAtUsers.put(username, nickname);
    }

    /**
     * 发送前调用：正文里还有 "@昵称" 的用户写进消息，然后清空待 @ 列表
     */
    public synchronized void setAtList(EMMessage message, String content) {
        List<String> users = new ArrayList<>();
        for (Map.Entry<String, String> e : toAtUsers.entrySet()) {
            // A plain substring test, so a nickname that is a prefix of another mentioned name
            // also matches.
            if (content.contains("@" + e.getValue())) users.add(e.getKey());
        }
        // Cleared whether or not any name matched, so each batch of mentions applies to one
        // message only.
        toAtUsers.clear();
        if (!users.isEmpty()) message.setAttribute(AT_LIST, android.text.TextUtils.join(",", users));
    }

    /**
     * 收到的群消息里有 @ 当前用户的，记下群 id
     */
    public synchronized void parseMessages(List<EMMessage> messages) {
        String me = EMClient.getInstance().getCurrentUser();
        Set<String> groups = getAtMeGroups();
        boolean changed = false;
        for (EMMessage m : messages) {
            if (m.getChatType() != EMMessage.ChatType.GroupChat) continue;
            List<String> at = Arrays.asList(m.getStringAttribute(AT_LIST, "").split(","));
            // ALL mentions everyone. The group id is the message's recipient, and changed records
            // whether any group was newly added.
            if (at.contains(me) || at.contains("ALL")) changed |= groups.add(m.getTo());
        }
        if (changed) save(groups);
    }

    public synchronized boolean hasAtMeMsg(String groupId) {
        return getAtMeGroups().contains(groupId);
    }

    public synchronized void removeAtMeGroup(String groupId) {
        Set<String> groups = getAtMeGroups();
        if (groups.remove(groupId)) save(groups);
    }

    private SharedPreferences prefs() {
        return EMClient.getInstance().getContext().getSharedPreferences("ease_at_me", Context.MODE_PRIVATE);
    }

    private Set<String> getAtMeGroups() {
        // Copied because the set returned by SharedPreferences must not be modified; a null
        // current user gives the key null.
        return new HashSet<>(prefs().getStringSet(String.valueOf(EMClient.getInstance().getCurrentUser()), new HashSet<>()));
    }

    private void save(Set<String> groups) {
        prefs().edit().putStringSet(String.valueOf(EMClient.getInstance().getCurrentUser()), groups).apply();
    }
}
