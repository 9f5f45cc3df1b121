// Stand-in for the backend's friend paths (API.BASE "/wesay/chat/users/..."): deleting a contact
// (DELETE users/{me}/contacts/users/{friend}: the IM service's contacts of both), the answer to a friend
// application, uploads of several files at once, report reasons and reports, the phone book upload (which of its
// numbers are not users yet) and SMS invitations to them (the SMS gateway stand-in prints each one it "sends").
// In-memory state, under the StubServer's lock.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

public class FriendsApi {
    static final String[][] REASONS = {
            {"1", "发布不适当内容对我造成骚扰"}, {"1", "存在欺诈骗钱行为"}, {"1", "此账号可能被盗用了"}, {"1", "存在侵权行为"},
            {"2", "群成员存在赌博行为"}, {"2", "群成员存在欺诈骗钱行为"}, {"2", "群成员发布不适当信息对我造成骚扰"}, {"2", "群成员传播谣言信息"}};
    final StubServer s;
    /** The reports sent: userName, reportUserName, type, infoId, content, imgUrl. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** phone -> the invitation texts sent to it by SMS. */
    public final Map<String, List<String>> invitationSms = new HashMap<>();
    static final Map<StubServer, FriendsApi> byServer = new WeakHashMap<>();

    FriendsApi(StubServer s) { this.s = s; byServer.put(s, this); }

    /** The friend paths' state of a started server. */
    public static FriendsApi of(StubServer s) { return byServer.get(s); }

    void routes() {
        // users/{owner}/contacts/users/{friend} (ProfileApi's users/* hands it on by method): each leaves the other's contacts
        s.routes.put("DELETE /wesay/chat/users/contacts", p -> {
            User me = s.me(p), friend = s.users.get(p.get("@rest").split("/")[3]);
            if (!me.username.equals(p.get("@rest").split("/")[0]) || friend == null) throw new Fail("用户不存在");
            if (!ImService.set(s.im.contacts, me.username).contains(friend.username)) throw new Fail("对方不是你的好友");
            ImService.set(s.im.contacts, me.username).remove(friend.username);
            ImService.set(s.im.contacts, friend.username).remove(me.username);
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/users/setFriendUserApplyStatus", p -> {
            User me = s.me(p);
            String status = p.getOrDefault("status", "");
            if (!status.equals("1") && !status.equals("2")) throw new Fail("状态错误");
            Map<String, String> apply = MainScreenApi.of(s).friendApplies.stream()
                    .filter(a -> a.get("id").equals(p.get("id")) && a.get("receiver").equals(me.username)).findFirst()
                    .orElseThrow(() -> new Fail("申请不存在"));
            if (!apply.get("status").equals("0")) throw new Fail("该申请已处理");
            apply.put("status", status);
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/users/fileUploads", p -> {
            s.me(p);
            if (StubServer.empty(p.get("file"))) throw new Fail("文件不能为空");
            return StubServer.ok(List.of(p.get("file").split(",")));
        });
        s.routes.put("/wesay/chat/report/queryList", p -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < REASONS.length; i++)
                if (REASONS[i][0].equals(p.get("type")))
                    list.add(Map.of("t_id", String.valueOf(i + 1), "content", REASONS[i][1], "type", REASONS[i][0], "createTime", "2019-01-01 00:00:00"));
            return StubServer.ok(list);
        });
        s.routes.put("/wesay/chat/users/report", p -> {
            User me = s.me(p);
            if (!me.username.equals(p.get("userName"))) throw new Fail("用户不存在");
            if (StubServer.empty(p.get("content"))) throw new Fail("请输入举报内容");
            if (StubServer.empty(p.get("imgUrl"))) throw new Fail("请上传图片证据");
            int reason = p.getOrDefault("infoId", "").matches("\\d+") ? Integer.parseInt(p.get("infoId")) : 0;
            if (reason < 1 || reason > REASONS.length || !REASONS[reason - 1][0].equals(p.get("type"))) throw new Fail("请选择举报原因");
            Map<String, String> r = new LinkedHashMap<>();
            for (String k : new String[]{"userName", "reportUserName", "type", "infoId", "content", "imgUrl"}) r.put(k, p.get(k));
            reports.add(r);
            return StubServer.ok(null);
        });
        s.routes.put("/wesay/chat/users/importMailList", p -> {
            s.me(p);
            List<Map<String, String>> invitable = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            JsonElement list = new JsonParser().parse(p.getOrDefault("mailLists", "[]"));
            for (JsonElement e : list.getAsJsonArray()) {
                String phone = e.getAsJsonObject().has("telephone") ? e.getAsJsonObject().get("telephone").getAsString() : "";
                String name = e.getAsJsonObject().has("name") ? e.getAsJsonObject().get("name").getAsString() : phone;
                if (phone.matches("1\\d{10}") && !s.users.containsKey(phone) && seen.add(phone))
                    invitable.add(Map.of("telephone", phone, "userName", name));
            }
            return StubServer.ok(invitable);
        });
        s.routes.put("/wesay/chat/users/invitation", p -> {
            User me = s.me(p);
            if (StubServer.empty(p.get("telephone"))) throw new Fail("邀请人不能为空");
            for (String phone : p.get("telephone").split(",")) {
                if (!phone.matches("1\\d{10}")) throw new Fail("手机号错误: " + phone);
            }
            for (String phone : p.get("telephone").split(",")) {
                String text = me.nickname + "邀请你使用之说，之说号：" + me.wesayCode;
                invitationSms.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
                System.out.println("SMS to " + phone + ": " + text);
            }
            return StubServer.ok(null);
        });
    }
}
