// Stand-in for the app's REST backend (API.BASE "/wesay/...") and for the Hyphenate IM service that the
// SDK stand-in in stubs/java/com/hyphenate talks to ("/im/..."), plus an SMS gateway stand-in.
// In-memory state only, served by the JDK's HttpServer on a free loopback port.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public class StubServer {
    /** A backend user; tests may set fields (ID data, face path...) directly. */
    public static class User {
        public String uid, username, password, nickname, mobile, wesayCode, token = "", payPassword = "",
                headPath = "", qrCodePath = "", idNumber = "", realName = "", orderUrl = "", shopUrl = "", facePath = "";
        public java.math.BigDecimal balance = java.math.BigDecimal.ZERO;   // 零钱余额
        public final List<String> shieldList = new ArrayList<>();           // ids whose messages are kept quiet
    }
    /** An IM group: owner and members are IM user names (members may or may not list the owner). */
    public static class Group {
        public String groupId, groupName, owner, description = "", announcement = "";
        public final List<String> members = new ArrayList<>();
        public final Map<String, Long> mutes = new HashMap<>();   // member -> muted until (ms)
        public final Set<String> blockedBy = new HashSet<>();     // members who block the group's messages
    }
    static class Sms { String phone, type, id, code; boolean checked, used; }
    /** A failure answered as {"retCode":code,"message":message,"data":null}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
        Fail(String message) { this(500, message); }
    }
    interface Route { Object handle(Map<String, String> p); }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();          // by username (= phone)
    final Map<String, String> imAccounts = new HashMap<>();          // IM username -> password
    final Map<String, String> imSessions = new HashMap<>();          // IM token -> username
    public final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Sms> smsById = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();             // phone -> last code sent
    final Map<String, Route> routes = new HashMap<>();
    public final ImService im = new ImService(this);                 // the IM service's routes and state
    int nextUid = 100001;
    HttpServer http;
    ExecutorService pool;

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::serve);
            s.routes();
            s.http.start();
            return s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] a) { System.out.println(start().baseUrl()); }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public synchronized User user(String phone) { return users.get(phone); }

    /** SMS gateway: a random 6-digit code and a random id, kept per phone and type; returns the id. */
    public synchronized String sendSms(String phone, String sendType) {
        if (phone == null || phone.isEmpty()) throw new Fail("手机号不能为空");
        Sms s = new Sms();
        s.phone = phone; s.type = sendType; s.code = String.format("%06d", random.nextInt(1000000)); s.id = randomHex(16);
        smsById.values().removeIf(o -> o.phone.equals(phone) && Objects.equals(o.type, sendType)); // a new code replaces the old
        smsById.put(s.id, s);
        lastSms.put(phone, s.code);
        // Each code is printed to standard output and kept in lastSms, where tests read it through
        // lastSmsCode; it is not delivered by text message as a real SMS gateway's code would be.
        System.out.println("SMS to " + phone + ": " + s.code);
        return s.id;
    }

    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** codeVerify: the code must match and be neither checked nor used before. */
    synchronized Sms checkSms(String randomId, String randomCode) {
        Sms s = sms(randomId, randomCode);
        if (s.checked) throw new Fail("验证码已使用");
        s.checked = true;
        return s;
    }

    /** An action on a code (login, password reset): the code must match the phone and not be used; it is used up. */
    synchronized Sms useSms(String randomId, String randomCode, String phone) {
        Sms s = sms(randomId, randomCode);
        if (!s.phone.equals(phone)) throw new Fail("验证码错误");
        s.used = true;
        return s;
    }

    Sms sms(String randomId, String randomCode) {
        Sms s = randomId == null ? null : smsById.get(randomId);
        if (s == null || !s.code.equals(randomCode)) throw new Fail("验证码错误");
        if (s.used) throw new Fail("验证码已使用");
        return s;
    }

    /** The user whose current token the request carries; else the app's token-expired answer. */
    User me(Map<String, String> p) {
        String token = p.get("@token");
        for (User u : users.values()) if (!empty(token) && token.equals(u.token)) return u;
        throw new Fail(500333, "登录已失效，请重新登录");
    }

    void routes() {
        routes.put("/wesay/chat/users", p -> {
            String name = p.get("username"), pwd = p.get("password");
            if (empty(name) || empty(pwd)) throw new Fail("手机号或密码不能为空");
            if (users.containsKey(name) || imAccounts.containsKey(name)) throw new Fail("该手机号已注册");
            User u = new User();
            u.uid = String.valueOf(nextUid++); u.username = name; u.mobile = name; u.password = pwd;
            u.nickname = p.getOrDefault("nickname", "");
            do u.wesayCode = "ws" + String.format("%08d", random.nextInt(100000000));
            while (users.values().stream().anyMatch(o -> o.wesayCode.equals(u.wesayCode)));
            users.put(name, u);
            imAccounts.put(name, pwd);
            Map<String, Object> r = ok(null);
            r.put("entities", List.of(Map.of("uid", u.uid, "username", u.username)));
            return r;
        });
        routes.put("/wesay/chat/users/userLogin", p -> {
            User u = users.get(p.get("userName"));
            if (u == null) throw new Fail("用户不存在");
            if (!u.password.equals(p.get("password"))) throw new Fail("密码错误");
            u.token = randomHex(16);
            return ok(account(u));
        });
        routes.put("/wesay/chat/users/sendMessage", p -> {
            String phone = p.get("telephone"), type = p.get("sendType");
            if ("3".equals(type) && users.containsKey(phone)) throw new Fail("该手机号已注册");
            if ("2".equals(type) && !users.containsKey(phone)) throw new Fail("用户不存在");
            return ok(sendSms(phone, type));
        });
        routes.put("/wesay/chat/users/codeVerify", p -> { checkSms(p.get("randomId"), p.get("randomCode")); return ok(null); });
        routes.put("/wesay/chat/users/userLoginByCode", p -> {
            useSms(p.get("randomId"), p.get("code"), p.get("userName"));
            User u = users.get(p.get("userName"));
            if (u == null) return ok(new HashMap<>()); // not registered: no account data
            u.token = randomHex(16);
            return ok(account(u));
        });
        routes.put("/wesay/getLoginPassword", p -> {
            User u = users.get(p.get("telephone"));
            if (u == null) throw new Fail("用户不存在");
            if (empty(p.get("password"))) throw new Fail("密码不能为空");
            useSms(p.get("randomId"), p.get("randomCode"), u.mobile);
            u.password = p.get("password");
            imAccounts.put(u.username, u.password);
            u.token = "";
            return ok(null);
        });
        Route payPassword = p -> {
            User u = me(p);
            if (!u.uid.equals(p.get("userId"))) throw new Fail("用户不存在");
            String pwd = p.getOrDefault("payPassword", "");
            if (!pwd.matches("\\d{6}")) throw new Fail("支付密码为6位数字");
            useSms(p.get("randomId"), p.get("randomCode"), u.mobile);
            u.payPassword = pwd;
            return ok(null);
        };
        routes.put("/wesay/getPayPassword", payPassword);
        routes.put("/wesay/setOrUpdatePayPassword", payPassword);
        routes.put("/wesay/chat/users/cncellation/*", p -> {
            User u = me(p);
            if (!u.mobile.equals(p.get("@rest"))) throw new Fail("用户不存在");
            users.remove(u.username);
            imAccounts.remove(u.username);
            imSessions.values().removeIf(u.username::equals);
            return ok(null);
        });

        im.routes();
        WalletApi.of(this).routes();
        new ChatApi(this).routes();
        PagesApi.install(this);
        new MainScreenApi(this).routes();
        new ProfileApi(this).routes();
        new RedpackApi(this).routes();
        new GroupsApi(this).routes();
        new GroupSettingsApi(this).routes();
        new ContactsApi(this).routes();
        new FriendsApi(this).routes();
        new ChatMediaApi(this).routes();
        // the backend's own accounts that the app opens chats with (客服, 小助手, 商务合作); nobody logs into them here
        Route register = routes.get("/wesay/chat/users");
        Map.of("13800000001", "之说客服官方", "13800000002", "之说小助手", "13800000000", "商务合作", "10000000000", "客服").forEach((name, nick) ->
                register.handle(new HashMap<>(Map.of("username", name, "password", randomHex(16), "nickname", nick))));
    }

    static Map<String, Object> account(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid); m.put("username", u.username); m.put("token", u.token);
        m.put("base64Pwd", Base64.getEncoder().encodeToString(u.password.getBytes(StandardCharsets.UTF_8)));
        m.put("payPassword", u.payPassword); m.put("isHavePayPassword", u.payPassword.isEmpty() ? "0" : "1");
        m.put("headPath", u.headPath); m.put("qrCodePath", u.qrCodePath); m.put("mobile", u.mobile);
        m.put("nickname", u.nickname); m.put("idNumber", u.idNumber); m.put("realName", u.realName);
        m.put("wesayCode", u.wesayCode); m.put("orderUrl", u.orderUrl); m.put("shopUrl", u.shopUrl); m.put("facePath", u.facePath);
        m.put("shieldList", u.shieldList);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("retCode", 200); r.put("message", "SUCCESS"); r.put("data", data);
        return r;
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    void serve(HttpExchange ex) throws IOException {
        // The raw target: a path like "//wesay/..." would otherwise be parsed as an authority.
        String target = ex.getRequestURI().toString(), query = null;
        if (target.contains("?")) { query = target.substring(target.indexOf('?') + 1); target = target.substring(0, target.indexOf('?')); }
        String path = URLDecoder.decode(target, StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // "/a/b/*" routes take the rest of the path as "@rest", "@method" tells DELETE from POST
        String rest = null;
        Route route = routes.get(ex.getRequestMethod() + " " + path);
        if (route == null) route = routes.get(path);
        for (Map.Entry<String, Route> r : route != null ? Collections.<Map.Entry<String, Route>>emptySet() : routes.entrySet()) {
            String key = r.getKey(), prefix = key.substring(0, key.length() - 1);
            // the longest "/a/b/*" prefix wins
            if (key.endsWith("/*") && path.startsWith(prefix) && (rest == null || path.length() - prefix.length() < rest.length())) {
                route = r.getValue();
                rest = path.substring(prefix.length());
            }
        }
        Object resp;
        int status = 200;
        if (route == null) {
            status = 404;
            resp = fail(404, "接口不存在: " + path);
        } else {
            try {
                Map<String, String> p = params(ex, query);
                p.put("@token", ex.getRequestHeaders().getFirst("token"));
                p.put("@method", ex.getRequestMethod());
                if (rest != null) p.put("@rest", rest);
                synchronized (this) { resp = route.handle(p); }
            } catch (Fail f) {
                resp = fail(f.code, f.getMessage());
                if (f.code == 402) status = 402;   // 支付通道拒绝（未支付）
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = fail(500, "服务器错误");
            }
        }
        byte[] out = GSON.toJson(resp).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> r = ok(null);
        r.put("retCode", code); r.put("message", message);
        return r;
    }

    /** Query string, form-urlencoded body, or JSON body (object, or array whose first element is an object). */
    static Map<String, String> params(HttpExchange ex, String query) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(query, p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{") || body.startsWith("[")) {
            JsonElement e = new JsonParser().parse(body);
            if (e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
            if (e.isJsonObject())
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                    if (!en.getValue().isJsonNull())
                        p.put(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString());
        } else form(body, p);
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
