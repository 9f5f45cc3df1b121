// Stand-in for the backend's chat paths (API.BASE "/wesay/..."): conversation profiles (nick, avatar, friendship,
// group names), group member counts, friend requests with their remark and source, and saved expressions.
// In-memory state, under the StubServer's lock.
package stubserver;

import java.util.*;
import stubserver.StubServer.Group;
import stubserver.StubServer.User;

public class ChatApi {
    final StubServer s;
    /** user (phone) -> saved expression image URLs, newest first. */
    public final Map<String, List<String>> expressions = new HashMap<>();

    static final Map<StubServer, ChatApi> byServer = new WeakHashMap<>();

    ChatApi(StubServer s) { this.s = s; byServer.put(s, this); }

    /** The chat paths' state of a started server. */
    public static ChatApi of(StubServer s) { return byServer.get(s); }

    void routes() {
        // one entry per id, in the order asked: a user, a group, or an unknown id (its id as the nick)
        s.routes.put("/wesay/chat/users/convertConversation", p -> {
            User me = s.me(p);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : p.getOrDefault("conversationIds", "").split(",")) {
                if (id.isEmpty()) continue;
                User u = s.users.get(id);
                Group g = s.groups.get(id);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("conversationId", id);
                m.put("userName", id);
                m.put("nickName", u != null ? u.nickname : g != null ? g.groupName : id);
                m.put("headPath", u != null ? u.headPath : "");
                m.put("isFriend", ImService.set(s.im.contacts, me.username).contains(id));
                list.add(m);
            }
            return StubServer.ok(list);
        });
        s.routes.put("GET /wesay/chat/chatgroups/getGroupUserNum", p -> {
            s.me(p);
            Group g = s.groups.get(p.get("groupId"));
            return StubServer.ok(g == null ? 0 : ImService.members(g).size());
        });
        // by the userId the app sends; an unknown user has none
        s.routes.put("/wesay/chat/users/getExpression", p -> {
            List<Map<String, String>> records = new ArrayList<>();
            User u = s.users.values().stream().filter(o -> o.uid.equals(p.get("userId"))).findFirst().orElse(null);
            for (String url : u == null ? List.<String>of() : expressions.getOrDefault(u.username, List.of())) records.add(Map.of("url", url, "id", String.valueOf(records.size() + 1)));
            return StubServer.ok(Map.of("records", records));
        });
    }
}
