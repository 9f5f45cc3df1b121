// Stand-in for the backend's chat media path: saving a chat picture as one of the user's expressions
// ("/wesay/chat/users/addExpression", multipart: userId and the picture as "file"). The picture is stored
// (ProfileApi turns the file part into its URL) and heads the user's expression list that getExpression serves.
package stubserver;

import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

public class ChatMediaApi {
    final StubServer s;

    ChatMediaApi(StubServer s) { this.s = s; }

    void routes() {
        s.routes.put("/wesay/chat/users/addExpression", p -> {
            User u = s.me(p);
            if (!u.uid.equals(p.get("userId"))) throw new Fail("用户不存在");
            if (StubServer.empty(p.get("file"))) throw new Fail("图片不能为空");
            Map<String, List<String>> all = ChatApi.of(s).expressions;
            List<String> mine = new ArrayList<>(all.getOrDefault(u.username, List.of()));
            mine.add(0, p.get("file"));
            all.put(u.username, mine);
            return StubServer.ok(p.get("file"));
        });
    }
}
