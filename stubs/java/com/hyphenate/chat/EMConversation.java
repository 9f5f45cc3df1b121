// Stand-in for the Hyphenate IM SDK's EMConversation: one conversation of the logged-in user.
package com.hyphenate.chat;

public class EMConversation {
    private final String id;

    EMConversation(String id) { this.id = id; }

    public String conversationId() { return id; }
}
