package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hyphenate.easeui.domain.CommonService;
import com.norlabex.weishuo.ui.AddBankActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.MineWalletActivity;
import com.norlabex.weishuo.ui.MyAliActivity;
import com.norlabex.weishuo.ui.MyBankcardActivity;
import com.norlabex.weishuo.ui.PaymanagerActivity;
import com.norlabex.weishuo.ui.RechargeActivity;
import com.norlabex.weishuo.ui.RechargeRecordActivity2;
import com.norlabex.weishuo.ui.SettingPayPwdActivity;
import com.norlabex.weishuo.ui.TixianActivity;
import com.norlabex.weishuo.ui.TixianRecordActivity2;
import com.norlabex.weishuo.ui.activity.BillActivity;
import com.norlabex.weishuo.ui.activity.RechargeDetailActivity;
import com.norlabex.weishuo.ui.activity.WithdrawDetailActivity;
import com.norlabex.weishuo.ui.login.FindPwdActivity;
import com.norlabex.weishuo.utils.API;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
    private static WalletApi pay;
    private String phone;
    private StubServer.User user;

    @BeforeClass
    public static void pointTheCardLookupAtTheServer() {
        pay = WalletApi.of(server);
        System.setProperty("api.bankcard", server.baseUrl() + "aliyun/bankcard");
        API.BANKCARD_ALI = System.getProperty("api.bankcard"); // API may have loaded in an earlier test class
    }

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
        user.realName = "张三";
        user.idNumber = "350203199001011234";
        user.facePath = server.baseUrl() + "faces/" + phone + ".jpg";
        user.payPassword = payPassword;
        user.balance = new BigDecimal(balance);
        MainActivity main = logIn(phone, "secret1");
        click(main, R.id.btn_me);
        return open(main, R.id.rl_wallet, MineWalletActivity.class);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    private WalletApi.Card card(String bankNo, String bankName) {
        WalletApi.Card c = new WalletApi.Card();
        c.bankId = "b" + bankNo; c.uid = user.uid; c.bankNo = bankNo; c.bankName = bankName; c.bankType = "借记卡"; c.phone = newPhone();
        pay.cards.add(c);
        return c;
    }

    /** Posts JSON as the logged-in user, as the app does. */
    private String call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", user.token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A paid card recharge and a withdrawal of 100 to that card, made through the server's paths. */
    private void rechargeAndWithdraw(WalletApi.Card c, String amount) throws Exception {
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
        return find(root, TextView.class, t -> t.isShown() && text.contentEquals(t.getText())) != null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int i) {
        await("row " + i, () -> list.findViewHolderForAdapterPosition(i)).itemView.performClick();
    }

    private static RecyclerView dialogList() {
        return await("a list dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
    }

    private static View dialogView(FragmentActivity a) {
        return await("the dialog", () -> {
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1");
            return d == null || d.getView() == null ? null : d.getView();
        });
    }

    /** The year-month picker on top: one year back, or this month; then confirm. */
    private static void pickMonth(boolean yearBack) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker year = find(root, NumberPicker.class, v -> true);
        if (yearBack) {
            year.setValue(year.getValue() - 1);
            shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() + 1, year.getValue());
        }
        find(root, TextView.class, t -> "确定".contentEquals(t.getText())).performClick();
    }

    @Test
    public void g1_walletShowsTheBalanceAndItsMenuOpensTheScreens() throws Exception {
        MineWalletActivity wallet = wallet("123.45", "");
        await("the balance", () -> "123.45".equals(text(wallet, R.id.tv_wallet_money)));
        click(wallet, R.id.iv_more);
        clickRow(dialogList(), 2);
        awaitStarted(PaymanagerActivity.class);
        click(wallet, R.id.iv_more);
        clickRow(dialogList(), 0);
        awaitStarted(TixianRecordActivity2.class);
    }

    @Test
    public void g2_cardRechargeFailsWhileUnpaidAndAddsTheAmountOncePaid() throws Exception {
        MineWalletActivity wallet = wallet("0", "");
        WalletApi.Card c = card("6222021234567890", "中国工商银行");
        RechargeActivity recharge = open(wallet, R.id.tv_chongzhi, RechargeActivity.class);
        click(recharge, R.id.tv_nextstep);
        awaitToast("金额不能为空");
        clickRow(recharge.findViewById(R.id.mRecycleView), 2);
        click(recharge, R.id.tv_nextstep);
        awaitToast("请选择银行卡");
        await("the card list", () -> "请选择充值银行卡".equals(text(recharge, R.id.tv_tixian_bank)));
        click(recharge, R.id.tv_tixian_bank);
        clickRow(dialogList(), 0);
        assertEquals("充值银行卡      7890", text(recharge, R.id.tv_tixian_bank));

        for (boolean paid : new boolean[]{false, true}) {
            pay.paid = paid;
            click(recharge, R.id.tv_nextstep);
            View dialog = dialogView(recharge); // the order is made and the bank has sent its code
            ((EditText) dialog.findViewById(R.id.et_code)).setText(server.lastSmsCode(c.phone));
            dialog.findViewById(R.id.btn_submit).performClick();
            awaitToast(paid ? "充值成功" : "充值失败");
            assertEquals(0, user.balance.compareTo(new BigDecimal(paid ? 100 : 0)));
        }
        assertTrue(recharge.isFinishing());
    }
}
