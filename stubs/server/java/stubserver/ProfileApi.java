// Stand-in for the backend's profile and identity paths (nickname, avatar, file upload, feedback, ID data,
// the WeBank sign, the app's version check) and plain stand-ins for the outside lookups that the app names
// by full URL: the WeBank face-id service, Aliyun's ID check and visioncloud's ID / liveness checks. When the
// server starts it points those URLs (system properties read where the app declares them) at itself.
// Multipart bodies become form fields, each file stored and given as the URL that serves it back.
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import stubserver.StubServer.*;

public class ProfileApi {
    static final Map<StubServer, ProfileApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());
    final StubServer s;
    /** uid -> feedback texts sent */
    public final Map<String, List<String>> feedback = new HashMap<>();
    String latest = "";                 // the newest release offered, "" for none
    boolean force;
    String apkUrl = "";

    ProfileApi(StubServer s) { this.s = s; APIS.put(s, this); }

    public static ProfileApi of(StubServer s) { return APIS.get(s); }

    /** Offers a release (version name, forced or not, the file to download); null takes the offer back. */
    public void release(String version, boolean force, byte[] apk) {
        synchronized (s) {
            latest = version == null ? "" : version;
            this.force = force;
            apkUrl = apk == null ? "" : store("weishuo.apk", apk);
        }
    }

    void routes() {
        s.http.removeContext("/");
        s.http.createContext("/", s::serve).getFilters().add(Filter.beforeHandler("multipart as form", this::multipart));
        String base = s.baseUrl();
        System.setProperty("aliyun.idcardcert", base + "aliyun/idCardCert");
        System.setProperty("webank.getfaceid", base + "webank/api/server/getfaceid");
        System.setProperty("visioncloud.idnumber", base + "visioncloud/validity/idnumber_verification");
        System.setProperty("visioncloud.liveness", base + "visioncloud/identity/liveness_idnumber_verification/stateless");
        Map<String, Route> r = s.routes;
        r.put("/wesay/chat/users/fileUpload", p -> {
            s.me(p);
            if (StubServer.empty(p.get("file"))) throw new Fail("文件不能为空");
            return StubServer.ok(p.get("file"));
        });
        r.put("/wesay/chat/users/updateHeadPicture", p -> {
            User u = mine(p, "userId");
            if (StubServer.empty(p.get("filePath"))) throw new Fail("头像不能为空");
            u.headPath = p.get("filePath");
            return StubServer.ok(null);
        });
        r.put("/wesay/chat/users/*", p -> {   // users/{userName}: nickname; deeper paths go to their own routes
            String rest = p.get("@rest");
            for (Map.Entry<String, Route> e : r.entrySet()) {
                String k = e.getKey(), sub = k.replaceFirst("^/wesay/chat/users/(.+/)\\*$", "$1");
                if (!sub.equals(k) && rest.startsWith(sub)) {
                    p.put("@rest", rest.substring(sub.length()));
                    return e.getValue().handle(p);
                }
            }
            if (rest.matches("[^/]+/contacts/users/[^/]+")) return r.get(p.get("@method") + " /wesay/chat/users/contacts").handle(p);
            if (!s.users.containsKey(rest)) throw new Fail(404, "接口不存在: /wesay/chat/users/" + rest);
            User u = s.me(p);
            if (!u.username.equals(rest)) throw new Fail("用户不存在");
            if (StubServer.empty(p.get("nickname"))) throw new Fail("昵称不能为空");
            u.nickname = p.get("nickname");
            return StubServer.ok(null);
        });
        r.put("/wesay/chat/users/commitFeedBack", p -> {
            User u = mine(p, "userId");
            if (StubServer.empty(p.get("content"))) throw new Fail("反馈内容不能为空");
            feedback.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(p.get("content"));
            return StubServer.ok(null);
        });
        r.put("/wesay/chat/users/getUserIdCardDetail", p -> {
            User u = mine(p, "userId");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("realName", u.realName); m.put("idNumber", u.idNumber); m.put("facePath", u.facePath);
            m.put("idCardFrontPath", ""); m.put("idCardReversePath", "");
            return StubServer.ok(m);
        });
        r.put("/wesay/chat/users/saveIdCard", p -> {
            User u = mine(p, "userId");
            if (StubServer.empty(p.get("realName"))) throw new Fail("姓名不能为空");
            if (!idValid(p.get("idNumber"))) throw new Fail("身份证号码格式错误");
            u.realName = p.get("realName");
            u.idNumber = p.get("idNumber");
            if (p.containsKey("facePath")) u.facePath = p.get("facePath");
            return StubServer.ok(null);
        });
        r.put("/wesay/chat/tx/getSign", p -> { mine(p, "userId"); return StubServer.ok(s.randomHex(20)); });
        r.put("/wesay/chat/users/getVersion", p -> {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("newVersion", !latest.isEmpty() && newer(latest, p.getOrDefault("version", "")));
            v.put("force", force);
            v.put("downloadAddress", apkUrl);
            return StubServer.ok(v);
        });
        r.put("/webank/api/server/getfaceid", p -> {
            Map<String, Object> m = new LinkedHashMap<>();
            if (StubServer.empty(p.get("name")) || !idValid(p.get("idNo")) || StubServer.empty(p.get("sign"))) {
                m.put("code", "66660004"); m.put("msg", "姓名或身份证号有误");
                return m;
            }
            m.put("code", "0"); m.put("msg", "请求成功");
            m.put("result", Map.of("faceId", s.randomHex(16), "orderNo", p.getOrDefault("orderNo", ""), "success", "true"));
            return m;
        });
        r.put("/aliyun/idCardCert", p -> idValid(p.get("idCard")) && !StubServer.empty(p.get("name"))
                ? Map.of("status", "01", "msg", "实名认证通过") : Map.of("status", "02", "msg", "实名认证不通过"));
        r.put("/visioncloud/validity/idnumber_verification", p -> Map.of("code", 1000, "validity", idValid(p.get("idnumber"))));
        // no face to compare with here: a valid number gets the lowest score
        r.put("/visioncloud/identity/liveness_idnumber_verification/stateless", p ->
                idValid(p.get("idnumber")) ? Map.of("code", 1000, "verification_score", "0") : Map.of("code", 3004));
    }

    /** The user of the token, who must be the one the request names. */
    User mine(Map<String, String> p, String key) {
        User u = s.me(p);
        if (!u.uid.equals(p.get(key))) throw new Fail("用户不存在");
        return u;
    }

    /** An 18-character mainland ID number with a right check character. */
    static boolean idValid(String id) {
        if (id == null || !id.matches("[1-9]\\d{16}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) return d > 0;
        }
        return false;
    }

    static int num(String[] parts, int i) {
        try { return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }

    String store(String name, byte[] bytes) {
        String id = s.randomHex(8) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "");
        s.im.files.put(id, bytes);
        return s.baseUrl() + "im/files/" + id;
    }

    /** Turns a multipart body into a form body: text parts as they are, file parts stored and given by URL. */
    void multipart(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Map<String, String> fields = new LinkedHashMap<>();   // a name sent more than once: its values joined by ","
            for (String part : body.split("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.contains("name=\"")) continue;
                String headers = part.substring(0, head), content = part.substring(head + 4, part.length() - 2);
                String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), value;
                synchronized (s) {
                    value = headers.contains("filename=\"")
                            ? store(headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), content.getBytes(StandardCharsets.ISO_8859_1))
                            : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
                fields.merge(name, value, (a, b) -> a + "," + b);
            }
            StringBuilder form = new StringBuilder();
            fields.forEach((name, value) -> form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
            ex.setStreams(new ByteArrayInputStream(form.toString().getBytes(StandardCharsets.UTF_8)), null);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
