/*
 * Event carrying content for a chat id, with isText marking whether that content is text.
 */
package com.norlabex.weishuo.event;

public class SendCollectEvent {
    public SendCollectEvent(boolean isText, String content, String chatId) {
        this.isText = isText;
        this.content = content;
        this.chatId = chatId;
    }

    public boolean isText;
    public String content;
    public String chatId;
}
