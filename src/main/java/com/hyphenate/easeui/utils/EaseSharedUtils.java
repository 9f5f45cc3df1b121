/*
 * Per-user, per-conversation switches stored in one private SharedPreferences file. Each key
 * combines the user id, the conversation id and a suffix.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;

/**
 * 按当前用户保存的各会话设置
 */
public class EaseSharedUtils {
    private static final String NAME = "ease_shared";

    /**
     * 会话的消息提示音是否开着，默认开
     */
    public static boolean isEnableMsgRing(Context context, String currentUser, String conversationId) {
        // Key format is currentUser_conversationId_ring, e.g. "u1_c9_ring"; a key that was never
        // written reads as enabled.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(currentUser + "_" + conversationId + "_ring", true);
    }

    public static void setEnableMsgRing(Context context, String currentUser, String conversationId, boolean enable) {
        // apply writes to disk in the background, but a read through the same preferences already
        // sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(currentUser + "_" + conversationId + "_ring", enable).apply();
    }
}
