// Stand-in for the Hyphenate IM SDK's EMGroup: a group as the IM service last described it to this user.
package com.hyphenate.chat;

import org.json.JSONObject;

public class EMGroup {
    private final String groupId, groupName, owner, description, announcement;
    private final int memberCount;
    private final boolean msgBlocked;
    final boolean joined;

    EMGroup(JSONObject o) {
        groupId = o.optString("groupId");
        groupName = o.optString("groupName");
        owner = o.optString("owner");
        description = o.optString("description");
        announcement = o.optString("announcement");
        memberCount = o.optInt("memberCount");
        msgBlocked = o.optBoolean("msgBlocked");
        joined = o.optBoolean("joined");
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }

    public String getOwner() { return owner; }

    public String getDescription() { return description; }

    /** The announcement as last fetched with the group. */
    public String getAnnouncement() { return announcement; }

    public int getMemberCount() { return memberCount; }

    /** Whether this user blocks the group's messages. */
    public boolean isMsgBlocked() { return msgBlocked; }
}
