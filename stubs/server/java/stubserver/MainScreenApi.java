// Stand-in for the backend paths of the main screen: QR codes (a user's or a group's code as a PNG, and reading
// a scanned code back), joining a group by its code (an application for the owner, or a join when the owner
// invites), friend applications and the owner's list of group applications. In-memory state on StubServer.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Group;
import stubserver.StubServer.User;

/**
 * Friend and group applications and the QR pictures live only in memory on this server and are
 * lost when it stops, whereas the real backend keeps them.
 */
public class MainScreenApi {
    static final String USER_CODE = "weishuo:user:", GROUP_CODE = "weishuo:group:";
    final StubServer s;
    public final List<Map<String, String>> friendApplies = new ArrayList<>(), groupApplies = new ArrayList<>();
    static final Map<StubServer, MainScreenApi> byServer = new WeakHashMap<>();

    MainScreenApi(StubServer s) { this.s = s; byServer.put(s, this); }

    /** For tests: the friend and group applications of this server. */
    public static MainScreenApi of(StubServer s) { return byServer.get(s); }

    void routes() {
        s.routes.put("/wesay/chat/users/getQrcodeUrl", p -> {
            User u = s.me(p);
            if (StubServer.empty(u.qrCodePath)) u.qrCodePath = qrImage(s, USER_CODE + u.wesayCode);
            return StubServer.ok(u.qrCodePath);
        });
        s.routes.put("/wesay/chat/users/readQrCode", p -> {
            s.me(p);
            String text = p.getOrDefault("picturePath", "");
            Map<String, String> r = new LinkedHashMap<>();
            User u = s.users.values().stream().filter(o -> text.equals(USER_CODE + o.wesayCode)).findFirst().orElse(null);
            if (u != null) { r.put("code", "1"); r.put("result", u.username); }
            else if (text.startsWith(GROUP_CODE) && s.groups.containsKey(text.substring(GROUP_CODE.length()))) {
                r.put("code", "2"); r.put("result", text.substring(GROUP_CODE.length()));
            } else throw new Fail("无法识别的二维码");
            return StubServer.ok(r);
        });
        s.routes.put("/wesay/chat/chatgroups/invitationEnterGroup", p -> {   // userName: one user or several joined by ","
            User me = s.me(p);
            Group g = s.groups.get(p.get("groupId"));
            if (g == null) throw new Fail("群组不存在");
            List<User> invited = new ArrayList<>();
            for (String name : p.getOrDefault("userName", "").split(",")) {
                User who = s.users.get(name);
                if (who == null) throw new Fail("用户不存在");
                invited.add(who);
            }
            for (User who : invited) {
                if (ImService.members(g).contains(who.username)) continue;
                if (me.username.equals(g.owner)) { s.im.join(g, who.username); continue; }
                groupApplies.removeIf(a -> a.get("groupId").equals(g.groupId) && a.get("userName").equals(who.username) && a.get("state").equals("0"));
                groupApplies.add(new HashMap<>(Map.of("id", s.randomHex(8), "groupId", g.groupId, "userName", who.username,
                        "inviter", me.username, "applyTime", now(), "state", "0")));
            }
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/chatgroups/groupApplyList", p -> {
            User me = s.me(p);
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> a : groupApplies) {
                Group g = s.groups.get(a.get("groupId"));
                if (g == null || !me.username.equals(g.owner)) continue;
                User who = s.users.get(a.get("userName")), inviter = s.users.get(a.get("inviter"));
                Map<String, String> m = new LinkedHashMap<>(a);
                m.put("groupName", g.groupName); m.put("headPath", who == null ? "" : who.headPath);
                m.put("nickName", who == null ? a.get("userName") : who.nickname);
                m.put("invitationNickName", inviter == null ? a.get("inviter") : inviter.nickname);
                m.put("source", a.get("inviter").equals(a.get("userName")) ? "扫码" : "邀请");
                list.add(0, m);
            }
            return StubServer.ok(list);
        });
        s.routes.put("/wesay/chat/users/friendUserApply", p -> {
            User me = s.me(p), to = s.users.get(p.get("friendUserName"));
            if (!me.username.equals(p.get("userName"))) throw new Fail("用户不存在");
            if (to == null) throw new Fail("用户不存在");
            if (to == me) throw new Fail("不能添加自己");
            friendApplies.removeIf(a -> a.get("sender").equals(me.username) && a.get("receiver").equals(to.username) && a.get("status").equals("0"));
            friendApplies.add(new HashMap<>(Map.of("id", s.randomHex(8), "sender", me.username, "receiver", to.username,
                    "message", p.getOrDefault("remark", ""), "source", p.getOrDefault("type", ""), "status", "0", "createTime", now())));
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/users/getFriendUserApplyList", p -> {
            User me = s.me(p);
            if (!me.username.equals(p.get("userName"))) throw new Fail("用户不存在");
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> a : friendApplies) {
                if (!a.get("receiver").equals(me.username)) continue;
                User from = s.users.get(a.get("sender"));
                Map<String, String> m = new LinkedHashMap<>(a);
                m.put("nickname", from == null ? a.get("sender") : from.nickname);
                m.put("headUrl", from == null ? "" : from.headPath);
                list.add(0, m);
            }
            if (!p.containsKey("pageNo")) return StubServer.ok(list);   // the read-only list loads a page at a time
            int size = Integer.parseInt(p.getOrDefault("pageSize", "20")), from = Math.min((Integer.parseInt(p.get("pageNo")) - 1) * size, list.size());
            return StubServer.ok(list.subList(from, Math.min(from + size, list.size())));
        });
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A group's code as the server issues it: the URL of its QR picture. */
    public static String groupQrCode(StubServer s, String groupId) {
        synchronized (s) { return qrImage(s, GROUP_CODE + groupId); }
    }

    /** Draws the text as a QR code into a PNG kept with the uploaded files; returns its URL. */
    static String qrImage(StubServer s, String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            String id = s.randomHex(8) + "_qrcode.png";
            s.im.files.put(id, out.toByteArray());
            return s.baseUrl() + "im/files/" + id;
        } catch (Exception e) { throw new Fail("二维码生成失败"); }
    }
}
