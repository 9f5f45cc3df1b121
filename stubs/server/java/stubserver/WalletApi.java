// Stand-in for the backend's wallet paths (balance, recharge orders, withdrawals and their fee, records and
// the monthly bill, bank cards and their SMS codes, the Alipay binding, pay password checks), for the payment
// gateways behind them (card pay "epay" with the bank's SMS code, Alipay and WeChat orders: unpaid unless a
// test sets `paid`; Alipay sign-in never authorises) and for the Aliyun bank-card lookup (API.BANKCARD_ALI).
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

public class WalletApi {
    /** A bound bank card. */
    public static class Card { public String bankId, uid, bankName, bankType, bankNo, phone; }
    /** A recharge ("1" Alipay, "2" WeChat, "3" card) or a withdrawal ("0" card, "1" Alipay) of a user. */
    static class Rec {
        String id, uid, type, account, time, auditTime = "", state = "0", smsId;
        BigDecimal amount, fee = BigDecimal.ZERO, balance;
        boolean withdrawal, paid;
    }
    static final Map<StubServer, WalletApi> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Only these four prefixes are recognised, so the card lookup reports every other card number
     * as unknown and binding refuses it, whereas a real bank-card lookup service covers far more
     * banks' number ranges.
     */
    static final String[][] BINS = { // 卡号前缀、银行、卡类型、地区
            {"622202", "中国工商银行", "借记卡", "北京市"}, {"621700", "中国建设银行", "借记卡", "福建省-厦门市"},
            {"622588", "招商银行", "信用卡", "广东省-深圳市"}, {"625955", "中国银行", "信用卡", "上海市"}};

    final StubServer s;
    /** The payment gateways' answer: false (the default) = not paid. Only test code sets it. */
    public boolean paid;
    /** 提现费率 (fee = amount x rate); empty = no rate configured. */
    public String rate = "0.01";
    /** uid -> {支付宝账号, 昵称}: set only by a sign-in that authorises, so here only by test code. */
    public final Map<String, String[]> alipay = new HashMap<>();
    public final List<Card> cards = new ArrayList<>();
    final List<Rec> records = new ArrayList<>();
    final Map<String, Rec> orders = new HashMap<>();

    WalletApi(StubServer s) { this.s = s; }

    public static WalletApi of(StubServer s) { return ALL.computeIfAbsent(s, WalletApi::new); }

    void routes() {
        Map<String, StubServer.Route> r = s.routes;
        r.put("/aliyun/bankcard", p -> lookup(p.getOrDefault("kahao", "")));
        r.put("/wesay/chat/users/getUserBalance", p -> StubServer.ok(money(s.me(p).balance)));
        r.put("/wesay/checkPayPassword", p -> { payPassword(mine(p), p.get("payPassword")); return StubServer.ok(null); });
        StubServer.Route bySms = r.get("/wesay/setOrUpdatePayPassword");
        r.put("/wesay/setOrUpdatePayPassword", p -> {     // 修改：带旧密码；首次设置：带短信验证码
            if (StubServer.empty(p.get("oldPayPassword"))) return bySms.handle(p);
            User u = mine(p);
            payPassword(u, p.get("oldPayPassword"));
            if (!p.getOrDefault("payPassword", "").matches("\\d{6}")) throw new Fail("支付密码为6位数字");
            u.payPassword = p.get("payPassword");
            return StubServer.ok(null);
        });
        // bank cards
        r.put("/wesay/chat/users/getUserBankList", p -> {
            User u = s.me(p);
            List<Map<String, String>> list = new ArrayList<>();
            for (Card c : cards) if (c.uid.equals(u.uid)) list.add(Map.of("bankId", c.bankId, "bankName", c.bankName,
                    "bankType", c.bankType, "bankNo", c.bankNo, "bankEndFourNumber", c.bankNo.substring(c.bankNo.length() - 4), "logo", ""));
            return StubServer.ok(list);
        });
        r.put("/wesay/chat/users/deletedUserBank", p -> { cards.remove(card(s.me(p), p.get("bankId"))); return StubServer.ok(null); });
        r.put("/wesay/sendAddBankSms", p -> {
            s.me(p);
            if (StubServer.empty(p.get("bankNo"))) throw new Fail("请输入卡号");
            return StubServer.ok(s.sendSms(p.get("phone"), "bank"));
        });
        r.put("/wesay/chat/users/addUserBank", p -> {
            User u = s.me(p);
            s.useSms(p.get("randomId"), p.get("randomCode"), p.getOrDefault("phone", ""));
            String no = p.getOrDefault("bankNo", "");
            String[] bin = bin(no);
            if (bin == null) throw new Fail("银行卡号有误");
            if (!"借记卡".equals(bin[2])) throw new Fail("不允许使用信用卡");
            if (!u.realName.equals(p.get("realName"))) throw new Fail("持卡人与实名信息不一致");
            if (cards.stream().anyMatch(c -> c.uid.equals(u.uid) && c.bankNo.equals(no))) throw new Fail("该银行卡已绑定");
            Card c = new Card();
            c.bankId = s.randomHex(8); c.uid = u.uid; c.bankName = bin[1]; c.bankType = bin[2]; c.bankNo = no; c.phone = p.get("phone");
            cards.add(c);
            return StubServer.ok(null);
        });
        // recharge: the order, then the gateway
        r.put("/wesay/appPay", p -> {
            User u = mine(p);
            Rec o = new Rec();
            o.id = s.randomHex(12); o.uid = u.uid; o.type = p.getOrDefault("payType", "");
            o.amount = amount(p.get("totalFee"));
            if (o.amount.signum() <= 0) throw new Fail("金额不能为空");
            String order;
            if ("3".equals(o.type)) {                   // 银行卡：银行给预留手机号发验证码
                Card c = card(u, p.get("bankId"));
                o.account = c.bankNo.substring(c.bankNo.length() - 4);
                o.smsId = s.sendSms(c.phone, "epay");
                order = o.id;
            } else if ("1".equals(o.type)) {
                order = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.id + "&total_amount=" + money(o.amount);
            } else if ("2".equals(o.type)) {
                order = StubServer.GSON.toJson(Map.of("appid", "wxstub", "mch_id", "stub", "prepay_id", o.id,
                        "nonce_str", s.randomHex(8), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", s.randomHex(16)));
            } else throw new Fail("不支持的支付方式");
            orders.put(o.id, o);
            return StubServer.ok(Map.of("orderString", order));
        });
        r.put("/wesay/epay", p -> {                      // refusals answer HTTP 402
            Rec o = orders.get(p.getOrDefault("merOrderNo", ""));
            if (o == null || o.paid || !"3".equals(o.type)) throw new Fail(402, "订单不存在");
            try { s.sms(o.smsId, p.get("smsCode")); } catch (Fail f) { throw new Fail(402, f.getMessage()); }
            if (!paid) throw new Fail(402, "支付未完成");
            User u = user(o.uid);
            o.paid = true; o.time = now(); u.balance = u.balance.add(o.amount); o.balance = u.balance;
            s.smsById.remove(o.smsId);
            records.add(o);
            return StubServer.ok(null);
        });
        r.put("/wesay/chat/users/getRechargeLog", p -> StubServer.ok(Map.of("data", page(p, false))));
        r.put("/wesay/chat/users/getRechargeDetail", p -> {
            Rec o = rec(p.get("rechargeId"), false, s.me(p));
            return StubServer.ok(Map.of("amount", money(o.amount), "rechargeTime", o.time, "rechargeType", channel(o), "balance", money(o.balance)));
        });
        // withdrawal
        r.put("/wesay/chat/users/getPresentationRate", p -> {
            Map<String, String> m = new HashMap<>();
            m.put("balance", money(s.me(p).balance)); m.put("rate", rate);
            return StubServer.ok(m);
        });
        r.put("/wesay/chat/users/getExtractFee", p -> { s.me(p); return StubServer.ok(money(fee(amount(p.get("amount"))))); });
        r.put("/wesay/chat/users/applyPresentation", p -> {
            User u = mine(p);
            payPassword(u, p.get("payPassword"));
            Rec o = new Rec();
            o.id = s.randomHex(12); o.uid = u.uid; o.withdrawal = true; o.type = p.getOrDefault("accountType", "");
            BigDecimal cash = amount(p.get("cashMoney"));   // the fee comes out of it: amount = what is paid out
            if (cash.compareTo(new BigDecimal(100)) < 0) throw new Fail("提现金额不能少于100");
            o.fee = fee(cash);
            o.amount = cash.subtract(o.fee);
            if (cash.compareTo(u.balance) > 0) throw new Fail("可提现金额不足");
            if ("0".equals(o.type)) {
                Card c = card(u, p.get("cashAccount"));
                o.account = c.bankNo.substring(c.bankNo.length() - 4);
            } else if ("1".equals(o.type) && alipay.containsKey(u.uid)) o.account = alipay.get(u.uid)[1];
            else throw new Fail("请选择提现类型（支付宝或者银行卡）");
            u.balance = u.balance.subtract(o.amount).subtract(o.fee);
            o.time = now(); o.balance = u.balance;
            records.add(o);
            return StubServer.ok(null);
        });
        r.put("/wesay/chat/users/getExtractList", p -> StubServer.ok(page(p, true)));
        r.put("/wesay/chat/users/getExtractDetail", p -> {
            Rec o = rec(p.get("extractId"), true, s.me(p));
            return StubServer.ok(Map.of("accountType", channel(o), "cashMoney", money(o.amount), "serviceFee", money(o.fee),
                    "createTime", o.time, "auditTime", o.auditTime, "state", o.state));
        });
        // monthly bill: a header per month (no id) with its totals, then the entries, newest first
        r.put("/wesay/chat/users/getBill", p -> {
            User u = s.me(p);
            List<Rec> mine = mine(u, p.get("yearMonth"), null);
            List<Map<String, String>> rows = new ArrayList<>();
            int size = 20, from = (page(p) - 1) * size;
            for (Rec o : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
                String month = o.time.substring(0, 4) + "年" + o.time.substring(5, 7) + "月";
                if (rows.stream().noneMatch(m -> month.equals(m.get("yearMonth")) && m.get("id") == null)) {
                    BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
                    for (Rec x : mine(u, o.time, null)) if (x.withdrawal) out = out.add(x.amount).add(x.fee); else in = in.add(x.amount);
                    rows.add(Map.of("yearMonth", month, "income", money(in), "expenses", money(out)));
                }
                rows.add(Map.of("id", o.id, "yearMonth", month, "createTime", o.time, "userId", u.uid, "headUrl", u.headPath,
                        "remark", (o.withdrawal ? "提现-" : "充值-") + channel(o), "type", o.withdrawal ? "1" : "0",
                        "amount", o.withdrawal ? "-" + money(o.amount.add(o.fee)) : "+" + money(o.amount)));
            }
            return StubServer.ok(Map.of("records", rows));
        });
        // Alipay binding
        r.put("/wesay/getUserAlipayInfo", p -> {
            String[] a = alipay.getOrDefault(mine(p).uid, new String[]{"", ""});
            return StubServer.ok(Map.of("payAccount", a[0], "payNickName", a[1]));
        });
        r.put("/wesay/getUserAuthInfoStr", p -> StubServer.ok(Map.of("orderString",
                "apiname=com.alipay.account.auth&app_id=stub&method=alipay.open.auth.sdk.code.get&target_id=" + s.me(p).uid)));
        r.put("/wesay/userAuth", p -> { mine(p); throw new Fail("支付宝授权失败"); }); // the sign-in never authorises here
    }

    /** Aliyun's card lookup: showapi_res_code 0 = the call worked; ret_code 0 = the card is known. */
    Map<String, Object> lookup(String no) {
        String[] bin = bin(no);
        Map<String, Object> body = new HashMap<>();
        body.put("ret_code", bin == null ? -1 : 0);
        if (bin != null) { body.put("bankName", bin[1]); body.put("cardType", bin[2]); body.put("area", bin[3]); }
        return Map.of("showapi_res_code", 0, "showapi_res_error", bin == null ? "银行卡号有误" : "", "showapi_res_body", body);
    }

    static String[] bin(String no) {
        if (!no.matches("\\d{16,19}")) return null;
        for (String[] b : BINS) if (no.startsWith(b[0])) return b;
        return null;
    }

    /** The caller, who must be the userId the request names. */
    User mine(Map<String, String> p) {
        User u = s.me(p);
        if (!u.uid.equals(p.get("userId"))) throw new Fail("用户不存在");
        return u;
    }

    User user(String uid) { return s.users.values().stream().filter(u -> u.uid.equals(uid)).findFirst().orElseThrow(); }

    static void payPassword(User u, String pwd) {
        if (u.payPassword.isEmpty()) throw new Fail("请先设置支付密码");
        if (!u.payPassword.equals(pwd)) throw new Fail("支付密码错误");
    }

    Card card(User u, String bankId) {
        for (Card c : cards) if (c.uid.equals(u.uid) && c.bankId.equals(bankId)) return c;
        throw new Fail("银行卡不存在");
    }

    Rec rec(String id, boolean withdrawal, User u) {
        for (Rec o : records) if (o.id.equals(id) && o.withdrawal == withdrawal && o.uid.equals(u.uid)) return o;
        throw new Fail("记录不存在");
    }

    /** A user's records, newest first; month "yyyy-MM..." keeps one month; withdrawal null = both kinds. */
    List<Rec> mine(User u, String month, Boolean withdrawal) {
        List<Rec> l = new ArrayList<>();
        for (Rec o : records) if (o.uid.equals(u.uid) && (withdrawal == null || o.withdrawal == withdrawal)
                && (StubServer.empty(month) || o.time.startsWith(month.substring(0, 7)))) l.add(0, o);
        return l;
    }

    /** One page of recharge or withdrawal records: {pages, records}. */
    Map<String, Object> page(Map<String, String> p, boolean withdrawal) {
        List<Rec> all = mine(s.me(p), p.get("yearMonth"), withdrawal);
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10")), from = (page(p) - 1) * size;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Rec o : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            Map<String, String> m = new HashMap<>(Map.of("id", o.id, "yearMonth", o.time.substring(0, 7), "state", o.state));
            if (withdrawal) m.putAll(Map.of("accountType", channel(o), "cashAccount", o.account, "cashMoney", money(o.amount), "cashTime", o.time));
            else m.putAll(Map.of("rechargeMoney", money(o.amount), "rechargeTime", o.time, "remark", channel(o) + "充值"));
            rows.add(m);
        }
        return Map.of("pages", (all.size() + size - 1) / size, "records", rows);
    }

    static int page(Map<String, String> p) { return Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1"))); }

    static String channel(Rec o) {
        if (o.withdrawal) return "0".equals(o.type) ? "银行卡" : "支付宝";
        return "1".equals(o.type) ? "支付宝" : "2".equals(o.type) ? "微信" : "银行卡";
    }

    BigDecimal fee(BigDecimal amount) {
        if (StubServer.empty(rate)) throw new Fail("手续费率为空，请联系客服");
        return amount.multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal amount(String s) {
        try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { throw new Fail("金额有误"); }
    }

    static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
