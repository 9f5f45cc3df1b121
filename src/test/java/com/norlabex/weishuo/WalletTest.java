/*
 * Walks the wallet screens opened from the Me tab against the wallet part of the server: balance,
 * recharge, withdrawal, records, bank cards, the Alipay binding, pay-password management and the
 * monthly bill. Each test first calls wallet, directly or through paymanager, which registers a
 * user, fills in the server-side profile, logs in and opens MineWalletActivity. That call also
 * sets the phone and user fields that the other helpers read. State is shared through pay, whose
 * paid flag and fee rate are reset after each test, and through user, whose balance and pay
 * password tests both set and assert.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hyphenate.easeui.domain.CommonService;
import com.norlabex.weishuo.adapter.MyBankListAdapter;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.AddBankActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.MineWalletActivity;
import com.norlabex.weishuo.ui.MyAliActivity;
import com.norlabex.weishuo.ui.MyBankcardActivity;
import com.norlabex.weishuo.ui.PaymanagerActivity;
import com.norlabex.weishuo.ui.RechargeActivity;
import com.norlabex.weishuo.ui.RechargeRecordActivity;
import com.norlabex.weishuo.ui.RechargeRecordActivity2;
import com.norlabex.weishuo.ui.SettingPayPwdActivity;
import com.norlabex.weishuo.ui.TixianActivity;
import com.norlabex.weishuo.ui.TixianRecordActivity;
import com.norlabex.weishuo.ui.TixianRecordActivity2;
import com.norlabex.weishuo.ui.activity.BillActivity;
import com.norlabex.weishuo.ui.activity.RechargeDetailActivity;
import com.norlabex.weishuo.ui.activity.WithdrawDetailActivity;
import com.norlabex.weishuo.ui.login.FindPwdActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import stubserver.StubServer;
import stubserver.WalletApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1-G13: the wallet from the Me tab, against stubs/server's wallet and payment stand-ins. */
public class WalletTest extends AppTestBase {
    /**
     * The wallet part of the shared server, obtained once for the class; its cards list and alipay
     * map build up across tests, because only paid and rate are reset.
     */
    private static WalletApi pay;
    /**
     * Set by wallet for the current test; card, call and payPasswordBySms read them, so wallet
     * must run first.
     */
    private String phone;
    private StubServer.User user;

    @BeforeClass
    public static void pointTheCardLookupAtTheServer() {
        pay = WalletApi.of(server);
    }

    /**
     * Returns the payment switch to unpaid and the fee rate to 0.01, so a test that changes either
     * one, as g3 does with an empty rate, cannot leak into the next.
     */
    @After
    public void unpaid() {
        pay.paid = false;
        pay.rate = "0.01";
    }

    /** A user past the real-name gate, with a balance and a pay password, logged in and on the wallet screen. */
    private MineWalletActivity wallet(String balance, String payPassword) throws Exception {
        phone = newPhone();
        registerAccount(phone, "secret1");
        user = server.user(phone);
        // Filling in the real name, ID number and face path on the server user gets past the
        // real-name check; the add-card screen later shows 张三 from here.
        user.realName = "张三";
        user.idNumber = "350203199001011234";
        user.facePath = server.baseUrl() + "faces/" + phone + ".jpg";
        user.payPassword = payPassword;
        user.balance = new BigDecimal(balance);
        MainActivity main = logIn(phone, "secret1");
        click(main, R.id.btn_me);
        return open(main, R.id.rl_wallet, MineWalletActivity.class);
    }

    /**
     * Clicks the view with this id and returns the activity it launched, built from the launch
     * intent.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return started(type);
    }

    private static <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /** The wallet's menu: 0 提现记录, 1 充值记录, 2 支付管理. */
    private static void menu(MineWalletActivity wallet, int row) {
        // The more icon opens a list dialog; its rows are clicked through their view holders once
        // the list has laid them out.
        click(wallet, R.id.iv_more);
        clickRow(dialogList(), row);
    }

    private PaymanagerActivity paymanager(String payPassword) throws Exception {
        menu(wallet("0", payPassword), 2);
        return started(PaymanagerActivity.class);
    }

    /**
     * Puts a debit card for the current user on the server; its bankId is b followed by the
     * number, and its own fresh phone is where the server sends the SMS codes for this card.
     */
    private WalletApi.Card card(String bankNo, String bankName) {
        WalletApi.Card c = new WalletApi.Card();
        c.bankId = "b" + bankNo; c.uid = user.uid; c.bankNo = bankNo; c.bankName = bankName; c.bankType = "借记卡"; c.phone = newPhone();
        pay.cards.add(c);
        return c;
    }

    /** Posts JSON as the logged-in user, as the app does. */
    private String call(String path, String json) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST; the token header is what
        // identifies the call as coming from user.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", user.token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A paid card recharge and a withdrawal of 100 to that card, made through the server's paths. */
    private void rechargeAndWithdraw(WalletApi.Card c, String amount) throws Exception {
        // paid is set before the order is made, so epay, given the code the server sent to the
        // card's phone, credits the amount. The withdrawal then asks 100 of it, which at the
        // default rate 0.01 shows up in g5 as 99.00 received plus a 1.00 fee.
        pay.paid = true;
        String order = new JSONObject(call("wesay/appPay", "{\"totalFee\":\"" + amount + "\",\"userId\":\"" + user.uid
                + "\",\"payType\":\"3\",\"bankId\":\"" + c.bankId + "\"}")).getJSONObject("data").getString("orderString");
        call("wesay/epay", "{\"merOrderNo\":\"" + order + "\",\"smsCode\":\"" + server.lastSmsCode(c.phone) + "\"}");
        call("wesay/chat/users/applyPresentation", "{\"accountType\":\"0\",\"cashAccount\":\"" + c.bankId
                + "\",\"cashMoney\":\"100\",\"payPassword\":\"" + user.payPassword + "\",\"userId\":\"" + user.uid + "\"}");
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type, Predicate<V> ok) {
        if (type.isInstance(root) && ok.test((V) root)) return (V) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type, ok);
                if (v != null) return v;
            }
        return null;
    }

    private static boolean shows(View root, String text) {
        // isShown also checks the parents, so text inside a hidden container does not count as
        // shown.
        return find(root, TextView.class, t -> t.isShown() && text.contentEquals(t.getText())) != null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int i) {
        // await keeps polling until the holder for position i exists, because RecyclerView creates
        // holders only for rows it has laid out.
        await("row " + i, () -> list.findViewHolderForAdapterPosition(i)).itemView.performClick();
    }

    private static RecyclerView dialogList() {
        return await("a list dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
    }

    private static View dialogView(FragmentActivity a) {
        return await("the dialog", () -> {
            // The dialog fragment is looked up by the tag 1; the fragment or its view may still be
            // missing right after the click, so returning null keeps await polling.
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1");
            return d == null || d.getView() == null ? null : d.getView();
        });
    }

    /** The year-month picker on top: one year back, or this month; then confirm. */
    private static void pickMonth(boolean yearBack) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first NumberPicker found depth-first is taken as the year column.
        NumberPicker year = find(root, NumberPicker.class, v -> true);
        if (yearBack) {
            year.setValue(year.getValue() - 1);
            // setValue alone does not notify the change listener, so the picker's listener is
            // called by hand, with the old value one above the new.
            shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() + 1, year.getValue());
        }
        find(root, TextView.class, t -> "确定".contentEquals(t.getText())).performClick();
    }

    @Test
    public void g1_walletShowsTheBalanceAndItsMenuOpensTheScreens() throws Exception {
        MineWalletActivity wallet = wallet("123.45", "");
        await("the balance", () -> "123.45".equals(text(wallet, R.id.tv_wallet_money)));
        menu(wallet, 2);
        awaitStarted(PaymanagerActivity.class);
        menu(wallet, 0);
        awaitStarted(TixianRecordActivity2.class);
    }

    @Test
    public void g2_cardRechargeFailsWhileUnpaidAndAddsTheAmountOncePaid() throws Exception {
        MineWalletActivity wallet = wallet("0", "");
        // The card is put on the server before the recharge screen opens, so the card list the
        // screen loads includes it.
        WalletApi.Card c = card("6222021234567890", "中国工商银行");
        RechargeActivity recharge = open(wallet, R.id.tv_chongzhi, RechargeActivity.class);
        click(recharge, R.id.tv_nextstep);
        awaitToast("金额不能为空");
        // The paid pass below credits exactly 100, so this third preset in the amount grid is the
        // 100 one.
        clickRow(recharge.findViewById(R.id.mRecycleView), 2);
        click(recharge, R.id.tv_nextstep);
        awaitToast("请选择银行卡");
        // The prompt changing to 请选择充值银行卡 shows the cards have loaded, so the picker will have a
        // row 0.
        await("the card list", () -> "请选择充值银行卡".equals(text(recharge, R.id.tv_tixian_bank)));
        click(recharge, R.id.tv_tixian_bank);
        clickRow(dialogList(), 0);
        // The chosen card is shown by its last four digits, 7890 from 6222021234567890.
        assertEquals("充值银行卡      7890", text(recharge, R.id.tv_tixian_bank));

        // The same order flow runs twice on one screen: unpaid must report failure and leave the
        // balance at 0, and paid must credit 100 and close the screen.
        for (boolean paid : new boolean[]{false, true}) {
            pay.paid = paid;
            click(recharge, R.id.tv_nextstep);
            View dialog = dialogView(recharge); // the order is made and the bank has sent its code
            ((EditText) dialog.findViewById(R.id.et_code)).setText(server.lastSmsCode(c.phone));
            dialog.findViewById(R.id.btn_submit).performClick();
            awaitToast(paid ? "充值成功" : "充值失败");
            // compareTo is used instead of equals, since BigDecimal equals also compares scale, so
            // 100 and 100.00 would differ.
            assertEquals(0, user.balance.compareTo(new BigDecimal(paid ? 100 : 0)));
        }
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void g2_alipayAndWechatRechargesAreNotPaid() throws Exception {
        RechargeActivity recharge = open(wallet("0", ""), R.id.tv_chongzhi, RechargeActivity.class);
        // Row 0 is picked so the amount check passes and only the payment channel decides the
        // outcome.
        clickRow(recharge.findViewById(R.id.mRecycleView), 0);
        click(recharge, R.id.rl_pay_zfb);
        click(recharge, R.id.tv_nextstep);
        awaitToast("用户取消操作，充值失败");
        click(recharge, R.id.rl_pay_wx);
        click(recharge, R.id.tv_nextstep);
        // The app id stored on CommonService changing to wxstub shows the WeChat order was
        // created; no payment follows, so the balance stays 0.
        await("the WeChat order", () -> "wxstub".equals(CommonService.getInstance().getAppId()));
        assertEquals(0, user.balance.signum());
        assertFalse(recharge.isFinishing());
    }

    /**
     * Waits for both of the screen's init flags, because the fee rate and the cards arrive
     * separately; with pickCard set, row 0 (the first card) is then chosen from the card dialog.
     */
    private TixianActivity tixian(MineWalletActivity wallet, boolean pickCard) {
        TixianActivity tixian = open(wallet, R.id.tv_tixian, TixianActivity.class);
        await("the rate and the cards", () -> tixian.isresponseBeanInit() && tixian.isresponseUserbankInit());
        if (pickCard) {
            click(tixian, R.id.tv_tixian_bank);
            clickRow(dialogList(), 0);
        }
        return tixian;
    }

    /**
     * Enters the amount, opens the pay-password dialog and fills in the password. The wait for a
     * fee other than ¥0 makes sure the rate has been applied first. Callers click nothing more
     * before awaiting the result, so entering the password is what sends the withdrawal.
     */
    private static void confirmWithdrawal(TixianActivity tixian, String amount, String payPassword) {
        type(tixian, R.id.et_money, amount);
        click(tixian, R.id.tv_nextstep);
        View dialog = dialogView(tixian);
        await("the fee", () -> !"额外扣除¥0元服务费".equals(((TextView) dialog.findViewById(R.id.tv_server_price)).getText().toString()));
        ((EditText) dialog.findViewById(R.id.pet_pwd)).setText(payPassword);
    }

    @Test
    public void g3_withdrawToACardTakesTheAmountAndTheFee() throws Exception {
        MineWalletActivity wallet = wallet("300", "135790");
        card("6217001234560001", "中国建设银行");
        TixianActivity tixian = tixian(wallet, true);
        assertEquals("可提现金额300.00元\n手续费率0.01", text(tixian, R.id.tv_tixiandes));
        // An Alipay account is bound first so the Alipay list has a row; dismissing it without a
        // pick is then the only thing that could change the selection.
        pay.alipay.put(user.uid, new String[]{"zhangsan@example.com", "三哥"});
        click(tixian, R.id.tv_tixian_zfb);   // the Alipay list closed without a pick keeps the card
        dialogList();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("提现银行卡      0001", text(tixian, R.id.tv_tixian_bank));
        confirmWithdrawal(tixian, "100", "135790");
        // The fee is 100 × 0.01 = 1.00. The balance then falls from 300 to 200, by 100 only, so
        // the fee comes out of the amount; g5 shows 99.00 reaching the card.
        assertEquals("额外扣除¥1.00元服务费", ((TextView) dialogView(tixian).findViewById(R.id.tv_server_price)).getText().toString());
        awaitToast("提现成功");
        assertEquals(0, user.balance.compareTo(new BigDecimal("200")));
        // The record list, read from the server with the user's token, labels the entry as a
        // bank-card withdrawal.
        assertTrue(call("wesay/chat/users/getExtractList", "{}").contains("\"accountType\":\"银行卡\""));
    }

    @Test
    public void g3_withdrawAllIsTakenWithTheFeeOutOfIt() throws Exception {
        MineWalletActivity wallet = wallet("300", "135790");
        card("6217001234560001", "中国建设银行");
        TixianActivity tixian = tixian(wallet, true);
        // Withdraw-all fills et_money, and that same text is submitted; the balance ending at zero
        // shows the fee is taken from within the 300, not added on top.
        click(tixian, R.id.tv_tixianall);
        confirmWithdrawal(tixian, text(tixian, R.id.et_money), "135790");
        awaitToast("提现成功");
        assertEquals(0, user.balance.signum());
    }

    @Test
    public void g3_under100OverTheBalanceAWrongPayPasswordOrNoFeeRateAreRefused() throws Exception {
        MineWalletActivity wallet = wallet("150", "135790");
        card("6217001234560001", "中国建设银行");
        TixianActivity tixian = tixian(wallet, true);
        // Both 99.5 and a lone dot must show the minimum-amount message in a dialog; dialogs are
        // reset first, so the one checked comes from this click.
        for (String notEnough : new String[]{"99.5", "."}) {
            ShadowDialog.reset();
            type(tixian, R.id.et_money, notEnough);
            click(tixian, R.id.tv_nextstep);
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提现金额不能少于100"));
        }
        type(tixian, R.id.et_money, "150.01");
        click(tixian, R.id.tv_nextstep);
        awaitToast("提现金额不能大于可提现金额");
        confirmWithdrawal(tixian, "100", "135791");
        awaitToast("支付密码错误");

        // With the server returning an empty rate, a freshly opened screen must refuse before
        // asking for the password, and the balance stays at 150.
        pay.rate = "";
        TixianActivity noRate = tixian(wallet, true);
        type(noRate, R.id.et_money, "100");
        click(noRate, R.id.tv_nextstep);
        awaitToast("手续费率为空，请连续客服");
        assertEquals(0, user.balance.compareTo(new BigDecimal("150")));

        // The first screen still holds the old 150 balance and the 0.01 rate, so its own checks
        // pass and only the server's balance check can refuse.
        pay.rate = "0.01";
        user.balance = new BigDecimal("99");   // spent elsewhere since the screen read the balance
        confirmWithdrawal(tixian, "100", "135790");
        awaitToast("可提现金额不足");
        assertFalse(tixian.isFinishing());
    }

    @Test
    public void g3_withdrawToAlipayOnlyOnceAnAccountIsBound() throws Exception {
        MineWalletActivity wallet = wallet("300", "135790");
        TixianActivity tixian = tixian(wallet, false);
        click(tixian, R.id.tv_tixian_zfb);
        awaitToast("授权失败");
        pay.alipay.put(user.uid, new String[]{"zhangsan@example.com", "三哥"});
        click(tixian, R.id.tv_tixian_zfb);
        clickRow(dialogList(), 0);
        assertEquals("提现支付宝账户      *三哥", text(tixian, R.id.tv_tixian_zfb));
        confirmWithdrawal(tixian, "200", "135790");
        awaitToast("提现成功");
        assertEquals(0, user.balance.compareTo(new BigDecimal("100")));
    }

    @Test
    public void g4_rechargeRecordsTheirDetailAndTheMonthFilter() throws Exception {
        MineWalletActivity wallet = wallet("0", "135790");
        // One paid recharge of 300 and one withdrawal of 100 are made on the server before the
        // records screen opens; only the recharge may appear here.
        rechargeAndWithdraw(card("6222021234567890", "中国工商银行"), "300");
        menu(wallet, 1);
        RechargeRecordActivity2 records = started(RechargeRecordActivity2.class);
        RecyclerView list = await("the list", () -> records.findViewById(R.id.recycler_view));
        await("the recharge", () -> list.getAdapter().getItemCount() == 1 && shows(list, "银行卡充值") && shows(list, "300.00"));
        clickRow(list, 0);
        RechargeDetailActivity detail = started(RechargeDetailActivity.class);
        await("the detail", () -> "+300.00".equals(text(detail, R.id.tv_money)));
        assertEquals("银行卡", text(detail, R.id.tv_origin));
        assertEquals("￥300.00", text(detail, R.id.tv_amount));

        click(records, R.id.tv_filter);
        // A year back must empty the list, and this month must bring the recharge back, so the
        // list is queried by the picked month.
        pickMonth(true);
        await("no recharge a year ago", () -> list.getAdapter().getItemCount() == 0);
        click(records, R.id.tv_filter);
        pickMonth(false);
        await("this month's recharge", () -> list.getAdapter().getItemCount() == 1);
        // recreated (a rotation, say): the restored list still takes the month filter
        RechargeRecordActivity2 again = Robolectric.buildActivity(RechargeRecordActivity2.class).setup().recreate().get();
        RecyclerView restored = again.findViewById(R.id.recycler_view);
        await("the restored list", () -> restored.getAdapter().getItemCount() == 1);
        click(again, R.id.tv_filter);
        pickMonth(true);
        await("no recharge a year ago", () -> restored.getAdapter().getItemCount() == 0);
        // the old list screen (nothing in the app opens it any more) reads the same path
        RechargeRecordActivity old = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        await("the old list", () -> ((RecyclerView) old.findViewById(R.id.mRecycleView)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void g5_withdrawalRecordsAndTheirDetail() throws Exception {
        MineWalletActivity wallet = wallet("0", "135790");
        rechargeAndWithdraw(card("6222021234567890", "中国工商银行"), "300");
        menu(wallet, 0);
        TixianRecordActivity2 records = started(TixianRecordActivity2.class);
        RecyclerView list = await("the list", () -> records.findViewById(R.id.recycler_view));
        // 100 requested at rate 0.01: 99.00 reaches the card and 1.00 is the fee; 7890 is the
        // card's last four digits, and the new entry is still 审核中.
        await("the withdrawal", () -> shows(list, "提现到银行卡尾数（7890)") && shows(list, "审核中") && shows(list, "99.00"));
        clickRow(list, 0);
        WithdrawDetailActivity detail = started(WithdrawDetailActivity.class);
        await("the detail", () -> "99.00".equals(text(detail, R.id.tv_money)));
        assertEquals("提现到银行卡", text(detail, R.id.tv_to));
        assertEquals("1.00", text(detail, R.id.tv_service));
        // Same restore and month-filter check as for recharges; then the older records screen must
        // find the one entry too.
        TixianRecordActivity2 again = Robolectric.buildActivity(TixianRecordActivity2.class).setup().recreate().get();
        RecyclerView restored = again.findViewById(R.id.recycler_view);
        await("the restored list", () -> restored.getAdapter().getItemCount() == 1);
        click(again, R.id.tv_filter);
        pickMonth(true);
        await("no withdrawal a year ago", () -> restored.getAdapter().getItemCount() == 0);
        TixianRecordActivity old = Robolectric.buildActivity(TixianRecordActivity.class).setup().get();
        await("the old list", () -> ((RecyclerView) old.findViewById(R.id.mRecycleView)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void g6_deletingACardLeavesTheOtherOnScreenAndOnTheServer() throws Exception {
        MineWalletActivity wallet = wallet("0", "");
        WalletApi.Card first = card("6222021234560001", "中国工商银行"), second = card("6217001234560002", "中国建设银行");
        MyBankcardActivity cards = open(wallet, R.id.rl_bankcard, MyBankcardActivity.class);
        RecyclerView list = cards.findViewById(R.id.mRecycleView);
        await("two cards", () -> list.getAdapter().getItemCount() == 2);
        clickRow(list, 1);
        RecyclerView menu = dialogList();
        clickRow(menu, 0);
        awaitToast("删除成功");
        assertFalse(menu.hasPendingAdapterUpdates());   // the dialog's list is not told of the removal
        assertEquals(1, list.getAdapter().getItemCount());
        // The remaining row must be the first card, so the adapter removed the clicked row and not
        // another one.
        assertEquals(first.bankNo, ((MyBankListAdapter) list.getAdapter()).get(0).getBankNo());
        assertTrue(pay.cards.contains(first));
        assertFalse(pay.cards.contains(second));
    }

    @Test
    public void g7_addADebitCardWithTheBanksSmsCodeButNoCreditCard() throws Exception {
        MineWalletActivity wallet = wallet("0", "");
        AddBankActivity add = open(open(wallet, R.id.rl_bankcard, MyBankcardActivity.class), R.id.tv_addbankcard, AddBankActivity.class);
        assertEquals("张三", text(add, R.id.et_name));
        // This number must be refused as a credit card before step 2 opens.
        type(add, R.id.et_cardnum, "6225881234567890");
        click(add, R.id.bindbank);
        awaitToast("不允许使用信用卡");
        type(add, R.id.et_cardnum, "6217001234567890");
        click(add, R.id.bindbank);
        await("step 2", () -> add.findViewById(R.id.ll_second_setp).isShown());
        assertEquals("中国建设银行", text(add, R.id.et_bank_name));
        click(add, R.id.et_zhiye);
        clickRow(dialogList(), 1);
        String bankPhone = newPhone();
        type(add, R.id.et_phone, bankPhone);
        click(add, R.id.tvGetcode);
        // The code request is confirmed in a dialog first; the code goes to the phone typed in for
        // the bank, not to the account phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.relaSure).performClick();
        String code = awaitSms(bankPhone, add, R.id.tvGetcode);
        // A wrong code (the real one with 0 appended) first meets the agreement check; after
        // agreeing, it meets the code check, and the screen stays open.
        type(add, R.id.et_code, code + "0");
        click(add, R.id.bindbank);
        awaitToast("请阅读用户协议并点击同意协议");
        ((CompoundButton) add.findViewById(R.id.rb_agree)).setChecked(true);
        click(add, R.id.bindbank);
        awaitToast("验证码错误");
        assertFalse(add.isFinishing());
        type(add, R.id.et_code, code);
        click(add, R.id.bindbank);
        awaitToast("添加成功");
        // The new card is the last entry in the server's list, bound to this user and carrying the
        // bank name found in step 2.
        WalletApi.Card added = pay.cards.get(pay.cards.size() - 1);
        assertEquals(user.uid + " 6217001234567890 中国建设银行", added.uid + " " + added.bankNo + " " + added.bankName);
    }

    @Test
    public void g8_alipaySignInDoesNotAuthoriseABoundAccountShowsWithReplace() throws Exception {
        MineWalletActivity wallet = wallet("0", "");
        MyAliActivity ali = open(wallet, R.id.rl_alipay, MyAliActivity.class);
        await("not bound", () -> "未绑定支付宝账号".equals(text(ali, R.id.tv_bind_user)));
        click(ali, R.id.rl_bind);
        awaitToast("授权失败");
        pay.alipay.put(user.uid, new String[]{"zhangsan@example.com", "三哥"});
        // A fresh screen opened after the account is put on the server must show the bound name 三哥
        // and the replace action.
        MyAliActivity bound = open(wallet, R.id.rl_alipay, MyAliActivity.class);
        await("bound", () -> "绑定支付宝账号：三哥".equals(text(bound, R.id.tv_content)));
        assertTrue(bound.findViewById(R.id.tv_replace).isShown());
        // Toasts are cleared so the wait below can only match one raised by the replace click, not
        // the earlier toast with the same text.
        ShadowToast.reset();
        click(bound, R.id.tv_replace);
        awaitToast("授权失败");
    }

    @Test
    public void g9_withoutAPayPasswordPaymentManagementOffersToSetOne() throws Exception {
        PaymanagerActivity pm = paymanager("");
        assertEquals("设置支付密码", text(pm, R.id.tv_editpaypwd));
        assertFalse(pm.findViewById(R.id.tv_forgetpaypwd).isShown());
        click(pm, R.id.tv_editpaypwd);
        assertEquals("2", awaitStarted(FindPwdActivity.class).getStringExtra("type"));
    }

    @Test
    public void g10_changeThePayPasswordAfterTheOldOne() throws Exception {
        PaymanagerActivity pm = paymanager("135790");
        assertEquals("修改支付密码", text(pm, R.id.tv_editpaypwd));
        SettingPayPwdActivity set = open(pm, R.id.tv_editpaypwd, SettingPayPwdActivity.class);
        // A wrong old password is rejected as soon as it is typed, with no submit click; the
        // correct one reveals the new-password fields.
        type(set, R.id.pe_pwd_old, "111111");
        awaitToast("支付密码错误");
        type(set, R.id.pe_pwd_old, "135790");
        await("the new password field", () -> set.findViewById(R.id.pe_pwd_new).isShown());
        type(set, R.id.pe_pwd_new, "246802");
        type(set, R.id.pe_pwd_sure, "246801");
        awaitToast("两次输入的密码不一致，请重新输入");
        type(set, R.id.pe_pwd_sure, "246802");
        // Matching entries bring up a confirm dialog and then the slider; the server stores the
        // new password only after both.
        ShadowDialog.getLatestDialog().findViewById(R.id.relaSure).performClick();
        passSlider();
        await("the new pay password", () -> "246802".equals(user.payPassword));
    }

    /**
     * Opens the SMS screen from the given payment-management button, checks that the account phone
     * is already filled in, and enters the code the server sent; callers supply the passwords and
     * submit.
     */
    private FindPwdActivity payPasswordBySms(PaymanagerActivity pm, int button) {
        FindPwdActivity find = open(pm, button, FindPwdActivity.class);
        assertEquals(phone, text(find, R.id.etPhone));
        click(find, R.id.tvGetcode);
        passSliderAndConfirm();
        type(find, R.id.etCode, awaitSms(phone, find, R.id.tvGetcode));
        return find;
    }

    @Test
    public void g11_recoverTheForgottenPayPasswordBySms() throws Exception {
        FindPwdActivity find = payPasswordBySms(paymanager("135790"), R.id.tv_forgetpaypwd);
        type(find, R.id.etPassword, "975310");
        type(find, R.id.etRePassword, "975310");
        click(find, R.id.register);
        await("the recovered pay password", () -> "975310".equals(user.payPassword));
    }

    @Test
    public void g12_setAFirstPayPasswordBySmsBothEntriesMustMatch() throws Exception {
        FindPwdActivity find = payPasswordBySms(paymanager(""), R.id.tv_editpaypwd);
        // Four digits break the six-digit rule, which is checked on the spot, so the latest toast
        // is read without waiting.
        type(find, R.id.etPassword, "1122");
        type(find, R.id.etRePassword, "1122");
        click(find, R.id.register);
        assertEquals("支付密码为6位数字", ShadowToast.getTextOfLatestToast());
        type(find, R.id.etPassword, "112233");
        type(find, R.id.etRePassword, "112234");
        click(find, R.id.register);
        awaitToast("两次密码不一致请重新输入");
        type(find, R.id.etRePassword, "112233");
        click(find, R.id.register);
        // Success updates both the server and the app's stored flag, which reads 1 once a pay
        // password exists.
        await("the app knows a pay password is set", () -> "1".equals(UserInfo.getInstance().isHavePayPassword()));
        assertEquals("112233", user.payPassword);
    }

    @Test
    public void g13_monthlyBillWithTotalsAndTheMonthFilter() throws Exception {
        MineWalletActivity wallet = wallet("0", "135790");
        WalletApi.Card c = card("6222021234567890", "中国工商银行");
        for (int i = 0; i < 10; i++) rechargeAndWithdraw(c, "300");   // 20 entries: one full page
        // Ten rounds give 3000.00 income and 1000.00 spending this month; the list holds the 20
        // entries plus one month header row, 21 in all.
        BillActivity bill = open(wallet, R.id.tv_bill, BillActivity.class);
        RecyclerView list = await("the list", () -> bill.findViewById(R.id.recycler_view));
        await("the month and its entries", () -> list.getAdapter().getItemCount() == 21 && shows(list, "收入 ¥3000.00")
                && shows(list, "支出 ¥1000.00") && shows(list, "+300.00") && shows(list, "-100.00"));
        for (int i = 0; i < 2; i++) {   // the next page is empty: it adds no row and ends loading more
            // Scrolling far past the end triggers the next page; the pause lets that request start
            // before waiting for OkHttp to have no calls running.
            list.scrollBy(0, 1000000);
            Thread.sleep(200);
            await("the page", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        }
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollBy(0, -1000000);
        // Row 0 is the month header, and clicking it opens the month picker.
        clickRow(list, 0);
        pickMonth(true);
        // A year back has no entries, so only the header remains, with zero spending.
        await("an empty month", () -> list.getAdapter().getItemCount() == 1 && shows(list, "支出 ¥0"));
    }
}
