// Stand-in for the Hyphenate IM service that the SDK stand-in in stubs/java/com/hyphenate talks to ("/im/...").
// Each user's message store (what the SDK keeps in its local database), inboxes that the client polls
// (messages, read receipts, group events), contacts and blacklists, IM groups (StubServer.groups), push
// settings and uploaded files. Routes run under the StubServer's lock; the public helpers take it too.
// Error codes follow the SDK's: 201 not logged in, 202 wrong password, 204 no such user, 210 refused by the
// receiver, 400 file not found, 600 no such group, 601 no permission, 602 not a member, 603 muted.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Group;

/**
 * Keeps every message store, inbox, contact list, group setting and uploaded file in plain
 * in-memory maps that vanish when the server stops. Received messages are handed over only when
 * the client calls /im/poll, whereas the real service keeps this data on its side and delivers
 * over the SDK's open connection.
 */
public class ImService {
    final StubServer s;
    final Map<String, Map<String, List<JsonObject>>> stores = new HashMap<>(); // user -> conversation -> messages
    final Map<String, List<JsonObject>> inboxes = new HashMap<>();             // user -> items for the next poll
    /** user -> contacts, blacklisted users, users who asked to become contacts, groups without offline push. */
    public final Map<String, Set<String>> contacts = new HashMap<>(), blacklists = new HashMap<>(),
            invites = new HashMap<>(), noPushGroups = new HashMap<>();
    public final Map<String, List<String>> logs = new HashMap<>();             // uploaded diagnostic logs
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, List<JsonObject>> shared = new HashMap<>();               // group -> its shared files

    ImService(StubServer s) { this.s = s; }

    void routes() {
        Map<String, StubServer.Route> r = s.routes;
        s.http.createContext("/im/files", this::files);
        r.put("/im/login", p -> {
            String name = p.get("username"), pwd = s.imAccounts.get(name);
            if (pwd == null) throw new Fail(204, "用户不存在");
            if (!pwd.equals(p.get("password"))) throw new Fail(202, "密码错误");
            // A token issued here never expires, and only /im/logout removes it, unlike the real
            // service, whose user tokens run out after a set time.
            String token = s.randomHex(16);
            s.imSessions.put(token, name);
            return StubServer.ok(Map.of("username", name, "token", token));
        });
        r.put("/im/logout", p -> { s.imSessions.remove(p.get("token")); return StubServer.ok(null); });
        r.put("/im/conversations", p -> {
            List<Object> list = new ArrayList<>();
            store(user(p)).forEach((id, msgs) -> list.add(Map.of("id", id, "type", s.groups.containsKey(id) ? "GroupChat" : "Chat", "messages", msgs)));
            return StubServer.ok(list);
        });
        r.put("/im/send", p -> {
            String me = user(p);
            JsonObject m = parse(p.get("msg")).getAsJsonObject();
            m.addProperty("from", me);
            m.addProperty("status", "SUCCESS");
            String to = m.get("to").getAsString();
            Set<String> receivers = new LinkedHashSet<>();
            if ("Chat".equals(m.get("chatType").getAsString())) {
                if (!s.imAccounts.containsKey(to)) throw new Fail(204, "用户不存在");
                if (set(blacklists, to).contains(me)) throw new Fail(210, "消息已被对方拒收");
                receivers.add(to);
            } else {
                Group g = member(to, me);
                if (g.mutes.getOrDefault(me, 0L) > System.currentTimeMillis()) throw new Fail(603, "你已被禁言");
                receivers.addAll(members(g));
                receivers.removeAll(g.blockedBy);
            }
            receivers.remove(me);
            if (!"CMD".equals(m.get("type").getAsString())) keep(me, m.deepCopy());
            for (String u : receivers) push(u, item("msg", "msg", m));
            return StubServer.ok(null);
        });
        r.put("/im/poll", p -> {   // hands over the inbox; delivered messages join the receiver's store
            String me = user(p);
            List<JsonObject> items = inboxes.remove(me);
            if (items == null) return StubServer.ok(List.of());
            for (JsonObject i : items)
                if (i.has("msg") && !"CMD".equals(i.getAsJsonObject("msg").get("type").getAsString())) keep(me, i.getAsJsonObject("msg").deepCopy());
            return StubServer.ok(items);
        });
        r.put("/im/store", p -> {  // the user's own copies: save, update, remove, clear, drop
            Map<String, List<JsonObject>> st = store(user(p));
            String conv = p.get("conv"), op = p.get("op");
            JsonObject m = p.containsKey("msg") ? parse(p.get("msg")).getAsJsonObject() : null;
            String id = m != null ? m.get("id").getAsString() : p.get("msgId");
            List<JsonObject> l = "save".equals(op) ? st.computeIfAbsent(conv, k -> new ArrayList<>()) : st.getOrDefault(conv, new ArrayList<>());
            if ("save".equals(op)) l.add(m);
            else if ("update".equals(op)) l.replaceAll(o -> o.get("id").getAsString().equals(id) ? m : o);
            else if ("remove".equals(op)) l.removeIf(o -> o.get("id").getAsString().equals(id));
            else if ("clear".equals(op)) l.clear();
            else if ("drop".equals(op)) st.remove(conv);
            return StubServer.ok(null);
        });
        r.put("/im/ack", p -> {
            JsonObject i = item("read", "msgId", new JsonPrimitive(p.get("msgId")));
            i.addProperty("by", user(p));
            push(p.get("to"), i);
            for (List<JsonObject> l : store(p.get("to")).values())   // the sender's copy is read too
                for (JsonObject m : l) if (m.get("id").getAsString().equals(p.get("msgId"))) m.addProperty("acked", true);
            return StubServer.ok(null);
        });
        r.put("/im/contacts", p -> {
            String me = user(p), who = p.get("username"), op = p.getOrDefault("op", "list");
            if ("list".equals(op)) return StubServer.ok(set(contacts, me));
            if ("black".equals(op)) return StubServer.ok(set(blacklists, me));
            if (!s.imAccounts.containsKey(who)) throw new Fail(204, "用户不存在");
            if ("add".equals(op)) {
                if (me.equals(who)) throw new Fail(601, "不能添加自己");
                set(invites, who).add(me);
                JsonObject e = item("contact", "event", new JsonPrimitive("onContactInvited"));
                e.addProperty("user", me);
                e.addProperty("reason", p.getOrDefault("reason", ""));
                push(who, e);
            } else if ("accept".equals(op)) {
                set(invites, me).remove(who);
                befriend(me, who);
            } else if ("decline".equals(op)) set(invites, me).remove(who);
            else if ("delete".equals(op)) { set(contacts, me).remove(who); set(contacts, who).remove(me); }
            return StubServer.ok(null);
        });
        r.put("/im/groups", p -> {
            String me = user(p);
            List<Object> list = new ArrayList<>();
            for (Group g : s.groups.values()) if (members(g).contains(me)) list.add(view(g, me));
            return StubServer.ok(list);
        });
        r.put("/im/group", p -> group(user(p), p.get("op"), p));
        r.put("/im/push", p -> {
            Set<String> no = set(noPushGroups, user(p));
            if (p.containsKey("groups")) {
                List<String> gs = list(p.get("groups"));
                if (Boolean.parseBoolean(p.get("noPush"))) no.addAll(gs); else no.removeAll(gs);
            }
            return StubServer.ok(no);
        });
        r.put("/im/log", p -> { logs.computeIfAbsent(user(p), k -> new ArrayList<>()).add(p.getOrDefault("log", "")); return StubServer.ok(null); });
    }

    /** The group operations; leaving or dropping a group that is already gone succeeds. */
    Object group(String me, String op, Map<String, String> p) {
        Group g = s.groups.get(p.get("groupId"));
        if (g == null && Set.of("leave", "destroy", "declineApp", "declineInv").contains(op)) return StubServer.ok(null);
        if (g == null) throw new Fail(600, "群组不存在");
        String user = p.get("username");
        List<String> who = p.containsKey("members") ? list(p.get("members")) : List.of();
        switch (op) {
            case "get": break;
            case "mutes": {
                member(g.groupId, me);
                Map<String, Long> m = new LinkedHashMap<>();
                g.mutes.forEach((u, until) -> { if (until > System.currentTimeMillis()) m.put(u, until); });
                return StubServer.ok(m);
            }
            case "announcement":
                if (!p.containsKey("announcement")) return StubServer.ok(g.announcement);
                owner(g, me);
                g.announcement = p.get("announcement");
                event(g, me, "onAnnouncementChanged").addProperty("text", g.announcement);
                break;
            case "mute": {
                owner(g, me);
                long duration = Long.parseLong(p.get("duration"));
                for (String u : who) g.mutes.put(u, System.currentTimeMillis() + duration);
                JsonObject e = event(g, me, "onMuteListAdded");
                e.add("users", tree(who));
                e.addProperty("expire", duration);
                break;
            }
            case "unmute":
                owner(g, me);
                who.forEach(g.mutes::remove);
                event(g, me, "onMuteListRemoved").add("users", tree(who));
                break;
            case "owner":  // already done (by the backend, say): nothing more to do
                if (user.equals(g.owner)) break;
                owner(g, me);
                if (!members(g).contains(user)) throw new Fail(602, "不是群成员");
                if (!g.members.contains(me)) g.members.add(me);
                g.owner = user;
                JsonObject e = event(g, me, "onOwnerChanged");
                e.addProperty("user", user);
                e.addProperty("old", me);
                break;
            case "name": owner(g, me); g.groupName = p.getOrDefault("groupName", ""); break;
            case "block": member(g.groupId, me); g.blockedBy.add(me); break;
            case "unblock": member(g.groupId, me); g.blockedBy.remove(me); break;
            case "leave":
                if (me.equals(g.owner)) throw new Fail(601, "群主不能退出群组");
                if (g.members.remove(me)) event(g, me, "onMemberExited").addProperty("user", me);
                break;
            case "destroy":
                owner(g, me);
                s.groups.remove(g.groupId);
                groupEvent(members(g), g, "onGroupDestroyed", me);
                return StubServer.ok(null);
            case "acceptApp": owner(g, me); join(g, user); break;
            case "declineApp": owner(g, me); break;
            case "acceptInv":
                join(g, me);
                if (user != null) groupEvent(List.of(user), g, "onInvitationAccepted", me);
                break;
            case "declineInv": break;
            case "files": member(g.groupId, me); return StubServer.ok(shared.getOrDefault(g.groupId, List.of()));
            case "addFile": {
                member(g.groupId, me);
                JsonObject f = new JsonObject();
                f.addProperty("fileId", p.get("fileId"));
                f.addProperty("fileName", p.get("fileName"));
                f.addProperty("owner", me);
                shared.computeIfAbsent(g.groupId, k -> new ArrayList<>()).add(f);
                JsonObject added = event(g, me, "onSharedFileAdded");
                added.addProperty("fileId", p.get("fileId"));
                added.addProperty("text", p.get("fileName"));
                break;
            }
            case "delFile": {
                JsonObject f = shared.getOrDefault(g.groupId, List.of()).stream()
                        .filter(o -> o.get("fileId").getAsString().equals(p.get("fileId"))).findFirst().orElseThrow(() -> new Fail(400, "文件不存在"));
                if (!me.equals(g.owner) && !me.equals(f.get("owner").getAsString())) throw new Fail(601, "只有群主或上传者可以删除");
                shared.get(g.groupId).remove(f);
                event(g, me, "onSharedFileDeleted").addProperty("fileId", p.get("fileId"));
                break;
            }
            default: throw new Fail("未知操作: " + op);
        }
        return StubServer.ok(view(g, me));
    }

    static JsonArray tree(List<String> l) { return StubServer.GSON.toJsonTree(l).getAsJsonArray(); }

    static JsonElement parse(String json) { return new JsonParser().parse(json); }

    void join(Group g, String user) {
        if (!s.imAccounts.containsKey(user)) throw new Fail(204, "用户不存在");
        if (members(g).contains(user)) return;
        g.members.add(user);
        event(g, user, "onMemberJoined").addProperty("user", user);
    }

    /** Queues a group event ("onGroupDestroyed", "onUserRemoved", "onMemberJoined"...) for the given users; user is who did it or whom it concerns. */
    public void groupEvent(Collection<String> to, Group g, String event, String user) {
        synchronized (s) {
            for (String u : to) {
                if (u.equals(user) && !event.equals("onUserRemoved")) continue;
                JsonObject e = item("group", "event", new JsonPrimitive(event));
                e.addProperty("groupId", g.groupId);
                e.addProperty("groupName", g.groupName);
                e.addProperty("user", user);
                push(u, e);
            }
        }
    }

    /** Queues an event for every member but me and returns the shared item to fill in. */
    JsonObject event(Group g, String me, String event) {
        JsonObject e = item("group", "event", new JsonPrimitive(event));
        e.addProperty("groupId", g.groupId);
        e.addProperty("groupName", g.groupName);
        for (String u : members(g)) if (!u.equals(me)) push(u, e);
        return e;
    }

    /** Makes two users each other's contacts (an accepted friend request). */
    public void befriend(String a, String b) {
        synchronized (s) { set(contacts, a).add(b); set(contacts, b).add(a); }
    }

    Map<String, Object> view(Group g, String me) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("groupId", g.groupId); v.put("groupName", g.groupName); v.put("owner", g.owner);
        v.put("description", g.description); v.put("announcement", g.announcement); v.put("memberCount", members(g).size());
        v.put("joined", members(g).contains(me)); v.put("msgBlocked", g.blockedBy.contains(me));
        return v;
    }

    static Set<String> members(Group g) {
        Set<String> m = new LinkedHashSet<>();
        if (g.owner != null) m.add(g.owner);
        m.addAll(g.members);
        return m;
    }

    Group member(String groupId, String me) {
        Group g = s.groups.get(groupId);
        if (g == null) throw new Fail(600, "群组不存在");
        if (!members(g).contains(me)) throw new Fail(602, "不是群成员");
        return g;
    }

    static void owner(Group g, String me) { if (!me.equals(g.owner)) throw new Fail(601, "只有群主可以操作"); }

    String user(Map<String, String> p) {
        String name = s.imSessions.get(p.get("token"));
        if (name == null) throw new Fail(201, "未登录");
        return name;
    }

    /** Keeps a copy of a message in the user's store, under the conversation it belongs to for that user. */
    void keep(String user, JsonObject m) {
        String from = m.get("from").getAsString(), to = m.get("to").getAsString();
        String conv = "Chat".equals(m.get("chatType").getAsString()) && !from.equals(user) ? from : to;
        store(user).computeIfAbsent(conv, k -> new ArrayList<>()).add(m);
    }

    Map<String, List<JsonObject>> store(String user) { return stores.computeIfAbsent(user, k -> new LinkedHashMap<>()); }

    void push(String user, JsonObject item) { inboxes.computeIfAbsent(user, k -> new ArrayList<>()).add(item); }

    static JsonObject item(String kind, String key, JsonElement value) {
        JsonObject i = new JsonObject();
        i.addProperty("kind", kind);
        i.add(key, value);
        return i;
    }

    static Set<String> set(Map<String, Set<String>> m, String user) { return m.computeIfAbsent(user, k -> new LinkedHashSet<>()); }

    static List<String> list(String json) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : parse(json).getAsJsonArray()) l.add(e.getAsString());
        return l;
    }

    /** POST /im/files?name=x: stores the body, answers its URL; GET /im/files/{id}: the stored bytes. */
    void files(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes(), out;
        int status = 200;
        synchronized (s) {
            if ("POST".equals(ex.getRequestMethod())) {
                String q = ex.getRequestURI().getRawQuery(), name = q == null ? "" : URLDecoder.decode(q.replaceFirst("^name=", ""), StandardCharsets.UTF_8);
                String id = s.randomHex(8) + "_" + name;   // the name as sent, escaped in the URL
                files.put(id, body);
                out = StubServer.GSON.toJson(StubServer.ok(s.baseUrl() + "im/files/" + URLEncoder.encode(id, StandardCharsets.UTF_8).replace("+", "%20"))).getBytes(StandardCharsets.UTF_8);
            } else {
                out = files.get(ex.getRequestURI().getPath().replaceFirst("^/im/files/?", ""));
                if (out == null) { status = 404; out = new byte[0]; }
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
