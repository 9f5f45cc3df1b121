/*
 * Robolectric tests that drive the app's red packet and transfer screens against the stub server
 * and check the balances kept on the server's user records. Setup helpers create users who pass
 * the real-name gate with pay password 123456 and make them friends or group members. A send runs
 * as: open the chat, start the screen from an extend-menu item, type the amount, pay through the
 * pay dialog, then hand the result back to the chat. Receivers are reached with switchTo, which
 * changes the logged-in user. Some tests seed packets by posting JSON straight to the server with
 * call.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.RecordAlipayRedbagActivity;
import com.norlabex.weishuo.ui.MineWalletActivity;
import com.norlabex.weishuo.ui.activity.RecordRedbagActivity2;
import com.norlabex.weishuo.ui.GroupRedpackDetailActivity;
import com.norlabex.weishuo.ui.SendMoneysActivity;
import com.norlabex.weishuo.ui.RedpackDetailActivity;
import com.norlabex.weishuo.ui.SendMoneyActivity;
import com.norlabex.weishuo.ui.activity.SendTransferActivity;
import com.norlabex.weishuo.ui.activity.TransferDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Map;

import stubserver.RedpackApi;
import stubserver.StubServer;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs F1-F9: red packets and transfers between users, paid from the balance on stubs/server. */
public class RedpackTest extends AppTestBase {

    /** Chats of earlier tests in this JVM stay subscribed to the app's events; close them as logging out would. */
    @org.junit.Before
    public void closeOldChats() throws Exception {
        // Reads EventBus's private subscriber map by reflection. The map's keys are the registered
        // subscribers. If EventBus renames the field, getDeclaredField throws and every test in
        // the class fails before it starts.
        java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        // The keys are copied into a new list first because unregister removes entries from the
        // same map; iterating the live key set while it shrinks would fail.
        for (Object o : new java.util.ArrayList<>(((java.util.Map<?, ?>) f.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet()))
            if (o instanceof com.norlabex.weishuo.ui.ChatFragment) org.greenrobot.eventbus.EventBus.getDefault().unregister(o);
    }

    /** Friends past the real-name gate with pay password 123456; the first has this balance. */
    static String[] friends(String balance) throws Exception {
        // The stub IM server links the two users so that each can open a one-to-one chat with the
        // other.
        String[] u = gated(2, balance);
        server.im.befriend(u[0], u[1]);
        return u;
    }

    /**
     * Creates n users and fills in the identity fields and the pay password on each server record.
     * Only u[0] gets the given balance. Later tests assert that receivers start from 0.00, for
     * example "0.00" for u[1] after a packet expires.
     */
    static String[] gated(int n, String balance) throws Exception {
        String[] u = users(n);
        for (String p : u) {
            StubServer.User user = server.user(p);
            user.realName = "张三";
            user.idNumber = "350203199001011234";
            // The face path is built per phone under the stub server's base URL.
            user.facePath = server.baseUrl() + "faces/" + p + ".jpg";
            user.payPassword = "123456";
        }
        // The BigDecimal is built from a string so the amount is exact; balance() later rounds it
        // to two places for comparison.
        server.user(u[0]).balance = new BigDecimal(balance);
        return u;
    }

    /**
     * The item is an index in the chat's extend menu. The caller must pass the class of the screen
     * that this entry starts; otherwise awaitStarted waits for a start that never comes. The
     * awaited intent becomes the new activity's intent, so any extras the chat put on it reach
     * that screen.
     */
    static <T extends Activity> T startFromChat(ChatActivity chat, int item, Class<T> type) {
        clickExtendItem(chat, item);
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /** Types the pay password into the PayDialog that the screen shows. */
    static void payWith(FragmentActivity a, String pwd) {
        // The pay dialog is the fragment tagged "1". The helper polls until the fragment exists
        // and its view is inflated. No confirm button is pressed; the tests rely on the six typed
        // digits alone to submit the payment.
        View dialog = await("the pay dialog", () -> {
            DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1");
            return d == null ? null : d.getView();
        });
        ((EditText) dialog.findViewById(R.id.pet_pwd)).setText(pwd);
    }

    /** Hands the finished screen's result back to the chat, as the system does. */
    static void returnResult(ChatActivity chat, Activity from) {
        // The result code and data are read only once the screen is finishing, after it has set
        // them. receiveResult then delivers the launch intent, code and data to the chat's
        // onActivityResult, which is where the group and packet sends continue.
        await("finished", from::isFinishing);
        shadowOf(chat).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps the red packet row and returns the popup that opens. */
    static View tapPacket(ChatActivity chat, int row) {
        // The popup that was already showing is recorded, so that a popup left over from an
        // earlier tap is not taken for the new one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(chat, row).findViewById(R.id.bubble).performClick();
        return await("the red packet popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != before && p.isShowing() ? p.getContentView() : null;
        });
    }

    /**
     * A group chat is opened with chatType 2 and the group id used as both the user id and the
     * group id.
     */
    static ChatActivity openGroup(String groupId) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", groupId)
                .putExtra("chatType", 2).putExtra("isGroup", true).putExtra("groupId", groupId)).setup().get();
    }

    /** Logs in as this member, opens the group and grabs the packet of the first row. */
    static void grab(String phone, String groupId) {
        // Waits until the first row ends with the default packet title and the "open the packet"
        // caption. It then opens the packet and waits on the detail screen for a 3.00 share. That
        // figure is fixed, so the helper fits only a 6.00 packet split into two shares.
        switchTo(phone);
        ChatActivity chat = openGroup(groupId);
        await("the packet row", () -> rowTexts(chat).size() >= 1 && rowTexts(chat).get(0).endsWith("恭喜发财，大吉大利 领取红包"));
        tapPacket(chat, 0).findViewById(R.id.open).performClick();
        GroupRedpackDetailActivity detail = Robolectric.buildActivity(GroupRedpackDetailActivity.class, awaitStarted(GroupRedpackDetailActivity.class)).setup().get();
        await("my share", () -> "3.00".contentEquals(((TextView) detail.findViewById(R.id.tv_take)).getText()));
    }

    /**
     * Sender u[0] pays 6 out of 100, split into 2 shares, to a group of 3, leaving 94.00. u[1] and
     * u[2] each grab 3.00. A later tap by the sender then shows the "too slow, all handed out"
     * text, and the sender's balance stays 94.00.
     */
    @Test
    public void f2_f4_aGroupPacketSplitsIntoSharesUntilNoneIsLeft() throws Exception {
        String[] u = gated(3, "100");
        StubServer.Group g = GroupSettingsTest.group(u);
        logIn(u[0], "pw");
        org.robolectric.android.controller.ActivityController<ChatActivity> sender = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", g.groupId).putExtra("chatType", 2).putExtra("isGroup", true).putExtra("groupId", g.groupId)).setup();
        ChatActivity chat = sender.get();
        // The extend item is clicked again on every poll because the member count loads
        // asynchronously. An intent is accepted only once it carries groupMemberCount 3. Earlier
        // intents taken by getNextStartedActivity are dropped.
        Intent start = await("the member count", () -> {
            clickExtendItem(chat, 17);
            Intent next = shadowOf(chat).getNextStartedActivity();
            return next != null && next.getIntExtra("groupMemberCount", 0) == 3 ? next : null;
        });
        // The accepted intent is used as-is so that SendMoneysActivity receives the member count.
        SendMoneysActivity send = Robolectric.buildActivity(SendMoneysActivity.class, start).setup().get();
        type(send, R.id.et_money, "6");
        type(send, R.id.et_count, "2");
        click(send, R.id.btn_send_money);
        payWith(send, "123456");
        returnResult(chat, send);
        // last() gives the newest message in the group conversation; the packet counts as sent
        // only once the IM status is SUCCESS.
        await("sent", () -> last(g.groupId) != null && last(g.groupId).status() == EMMessage.Status.SUCCESS);
        assertEquals("94.00", balance(u[0]));
        sender.pause().stop().destroy();

        grab(u[1], g.groupId);
        grab(u[2], g.groupId);
        assertEquals("3.00", balance(u[1]));
        assertEquals("3.00", balance(u[2]));
        // Back as the sender, the group is opened again. Both shares are gone, so the popup shows
        // its detail text instead of an open button.
        switchTo(u[0]);
        ChatActivity late = openGroup(g.groupId);
        await("the row", () -> rowTexts(late).size() >= 1);
        assertEquals("手慢了，红包派完了", ((TextView) tapPacket(late, 0).findViewById(R.id.detail)).getText().toString());
        assertEquals("94.00", balance(u[0]));
    }

    /**
     * Logs in as u[0], opens the one-to-one chat with u[1] and sends the given amount with the
     * greeting "新年快乐". It then pays with 123456 and hands the result back to the chat. u must come
     * from friends(), since the chat and the pay password depend on that setup.
     */
    static ChatActivity sendPacket(String[] u, String money) {
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        SendMoneyActivity send = startFromChat(chat, 17, SendMoneyActivity.class);
        type(send, R.id.et_money, money);
        type(send, R.id.et_msg, "新年快乐");
        click(send, R.id.btn_send_money);
        payWith(send, "123456");
        returnResult(chat, send);
        return chat;
    }

    /**
     * 5 is sent from 100, leaving 95.00. The friend sees the sender's display name, "n" followed
     * by the phone, in the popup. Opening the packet moves the whole 5.00 to the friend, whose
     * balance started at zero.
     */
    @Test
    public void f1_f3_aPacketTakenFromTheBalanceIsGrabbedByTheFriend() throws Exception {
        String[] u = friends("100");
        ChatActivity chat = sendPacket(u, "5");
        await("the red packet row", () -> rowTexts(chat).equals(java.util.List.of("新年快乐 领取红包")));
        EMMessage sent = last(u[1]);
        await("sent", () -> sent.status() == EMMessage.Status.SUCCESS);
        assertEquals("95.00", balance(u[0]));

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        await("the row", () -> rowTexts(other).size() == 1);
        View open = tapPacket(other, 0);
        assertEquals("n" + u[0], ((TextView) open.findViewById(R.id.name)).getText().toString());
        open.findViewById(R.id.open).performClick();
        RedpackDetailActivity detail = Robolectric.buildActivity(RedpackDetailActivity.class, awaitStarted(RedpackDetailActivity.class)).setup().get();
        assertEquals("5.00", balance(u[1]));
        ListView list = detail.findViewById(R.id.lv_record);
        await("who took how much", () -> list.getAdapter().getCount() == 1);
        assertTrue(rowText(list, 0).contains("5.00元"));
        // After the grab, the receiver's chat gains a tip row naming the sender.
        await("the tip and the row's state", () -> rowTexts(other).contains("你领取了n" + u[0] + "的红包"));
    }

    /**
     * 12.5 is sent with the remark "房租", taking 100 to 87.50. Unlike a packet, the transfer screen
     * is not handed back to the chat; the test waits for it to finish and for the message to reach
     * SUCCESS. The friend's detail first shows "awaiting confirmation". Tapping tv_ok accepts the
     * transfer: it shows a success toast, credits 12.50, and sends the sender a text message
     * saying the transfer was taken.
     */
    @Test
    public void f8_f9_aTransferFromTheBalanceIsAcceptedByTheFriend() throws Exception {
        String[] u = friends("100");
        logIn(u[0], "pw");
        org.robolectric.android.controller.ActivityController<ChatActivity> sender =
                Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", u[1])).setup();
        ChatActivity chat = sender.get();
        SendTransferActivity send = startFromChat(chat, 23, SendTransferActivity.class);
        type(send, R.id.et_money1, "12.5");
        type(send, R.id.et_msg, "房租");
        click(send, R.id.btn_send_money);
        payWith(send, "123456");
        await("finished", send::isFinishing);
        EMMessage sent = last(u[1]);
        await("sent", () -> sent.status() == EMMessage.Status.SUCCESS);
        assertEquals("87.50", balance(u[0]));
        sender.pause().stop().destroy(); // as logging out closes it

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        await("the row", () -> rowTexts(other).equals(java.util.List.of("¥12.5 备注：房租")));
        row(other, 0).findViewById(R.id.bubble).performClick();
        TransferDetailActivity detail = Robolectric.buildActivity(TransferDetailActivity.class, awaitStarted(TransferDetailActivity.class)).setup().get();
        TextView state = detail.findViewById(R.id.red_name);
        await("waiting", () -> "待确认收款".contentEquals(state.getText()));
        click(detail, R.id.tv_ok);
        awaitToast("领取成功");
        assertEquals("你已收款", state.getText().toString());
        assertEquals("12.50", balance(u[1]));
        // The body is checked for null before the cast, because the newest message may not have a
        // text body yet while the poll runs.
        await("the state message to the sender", () -> "你的转账已被领取".equals(ChatCoreTest.last(u[0]).getBody() == null ? null
                : ((com.hyphenate.chat.EMTextMessageBody) ChatCoreTest.last(u[0]).getBody()).getMessage()));
    }

    /**
     * Both an empty amount and 0 give the same "enter a correct amount" toast. 2000.01 gives the
     * over-2000 toast. The balance stays at 5000.00 because no payment dialog is ever completed.
     */
    @Test
    public void f1_amountEmptyZeroOrOver2000IsRefused() throws Exception {
        String[] u = friends("5000");
        logIn(u[0], "pw");
        SendMoneyActivity send = startFromChat(openChat(u[1]), 17, SendMoneyActivity.class);
        click(send, R.id.btn_send_money);
        awaitToast("请输入正确的金额");
        type(send, R.id.et_money, "0");
        click(send, R.id.btn_send_money);
        awaitToast("请输入正确的金额");
        type(send, R.id.et_money, "2000.01");
        click(send, R.id.btn_send_money);
        awaitToast("单个红包不超过2000元");
        EditText money = send.findViewById(R.id.et_money);
        // setText is used instead of type() so that the following insert goes through the field's
        // input filter as a single edit.
        money.setText("1234");
        money.getText().insert(1, ".");   // it would leave three decimals
        assertEquals("1234", money.getText().toString());
        assertEquals("5000.00", balance(u[0]));
    }

    /**
     * The balance of 3 is below the 5 asked. A wrong password gives its toast. The field is then
     * cleared before the right password is typed, so the second entry counts as a new full input.
     * The field empties again, meaning the password is asked for once more, and the screen stays
     * open with the balance at 3.00.
     */
    @Test
    public void f1_wrongPayPasswordOrTooLowABalanceTakesNothing() throws Exception {
        String[] u = friends("3");
        logIn(u[0], "pw");
        SendMoneyActivity send = startFromChat(openChat(u[1]), 17, SendMoneyActivity.class);
        type(send, R.id.et_money, "5");
        click(send, R.id.btn_send_money);
        payWith(send, "654321");
        awaitToast("支付密码错误");
        EditText pwd = send.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.pet_pwd);
        pwd.setText("");
        pwd.setText("123456");
        await("asked for the password again", () -> pwd.getText().length() == 0);
        assertFalse(send.isFinishing());
        assertEquals("3.00", balance(u[0]));
    }

    /**
     * With 2 members, asking for 3 shares gives a toast and clears the count field. 400.02 in 2
     * shares averages 200.01, over the 200 limit, so tv_tip shows and no pay dialog (tag "1") is
     * created.
     */
    @Test
    public void f2_countOverTheMembersOrAnAverageOver200IsRefused() throws Exception {
        String[] u = gated(2, "1000");
        StubServer.Group g = GroupSettingsTest.group(u);
        logIn(u[0], "pw");
        ChatActivity chat = openGroup(g.groupId);
        Intent start = await("the member count", () -> {
            clickExtendItem(chat, 17);
            Intent next = shadowOf(chat).getNextStartedActivity();
            return next != null && next.getIntExtra("groupMemberCount", 0) == 2 ? next : null;
        });
        SendMoneysActivity send = Robolectric.buildActivity(SendMoneysActivity.class, start).setup().get();
        type(send, R.id.et_count, "3");
        awaitToast("红包个数不能超过群人数");
        assertEquals("", ((EditText) send.findViewById(R.id.et_count)).getText().toString());
        type(send, R.id.et_count, "2");
        type(send, R.id.et_money, "400.02");
        click(send, R.id.btn_send_money);
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_tip).getVisibility());
        assertNull(send.getSupportFragmentManager().findFragmentByTag("1"));
    }

    /**
     * The sent packet's server time is moved back 25 hours (90,000,000 ms), past the 24-hour
     * limit. When the friend opens it, the popup shows the expiry text. The sender is refunded to
     * 100.00 and the friend stays at 0.00.
     */
    @Test
    public void f3_aPacketNotTakenIn24HoursIsExpiredAndReturned() throws Exception {
        String[] u = friends("100");
        sendPacket(u, "5");
        await("sent", () -> last(u[1]) != null && last(u[1]).status() == EMMessage.Status.SUCCESS);
        assertEquals("95.00", balance(u[0]));
        // The message's "orderid" attribute is the key of the packet in the stub's packs map.
        RedpackApi.of(server).packs.get(last(u[1]).getStringAttribute("orderid", "")).time -= 25 * 3600 * 1000L;
        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        await("the row", () -> rowTexts(other).size() == 1);
        assertEquals("该红包已超过24小时", ((TextView) tapPacket(other, 0).findViewById(R.id.liuyan)).getText().toString());
        assertEquals("100.00", balance(u[0]));
        assertEquals("0.00", balance(u[1]));
    }

    /**
     * 6000.01 is both over the balance of 6000 and over 5000, yet the insufficient-balance toast
     * appears, so that check runs first. 5000.01 is within the balance and gets the over-5000
     * toast. Nothing is paid.
     */
    @Test
    public void f8_aTransferOver5000OrOverTheBalanceIsRefused() throws Exception {
        String[] u = friends("6000");
        logIn(u[0], "pw");
        SendTransferActivity send = startFromChat(openChat(u[1]), 23, SendTransferActivity.class);
        type(send, R.id.et_money1, "6000.01");
        click(send, R.id.btn_send_money);
        awaitToast("余额不足");
        type(send, R.id.et_money1, "5000.01");
        click(send, R.id.btn_send_money);
        awaitToast("转账不能超过5000元");
        assertEquals("6000.00", balance(u[0]));
    }

    /** Posts JSON with this user's token, as the app does. */
    static String call(String phone, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("token", server.user(phone).token);
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Joins the text of the whole window through collect, for contains checks on list screens.
     */
    static String screen(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Two Alipay records are put straight into the stub: u[1] receives 5.20 and sends 1.30. The
     * records screen opens on received and shows only 5.20. Menu row 1 switches it to sent, which
     * shows only 1.30.
     */
    @Test
    public void f7_alipayPacketRecordsReceivedAndSent() throws Exception {
        String[] u = friends("0");
        RedpackApi.of(server).aliPacks.add(Map.of("sender", u[0], "receiver", u[1], "money", "5.20", "date", "2026-12-01 10:00"));
        RedpackApi.of(server).aliPacks.add(Map.of("sender", u[1], "receiver", u[0], "money", "1.30", "date", "2026-12-02 10:00"));
        MainActivity main = logIn(u[1], "pw");
        click(main, R.id.btn_me);
        click(main, R.id.rl_wallet);
        Activity wallet = Robolectric.buildActivity(MineWalletActivity.class, awaitStarted(MineWalletActivity.class)).setup().get();
        click(wallet, R.id.rl_apliredbeg);
        Activity records = Robolectric.buildActivity(RecordAlipayRedbagActivity.class, awaitStarted(RecordAlipayRedbagActivity.class)).setup().get();
        await("the packet received", () -> screen(records).contains("5.20") && !screen(records).contains("1.30"));
        click(records, R.id.iv_more);
        // The menu is the latest dialog's RecyclerView. findViewHolderForAdapterPosition returns
        // null until the list is laid out, so both lookups are polled.
        android.support.v7.widget.RecyclerView menu = await("the menu", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        await("row 1", () -> menu.findViewHolderForAdapterPosition(1)).itemView.performClick();
        await("the packet sent", () -> screen(records).contains("1.30") && !screen(records).contains("5.20"));
    }

    /**
     * u[1] has just logged in. u[0] has not, so it is given a token by hand for call to send. In
     * the loop, u[0] sends 8.8 to u[1], who grabs it; then u[1] sends 6.6 to u[0], which is left
     * untaken. The resulting balance is 10 + 8.80 - 6.60 = 12.20.
     */
    @Test
    public void f6_recordsListThePacketsReceivedAndSent() throws Exception {
        String[] u = friends("100");
        server.user(u[1]).balance = new BigDecimal("10");
        MainActivity main = logIn(u[1], "pw");
        server.user(u[0]).token = "t" + u[0];
        String[] by = {u[0], u[1]}, to = {u[1], u[0]}, money = {"8.8", "6.6"};
        for (int i = 0; i < 2; i++) {
            // The "data" field of the pay response is the packet id, which the grab request then
            // uses.
            String id = new org.json.JSONObject(call(by[i], "wesay/redPackChangePay", "{\"target_type\":\"users\",\"target\":[\"" + to[i]
                    + "\"],\"ext\":{\"money\":\"" + money[i] + "\",\"remark\":\"恭喜\",\"packNum\":\"1\",\"payChannel\":\"LqPay\"},"
                    + "\"changePayParam\":{\"userId\":\"" + server.user(by[i]).uid + "\",\"payPassword\":\"123456\"}}")).getString("data");
            if (i == 0) call(u[1], "wesay/chat/messages/rushPersonalRedPack", "{\"redPackId\":\"" + id + "\",\"userId\":\"" + server.user(u[1]).uid + "\"}");
        }
        click(main, R.id.btn_me);
        click(main, R.id.rl_wallet);
        Activity wallet = Robolectric.buildActivity(MineWalletActivity.class, awaitStarted(MineWalletActivity.class)).setup().get();
        click(wallet, R.id.rl_redbeg);
        RecordRedbagActivity2 records = Robolectric.buildActivity(RecordRedbagActivity2.class, awaitStarted(RecordRedbagActivity2.class)).setup().get();
        // The received tab shows the sender's display name followed by a space, and the amount
        // formatted as 8.80.
        await("the packet received", () -> screen(records).contains("n" + u[0] + " ") && screen(records).contains("8.80"));
        click(records, R.id.iv_more);
        android.support.v7.widget.RecyclerView menu = await("the menu", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        await("row 1", () -> menu.findViewHolderForAdapterPosition(1)).itemView.performClick();
        await("the packet sent", () -> screen(records).contains("6.60") && !screen(records).contains("8.80"));
        assertEquals("12.20", balance(u[1]));
        // The old records screen, which nothing opens, reads the same logs.
        com.norlabex.weishuo.ui.RecordRedbagActivity old = Robolectric.buildActivity(com.norlabex.weishuo.ui.RecordRedbagActivity.class).setup().get();
        // Like the newer screen, it opens on received packets.
        await("the old screen's packet received", () -> screen(old).contains("8.80") && !screen(old).contains("6.60"));
        click(old, R.id.iv_more);
        android.support.v7.widget.RecyclerView oldMenu = await("its menu", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        await("row 1", () -> oldMenu.findViewHolderForAdapterPosition(1)).itemView.performClick();
        await("the old screen's packet sent", () -> screen(old).contains("6.60") && !screen(old).contains("8.80"));
    }

    /**
     * u[0] pays 7 in 2 shares to a group of 3, and u[1] and u[2] open the packet through the
     * server directly, getting 7 / 2 = 3.50 each. A packet message is then sent by hand so that
     * the group chat has a row pointing at that packet id. The sender's detail screen lists both
     * takers and the total "2/2 shares, 7.00/7.00".
     */
    @Test
    public void f5_theSenderSeesWhoTookHowMuch() throws Exception {
        String[] u = gated(3, "100");
        StubServer.Group g = GroupSettingsTest.group(u);
        logIn(u[0], "pw");
        String id = new org.json.JSONObject(call(u[0], "wesay/redPackChangePay", "{\"target_type\":\"chatgroups\",\"target\":[\"" + g.groupId
                + "\"],\"ext\":{\"money\":\"7\",\"remark\":\"恭喜\",\"packNum\":\"2\",\"payChannel\":\"LqPay\"},"
                + "\"changePayParam\":{\"userId\":\"" + server.user(u[0]).uid + "\",\"payPassword\":\"123456\"}}")).getString("data");
        for (int i = 1; i < 3; i++) {
            // These members are not logged in, so each is given a token for call to send.
            server.user(u[i]).token = "t" + u[i];
            call(u[i], "wesay/chat/messages/openGroupRedPack", "{\"redPackId\":\"" + id + "\",\"userId\":\"" + server.user(u[i]).uid + "\"}");
        }
        EMMessage packet = EMMessage.createTxtSendMessage("之说红包", g.groupId); // as the chat sends it
        packet.setChatType(EMMessage.ChatType.GroupChat);
        // "orderid" ties the row to the server packet; "isopen" and "redstatu" are left at "0".
        for (String[] a : new String[][]{{"type", "redpack"}, {"orderid", id}, {"title", "恭喜"}, {"isopen", "0"}, {"redstatu", "0"}}) packet.setAttribute(a[0], a[1]);
        com.hyphenate.chat.EMClient.getInstance().chatManager().sendMessage(packet);
        ChatActivity chat = openGroup(g.groupId);
        await("the row", () -> rowTexts(chat).size() == 1);
        tapPacket(chat, 0).findViewById(R.id.query_lucky).performClick();
        GroupRedpackDetailActivity detail = Robolectric.buildActivity(GroupRedpackDetailActivity.class, awaitStarted(GroupRedpackDetailActivity.class)).setup().get();
        ListView list = detail.findViewById(R.id.lv_record);
        await("who took how much", () -> list.getAdapter().getCount() == 2);
        assertTrue(rowText(list, 0).contains("n" + u[1]) && rowText(list, 0).contains("3.50元"));
        assertTrue(rowText(list, 1).contains("n" + u[2]) && rowText(list, 1).contains("3.50元"));
        assertEquals("已领取2/2个，共7.00/7.00元", ((TextView) detail.findViewById(R.id.red_number)).getText().toString());
    }

    /**
     * Opens both detail screens with the packet id "nope". Each passes once the latest dialog has
     * closed after the server's answer; nothing else on the screen is checked.
     */
    @Test
    public void f5_anUnknownPacketLeavesTheDetailScreensEmpty() throws Exception {
        String[] u = friends("0");
        logIn(u[0], "pw");
        for (Class<? extends Activity> type : java.util.List.of(RedpackDetailActivity.class, GroupRedpackDetailActivity.class)) {
            Robolectric.buildActivity(type, new Intent().putExtra("id", "nope").putExtra("mesFrom", u[1]).putExtra("describe", "")).setup();
            await("the answer", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * recreate() destroys and rebuilds the records screen. The menu of the rebuilt screen must
     * still switch to the sent tab and show the 6.60 that u[0] paid.
     */
    @Test
    public void f6_theMenuStillSwitchesAfterTheScreenIsRecreated() throws Exception {
        String[] u = friends("100");
        logIn(u[0], "pw");
        call(u[0], "wesay/redPackChangePay", "{\"target_type\":\"users\",\"target\":[\"" + u[1] + "\"],\"ext\":{\"money\":\"6.6\",\"remark\":\"恭喜\","
                + "\"packNum\":\"1\",\"payChannel\":\"LqPay\"},\"changePayParam\":{\"userId\":\"" + server.user(u[0]).uid + "\",\"payPassword\":\"123456\"}}");
        RecordRedbagActivity2 records = Robolectric.buildActivity(RecordRedbagActivity2.class).setup().recreate().get();
        click(records, R.id.iv_more);
        android.support.v7.widget.RecyclerView menu = await("the menu", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        await("row 1", () -> menu.findViewHolderForAdapterPosition(1)).itemView.performClick();
        await("the packet sent", () -> screen(records).contains("6.60"));
    }

    /**
     * Binds a bean that has a total and a received count but no best-luck count. The received
     * block shows and the best-luck block is hidden.
     */
    @Test
    public void f6_theReceivedCountShowsWithoutABestLuckCount() {
        com.norlabex.weishuo.bean.RedbagMesBean bean = new com.norlabex.weishuo.bean.RedbagMesBean();
        bean.setAllMoney("8.80");
        bean.setReceiveCount("2");
        com.norlabex.weishuo.adapter.viewhold.RedbagTopViewhold top = new com.norlabex.weishuo.adapter.viewhold.RedbagTopViewhold(RuntimeEnvironment.getApplication());
        top.bind(bean);
        assertEquals(View.VISIBLE, top.findViewById(R.id.rl_get).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.rl_best).getVisibility());
    }

    /**
     * 20 is sent from 100, leaving 80.00. The transfer's server time is then moved back 25 hours.
     * The sender reopens the same chat and taps the row, the detail shows "returned (expired)",
     * and the balance is back to 100.00.
     */
    @Test
    public void f9_aTransferNotAcceptedIn24HoursIsReturned() throws Exception {
        String[] u = friends("100");
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        SendTransferActivity send = startFromChat(chat, 23, SendTransferActivity.class);
        type(send, R.id.et_money1, "20");
        click(send, R.id.btn_send_money);
        payWith(send, "123456");
        await("sent", () -> last(u[1]) != null && last(u[1]).status() == EMMessage.Status.SUCCESS);
        assertEquals("80.00", balance(u[0]));
        // "transfer_id" on the message is the key of the transfer in the stub's transfers map.
        RedpackApi.of(server).transfers.get(last(u[1]).getStringAttribute("transfer_id", "")).time -= 25 * 3600 * 1000L;
        ChatActivity again = openChat(u[1]);
        await("the row", () -> rowTexts(again).size() == 1);
        row(again, 0).findViewById(R.id.bubble).performClick();
        TransferDetailActivity detail = Robolectric.buildActivity(TransferDetailActivity.class, awaitStarted(TransferDetailActivity.class)).setup().get();
        await("returned", () -> "已退还（过期）".contentEquals(((TextView) detail.findViewById(R.id.red_name)).getText()));
        assertEquals("100.00", balance(u[0]));
    }

    /**
     * Reads the server record, not the app, and rounds half up to two places: "100" becomes
     * "100.00" and 87.5 becomes "87.50".
     */
    static String balance(String phone) {
        return server.user(phone).balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Inflates a fresh view for position i from the adapter, with no view to reuse, and joins its
     * text. The result therefore reflects the adapter's data rather than whatever row is on
     * screen.
     */
    static String rowText(ListView list, int i) {
        StringBuilder sb = new StringBuilder();
        collect(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }
}
