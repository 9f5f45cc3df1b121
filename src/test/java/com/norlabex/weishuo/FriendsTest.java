package com.norlabex.weishuo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewFriendsMsgActivity;
import com.norlabex.weishuo.ui.activity.NewFriendDetailActivity;
import com.norlabex.weishuo.ui.activity.NewFriendsMsgActivity2;
import com.norlabex.weishuo.ui.dialog.SelectNumDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.MainScreenApi;

import static com.norlabex.weishuo.ChatCoreTest.last;
import static com.norlabex.weishuo.ChatCoreTest.openChat;
import static com.norlabex.weishuo.ChatCoreTest.switchTo;
import static com.norlabex.weishuo.ChatCoreTest.users;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D8-D14 and C15: history, delete contact, report, friend requests, my QR code, invitations, history search. */
public class FriendsTest extends AppTestBase {

    /** The row at this position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        return await("row " + position, () -> list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** As the user logged in, asks the other user to become a friend from the chat's not-a-friend banner. */
    static void askFriend(String other, String remark) {
        ChatActivity chat = openChat(other);
        TextView banner = chat.findViewById(R.id.tv_forbin);
        await("the not-a-friend banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        SelectNumDialog dialog = (SelectNumDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_num)).setText(remark);
        dialog.relaSure.performClick();
        await("the request sent", () -> MainScreenApi.of(server).friendApplies.stream()
                .anyMatch(a -> a.get("receiver").equals(other) && a.get("message").equals(remark)));
        chat.finish();
    }

    /** The invitation from this user that the IM service delivered to the one logged in, as stored on the device. */
    static InviteMessage invite(String from) {
        return await("the invitation stored", () -> {
            List<InviteMessage> list = new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList();
            return list.stream().filter(m -> m.getFrom().equals(from)).reduce((x, y) -> y).orElse(null);
        });
    }

    static Map<String, String> apply(String from, String to) {
        return MainScreenApi.of(server).friendApplies.stream().filter(a -> a.get("sender").equals(from) && a.get("receiver").equals(to)).findFirst().get();
    }

    static NewFriendsMsgActivity newFriends(MainActivity main) {
        click(main, R.id.btn_contact);
        click(main, R.id.new_friends);
        return Robolectric.buildActivity(NewFriendsMsgActivity.class, awaitStarted(NewFriendsMsgActivity.class)).setup().get();
    }

    @Test
    public void d11_friendRequestListedForTheOtherWhoAccepts() throws Exception {
        String[] u = users(2);
        server.user(u[1]).nickname = "小红";
        logIn(u[1], "pw");
        askFriend(u[0], "我是小红");
        MainActivity main = switchTo(u[0]);
        assertEquals(InviteMessage.InviteMessageStatus.BEINVITEED, invite(u[1]).getStatus());
        NewFriendsMsgActivity friends = newFriends(main);
        RecyclerView list = friends.findViewById(R.id.list);
        View row = row(list, 0);
        assertEquals("小红", text(row, R.id.tv_name));
        assertEquals("我是小红", text(row, R.id.tv_reason));

        row.findViewById(R.id.tv_agree).performClick();
        awaitToast("添加成功");
        await("both contacts", () -> server.im.contacts.get(u[0]).contains(u[1]) && server.im.contacts.get(u[1]).contains(u[0]));
        await("the request accepted", () -> apply(u[1], u[0]).get("status").equals("1"));
        assertEquals("已同意", text(row(list, 0), R.id.tv_refause));
        assertEquals(InviteMessage.InviteMessageStatus.AGREED, invite(u[1]).getStatus());
        await("the tip message sent", () -> last(u[1]) != null && last(u[1]).getStringAttribute("textdetal", "").equals("添加了小红为好友"));
    }

    @Test
    public void d11_friendRequestRefusedFromItsDetails() throws Exception {
        String[] u = users(2);
        server.user(u[1]).nickname = "小蓝";
        logIn(u[1], "pw");
        askFriend(u[0], "我是小蓝");
        MainActivity main = switchTo(u[0]);
        invite(u[1]);
        NewFriendsMsgActivity friends = newFriends(main);
        RecyclerView list = friends.findViewById(R.id.list);
        row(list, 0).findViewById(R.id.container).performClick();
        Intent open = shadowOf(friends).getNextStartedActivityForResult().intent;
        NewFriendDetailActivity detail = Robolectric.buildActivity(NewFriendDetailActivity.class, open).setup().get();
        assertEquals("小蓝", text(detail.getWindow().getDecorView(), R.id.tv_remark));
        assertEquals("我是小蓝", text(detail.getWindow().getDecorView(), R.id.tv_nick));

        detail.findViewById(R.id.tv_cancel).performClick();
        await("refused", () -> text(detail.getWindow().getDecorView(), R.id.tv_cancel).equals("已拒绝"));
        await("the request refused", () -> apply(u[1], u[0]).get("status").equals("2"));
        assertEquals(InviteMessage.InviteMessageStatus.REFUSED, invite(u[1]).getStatus());
        assertFalse(server.im.invites.get(u[0]).contains(u[1]));
        assertFalse(server.im.contacts.getOrDefault(u[0], java.util.Set.of()).contains(u[1]));
        detail.finish();
        shadowOf(friends).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已拒绝", text(row(list, 0), R.id.tv_refause));

        // the read-only list shows the same request
        NewFriendsMsgActivity2 all = Robolectric.buildActivity(NewFriendsMsgActivity2.class).setup().get();
        RecyclerView readOnly = all.findViewById(R.id.recycler_view);
        assertEquals("已拒绝", text(row(readOnly, 0), R.id.tv_verify));
    }
}
