// Stand-in for the Hyphenate IM SDK's EMChatRoom: a chat room's details. The stand-in IM service has no chat
// rooms (EMChatRoomManager finds none), so none is ever made.
package com.hyphenate.chat;

public class EMChatRoom {
    private String name, description, owner;
    private int memberCount;

    private EMChatRoom() {}

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getOwner() { return owner; }

    public int getMemberCount() { return memberCount; }
}
