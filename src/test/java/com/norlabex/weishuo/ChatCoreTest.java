/*
 * Robolectric tests of the chat screen. They cover opening one-to-one, service, helper and group
 * chats, the banner that blocks chatting with non-friends, sending text, emoji and saved
 * expressions, and which row class the message list picks from message attributes. Static helpers
 * register users, log in or switch users, and open ChatActivity with the extras the app uses. They
 * read the message list by rendering each adapter row and gathering its visible text. Most tests
 * first set up state on the stub server (friendships, nicknames, expressions), then log in, act
 * through views, and wait on the IM client or on the rendered rows.
 */
package com.norlabex.weishuo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.ExpressionService;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowRedpack;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowTransfer;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowUserGrouptip;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowUsercard;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.ChatFragment;
import com.norlabex.weishuo.ui.SendMoneysActivity;
import com.norlabex.weishuo.ui.dialog.SelectNumDialog;
import com.norlabex.weishuo.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ChatApi;
import stubserver.MainScreenApi;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C3, C16: open a chat, the not-a-friend gate, send and receive, rows chosen by attributes. */
public class ChatCoreTest extends AppTestBase {

    /** Registers users (nickname "n" + phone, password "pw"). */
    static String[] users(int n) throws Exception {
        // Each phone comes from newPhone, so repeated calls give fresh accounts; n = 0 returns an
        // empty array.
        String[] phones = new String[n];
        for (int i = 0; i < n; i++) registerAccount(phones[i] = newPhone(), "pw");
        return phones;
    }

    /** Opens a chat as ContactDetailActivity's "发消息" does. */
    static ChatActivity openChat(String userId) {
        // Only the userId extra is set; the group test adds chat type and group extras itself.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", userId)).setup().get();
    }

    static String title(ChatActivity chat) {
        // Reads the title the bar shows right now; tests poll it because nicknames arrive after a
        // server answer.
        return ((EaseTitleBar) chat.findViewById(R.id.title_bar)).getTitle();
    }

    /** The texts shown in the chat's message rows, in order. */
    static List<String> rowTexts(ChatActivity chat) {
        // Each row is rebuilt from the adapter with no convert view, so its text reflects the
        // adapter's current data even for rows off screen.
        ListView list = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collect(row, sb);
            // collect leaves a space after each text, and trim removes the one at the end.
            texts.add(sb.toString().trim());
        }
        return texts;
    }

    static void collect(View v, StringBuilder sb) {
        // Invisible or gone views are skipped together with their children, so only what a user
        // would see is gathered.
        if (v.getVisibility() != View.VISIBLE) return;
        // Timestamps are left out so row texts stay stable; nested texts are joined with single
        // spaces, as in "老李 个人名片".
        if (v instanceof TextView && v.getId() != R.id.timestamp) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Logs out as the settings screen does, then logs in as another user. */
    static MainActivity switchTo(String phone) {
        // Logs out with true as the first argument, as settings does, and waits until the IM
        // client reports no earlier login before logging in with the shared password "pw".
        DemoHelper.getInstance().logout(true, null);
        await("logged out", () -> !EMClient.getInstance().isLoggedInBefore());
        return logIn(phone, "pw");
    }

    static EMMessage last(String conversation) {
        // c3_emptyTextIsNotSent asserts that this gives null when nothing was sent.
        return EMClient.getInstance().chatManager().getConversation(conversation, EMConversation.EMConversationType.Chat).getLastMessage();
    }

    /** Stores a small PNG on stubs/server and returns its URL. */
    static String upload() throws Exception {
        // Posts the PNG bytes decoded from the base64 text to the stub server's file endpoint and
        // reads the stored URL from the data field of the JSON answer.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "im/files?name=e.png").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("data");
    }

    static EaseChatInputMenu input(ChatActivity chat) {
        return chat.findViewById(R.id.input_menu);
    }

    static void send(ChatActivity chat, String text) {
        EaseChatInputMenu menu = input(chat);
        menu.getPrimaryMenu().getEditText().append(text);
        // Child 3 of the primary menu is clicked as the send button; because the text is appended,
        // anything already in the field is sent with it.
        menu.getPrimaryMenu().getChildAt(3).performClick();
    }

    static ChatFragment fragment(ChatActivity chat) {
        // The chat's fragment sits in the R.id.container slot; c3_emptyTextIsNotSent reads the
        // message list through its view.
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the input menu's extend item with this id, as the "+" panel does. */
    static void clickExtendItem(ChatActivity chat, int itemId) {
        // Child 2 of the input menu is taken as the grid of extend items; each adapter item is an
        // Object[] whose third element is the item id, and each position that matches is clicked.
        GridView grid = (GridView) input(chat).getChildAt(2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ((Integer) ((Object[]) grid.getAdapter().getItem(i))[2] == itemId) grid.performItemClick(null, i, i);
    }

    @Test
    public void c1_openChatShowsTheNicknameAndBackGoesHomeWhenAlone() throws Exception {
        String[] u = users(2);
        // The nickname is set on the server before login, so the expected title must come from the
        // server and not from the phone number.
        server.user(u[1]).nickname = "小明";
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        await("the server's nickname as title", () -> "小明".equals(title(chat)));
        assertEquals(View.VISIBLE, input(chat).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_forbin).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.rl_bottom_helper).getVisibility());

        // A task holding one activity stands for the chat being the only screen left, so back is
        // expected to start MainActivity and finish the chat.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        click(chat, R.id.left_layout);
        awaitStarted(MainActivity.class);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void c1_serviceAndHelperChatsHaveFixedTitlesAndTheHelperBar() throws Exception {
        String[] u = users(1);
        logIn(u[0], "pw");
        // This id is expected to get the helper title and the bottom bar, whose service button
        // opens another chat.
        ChatActivity helper = openChat("13800000002");
        await("helper title", () -> "之说小助手".equals(title(helper)));
        assertEquals(View.VISIBLE, helper.findViewById(R.id.rl_bottom_helper).getVisibility());
        click(helper, R.id.ll_bottom_service);
        ChatActivity service = Robolectric.buildActivity(ChatActivity.class, awaitStarted(ChatActivity.class)).setup().get();
        await("service title", () -> "之说客服官方".equals(title(service)));
        assertEquals(View.GONE, service.findViewById(R.id.rl_bottom_helper).getVisibility());
        // the service chat is open to everyone, friend or not
        assertEquals(View.VISIBLE, input(service).getVisibility());
        send(service, "你好");
        // The sent text is checked on the conversation with 13800000001, so the service button is
        // expected to open that id.
        await("sent to the service", () -> last("13800000001").status() == EMMessage.Status.SUCCESS);
        ListView conversations = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);
        // A fresh MainActivity's conversation list is polled until a rendered row contains the
        // service nickname, because names arrive asynchronously.
        await("the service's nickname in the conversation list", () -> {
            StringBuilder rows = new StringBuilder();
            for (int i = 0; conversations.getAdapter() != null && i < conversations.getAdapter().getCount(); i++) collect(conversations.getAdapter().getView(i, null, conversations), rows);
            return rows.toString().contains("之说客服官方");
        });
    }

    @Test
    public void c1_groupChatShowsTheGroupNameAndPassesTheMemberCount() throws Exception {
        String[] u = users(3);
        StubServer.Group g = GroupSettingsTest.group(u);
        server.user(u[0]).facePath = "face.jpg";
        server.user(u[0]).payPassword = "123456";
        logIn(u[0], "pw");
        // as the conversation list opens a group conversation
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", g.groupId)
                .putExtra("chatType", 2).putExtra("isGroup", true).putExtra("groupId", g.groupId)).setup().get();
        await("group title", () -> "周末爬山".equals(title(chat)));
        // Item 17 is clicked again inside the poll until a started intent carries groupMemberCount
        // 3; intents with another count are dropped.
        Intent redpack = await("red packet screen with the member count", () -> {
            clickExtendItem(chat, 17);
            Intent next = shadowOf(chat).getNextStartedActivity();
            return next != null && next.getIntExtra("groupMemberCount", 0) == 3 ? next : null;
        });
        assertEquals(SendMoneysActivity.class.getName(), redpack.getComponent().getClassName());
    }

    @Test
    public void c2_notAFriendAddsAFriendWithARemarkFromTheBanner() throws Exception {
        String[] u = users(2);
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        TextView banner = chat.findViewById(R.id.tv_forbin);
        // Without a friendship the banner is shown and the input menu stays hidden.
        await("the not-a-friend banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("您还不是对方的好友  点击添加好友", banner.getText().toString());
        assertEquals(View.GONE, input(chat).getVisibility());

        banner.performClick();
        SelectNumDialog dialog = (SelectNumDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_num)).setText("我是小王");
        // relaSure is the dialog's confirm view and is clicked directly after the remark has been
        // typed.
        dialog.relaSure.performClick();
        awaitToast("发送请求成功，等待对方验证");
        // The request recorded by the stub server must carry the typed remark and source "3", and
        // the receiver's IM invites must also include the sender.
        Map<String, String> apply = MainScreenApi.of(server).friendApplies.stream().filter(a -> a.get("sender").equals(u[0])).findFirst().get();
        assertEquals(u[1], apply.get("receiver"));
        assertEquals("我是小王", apply.get("message"));
        assertEquals("3", apply.get("source"));
        assertTrue(server.im.invites.get(u[1]).contains(u[0]));
    }

    @Test
    public void c2_noRequestToYourselfOrToAContact() throws Exception {
        String[] u = users(2);
        logIn(u[0], "pw");
        ChatActivity self = openChat(u[0]);
        TextView banner = self.findViewById(R.id.tv_forbin);
        await("banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        ((SelectNumDialog) ShadowDialog.getLatestDialog()).relaSure.performClick();
        // A chat with yourself still shows the banner, but confirming opens an alert instead of
        // sending a request.
        assertEquals("不能添加自己", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());

        ChatActivity chat = openChat(u[1]);
        TextView banner2 = chat.findViewById(R.id.tv_forbin);
        await("banner", () -> banner2.getVisibility() == View.VISIBLE);
        server.im.befriend(u[0], u[1]); // accepted meanwhile, elsewhere
        // Waits until the local contact list knows of the new friendship, so the check on confirm
        // sees it.
        await("the contact list", () -> DemoHelper.getInstance().getContactList().containsKey(u[1]));
        banner2.performClick();
        ((SelectNumDialog) ShadowDialog.getLatestDialog()).relaSure.performClick();
        assertEquals("此用户已是你的好友", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
        // Neither a stored friend request nor an IM invite may exist from u[0] after the two
        // refused attempts.
        assertTrue(MainScreenApi.of(server).friendApplies.stream().noneMatch(a -> a.get("sender").equals(u[0])));
        assertFalse(server.im.invites.getOrDefault(u[1], Set.of()).contains(u[0]));
    }

    @Test
    public void c3_textEmojiAndSavedExpressionReachTheOtherUser() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        // The uploaded image URL is stored as u[0]'s expression on the server before login, so
        // login is expected to load it.
        String saved = upload();
        ChatApi.of(server).expressions.put(u[0], List.of(saved));
        logIn(u[0], "pw");
        await("the saved expressions", () -> ExpressionService.getInstance().getExpressionList().contains(saved));
        ChatActivity chat = openChat(u[1]);
        await("title", () -> ("n" + u[1]).equals(title(chat)));
        EaseChatInputMenu menu = input(chat);
        menu.getPrimaryMenu().getEditText().append("你好");
        menu.getPrimaryMenu().getChildAt(1).performClick(); // 表情
        GridView grid = (GridView) menu.getEmojiconMenu().getChildAt(0);
        // Position 0 of the first emoji page is expected to add 😀 after the typed text.
        grid.performItemClick(null, 0, 0);
        menu.getPrimaryMenu().getChildAt(3).performClick();
        await("the text row", () -> rowTexts(chat).equals(List.of("你好😀")));
        EMMessage text = last(u[1]);
        await("sent", () -> text.status() == EMMessage.Status.SUCCESS);
        // 收藏的表情以图片发出
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) menu.getEmojiconMenu().getChildAt(1)).getChildAt(0)).getChildAt(0);
        // The last tab of the emoji menu's tab bar is expected to be the saved tab; the nested
        // getChildAt calls walk the menu's view tree down to it.
        TextView savedTab = (TextView) tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("收藏", savedTab.getText().toString());
        savedTab.performClick();
        // With exactly one saved expression, the same grid now lists that expression instead of
        // emoji.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        await("the expression sent as an image", () -> last(u[1]).getType() == EMMessage.Type.IMAGE && last(u[1]).status() == EMMessage.Status.SUCCESS);

        MainActivity main = switchTo(u[1]);
        ListView conversations = main.findViewById(R.id.list);
        await("the conversation", () -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1);
        // The receiver sees one conversation with two unread messages, and opening it must bring
        // the unread count down to 0.
        assertEquals(2, EMClient.getInstance().chatManager().getUnreadMessageCount());
        conversations.performItemClick(null, 0, 0);
        ChatActivity other = Robolectric.buildActivity(ChatActivity.class, awaitStarted(ChatActivity.class)).setup().get();
        await("the rows", () -> rowTexts(other).size() == 2);
        assertEquals("你好😀", rowTexts(other).get(0));
        assertTrue(row(other, 1) instanceof EaseChatRowImage);
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMessageCount());
        await("title", () -> ("n" + u[0]).equals(title(other)));
    }

    @Test
    public void c3_emptyTextIsNotSent() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        input(chat).getPrimaryMenu().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking send with an empty field adds no row and no message to the conversation.
        assertEquals(0, fragment(chat).getView().<EaseChatMessageList>findViewById(R.id.message_list).getAdapter().getCount());
        assertNull(last(u[1]));
    }

    static View row(ChatActivity chat, int position) {
        ListView list = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void c16_rowsAreChosenByMessageAttributes() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        logIn(u[1], "pw");
        // Messages are sent from u[1] to u[0] carrying the attributes the list uses to choose a
        // row type; the recall message has an empty body and names the recaller through fromnick.
        EMMessage redpack = EMMessage.createTxtSendMessage("之说红包", u[0]);
        redpack.setAttribute("type", "redpack");
        redpack.setAttribute("title", "恭喜\n发财");
        redpack.setAttribute("redstatu", "0");
        EMMessage card = EMMessage.createTxtSendMessage("[个人名片]", u[0]);
        card.setAttribute("MessType", "MyCard");
        card.setAttribute("sharenick", "老李");
        EMMessage tip = EMMessage.createTxtSendMessage("小王领取了你的红包", u[0]);
        tip.setAttribute("MessType", "groupTip");
        tip.setAttribute("textdetal", "小王领取了你的红包");
        EMMessage recall = EMMessage.createTxtSendMessage("", u[0]);
        recall.setAttribute("message_recall", true);
        recall.setAttribute("fromnick", "小王");
        for (EMMessage m : List.of(redpack, card, tip, recall)) EMClient.getInstance().chatManager().sendMessage(m);
        // The transfer is built by the app's helper rather than by setting raw attributes; only
        // the transfer and the recall, the last message sent, are waited for.
        EMMessage transfer = SendmessageHelp.getInstance().sendTransferMessage(u[0], "5.00", "房租", "t1", "n" + u[0]);
        await("sent", () -> transfer.status() == EMMessage.Status.SUCCESS && recall.status() == EMMessage.Status.SUCCESS);

        switchTo(u[0]);
        ChatActivity chat = openChat(u[1]);
        await("the rows", () -> rowTexts(chat).size() == 5);
        // The expected texts show how each row renders: red packet title and claim label, card
        // nickname and label, the tip text, a recall line built from fromnick, and the amount with
        // its remark.
        assertEquals(List.of("恭喜发财 领取红包", "老李 个人名片", "小王领取了你的红包", "小王撤回了一条消息", "¥5.00 备注：房租"), rowTexts(chat));
        assertTrue(row(chat, 0) instanceof EaseChatRowRedpack);
        assertTrue(row(chat, 1) instanceof EaseChatRowUsercard);
        assertTrue(row(chat, 2) instanceof EaseChatRowUserGrouptip);
        // Row 3, the recall, is checked only through its text above.
        assertTrue(row(chat, 4) instanceof EaseChatRowTransfer);
    }
}
