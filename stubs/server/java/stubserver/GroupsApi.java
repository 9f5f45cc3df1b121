// Stand-in for the backend's group paths (API.BASE "/wesay/chat/chatgroups..."): creating a group (an IM group in
// StubServer.groups, the one the Hyphenate stand-in's groupManager() returns), its info, member list, friends not
// in it, adding and removing members, handing over the group, and the whole-group mute. In-memory state, under
// the StubServer's lock; group events go out through ImService.
package stubserver;

import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Group;
import stubserver.StubServer.User;

/**
 * Registers handlers in the server's route table that read and change StubServer groups by group
 * id, and keeps beside them a per-group Settings record that settings() creates on first use while
 * locking on the server. Apart from group creation, each handler first calls s.me on the request
 * and then s.im.member with the group id and the returned user's name; the mute toggle, member add
 * and remove, and the ownership handover also pass ImService.owner. The creation route stores its
 * maximum in Settings, and the add-members route checks against it. The member() map serves both
 * list routes, and the friends list drops its mute and userId keys. of() finds an instance again
 * through a weak map that the constructor fills.
 */
public class GroupsApi {
    /** The backend's own settings of a group, beside the IM group. */
    public static class Settings {
        public int maxUsers = 500;
        public boolean forbiddenWords;          // 全体禁言
        public String isAddFriend = "1";        // 群成员可互加好友
        String qrCode;
    }

    final StubServer s;
    final Map<String, Settings> settings = new HashMap<>();
    static final Map<StubServer, GroupsApi> byServer = new WeakHashMap<>();

    GroupsApi(StubServer s) { this.s = s; byServer.put(s, this); }

    public static GroupsApi of(StubServer s) { return byServer.get(s); }

    /** The group's settings; a group seeded straight into StubServer.groups has the defaults. */
    public Settings settings(String groupId) {
        synchronized (s) { return settings.computeIfAbsent(groupId, k -> new Settings()); }
    }

    void routes() {
        s.routes.put("/wesay/chat/chatgroups", p -> {
            User me = s.me(p);
            String name = p.get("groupname"), max = p.get("maxusers");
            if (StubServer.empty(name)) throw new Fail("群组名称不允许为空");
            if (StubServer.empty(max)) throw new Fail("群组人数不允许为空");
            int maxUsers;
            try { maxUsers = Integer.parseInt(max.trim()); } catch (NumberFormatException e) { throw new Fail("群组人数不正确"); }
            if (maxUsers < 1 || maxUsers > 500) throw new Fail("群最多允许加入500人");
            List<String> members = p.containsKey("members") ? ImService.list(p.get("members")) : List.of();
            if (members.isEmpty()) throw new Fail("请选择群组成员");
            for (String m : members) if (!s.imAccounts.containsKey(m)) throw new Fail("用户不存在");
            Group g = new Group();
            do g.groupId = String.valueOf(100000000000L + s.random.nextInt(1000000000)); while (s.groups.containsKey(g.groupId));
            g.groupName = name;
            g.description = p.getOrDefault("desc", "");
            g.owner = me.username;
            for (String m : members) if (!m.equals(me.username) && !g.members.contains(m)) g.members.add(m);
            if (ImService.members(g).size() > maxUsers) throw new Fail("群人数超过上限");
            s.groups.put(g.groupId, g);
            settings(g.groupId).maxUsers = maxUsers;
            return StubServer.ok(Map.of("groupId", g.groupId));
        });
        s.routes.put("/wesay/chat/chatgroups/getGroupInfo", p -> {
            User me = s.me(p);
            Group g = s.im.member(p.get("groupId"), me.username);
            Settings st = settings(g.groupId);
            if (st.qrCode == null) st.qrCode = MainScreenApi.qrImage(s, MainScreenApi.GROUP_CODE + g.groupId);
            User owner = s.users.get(g.owner);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("groupOwnerNickName", owner == null ? g.owner : owner.nickname);
            m.put("groupAdminUserNum", "0");
            m.put("groupQrCode", st.qrCode);
            m.put("groupUserNum", String.valueOf(ImService.members(g).size()));
            m.put("groupBlockUserNum", String.valueOf(g.mutes.values().stream().filter(t -> t > System.currentTimeMillis()).count()));
            m.put("remarkName", "");
            m.put("isAddFriend", st.isAddFriend);
            m.put("isForbiddenWords", st.forbiddenWords ? "1" : "0");
            return StubServer.ok(m);
        });
        s.routes.put("/wesay/chat/users/getGroupUserList", p -> {
            User me = s.me(p);
            Group g = s.im.member(p.get("groupId"), me.username);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : ImService.members(g)) list.add(member(g, name));
            return StubServer.ok(list);
        });
        s.routes.put("/wesay/chat/chatgroups/getUngroupedFriends", p -> {
            User me = s.me(p);
            Group g = s.im.member(p.get("groupId"), me.username);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : ImService.set(s.im.contacts, me.username)) {
                if (ImService.members(g).contains(name) || !s.users.containsKey(name)) continue;
                Map<String, Object> m = member(g, name);
                m.remove("mute");
                m.remove("userId");
                list.add(m);
            }
            return StubServer.ok(list);
        });
        s.routes.put("/wesay/chat/chatgroups/getGroupIsForbiddenWords", p -> {
            User me = s.me(p);
            Group g = s.im.member(p.get("groupId"), me.username);
            return StubServer.ok(settings(g.groupId).forbiddenWords ? "1" : "0");
        });
        s.routes.put("/wesay/chat/chatgroups/updateIsForbiddenWords", p -> {
            User me = s.me(p);
            Group g = s.im.member(p.get("groupId"), me.username);
            ImService.owner(g, me.username);
            settings(g.groupId).forbiddenWords = "1".equals(p.get("isForbiddenWords"));
            return StubServer.ok(true);
        });
        // chatgroups/{groupId}/users: add, body {"usernames":[...]}; chatgroups/{groupId}/users/{a,b}: remove
        s.routes.put("/wesay/chat/chatgroups/*", p -> {
            User me = s.me(p);
            String[] rest = p.get("@rest").split("/");
            if (rest.length < 2 || !rest[1].equals("users") || rest.length > 3) throw new Fail(404, "接口不存在");
            Group g = s.im.member(rest[0], me.username);
            ImService.owner(g, me.username);
            if (rest.length == 2) {
                List<String> add = p.containsKey("usernames") ? ImService.list(p.get("usernames")) : List.of();
                if (add.isEmpty()) throw new Fail("请选择群组成员");
                Set<String> after = new HashSet<>(ImService.members(g));
                after.addAll(add);
                if (after.size() > settings(g.groupId).maxUsers) throw new Fail("群人数超过上限");
                for (String u : add) s.im.join(g, u);
                return StubServer.ok(null);
            }
            List<String> gone = new ArrayList<>();
            for (String u : rest[2].split(",")) {
                if (u.equals(g.owner)) throw new Fail("不能移除群主");
                if (g.members.remove(u)) gone.add(u);
            }
            for (String u : gone) {
                g.mutes.remove(u);
                s.im.groupEvent(List.of(u), g, "onUserRemoved", u);
                s.im.event(g, me.username, "onMemberExited").addProperty("user", u);
            }
            return StubServer.ok(null);
        });
        // changeOwner/{groupId}/{telephone}: the IM group follows, and its members hear of it
        s.routes.put("/wesay/chat/chatgroups/changeOwner/*", p -> {
            User me = s.me(p);
            String[] rest = p.get("@rest").split("/");
            Group g = s.im.member(rest[0], me.username);
            ImService.owner(g, me.username);
            String to = rest.length > 1 ? rest[1] : "";
            if (to.equals(me.username)) throw new Fail("已是群主");
            if (!ImService.members(g).contains(to)) throw new Fail("不是群成员");
            if (!g.members.contains(me.username)) g.members.add(me.username);
            g.members.remove(to);
            g.owner = to;
            com.google.gson.JsonObject e = s.im.event(g, me.username, "onOwnerChanged");
            e.addProperty("user", to);
            e.addProperty("old", me.username);
            return StubServer.ok(null);
        });
    }

    /** A member as GroupUserListBean reads it. */
    Map<String, Object> member(Group g, String name) {
        User u = s.users.get(name);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nickName", u == null ? name : u.nickname);
        m.put("headPath", u == null ? "" : u.headPath);
        m.put("userId", u == null ? "" : u.uid);
        m.put("telephone", name);
        m.put("remarkName", "");
        m.put("mute", g.mutes.getOrDefault(name, 0L) > System.currentTimeMillis());
        return m;
    }
}
