// Stand-in for the backend's red packet and transfer paths: packets paid from the balance (LqPay) after the
// pay password check, one-to-one and group packets split into shares, grabs, details and records, transfers
// and their receipt; what is not taken within 24 hours is expired and returned to the sender.
// In-memory state, under the StubServer's lock; balances and pay passwords are WalletApi's.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

public class RedpackApi {
    static final long DAY = 24 * 3600 * 1000L;
    /** A red packet: shares still to take; takes in order. Tests may move `time` back to let it expire. */
    public static class Pack {
        public String id, sender, target, remark; public boolean group; public long time;
        public BigDecimal total; int count;
        final LinkedList<BigDecimal> shares = new LinkedList<>();
        final List<String[]> takes = new ArrayList<>();                 // {uid, money, time}
        String backTime = "";
    }
    /** A transfer: state "0" waiting, "1" received, "2" returned. */
    public static class Transfer {
        public String id, sender, receiver, state = "0", transferTime, receiveTime = "", backTime = ""; public long time;
        BigDecimal amount;
    }
    static final Map<StubServer, RedpackApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    final StubServer s;
    final WalletApi w;
    public final Map<String, Pack> packs = new LinkedHashMap<>();
    public final Map<String, Transfer> transfers = new LinkedHashMap<>();
    /** Alipay red packets {sender, receiver, money, date}: paid through Alipay, which never pays here, so only tests add them. */
    public final List<Map<String, String>> aliPacks = new ArrayList<>();

    RedpackApi(StubServer s) { this.s = s; w = WalletApi.of(s); ALL.put(s, this); }

    public static RedpackApi of(StubServer s) { return ALL.get(s); }

    void routes() {
        Map<String, StubServer.Route> r = s.routes;
        for (String dir : new String[]{"receive", "send"}) r.put("/wesay/chat/users/" + dir + "AliPayRedPackList", p -> {
            User me = s.me(p);
            boolean received = dir.equals("receive");
            List<Map<String, String>> mine = new ArrayList<>();
            BigDecimal all = BigDecimal.ZERO;
            for (Map<String, String> a : aliPacks) {
                if (!me.username.equals(a.get(received ? "receiver" : "sender"))) continue;
                User other = s.users.get(a.get(received ? "sender" : "receiver"));
                mine.add(Map.of("nickName", other == null ? "" : other.nickname, "money", a.get("money"), "date", a.get("date")));
                all = all.add(new BigDecimal(a.get("money")));
            }
            int page = Integer.parseInt(p.getOrDefault("pageNo", "1")), from = Math.min((page - 1) * 10, mine.size());
            return StubServer.ok(Map.of("allMoney", WalletApi.money(all), "details",
                    Map.of("pages", Math.max(1, (mine.size() + 9) / 10), "records", mine.subList(from, Math.min(from + 10, mine.size())))));
        });
        r.put("/wesay/getPayChannel", p -> StubServer.ok(Map.of("payChannelList", List.of(), "balance", WalletApi.money(w.mine(p).balance))));
        r.put("/wesay/redPackChangePay", p -> {
            JsonObject ext = StubServer.GSON.fromJson(p.getOrDefault("ext", "{}"), JsonObject.class),
                    pay = StubServer.GSON.fromJson(p.getOrDefault("changePayParam", "{}"), JsonObject.class);
            User u = s.me(p);
            if (!u.uid.equals(str(pay, "userId"))) throw new Fail("用户不存在");
            if (!"LqPay".equals(str(ext, "payChannel"))) throw new Fail("不支持的支付方式");
            Pack k = new Pack();
            k.group = "chatgroups".equals(p.get("target_type"));
            k.target = StubServer.GSON.fromJson(p.getOrDefault("target", "[]"), String[].class)[0];
            k.total = WalletApi.amount(str(ext, "money"));
            k.count = Integer.parseInt(str(ext, "packNum"));
            if (k.total.signum() <= 0 || k.count < 1) throw new Fail("请输入正确的金额");
            if (k.group) {
                StubServer.Group g = s.groups.get(k.target);
                if (g == null || k.count > ImService.members(g).size()) throw new Fail("红包个数不能超过群人数");
                if (k.total.compareTo(new BigDecimal(200 * k.count)) > 0) throw new Fail("单个红包不超过200元");
            } else if (k.total.compareTo(new BigDecimal(2000)) > 0) throw new Fail("单个红包不超过2000元");
            BigDecimal share = k.total.divide(new BigDecimal(k.count), 2, RoundingMode.DOWN);
            if (share.signum() <= 0) throw new Fail("单个红包不能少于0.01元");
            debit(u, str(pay, "payPassword"), k.total);
            for (int i = 1; i < k.count; i++) k.shares.add(share);
            k.shares.add(k.total.subtract(share.multiply(new BigDecimal(k.count - 1))));
            k.id = s.randomHex(12); k.sender = u.uid; k.remark = str(ext, "remark"); k.time = System.currentTimeMillis();
            packs.put(k.id, k);
            return StubServer.ok(k.id);
        });
        // 查看：1 可领取，2 已领过，0 已过期，3 已派完（群）/ 发送者本人（单聊）
        StubServer.Route check = p -> {
            User u = w.mine(p);
            Pack k = pack(p.get("redPackId"));
            int code = took(k, u) != null ? 2 : !k.backTime.isEmpty() ? 0 : k.group ? (k.shares.isEmpty() ? 3 : 1)
                    : k.sender.equals(u.uid) || k.shares.isEmpty() ? 3 : 1;
            return StubServer.ok(Map.of("code", code, "detail", detail(k, u)));
        };
        r.put("/wesay/chat/messages/openPersonalRedPack", check);
        r.put("/wesay/chat/messages/rushGroupRedPack", check);
        StubServer.Route take = p -> {
            User u = w.mine(p);
            Pack k = pack(p.get("redPackId"));
            if (took(k, u) != null) throw new Fail("你已领取过该红包");
            if (!k.backTime.isEmpty()) throw new Fail("该红包已超过24小时");
            if (!k.group && k.sender.equals(u.uid)) throw new Fail("不能领取自己的红包");
            if (k.shares.isEmpty()) throw new Fail("手慢了，红包派完了");
            BigDecimal m = k.shares.removeFirst();
            u.balance = u.balance.add(m);
            k.takes.add(new String[]{u.uid, WalletApi.money(m), WalletApi.now()});
            return StubServer.ok(Map.of("code", "2", "detail", detail(k, u)));
        };
        r.put("/wesay/chat/messages/rushPersonalRedPack", take);
        r.put("/wesay/chat/messages/openGroupRedPack", take);
        r.put("/wesay/chat/messages/getRedPackReceiveDetail", p -> StubServer.ok(Map.of("detail", detail(pack(p.get("redPackId")), s.me(p)))));
        // 红包记录：收到的（每次领取）、发出的（每个红包），按月一个表头，新的在前
        r.put("/wesay/chat/users/receiveRedPackLog", p -> log(p, false));
        r.put("/wesay/chat/users/sendRedPackLog", p -> log(p, true));
        // transfers
        r.put("/wesay/chat/messages/transfer", p -> {
            User u = w.mine(p), to = s.users.get(p.getOrDefault("receiveId", ""));
            if (to == null || to == u) throw new Fail("收款人不存在");
            Transfer t = new Transfer();
            t.amount = WalletApi.amount(p.get("amount"));
            if (t.amount.signum() <= 0) throw new Fail("请输入正确的金额");
            if (t.amount.compareTo(new BigDecimal(5000)) > 0) throw new Fail("转账不能超过5000元");
            debit(u, p.get("payPassword"), t.amount);
            t.id = s.randomHex(12); t.sender = u.uid; t.receiver = to.uid; t.time = System.currentTimeMillis(); t.transferTime = WalletApi.now();
            transfers.put(t.id, t);
            return StubServer.ok(t.id);
        });
        r.put("/wesay/chat/messages/getTransferDetail", p -> {
            User u = w.mine(p);
            Transfer t = transfer(p.get("transferId"), u);
            Map<String, String> m = new HashMap<>(Map.of("id", t.id, "amount", WalletApi.money(t.amount), "state", t.state,
                    "stateDict", "0".equals(t.state) ? "待对方确认收款" : "1".equals(t.state) ? "对方已收款" : "已退还",
                    "transferTime", t.transferTime, "receiveTime", t.receiveTime, "backTime", t.backTime));
            m.put("userId", t.sender); m.put("receiveId", t.receiver);
            return StubServer.ok(m);
        });
        r.put("/wesay/chat/messages/receiveTransfer", p -> {
            User u = w.mine(p);
            Transfer t = transfer(p.get("transferId"), u);
            if (!t.receiver.equals(u.uid)) throw new Fail("只有收款人可以收款");
            if ("2".equals(t.state)) throw new Fail("转账已过期退还");
            if ("1".equals(t.state)) throw new Fail("转账已收款");
            t.state = "1"; t.receiveTime = WalletApi.now();
            u.balance = u.balance.add(t.amount);
            return StubServer.ok("true");
        });
    }

    Object log(Map<String, String> p, boolean sent) {
        User u = w.mine(p);
        String month = StubServer.empty(p.get("yearMonth")) ? "" : p.get("yearMonth").substring(0, 7);
        List<Map<String, String>> items = new ArrayList<>();          // {month, time, money, nick, head, id}
        BigDecimal all = BigDecimal.ZERO;
        int best = 0;
        for (Pack k : packs.values()) {
            pack(k.id);
            if (sent && k.sender.equals(u.uid)) {
                StubServer.Group g = s.groups.get(k.target);
                User to = s.users.get(k.target);
                items.add(0, Map.of("id", k.id, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(k.time)), "money", WalletApi.money(k.total),
                        "nick", g != null ? g.groupName : to != null ? to.nickname : k.target, "head", to != null ? to.headPath : ""));
                all = all.add(k.total);
            }
            String[] t = sent ? null : took(k, u);
            if (t != null) {
                items.add(0, Map.of("id", k.id, "time", t[2], "money", t[1], "nick", w.user(k.sender).nickname, "head", w.user(k.sender).headPath));
                all = all.add(new BigDecimal(t[1]));
                if ("1".equals(((Map<?, ?>) ((List<?>) detail(k, u).get("receives")).get(k.takes.indexOf(t))).get("isBest"))) best++;
            }
        }
        items.removeIf(m -> !m.get("time").startsWith(month));
        items.sort((a, b) -> b.get("time").compareTo(a.get("time")));
        int from = (WalletApi.page(p) - 1) * 10;
        List<Map<String, String>> records = new ArrayList<>();
        for (Map<String, String> m : items.subList(Math.min(from, items.size()), Math.min(from + 10, items.size()))) {
            String ym = m.get("time").substring(0, 4) + "年" + m.get("time").substring(5, 7) + "月";
            if (records.stream().noneMatch(h -> ym.equals(h.get("yearMonth")) && h.get("nickName") == null)) {
                BigDecimal sum = BigDecimal.ZERO;
                for (Map<String, String> x : items) if (x.get("time").startsWith(m.get("time").substring(0, 7))) sum = sum.add(new BigDecimal(x.get("money")));
                records.add(Map.of("yearMonth", ym, sent ? "expenses" : "income", WalletApi.money(sum)));
            }
            records.add(Map.of("id", m.get("id"), "yearMonth", ym, "nickName", m.get("nick"), "name", m.get("nick"),
                    "money", m.get("money"), "dateTime", m.get("time"), "headUrl", m.get("head")));
        }
        Map<String, Object> d = new HashMap<>(Map.of("allMoney", WalletApi.money(all), "isBestCount", String.valueOf(best),
                sent ? "sendPackNum" : "receiveCount", String.valueOf(items.size())));
        d.put(sent ? "sendRedPackDetails" : "detailPage", Map.of("records", records));
        return StubServer.ok(d);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Takes an amount from the balance after the pay password check. */
    static void debit(User u, String pwd, BigDecimal amount) {
        WalletApi.payPassword(u, pwd);
        if (u.balance.compareTo(amount) < 0) throw new Fail("余额不足");
        u.balance = u.balance.subtract(amount);
    }

    String[] took(Pack k, User u) {
        for (String[] t : k.takes) if (t[0].equals(u.uid)) return t;
        return null;
    }

    /** A packet by id, expiring it first: after 24 hours what is left goes back to the sender. */
    Pack pack(String id) {
        Pack k = packs.get(id == null ? "" : id);
        if (k == null) throw new Fail("红包不存在");
        if (k.backTime.isEmpty() && !k.shares.isEmpty() && System.currentTimeMillis() - k.time > DAY) {
            User u = w.user(k.sender);
            for (BigDecimal m : k.shares) u.balance = u.balance.add(m);
            k.shares.clear();
            k.backTime = WalletApi.now();
        }
        return k;
    }

    Transfer transfer(String id, User u) {
        Transfer t = transfers.get(id == null ? "" : id);
        if (t == null || !t.sender.equals(u.uid) && !t.receiver.equals(u.uid)) throw new Fail("转账不存在");
        if ("0".equals(t.state) && System.currentTimeMillis() - t.time > DAY) {
            User from = w.user(t.sender);
            from.balance = from.balance.add(t.amount);
            t.state = "2"; t.backTime = WalletApi.now();
        }
        return t;
    }

    Map<String, Object> detail(Pack k, User me) {
        User from = w.user(k.sender);
        BigDecimal best = BigDecimal.ZERO, taken = BigDecimal.ZERO;
        for (String[] t : k.takes) { best = best.max(new BigDecimal(t[1])); taken = taken.add(new BigDecimal(t[1])); }
        List<Map<String, String>> receives = new ArrayList<>();
        for (String[] t : k.takes) {
            User u = w.user(t[0]);
            receives.add(Map.of("id", t[0], "headPath", u.headPath, "receiveName", u.nickname, "receiveMoney", t[1], "receiveTime", t[2],
                    "isBest", k.takes.size() == k.count && best.compareTo(new BigDecimal(t[1])) == 0 ? "1" : "0"));
        }
        String[] mine = took(k, me);
        String sketch = k.group ? "已领取" + k.takes.size() + "/" + k.count + "个，共" + WalletApi.money(taken) + "/" + WalletApi.money(k.total) + "元"
                : k.takes.isEmpty() ? "红包金额" + WalletApi.money(k.total) + "元，等待对方领取" : "1个红包共" + WalletApi.money(k.total) + "元";
        if (!k.backTime.isEmpty()) sketch += "，已过期退还";
        Map<String, Object> m = new HashMap<>(Map.of("sendUserName", from.nickname, "sendUserHeadPath", from.headPath, "remark", k.remark,
                "receiveSketch", sketch, "describe", sketch, "myReceiveMoney", mine == null ? "0" : mine[1], "receives", receives));
        m.put("totalMoney", WalletApi.money(k.total)); m.put("packNum", k.count);
        return m;
    }
}
