// Stand-in for the backend's group settings paths (API.BASE "/wesay/chat/chatgroups/..."): leaving a group, or
// dissolving it when the owner asks (getGroupBlack); whether members may add each other (setGroupIsAddFriend);
// the owner's answer to a join request (updateGroupAgree); and the group game commands. The game's own server is not rebuilt: a member binds
// to the group's game and queries answer from the bound members' state (points and turnover start at 0).
// In-memory state, under the StubServer's lock.
package stubserver;

import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Group;
import stubserver.StubServer.User;

public class GroupSettingsApi {
    final StubServer s;
    /** groupId -> uid -> the member's game account: points and turnover. */
    public final Map<String, Map<String, Map<String, Object>>> games = new HashMap<>();
    static final Map<StubServer, GroupSettingsApi> byServer = new WeakHashMap<>();

    GroupSettingsApi(StubServer s) { this.s = s; byServer.put(s, this); }

    public static GroupSettingsApi of(StubServer s) { return byServer.get(s); }

    void routes() {
        // the owner dissolves the group for all; any other member leaves it
        s.routes.put("/wesay/chat/chatgroups/getGroupBlack", p -> {
            User me = s.me(p);
            if (!me.username.equals(p.get("userName"))) throw new Fail("用户不存在");
            Group g = s.im.member(p.get("groupId"), me.username);
            if (me.username.equals(g.owner)) {
                s.groups.remove(g.groupId);
                s.im.groupEvent(ImService.members(g), g, "onGroupDestroyed", me.username);
            } else {
                g.members.remove(me.username);
                g.mutes.remove(me.username);
                s.im.event(g, me.username, "onMemberExited").addProperty("user", me.username);
            }
            return StubServer.ok(null);
        });
        // updateGroupAgree/{applyId}: isAgree "1" lets the applicant in, "0" refuses
        s.routes.put("/wesay/chat/chatgroups/updateGroupAgree/*", p -> {
            User me = s.me(p);
            Map<String, String> a = MainScreenApi.of(s).groupApplies.stream()
                    .filter(o -> o.get("id").equals(p.get("@rest"))).findFirst().orElseThrow(() -> new Fail("申请不存在"));
            Group g = s.groups.get(a.get("groupId"));
            if (g == null) throw new Fail("群组不存在");
            ImService.owner(g, me.username);
            if (!"0".equals(a.get("state"))) throw new Fail("申请已处理");
            if ("1".equals(p.get("isAgree"))) s.im.join(g, a.get("userName"));
            a.put("state", "1".equals(p.get("isAgree")) ? "1" : "2");
            return StubServer.ok(null);
        });
        // the owner's "群成员互加好友" switch, read back by getGroupInfo
        s.routes.put("/wesay/chat/chatgroups/setGroupIsAddFriend", p -> {
            User me = s.me(p);
            Group g = s.im.member(p.get("groupId"), me.username);
            ImService.owner(g, me.username);
            GroupsApi.of(s).settings(g.groupId).isAddFriend = "1".equals(p.get("isAddFriend")) ? "1" : "0";
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/chatgroups/triggerRelationGame", p -> {
            Map<String, Map<String, Object>> accounts = games.computeIfAbsent(gameGroup(p), k -> new LinkedHashMap<>());
            accounts.putIfAbsent(p.get("userId"), new LinkedHashMap<>(Map.of("integral", 0, "flowAccount", "0.00")));
            return StubServer.ok(accounts.get(p.get("userId")));
        });
        s.routes.put("/wesay/chat/chatgroups/triggerGetIntegral", p -> StubServer.ok(account(p).get("integral")));
        s.routes.put("/wesay/chat/chatgroups/triggerGetFlowAccount", p -> StubServer.ok(account(p).get("flowAccount")));
    }

    /** The group of a game command: the caller must be its member and send its own uid. */
    String gameGroup(Map<String, String> p) {
        User me = s.me(p);
        if (!me.uid.equals(p.get("userId"))) throw new Fail("用户不存在");
        return s.im.member(p.get("groupId"), me.username).groupId;
    }

    Map<String, Object> account(Map<String, String> p) {
        Map<String, Object> a = games.getOrDefault(gameGroup(p), Map.of()).get(p.get("userId"));
        if (a == null) throw new Fail("请先关联游戏");
        return a;
    }
}
