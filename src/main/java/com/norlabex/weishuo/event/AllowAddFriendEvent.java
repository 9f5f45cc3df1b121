/*
 * Event carrying a group id and an isAdd flag, both set by the constructor.
 */
package com.norlabex.weishuo.event;

public class AllowAddFriendEvent {
    public String groupId;
    public boolean isAdd;

    public AllowAddFriendEvent(String groupId, boolean isAdd) {
        this.groupId = groupId;
        this.isAdd = isAdd;
    }
}
