/*
 * Event with no fields; its type alone is the signal it carries.
 */
package com.norlabex.weishuo.event;

/**
 * description  ：刷新聊天界面item
 */
public class RefreshChatEvent {

    public RefreshChatEvent() {

    }
}
