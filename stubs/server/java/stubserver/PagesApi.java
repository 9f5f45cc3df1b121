// Stand-in for the backend's pages and notices paths ("/wesay/chat/users/..."): each user's collections
// (add, paged list, delete), the assistant notices sent to a user and the system announcements, newest first.
// In-memory; tests add notices and assistant entries through PagesApi.of(server).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

public class PagesApi {
    static final Map<StubServer, PagesApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    final StubServer s;
    final List<Map<String, Object>> collects = new ArrayList<>(), notices = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> assistant = new HashMap<>();   // username -> entries
    int nextId = 1;
    public int asked;                                                          // list pages asked for

    PagesApi(StubServer s) { this.s = s; }

    public static PagesApi of(StubServer s) { return ALL.get(s); }

    static void install(StubServer s) {
        PagesApi a = new PagesApi(s);
        ALL.put(s, a);
        s.routes.put("/wesay/chat/users/addCollect", p -> {
            User u = s.me(p);
            if (StubServer.empty(p.get("content"))) throw new Fail("收藏内容不能为空");
            return StubServer.ok(a.addCollect(u.username, p.get("type"), p.get("content")));
        });
        s.routes.put("/wesay/chat/users/getCollectList", p -> {
            return a.page(a.collects(s.me(p).username), p);
        });
        s.routes.put("/wesay/chat/users/delCollect/*", p -> {
            User u = s.me(p);
            if (!a.collects.removeIf(c -> c.get("id").equals(p.get("@rest")) && u.username.equals(c.get("userName"))))
                throw new Fail("收藏不存在");
            return StubServer.ok("true");
        });
        s.routes.put("/wesay/chat/users/getAssistantList", p -> a.page(a.assistant.getOrDefault(s.me(p).username, List.of()), p));
        s.routes.put("/wesay/chat/users/getNotice", p -> { s.me(p); return a.page(a.notices, p); });
    }

    /** One page of the list: {"records": [...]}, pageNo from 1. */
    Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        asked++;
        int size = Integer.parseInt(p.getOrDefault("pageSize", "20")), from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * size;
        return StubServer.ok(Map.of("records", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A collection of the user (type "1" text, "2" image URL); returns its id. */
    public String addCollect(String phone, String type, String content) {
        synchronized (s) {
            User u = s.users.get(phone);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", String.valueOf(nextId++)); c.put("userName", phone); c.put("type", type); c.put("content", content);
            c.put("nickName", u == null ? "" : u.nickname); c.put("createTime", now());
            collects.add(0, c);
            return (String) c.get("id");
        }
    }

    /** The user's collections, newest first. */
    public List<Map<String, Object>> collects(String phone) {
        synchronized (s) {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> c : collects) if (phone.equals(c.get("userName"))) mine.add(c);
            return mine;
        }
    }

    /** Removes a collection behind the app's back (as another device of the user would). */
    public void removeCollect(String id) {
        synchronized (s) { collects.removeIf(c -> c.get("id").equals(id)); }
    }

    public int noticeCount() {
        synchronized (s) { return notices.size(); }
    }

    /** A system announcement whose page is url. */
    public void addNotice(String title, String url) {
        synchronized (s) {
            notices.add(0, new LinkedHashMap<>(Map.of("id", String.valueOf(nextId++), "title", title, "url", url, "content", title, "createTime", now())));
        }
    }

    /** An assistant notice to the user: type "1"-"5", amount, text, and label/value pairs for its lines. */
    public void addAssistant(String phone, String type, String amount, String text, String... lines) {
        synchronized (s) {
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i + 1 < lines.length; i += 2) list.add(Map.of("type", lines[i], "message", lines[i + 1]));
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("type", type); e.put("amount", amount); e.put("messageText", text); e.put("completeTime", now());
            e.put("createTime", now()); e.put("messagesList", list);
            assistant.computeIfAbsent(phone, k -> new ArrayList<>()).add(0, e);
        }
    }
}
