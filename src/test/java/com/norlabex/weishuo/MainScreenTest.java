/*
 * Exercises the app's main screen under Robolectric against the stub server. Accounts are
 * registered through the base class, and other users act through static helpers that call the stub
 * server's HTTP endpoints directly, so their messages, requests and codes reach the logged-in app
 * as a second device's would. Each test then waits for list rows, toasts, dialogs or started
 * intents and builds any started screen from its intent to show that it opens. Scanning is driven
 * by scan, which answers the scanner's album pick and hands its result back to the screen. Group
 * records are added to or removed from the server's map inside synchronized blocks on the server.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.support.v4.app.Fragment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.domain.TopService;
import com.norlabex.weishuo.ui.*;
import com.norlabex.weishuo.ui.activity.AnnouncementActivity;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;
import com.norlabex.weishuo.ui.activity.MyCollectActivity;
import com.norlabex.weishuo.ui.activity.OrderActivity;
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog;
import com.norlabex.weishuo.zxing.ActivityScanerCode;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.MainScreenApi;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B7: the main screen's tabs, conversation list, "+" menu, QR scan, Me, Shop and friend requests. */
public class MainScreenTest extends AppTestBase {

    /** POSTs a JSON body to stubs/server with the given token header; returns the answer. */
    static JSONObject post(String path, String token, JSONObject body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        // Writing the body sends the request; getInputStream throws IOException on an HTTP error
        // status, so a refused call fails the test instead of returning.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another user, on another device, logs in to the backend; returns the session token. */
    static String apiLogin(String phone) throws Exception {
        // Uses the fixed password that account() registers with; the token sits under data in the
        // answer.
        return post("wesay/chat/users/userLogin", null, new JSONObject().put("userName", phone).put("password", "secret1"))
                .getJSONObject("data").getString("token");
    }

    /** Another user, on another device, sends a text message through the IM service. */
    static void imSend(String from, String to, String text) throws Exception {
        // The IM service has its own login; its token goes inside the send body rather than the
        // header, so post is given a null token.
        String token = post("im/login", null, new JSONObject().put("username", from).put("password", "secret1")).getJSONObject("data").getString("token");
        // A nanoTime id keeps each message distinct; the message is serialised to a string inside
        // the outer JSON.
        JSONObject msg = new JSONObject().put("id", "m" + System.nanoTime()).put("to", to).put("type", "TXT").put("chatType", "Chat")
                .put("time", System.currentTimeMillis()).put("attrs", new JSONObject()).put("body", new JSONObject().put("text", text));
        post("im/send", null, new JSONObject().put("token", token).put("msg", msg.toString()));
    }

    /**
     * Registers with the password that apiLogin and imSend log in with.
     */
    static String account() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        return phone;
    }

    static ListView rows(MainActivity main, int count) {
        return await(count + " rows", () -> {
            ListView list = main.findViewById(R.id.list);
            // Yields the list only when the adapter holds exactly the expected count, and null
            // until then.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count ? list : null;
        });
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String name(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row from its data, independent of
        // what is laid out on screen.
        return text(list.getAdapter().getView(position, null, list), R.id.name);
    }

    /** Switches to the Me tab and back, as a person does, so that the conversation list reads again. */
    static ListView reopenList(MainActivity main, int count) {
        click(main, R.id.btn_me);
        click(main, R.id.btn_conversation);
        return rows(main, count);
    }

    @Test
    public void b1_rowsShowServerNickAndMessageAndOpenTheChat() throws Exception {
        String a = account(), b = account();
        // Set on the server before the message, so the row shows the server's nickname rather than
        // the default.
        server.user(b).nickname = "小明";
        MainActivity main = logIn(a, "secret1");
        imSend(b, a, "你好");
        ListView list = rows(main, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.name));
        assertEquals("你好", text(row, R.id.message));
        assertEquals("1", text(row, R.id.unread_msg_number));
        // The same unread count must also appear in the badge found from the screen's content
        // root.
        assertEquals("1", text(main.findViewById(android.R.id.content), R.id.unread_msg_number));

        list.performItemClick(row, 0, 0);
        Intent chat = awaitStarted(ChatActivity.class);
        assertEquals(b, chat.getStringExtra("userId"));
        // Opens a single chat, chat type 1 and not a group, with the sender as userId.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertFalse(chat.getBooleanExtra("isGroup", true));
    }

    @Test
    public void b1_pinnedConversationComesFirst() throws Exception {
        String a = account(), b = account(), c = account();
        MainActivity main = logIn(a, "secret1");
        imSend(b, a, "一");
        rows(main, 1);
        imSend(c, a, "二");
        ListView list = rows(main, 2);
        // Users without a nickname appear as "n" plus their phone; the latest conversation comes
        // first.
        assertEquals("n" + c, name(list, 0));   // the latest first
        // Pinning the older conversation puts it first after the list reads again, ahead of the
        // newer one.
        TopService.getInstance().addTop(b);
        list = reopenList(main, 2);
        assertEquals("n" + b, name(list, 0));
        assertEquals("n" + c, name(list, 1));
    }

    @Test
    public void b1_chatWithMyselfIsRefused() throws Exception {
        String a = account();
        // Sent before the app logs in, as from another of my own devices.
        imSend(a, a, "备忘");   // a note to myself, from another device
        MainActivity main = logIn(a, "secret1");
        ListView list = rows(main, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        awaitToast("不能和自己聊天");
        // Refused with a toast only, so no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void b1_offlineBannerWhileTheChatServerCannotBeReached() throws Exception {
        MainActivity main = logIn(account(), "secret1");
        View banner = main.findViewById(R.id.fl_error_item);
        assertEquals(View.GONE, banner.getVisibility());
        String im = System.getProperty("im.base");
        // Port 1 on localhost, where nothing listens, makes the chat client lose its connection.
        System.setProperty("im.base", "http://127.0.0.1:1/");
        try {
            await("disconnected", () -> !EMClient.getInstance().isConnected());
            // Reopening the list makes it show the connection state in the banner.
            reopenList(main, 0);
            banner = main.findViewById(R.id.fl_error_item);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("无法连接到聊天服务器", text(banner, R.id.tv_connect_errormsg));
        } finally {
            System.setProperty("im.base", im);
        }
        // After the property is restored the client reconnects and the banner hides again.
        await("connected", () -> EMClient.getInstance().isConnected());
        assertEquals(View.GONE, reopenList(main, 0).getRootView().findViewById(R.id.fl_error_item).getVisibility());
    }

    /** Long-presses the row and picks the context menu's item. */
    static void deleteRow(ListView list, int item) {
        // The first laid-out row opens the context menu dialog; the item index picks the action in
        // it.
        list.getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    @Test
    public void b2_deleteConversationWithOrWithoutItsMessages() throws Exception {
        String a = account(), b = account();
        MainActivity main = logIn(a, "secret1");
        imSend(b, a, "你好");
        ListView list = rows(main, 1);
        InviteMessage invite = new InviteMessage();
        invite.setFrom(b);
        invite.setStatus(InviteMessage.InviteMessageStatus.BEINVITEED);
        // An invite from the same user is stored so the test can show that deleting the
        // conversation clears it too.
        new InviteMessgeDao(main).saveMessage(invite);
        assertEquals(1, new InviteMessgeDao(main).getMessagesList().size());

        deleteRow(list, 1);   // 删除会话: the messages stay on the server
        rows(main, 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_msg_number).getVisibility());
        assertTrue(new InviteMessgeDao(main).getMessagesList().isEmpty());
        // Reloading from storage brings the conversation back after a delete without history, and
        // not after a delete with history.
        EMClient.getInstance().chatManager().loadAllConversations();
        list = reopenList(main, 1);

        deleteRow(list, 0);   // 删除会话和聊天记录
        rows(main, 0);
        EMClient.getInstance().chatManager().loadAllConversations();
        reopenList(main, 0);
    }

    @Test
    public void b3_plusMenuOpensNewGroupAddFriendAndScan() throws Exception {
        MainActivity main = logIn(account(), "secret1");
        // Parallel arrays: the i-th menu item must open the i-th screen, and the popup must close
        // after each pick.
        Class<?>[] screens = {NewGroupActivity.class, AddContactActivity.class, ActivityScanerCode.class};
        int[] items = {R.id.item_sendgroup, R.id.item_addfriend, R.id.item_scankey};
        for (int i = 0; i < items.length; i++) {
            ((EaseTitleBar) main.findViewById(R.id.title_bar)).getRightLayout().performClick();
            PopupWindow popup = popup();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            awaitStarted((Class<? extends Activity>) screens[i]);
        }
    }

    static PopupWindow popup() {
        // The latest popup window shown anywhere in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Saves the picture at the URL (a QR code the server issued) as a file on the device. */
    static Uri download(String url) throws Exception {
        // The picture is saved to a temporary file and handed over as a file Uri, as the album
        // pick would return.
        File file = File.createTempFile("qrcode", ".png");
        try (java.io.InputStream in = new URL(url).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return Uri.fromFile(file);
    }

    /** Picks the picture in the scanner that the screen opened and hands its result back to the screen. */
    static void scan(Activity screen, Uri picture) {
        Intent open = awaitStarted(ActivityScanerCode.class);
        ActivityScanerCode scanner = Robolectric.buildActivity(ActivityScanerCode.class, open).setup().get();
        click(scanner, R.id.tv_album);
        // The album button starts a GET_CONTENT pick, answered here with OK and the picture's Uri.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The scanner closes after decoding, and its result is passed to the screen that started
        // it.
        assertTrue(scanner.isFinishing());
        shadowOf(screen).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void b4_scanAUsersCodeOpensTheContactAndAGroupsCodeAsksToJoin() throws Exception {
        String a = account(), b = account();
        // The other user's own QR code, issued with their token; data holds the picture's URL.
        String code = post("wesay/chat/users/getQrcodeUrl", apiLogin(b), new JSONObject()).getString("data");
        StubServer.Group group = group(b);
        MainActivity main = logIn(a, "secret1");

        click(main, R.id.btn_me);
        click(main, R.id.me_scan);
        // A user's code opens that user's contact details.
        scan(main, download(code));
        Intent contact = awaitStarted(ContactDetailActivity.class);
        assertEquals(b, contact.getStringExtra("userName"));

        click(main, R.id.btn_conversation);
        ((EaseTitleBar) main.findViewById(R.id.title_bar)).getRightLayout().performClick();
        popup().getContentView().findViewById(R.id.item_scankey).performClick();
        // A group's code sends a join application, and the app shows a success dialog.
        scan(main, download(MainScreenApi.groupQrCode(server, group.groupId)));
        await("申请成功", () -> ShadowDialog.getLatestDialog() != null && "申请成功".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message)));
        // The group owner sees the application listed with the applicant's default nickname and
        // state "0".
        JSONObject apply = post("wesay/chat/chatgroups/groupApplyList", apiLogin(b), new JSONObject()).getJSONArray("data").getJSONObject(0);
        assertEquals("n" + a, apply.getString("nickName"));
        assertEquals("0", apply.getString("state"));
    }

    static StubServer.Group group(String owner) {
        StubServer.Group g = new StubServer.Group();
        // nanoTime keeps group ids unique across tests.
        g.groupId = "g" + System.nanoTime();
        g.groupName = "同学群";
        g.owner = owner;
        synchronized (server) { server.groups.put(g.groupId, g); }
        return g;
    }

    @Test
    public void b4_unreadablePictureShowsTheAppsMessage() throws Exception {
        // A blank white picture holds no code, so decoding fails with the app's own message.
        java.awt.image.BufferedImage white = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("white", ".png");
        javax.imageio.ImageIO.write(white, "png", file);
        MainActivity main = logIn(account(), "secret1");
        click(main, R.id.btn_me);
        click(main, R.id.me_scan);
        scan(main, Uri.fromFile(file));
        awaitToast("解析二维码失败");
    }

    @Test
    public void b4_codeOfAGroupThatIsGoneIsNotRecognised() throws Exception {
        StubServer.Group group = group(account());
        Uri picture = download(MainScreenApi.groupQrCode(server, group.groupId));
        // Removed after the code is downloaded, so the picture still decodes but the server no
        // longer knows the group.
        synchronized (server) { server.groups.remove(group.groupId); }
        MainActivity main = logIn(account(), "secret1");
        click(main, R.id.btn_me);
        click(main, R.id.me_scan);
        scan(main, picture);
        awaitToast("无法识别的二维码");
    }

    @Test
    public void b5_meTabShowsMeAndEachRowOpensItsScreen() throws Exception {
        String a = account();
        server.user(a).nickname = "阿青";
        // The controller is kept so the test can drive the main screen's lifecycle to its end.
        ActivityController<MainActivity> controller = mainAfterLogIn(a, "secret1");
        MainActivity main = controller.get();
        click(main, R.id.btn_me);
        assertEquals("阿青", text(main.findViewById(android.R.id.content), R.id.nickname));
        assertEquals("之说号：" + server.user(a).wesayCode, text(main.findViewById(android.R.id.content), R.id.tv_wesay));
        // Parallel arrays: each row must start its screen, which is then built from the intent to
        // show it opens.
        int[] rows = {R.id.head_rl, R.id.rl_wallet, R.id.setting, R.id.me_share, R.id.me_shopmal, R.id.me_order,
                R.id.tv_collect, R.id.tv_feedback, R.id.tv_group, R.id.tv_cooperation, R.id.tv_placard};
        Class<?>[] screens = {InformationActivity.class, MineWalletActivity.class, SettingActivity.class, RemindToFrindActivity.class,
                NewsActivity.class, OrderActivity.class, MyCollectActivity.class, RefundActivity.class, GroupPickContactsActivity.class,
                ChatActivity.class, AnnouncementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            Intent open = awaitStarted((Class<? extends Activity>) screens[i]);
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], open).setup();
        }
        click(main, R.id.me_qrcode);
        MyQrcodeAlertDialog qr = (MyQrcodeAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // Opening the QR dialog makes the server issue the user's code.
        await("the code issued", () -> !server.user(a).qrCodePath.isEmpty());
        // the main screen's end lets the Me tab go
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Pending replies are answered first, so none arrives after the screen is destroyed.
        letRequestsAnswer();
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(me));
    }

    @Test
    public void b6_shopTabShowsTheShopPageWithBackAndVerify() throws Exception {
        String a = account();
        // The shop page address comes from the user's server record.
        server.user(a).shopUrl = server.baseUrl() + "shop/index.html";
        MainActivity main = logIn(a, "secret1");
        click(main, R.id.btn_shop);
        WebView web = main.findViewById(R.id.web_detail);
        assertEquals(server.baseUrl() + "shop/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // With history to go back to, the back button must call goBack once on the page rather
        // than leave it.
        shadowOf(web).setCanGoBack(true);
        click(main, R.id.iv_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        click(main, R.id.view_idcard);
        awaitStarted(IdCardVerifyActivity.class);
    }

    @Test
    public void b7_friendAndGroupRequestsReachedFromTheContactsTab() throws Exception {
        String a = account(), b = account(), c = account();
        StubServer.Group group = group(a);
        MainActivity main = logIn(a, "secret1");
        // No red point before any request exists.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.contact_red_point).getVisibility());
        // One friend request from b and one invitation from c into a's group.
        post("wesay/chat/users/friendUserApply", apiLogin(b), new JSONObject().put("userName", b).put("friendUserName", a)
                .put("type", "3").put("remark", "我是小b"));
        post("wesay/chat/chatgroups/invitationEnterGroup", apiLogin(c), new JSONObject().put("groupId", group.groupId)
                .put("invitationUserId", server.user(c).uid).put("userName", c));

        click(main, R.id.btn_contact);
        click(main, R.id.new_friends);
        Intent open = awaitStarted(NewFriendsMsgActivity.class);
        // The new-friends entry opens the request screen with type "1"; the group notices entry
        // opens the same screen.
        assertEquals("1", open.getStringExtra("type"));
        NewFriendsMsgActivity friends = Robolectric.buildActivity(NewFriendsMsgActivity.class, open).setup().get();
        android.support.v7.widget.RecyclerView list = friends.findViewById(R.id.list);
        await("the request", () -> list.getAdapter().getItemCount() == 1);
        // The contacts tab marks the arrival of requests with its red point.
        await("the red point", () -> main.findViewById(R.id.contact_red_point).getVisibility() == View.VISIBLE);

        click(main, R.id.group_notices);
        open = awaitStarted(NewFriendsMsgActivity.class);
        NewFriendsMsgActivity groups = Robolectric.buildActivity(NewFriendsMsgActivity.class, open).setup().get();
        android.support.v7.widget.RecyclerView groupList = groups.findViewById(R.id.list);
        await("the group request", () -> groupList.getAdapter().getItemCount() == 1);

        click(main, R.id.invite_friends);
        Robolectric.buildActivity(InviteContactActivit.class, awaitStarted(InviteContactActivit.class)).setup();
    }
}
