// Stand-in for the Hyphenate IM SDK's EMGroupManager: the logged-in user's groups on stubs/server's IM service
// (cached as the SDK does), the group operations, and group events from the poll to the listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    EMGroupManager(EMClient client) { this.client = client; }

    /** Loads the user's groups from the server; keeps what is loaded when the call fails. */
    public void loadAllGroups() {
        if (client.token() == null) { clear(); return; }
        try {
            getJoinedGroupsFromServer();
        } catch (HyphenateException e) {
            android.util.Log.w("EMGroupManager", "loadAllGroups: " + e.getMessage());
        }
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        JSONArray list = client.call("im/groups").optJSONArray("data");
        synchronized (this) {
            groups.clear();
            for (int i = 0; list != null && i < list.length(); i++) keep(list.optJSONObject(i));
        }
        return getAllGroups();
    }

    public synchronized List<EMGroup> getAllGroups() { return new ArrayList<EMGroup>(groups.values()); }

    /** The cached group; one not cached yet (made since the last load) is fetched. Null if there is none. */
    public EMGroup getGroup(String groupId) {
        synchronized (this) {
            if (groups.containsKey(groupId) || groupId == null || client.token() == null) return groups.get(groupId);
        }
        try {
            EMGroup g = getGroupFromServer(groupId);
            return g.joined ? g : null;
        } catch (HyphenateException e) {
            return null;
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException { return op("get", groupId); }

    /** Muted members of the group (pageNum from 1; 0 is the first page too) with the time each mute ends, in ms. */
    public Map<String, Long> fetchGroupMuteList(String groupId, int pageNum, int pageSize) throws HyphenateException {
        JSONObject o = client.call("im/group", "op", "mutes", "groupId", groupId).optJSONObject("data");
        Map<String, Long> mutes = new LinkedHashMap<String, Long>();
        JSONArray names = o == null ? null : o.names();
        for (int i = Math.max(0, pageNum - 1) * pageSize; names != null && i < names.length() && mutes.size() < pageSize; i++)
            mutes.put(names.optString(i), o.optLong(names.optString(i)));
        return mutes;
    }

    public EMGroup muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        return op("mute", groupId, "members", new JSONArray(members), "duration", duration);
    }

    public EMGroup unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        return op("unmute", groupId, "members", new JSONArray(members));
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException { return op("owner", groupId, "username", newOwner); }

    public void changeGroupName(String groupId, String groupName) throws HyphenateException { op("name", groupId, "groupName", groupName); }

    public String fetchGroupAnnouncement(String groupId) throws HyphenateException {
        return client.call("im/group", "op", "announcement", "groupId", groupId).optString("data");
    }

    public void asyncUpdateGroupAnnouncement(final String groupId, final String announcement, EMCallBack callback) {
        client.async(() -> op("announcement", groupId, "announcement", announcement), callback);
    }

    /** The group's shared files (pageNum from 1; 0 is the first page too). */
    public List<EMMucSharedFile> fetchGroupSharedFileList(String groupId, int pageNum, int pageSize) throws HyphenateException {
        JSONArray a = client.call("im/group", "op", "files", "groupId", groupId).optJSONArray("data");
        List<EMMucSharedFile> files = new ArrayList<EMMucSharedFile>();
        for (int i = Math.max(0, pageNum - 1) * pageSize; a != null && i < a.length() && files.size() < pageSize; i++)
            files.add(new EMMucSharedFile(a.optJSONObject(i).optString("fileId"), a.optJSONObject(i).optString("fileName")));
        return files;
    }

    /** Uploads the file and shares it in the group. */
    public void asyncUploadGroupSharedFile(final String groupId, final String filePath, EMCallBack callback) {
        client.async(() -> {
            String url = client.upload(filePath);
            client.call("im/group", "op", "addFile", "groupId", groupId, "fileId", url.substring(url.lastIndexOf('/') + 1),
                    "fileName", new java.io.File(filePath).getName());
        }, callback);
    }

    public void downloadGroupSharedFile(String groupId, final String fileId, final String savePath, EMCallBack callback) {
        client.async(() -> client.download(EMClient.base() + "im/files/" + fileId, savePath), callback);
    }

    /** The owner, or whoever shared it, takes a file out of the group. */
    public void deleteGroupSharedFile(String groupId, String fileId) throws HyphenateException {
        client.call("im/group", "op", "delFile", "groupId", groupId, "fileId", fileId);
    }

    public void blockGroupMessage(String groupId) throws HyphenateException { op("block", groupId); }

    public void unblockGroupMessage(String groupId) throws HyphenateException { op("unblock", groupId); }

    public void leaveGroup(String groupId) throws HyphenateException {
        client.call("im/group", "op", "leave", "groupId", groupId);
        forget(groupId);
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        client.call("im/group", "op", "destroy", "groupId", groupId);
        forget(groupId);
    }

    /** The owner lets an applicant in. */
    public void acceptApplication(String username, String groupId) throws HyphenateException { op("acceptApp", groupId, "username", username); }

    public void declineApplication(String username, String groupId, String reason) throws HyphenateException {
        client.call("im/group", "op", "declineApp", "groupId", groupId, "username", username);
    }

    /** Joins a group the inviter asked us into. */
    public EMGroup acceptInvitation(String groupId, String inviter) throws HyphenateException { return op("acceptInv", groupId, "username", inviter); }

    public void declineInvitation(String groupId, String inviter, String reason) throws HyphenateException {
        client.call("im/group", "op", "declineInv", "groupId", groupId, "username", inviter);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) { listeners.add(listener); }

    public void removeGroupChangeListener(EMGroupChangeListener listener) { listeners.remove(listener); }

    private EMGroup op(String op, String groupId, Object... kv) throws HyphenateException {
        Object[] args = new Object[kv.length + 4];
        args[0] = "op"; args[1] = op; args[2] = "groupId"; args[3] = groupId;
        System.arraycopy(kv, 0, args, 4, kv.length);
        return keep(client.call("im/group", args).optJSONObject("data"));
    }

    /** Caches a group the user is in, drops one the user is not in. */
    private synchronized EMGroup keep(JSONObject o) {
        EMGroup g = new EMGroup(o);
        if (g.joined) groups.put(g.getGroupId(), g);
        else groups.remove(g.getGroupId());
        return g;
    }

    /** A group we left or lost: gone from the cache and, as the options say, its conversation with it. */
    private void forget(String groupId) {
        synchronized (this) { groups.remove(groupId); }
        EMOptions options = client.getOptions();
        if (options == null || options.isDeleteMessagesAsExitGroup()) client.chatManager().deleteConversation(groupId, true);
    }

    /** A group event from the poll: the cache follows it, then the listeners hear it. */
    void onEvent(JSONObject e) {
        String event = e.optString("event"), id = e.optString("groupId"), name = e.optString("groupName"), user = e.optString("user");
        if (event.equals("onGroupDestroyed") || event.equals("onUserRemoved")) forget(id);
        else try {
            getGroupFromServer(id);
        } catch (HyphenateException ignored) { // the cached group stays as it was
        }
        List<String> users = EMClient.strings(e.optJSONArray("users"));
        for (EMGroupChangeListener l : listeners) {
            if (event.equals("onInvitationAccepted")) l.onInvitationAccepted(id, user, "");
            else if (event.equals("onUserRemoved")) l.onUserRemoved(id, name);
            else if (event.equals("onGroupDestroyed")) l.onGroupDestroyed(id, name);
            else if (event.equals("onMuteListAdded")) l.onMuteListAdded(id, users, e.optLong("expire"));
            else if (event.equals("onMuteListRemoved")) l.onMuteListRemoved(id, users);
            else if (event.equals("onOwnerChanged")) l.onOwnerChanged(id, user, e.optString("old"));
            else if (event.equals("onMemberJoined")) l.onMemberJoined(id, user);
            else if (event.equals("onMemberExited")) l.onMemberExited(id, user);
            else if (event.equals("onAnnouncementChanged")) l.onAnnouncementChanged(id, e.optString("text"));
            else if (event.equals("onSharedFileAdded")) l.onSharedFileAdded(id, new EMMucSharedFile(e.optString("fileId"), e.optString("text")));
            else if (event.equals("onSharedFileDeleted")) l.onSharedFileDeleted(id, e.optString("fileId"));
        }
    }

    synchronized void clear() { groups.clear(); }
}
