package com.norlabex.weishuo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.ContactDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.norlabex.weishuo.ChatCoreTest.openChat;
import static com.norlabex.weishuo.ChatCoreTest.users;
import static org.junit.Assert.*;

/** Jobs D1-D7 and C9: contact details, add friend, remark, share a card, block, pin / sound / vibration. */
public class ContactsTest extends AppTestBase {

    static String text(ContactDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Opens the screen from the started intent and waits for the server's details. */
    static ContactDetailActivity detail(Intent started) {
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, started).setup().get();
        await("the details", () -> !detail.getFriendUserid().isEmpty());
        return detail;
    }

    @Test
    public void d1_detailsOfAFriendFromTheChat() throws Exception {
        String[] u = users(2);
        server.user(u[1]).nickname = "小明";
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        ((EaseTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        Intent started = awaitStarted(ContactDetailActivity.class);
        assertEquals("5", started.getStringExtra("fromType"));
        ContactDetailActivity detail = detail(started);
        assertEquals(server.user(u[1]).uid, detail.getFriendUserid());
        assertEquals("昵称：小明\n之说号：" + server.user(u[1]).wesayCode, text(detail, R.id.tv_nick));
        assertEquals("暂无备注", text(detail, R.id.tv_remark));
        assertEquals("通过好友聊天添加好友", text(detail, R.id.tv_friend_source));
        assertEquals("发消息", text(detail, R.id.register));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_changeremark).getVisibility());
    }
}
