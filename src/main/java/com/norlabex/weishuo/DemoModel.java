/*
 * Stores chat settings as booleans in the app-private shared-preferences file demo_model, one key
 * per setting, with a getter and setter for most keys. Setters use apply(), which writes to disk
 * in the background, but the next getter already sees the new value in memory. When a key was
 * never written, the getters return true for group invitation auto-accept, deleting messages on
 * group exit, thumbnail auto-download, notification and sound, and false for typing display and
 * roaming.
 */
package com.norlabex.weishuo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天相关的设置，保存在本地
 */
public class DemoModel {
    private final SharedPreferences preferences;

    public DemoModel(Context context) {
        // Every instance opens the same file by name, so settings written through one DemoModel
        // are read by any other.
        preferences = context.getSharedPreferences("demo_model", Context.MODE_PRIVATE);
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        preferences.edit().putBoolean("accept_group_invitation", value).apply();
    }

    public boolean isAutoAcceptGroupInvitation() {
        return preferences.getBoolean("accept_group_invitation", true);
    }

    public void setDeleteMessagesAsExitGroup(boolean value) {
        preferences.edit().putBoolean("delete_messages_as_exit_group", value).apply();
    }

    public boolean isDeleteMessagesAsExitGroup() {
        return preferences.getBoolean("delete_messages_as_exit_group", true);
    }

    public void setAutodownloadThumbnail(boolean value) {
        preferences.edit().putBoolean("autodownload_thumbnail", value).apply();
    }

    public boolean isSetAutodownloadThumbnail() {
        return preferences.getBoolean("autodownload_thumbnail", true);
    }

    public void showMsgTyping(boolean value) {
        preferences.edit().putBoolean("show_msg_typing", value).apply();
    }

    public boolean isShowMsgTyping() {
        return preferences.getBoolean("show_msg_typing", false);
    }

    public void setSettingMsgNotification(boolean value) {
        preferences.edit().putBoolean("setting_msg_notification", value).apply();
    }

    public boolean getSettingMsgNotification() {
        return preferences.getBoolean("setting_msg_notification", true);
    }

    public void setSettingMsgSound(boolean value) {
        preferences.edit().putBoolean("setting_msg_sound", value).apply();
    }

    public boolean getSettingMsgSound() {
        return preferences.getBoolean("setting_msg_sound", true);
    }

    /**
     * 漫游消息：打开聊天时从服务器取历史消息
     */
    public boolean isMsgRoaming() {
        // This class has no setter for msg_roaming, so through it the value stays false until the
        // key is written elsewhere.
        return preferences.getBoolean("msg_roaming", false);
    }
}
