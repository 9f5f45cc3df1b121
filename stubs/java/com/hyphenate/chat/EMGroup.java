// Stand-in for the Hyphenate IM SDK's EMGroup: a group the logged-in user belongs to.
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId, groupName;

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }
}
