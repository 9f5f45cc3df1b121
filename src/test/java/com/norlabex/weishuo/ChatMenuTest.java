/*
 * Robolectric tests of the long-press menu on chat messages: which items it lists for a row, and
 * what each chosen item does to the chat, the friend's copy, the stub server and the device. A
 * long-press starts ContextMenuActivity, which menu builds from the started intent. items reads
 * the menu's visible texts, and choose taps one, returns the menu's result to the chat and resumes
 * the chat fragment. imSend and post put messages into the IM service as another device, with
 * chosen times and attributes, and forwardTo drives the forward screen to a friend. The chat
 * helpers come from ChatCoreTest and ChatMediaTest.
 */
package com.norlabex.weishuo;

import com.bumptech.glide.Glide;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.ExpressionService;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.ContextMenuActivity;
import com.norlabex.weishuo.ui.ForwardMessageActivity;

import org.json.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.ChatApi;
import stubserver.MainScreenApi;
import stubserver.PagesApi;
import stubserver.StubServer;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static com.norlabex.weishuo.ChatMediaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job C11: every action of the message long-press menu, and the rules of what it offers. */
public class ChatMenuTest extends AppTestBase {

    /** Glide is one object for the whole JVM: empty the pictures (and pooled bitmaps) that earlier tests left in it. */
    @Before
    public void emptyGlide() {
        // Glide clears memory only on the main thread, which is where Robolectric runs this
        // method.
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        // answers to the screens of earlier tests, asked after the new install dropped their token, end their
        // session (retCode 500333): let them come in before this test logs in
        await("earlier requests answered", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /** Another device of this user sends the message (id, to, type, chatType, time, body, attrs) through the IM service. */
    static void imSend(String from, JSONObject msg) throws Exception {
        // Logs in over HTTP as the sender to get a token, then posts the message, turned into a
        // string, under msg.
        String token = post("im/login", new JSONObject().put("username", from).put("password", "pw")).getJSONObject("data").getString("token");
        post("im/send", new JSONObject().put("token", token).put("msg", msg.toString()));
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        // A plain HttpURLConnection, outside OkHttp, so these requests are never counted by the
        // dispatcher the @Before waits on.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // With doOutput set, writing the body makes the request a POST. getInputStream reads the
        // whole JSON answer and throws on an HTTP error status.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Long-presses the row's bubble and opens the menu that the chat starts. */
    static ContextMenuActivity menu(ChatActivity chat, int position) {
        // The long-press makes the chat start the menu. Robolectric does not create started
        // activities, so the started intent is used to build it here.
        row(chat, position).findViewById(R.id.bubble).performLongClick();
        return Robolectric.buildActivity(ContextMenuActivity.class, awaitStarted(ContextMenuActivity.class)).setup().get();
    }

    /** The menu's items that show. */
    static List<String> items(ContextMenuActivity menu) {
        List<String> items = new ArrayList<>();
        ViewGroup container = menu.findViewById(R.id.layout_container);
        collectItems(container, items);
        return items;
    }

    static void collectItems(View v, List<String> items) {
        // A hidden view hides its whole subtree, so the walk stops there. Texts are gathered depth
        // first in layout order, the order the tests compare against.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) items.add(((TextView) v).getText().toString());
        // The loop condition stops at once for views that are not ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collectItems(((ViewGroup) v).getChildAt(i), items);
    }

    /** Taps the item with this text and hands the menu's answer back to the chat. */
    static void choose(ChatActivity chat, ContextMenuActivity menu, String item) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the item, ignoring case. The
        // first match is tapped.
        menu.findViewById(R.id.layout_container).findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(menu.isFinishing());
        // The menu's result code and intent reach the chat as the answer to the intent that
        // started the menu.
        shadowOf(chat).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        backInFront(chat);
    }

    /** The chat comes to the front again once the screen above it has closed. */
    static void backInFront(ChatActivity chat) {
        // Robolectric does not resume the chat when the menu closes, so onResume of the fragment
        // in R.id.container is called directly.
        chat.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
    }

    /** Picks the friend in the forward screen that was started, confirms, and opens the chat it starts. */
    static ChatActivity forwardTo(String friend) {
        // Waits until the friend is in DemoHelper's contact list before the forward screen is
        // built.
        await("the contacts", () -> DemoHelper.getInstance().getContactList().containsKey(friend));
        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, awaitStarted(ForwardMessageActivity.class)).setup().get();
        ListView list = forward.findViewById(R.id.list);
        // await returns the friend's position as soon as the list holds them.
        int at = await("the friend", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (friend.equals(((com.hyphenate.easeui.domain.EaseUser) list.getAdapter().getItem(i)).getUsername())) return i;
            return null;
        });
        // No view is passed, and the position is used as both position and id.
        list.performItemClick(null, at, at);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming the forward starts a chat, which is built and returned.
        return Robolectric.buildActivity(ChatActivity.class, awaitStarted(ChatActivity.class)).setup().get();
    }

    /**
     * u[0] is friends with u[1] and with u[2], while u[1] and u[2] are not friends.
     */
    static String[] threeFriends() throws Exception {
        String[] u = users(3);
        server.im.befriend(u[0], u[1]);
        server.im.befriend(u[0], u[2]);
        return u;
    }

    @Test
    public void c11_copyDeleteAndRecallOwnMessages() throws Exception {
        String[] u = users(2);
        ChatActivity chat = chatOfFriends(u);
        for (String text : List.of("复制这句", "删掉这句", "撤回这句")) send(chat, text);
        await("sent", () -> last(u[1]).status() == EMMessage.Status.SUCCESS && rowTexts(chat).size() == 3);

        ContextMenuActivity menu = menu(chat, 0);
        // An own recent text offers copy, forward, multi-select, delete, recall and collect, in
        // that order.
        assertEquals(List.of("复制", "转发", "多选", "删除", "撤回", "收藏"), items(menu));
        choose(chat, menu, "复制");
        assertEquals("复制这句", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting row 1 removes it only here: the friend's rows below still hold it.
        choose(chat, menu(chat, 1), "删除");
        await("deleted", () -> rowTexts(chat).equals(List.of("复制这句", "撤回这句")));
        choose(chat, menu(chat, 1), "撤回");
        // The recalled row becomes a notice to the sender.
        await("recalled", () -> rowTexts(chat).equals(List.of("复制这句", "你撤回了一条消息")));

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        // On the friend's side, the deleted message remains and the recalled one becomes a notice
        // naming the sender by nick.
        await("the friend's rows", () -> rowTexts(other).equals(List.of("复制这句", "删掉这句", "n" + u[0] + "撤回了一条消息")));
    }

    @Test
    public void c11_forwardOneAndMultiSelectForwardAndDelete() throws Exception {
        String[] u = threeFriends();
        String picture = upload();
        // the friend's picture, not yet fetched to this device
        imSend(u[1], new JSONObject().put("id", "p" + System.nanoTime()).put("to", u[0]).put("type", "IMAGE").put("chatType", "Chat")
                .put("time", System.currentTimeMillis()).put("body", new JSONObject().put("remoteUrl", picture)).put("attrs", new JSONObject()));
        ChatActivity chat = chatOfFriends(u);
        // One row, the friend's picture, has to be present before the three texts are sent after
        // it.
        await("the picture", () -> rowTexts(chat).size() == 1);
        for (String text : List.of("第一句", "第二句", "第三句")) send(chat, text);
        await("sent", () -> last(u[1]).status() == EMMessage.Status.SUCCESS && rowTexts(chat).size() == 4);

        choose(chat, menu(chat, 0), "转发");
        forwardTo(u[2]);
        EMMessage forwarded = sent(u[2], EMMessage.Type.IMAGE);
        // The forwarded body's remote URL serves the same bytes as the upload.
        assertArrayEquals(new URL(picture).openStream().readAllBytes(),
                new URL(((EMImageMessageBody) forwarded.getBody()).getRemoteUrl()).openStream().readAllBytes());

        ChatActivity again = openChat(u[1]);
        choose(again, menu(again, 1), "多选");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_multi).getVisibility());
        // The rows are now picture, 第一句, 第二句, 第三句. Tapping rows 2 and 3 selects the second and
        // third texts.
        row(again, 2).findViewById(R.id.bubble).performClick();
        row(again, 3).findViewById(R.id.bubble).performClick();
        click(again, R.id.iv_multi_forward);
        ChatActivity third = forwardTo(u[2]);
        // u[2]'s chat holds the forwarded picture first and then the two texts, and the last one
        // has gone out.
        await("both forwarded", () -> rowTexts(third).size() == 3 && rowTexts(third).subList(1, 3).equals(List.of("第二句", "第三句"))
                && last(u[2]).status() == EMMessage.Status.SUCCESS);
        assertTrue(row(third, 0) instanceof EaseChatRowImage);

        ChatActivity back = openChat(u[1]);
        choose(back, menu(back, 1), "多选");
        // Deleting rows 1 and 3 from picture, 第一句, 第二句, 第三句 leaves the picture and 第二句.
        row(back, 1).findViewById(R.id.bubble).performClick();
        row(back, 3).findViewById(R.id.bubble).performClick();
        click(back, R.id.iv_multi_delete);
        await("deleted", () -> rowTexts(back).size() == 2 && rowTexts(back).get(1).equals("第二句"));
        // The multi-select bar hides once the delete is done.
        assertEquals(View.GONE, back.findViewById(R.id.ll_multi).getVisibility());
    }

    @Test
    public void c11_collectSaveAsExpressionSaveImageAndReadItsCode() throws Exception {
        String[] u = users(3);
        StubServer.Group group = new StubServer.Group();
        group.groupId = "g" + u[2];
        group.groupName = "读码群";
        group.owner = u[2];
        // The group, owned by u[2], is put straight into the server's map while holding the
        // server's lock. The server's QR code for it is saved as a PNG for later.
        synchronized (server) { server.groups.put(group.groupId, group); }
        File code = File.createTempFile("code", ".png");
        try (java.io.InputStream in = new URL(MainScreenApi.groupQrCode(server, group.groupId)).openStream()) {
            Files.write(code.toPath(), in.readAllBytes());
        }
        ChatActivity chat = chatOfFriends(u);
        send(chat, "收藏这句");
        await("sent", () -> last(u[1]) != null && last(u[1]).status() == EMMessage.Status.SUCCESS);
        choose(chat, menu(chat, 0), "收藏");
        awaitToast("收藏成功");
        // The collected text is stored on the server as the collect's content.
        assertEquals("收藏这句", PagesApi.of(server).collects(u[0]).get(0).get("content"));

        clickExtendItem(chat, 2);
        pick(chat, Intent.ACTION_PICK, png(50, 50));
        EMMessage picture = sent(u[1], EMMessage.Type.IMAGE);
        ContextMenuActivity menu = menu(chat, 1);
        await("the expression item", () -> items(menu).contains("添加到表情"));
        // An ordinary picture offers "add to expressions" but not "read QR code".
        assertFalse(items(menu).contains("识别二维码"));
        choose(chat, menu, "添加到表情");
        awaitToast("已存表情");
        String url = ChatApi.of(server).expressions.get(u[0]).get(0);
        // The expression URL serves exactly the bytes of the sent picture's local file.
        assertArrayEquals(Files.readAllBytes(new File(((EMImageMessageBody) picture.getBody()).getLocalUrl()).toPath()),
                new URL(url).openStream().readAllBytes());
        assertTrue(ExpressionService.getInstance().getExpressionList().contains(url));

        choose(chat, menu(chat, 1), "收藏");
        await("the picture collected", () -> PagesApi.of(server).collects(u[0]).size() == 2);
        // After two collects, index 0 holds the picture, collected second, so the server lists the
        // newest first. Its content is the remote URL.
        assertEquals(((EMImageMessageBody) picture.getBody()).getRemoteUrl(), PagesApi.of(server).collects(u[0]).get(0).get("content"));
        choose(chat, menu(chat, 1), "保存");
        awaitToast("已保存");
        // Saving broadcasts a media-scanner intent for the saved file. Its bytes must equal the
        // local picture.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertArrayEquals(Files.readAllBytes(new File(((EMImageMessageBody) picture.getBody()).getLocalUrl()).toPath()),
                Files.readAllBytes(new File(scan.getData().getPath()).toPath()));

        clickExtendItem(chat, 2);
        pick(chat, Intent.ACTION_PICK, code);
        // A new message distinct from the first picture has to be the last one and have gone out.
        await("sent", () -> last(u[1]) != picture && last(u[1]).status() == EMMessage.Status.SUCCESS);
        ContextMenuActivity codeMenu = menu(chat, 2);
        await("the code item", () -> items(codeMenu).contains("识别二维码"));
        // A picture holding a QR code offers reading it and not adding it as an expression.
        assertFalse(items(codeMenu).contains("添加到表情"));
        choose(chat, codeMenu, "识别二维码");
        await("申请成功", () -> ShadowDialog.getLatestDialog() != null
                && "申请成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString()));
        // Reading the code sends a join application for u[0] to the server, which records it under
        // the group's id.
        assertTrue(MainScreenApi.of(server).groupApplies.stream().anyMatch(a -> a.get("groupId").equals(group.groupId) && a.get("userName").equals(u[0])));
    }

    @Test
    public void c11_onlyOwnMessagesYoungerThanTwoMinutesCanBeRecalled() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        // sent from another device three minutes ago
        imSend(u[0], new JSONObject().put("id", "old" + System.nanoTime()).put("to", u[1]).put("type", "TXT").put("chatType", "Chat")
                .put("time", System.currentTimeMillis() - 3 * 60 * 1000).put("body", new JSONObject().put("text", "早先的话")).put("attrs", new JSONObject()));
        // A message received from the friend, sent just now.
        imSend(u[1], new JSONObject().put("id", "in" + System.nanoTime()).put("to", u[0]).put("type", "TXT").put("chatType", "Chat")
                .put("time", System.currentTimeMillis()).put("body", new JSONObject().put("text", "收到的话")).put("attrs", new JSONObject()));
        ChatActivity chat = chatOfFriends(u);
        await("the rows", () -> rowTexts(chat).equals(List.of("早先的话", "收到的话")));
        // 3 × 60 × 1000 ms is 180000 ms, more than two minutes, so the old own message offers no
        // recall. The received message on the next line offers none either.
        assertFalse(items(menu(chat, 0)).contains("撤回"));
        assertFalse(items(menu(chat, 1)).contains("撤回"));
        send(chat, "刚发的话");
        await("sent", () -> rowTexts(chat).size() == 3);
        // A message sent just now is both own and recent, so it offers recall.
        assertTrue(items(menu(chat, 2)).contains("撤回"));
    }

    @Test
    public void c11_redPacketAndTransferRowsOfferDeleteOnlyAndChatRoomsNoForward() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        EMMessage redpack = EMMessage.createTxtSendMessage("之说红包", u[1]);
        // A text carrying type redpack is shown as a red-packet row.
        redpack.setAttribute("type", "redpack");
        redpack.setAttribute("title", "恭喜发财");
        redpack.setAttribute("redstatu", "0");
        EMClient.getInstance().chatManager().sendMessage(redpack);
        SendmessageHelp.getInstance().sendTransferMessage(u[1], "5.00", "房租", "t1", "n" + u[1]);
        ChatActivity chat = openChat(u[1]);
        await("the rows", () -> rowTexts(chat).size() == 2);
        // Red-packet and transfer rows each offer only delete.
        assertEquals(List.of("删除"), items(menu(chat, 0)));
        assertEquals(List.of("删除"), items(menu(chat, 1)));

        // a chat room's text: as ChatFragment opens the menu for chat type 3
        EMMessage text = EMMessage.createTxtSendMessage("聊天室里的话", "room1");
        ContextMenuActivity room = Robolectric.buildActivity(ContextMenuActivity.class,
                new Intent().putExtra("message", text).putExtra("ischatroom", true)).setup().get();
        // A chat-room text offers every item of an own text except forward.
        assertEquals(List.of("复制", "多选", "删除", "撤回", "收藏"), items(room));
    }
}
