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
    }
}
