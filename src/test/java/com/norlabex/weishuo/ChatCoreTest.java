package com.norlabex.weishuo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.ChatApi;

import static org.junit.Assert.*;

/** Jobs C1-C3, C16: open a chat, the not-a-friend gate, send and receive, rows chosen by attributes. */
public class ChatCoreTest extends AppTestBase {

    /** Registers users (nickname "n" + phone, password "pw"). */
    static String[] users(int n) throws Exception {
        String[] phones = new String[n];
        for (int i = 0; i < n; i++) registerAccount(phones[i] = newPhone(), "pw");
        return phones;
    }

    /** Opens a chat as ContactDetailActivity's "发消息" does. */
    static ChatActivity openChat(String userId) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", userId)).setup().get();
    }

    static String title(ChatActivity chat) {
        return ((EaseTitleBar) chat.findViewById(R.id.title_bar)).getTitle();
    }

    /** The texts shown in the chat's message rows, in order. */
    static List<String> rowTexts(ChatActivity chat) {
        ListView list = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collect(row, sb);
            texts.add(sb.toString().trim());
        }
        return texts;
    }

    static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.getId() != R.id.timestamp) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Logs out as the settings screen does, then logs in as another user. */
    static MainActivity switchTo(String phone) {
        DemoHelper.getInstance().logout(true, null);
        await("logged out", () -> !EMClient.getInstance().isLoggedInBefore());
        return logIn(phone, "pw");
    }

    static EMMessage last(String conversation) {
        return EMClient.getInstance().chatManager().getConversation(conversation, EMConversation.EMConversationType.Chat).getLastMessage();
    }

    /** Stores a small PNG on stubs/server and returns its URL. */
    static String upload() throws Exception {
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
        menu.getPrimaryMenu().getChildAt(3).performClick();
    }

    @Test
    public void c1_openChat() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        await("title", () -> ("n" + u[1]).equals(title(chat)));
    }

    @Test
    public void c3_textEmojiAndSavedExpressionReachTheOtherUser() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        String saved = upload();
        ChatApi.of(server).expressions.put(u[0], List.of(saved));
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        await("title", () -> ("n" + u[1]).equals(title(chat)));
        EaseChatInputMenu menu = input(chat);
        menu.getPrimaryMenu().getEditText().append("你好");
        menu.getPrimaryMenu().getChildAt(1).performClick(); // 表情
        GridView grid = (GridView) menu.getEmojiconMenu().getChildAt(0);
        grid.performItemClick(null, 0, 0);
        menu.getPrimaryMenu().getChildAt(3).performClick();
        await("row", () -> rowTexts(chat).contains("你好😀"));
        // 收藏的表情以图片发出
        EMMessage text = last(u[1]);
        await("sent", () -> text.status() == EMMessage.Status.SUCCESS);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) menu.getEmojiconMenu().getChildAt(1)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) System.out.println("TAB " + ((TextView) tabs.getChildAt(i)).getText());
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        System.out.println("count " + grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        EMMessage image = await("image sent", () -> {
            EMMessage m = last(u[1]);
            return m.getType() == EMMessage.Type.IMAGE && m.status() == EMMessage.Status.SUCCESS ? m : null;
        });
        System.out.println(rowTexts(chat) + " " + ((EMImageMessageBody) image.getBody()).getRemoteUrl());

        MainActivity main = switchTo(u[1]);
        ListView conversations = main.findViewById(R.id.list);
        await("conversation", () -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1);
        conversations.performItemClick(null, 0, 0);
        ChatActivity other = Robolectric.buildActivity(ChatActivity.class, awaitStarted(ChatActivity.class)).setup().get();
        await("rows", () -> rowTexts(other).size() == 2);
        System.out.println(rowTexts(other));
    }
}
