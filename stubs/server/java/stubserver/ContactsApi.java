// Stand-in for the backend's contact paths (API.BASE "/wesay/chat/users/..."): a user's details as the asking user
// sees them (friendship, remark name), remark names, finding a user by code, and blocking users' or groups' messages.
// In-memory state, under the StubServer's lock; friendship is the IM service's contacts.
package stubserver;

import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

public class ContactsApi {
    final StubServer s;
    /** owner (phone) -> friend (phone) -> remark name. */
    public final Map<String, Map<String, String>> remarks = new HashMap<>();
    static final Map<StubServer, ContactsApi> byServer = new WeakHashMap<>();

    ContactsApi(StubServer s) { this.s = s; byServer.put(s, this); }

    /** The contact paths' state of a started server. */
    public static ContactsApi of(StubServer s) { return byServer.get(s); }

    void routes() {
        // the user by phone (telephone), as the asking user (token) sees them
        s.routes.put("/wesay/chat/users/getFriendUserDetail", p -> {
            User me = s.me(p), u = s.users.get(p.get("telephone"));
            if (u == null) throw new Fail("无该用户信息");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.uid); m.put("headPath", u.headPath); m.put("nickName", u.nickname); m.put("wesayCode", u.wesayCode);
            m.put("remarkName", remarks.getOrDefault(me.username, Map.of()).getOrDefault(u.username, "暂无备注"));
            m.put("source", "");
            m.put("isFriend", ImService.set(s.im.contacts, me.username).contains(u.username));
            return StubServer.ok(m);
        });
        // the asking user's contacts with their nick, avatar and the remark given them
        s.routes.put("/wesay/chat/users/getMyFriendList", p -> {
            User me = s.me(p);
            List<Map<String, String>> list = new ArrayList<>();
            for (String name : ImService.set(s.im.contacts, me.username)) {
                User u = s.users.get(name);
                if (u == null) continue;
                Map<String, String> m = new LinkedHashMap<>();
                m.put("userName", u.username); m.put("nickName", u.nickname); m.put("headPath", u.headPath);
                m.put("remarkName", remarks.getOrDefault(me.username, Map.of()).getOrDefault(u.username, ""));
                list.add(m);
            }
            return StubServer.ok(list);
        });
        // userId: the friend, updateUserId: the asking user
        s.routes.put("/wesay/chat/users/updateRemarkName", p -> {
            User me = s.me(p), friend = byUid(p.get("userId"));
            if (!me.uid.equals(p.get("updateUserId"))) throw new Fail("用户不存在");
            if (StubServer.empty(p.get("remarkName"))) throw new Fail("请输入好友备注");
            remarks.computeIfAbsent(me.username, k -> new HashMap<>()).put(friend.username, p.get("remarkName").trim());
            return StubServer.ok(true);
        });
        s.routes.put("/wesay/chat/users/getUserNameByWesayCode", p -> {
            s.me(p);
            String code = p.getOrDefault("wesayCode", "");
            return StubServer.ok(s.users.values().stream().filter(u -> u.wesayCode.equalsIgnoreCase(code)).findFirst()
                    .orElseThrow(() -> new Fail("无该用户信息")).username);
        });
        // the ids (users' uids, groups' ids) whose messages the user keeps quiet; login answers them as shieldList
        s.routes.put("/wesay/chat/users/shieldUserOrGroup", p -> {
            User me = mine(p);
            if (!me.shieldList.contains(p.get("shieldId"))) me.shieldList.add(p.get("shieldId"));
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/users/removeShieldUserOrGroup", p -> { mine(p).shieldList.remove(p.get("shieldId")); return StubServer.ok(null); });
        // users/{owner}/contacts/users/{friend}: the owner accepts the friend's request, each becomes the other's contact
        s.routes.put("POST /wesay/chat/users/contacts", p -> {
            String[] path = p.get("@rest").split("/");
            User me = s.me(p), friend = s.users.get(path[3]);
            if (!me.username.equals(path[0]) || friend == null) throw new Fail("用户不存在");
            if (friend == me) throw new Fail("不能添加自己");
            ImService.set(s.im.invites, me.username).remove(friend.username);
            s.im.befriend(me.username, friend.username);
            return StubServer.ok(null);
        });
    }

    User mine(Map<String, String> p) {
        User me = s.me(p);
        if (!me.uid.equals(p.get("userId"))) throw new Fail("用户不存在");
        if (StubServer.empty(p.get("shieldId"))) throw new Fail("屏蔽对象不能为空");
        return me;
    }

    User byUid(String uid) {
        return s.users.values().stream().filter(u -> u.uid.equals(uid)).findFirst().orElseThrow(() -> new Fail("无该用户信息"));
    }
}
