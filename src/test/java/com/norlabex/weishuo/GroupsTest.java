package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.EditActivity;
import com.norlabex.weishuo.ui.GroupDetailActivity;
import com.norlabex.weishuo.ui.GroupPickContactsActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E8, C4, C13: groups made through the backend, their details, members, owner and mutes. */
public class GroupsTest extends AppTestBase {

    @Before
    public void closeOldChats() throws Exception {
        new RedpackTest().closeOldChats();
    }

    static <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /** Hands the finished screen's result back, as the system does. */
    static void returnResult(Activity to, Activity from) {
        await("finished", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Fills a row of the new-group screen through EditActivity. */
    static void edit(NewGroupActivity screen, int row, String text) {
        click(screen, row);
        EditActivity edit = started(EditActivity.class);
        type(edit, R.id.et_content, text);
        click(edit, R.id.tv_right);
        returnResult(screen, edit);
    }

    static void size(NewGroupActivity screen, String n) {
        click(screen, R.id.rl_group_addnum);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_num)).setText(n);
        d.findViewById(R.id.relaSure).performClick();
    }

    /** Picks these contacts (by position in the picker) as members. */
    static void pick(NewGroupActivity screen, int... positions) {
        click(screen, R.id.rl_group_num);
        GroupPickContactsActivity picker = started(GroupPickContactsActivity.class);
        ListView list = picker.findViewById(R.id.list);
        for (int i : positions) list.setItemChecked(i, true);
        click(picker, R.id.tv_right);
        returnResult(screen, picker);
    }

    static NewGroupActivity newGroup(MainActivity main) {
        ((EaseTitleBar) main.findViewById(R.id.title_bar)).getRightLayout().performClick();
        MainScreenTest.popup().getContentView().findViewById(R.id.item_sendgroup).performClick();
        return started(NewGroupActivity.class);
    }

    static StubServer.Group groupNamed(String name) {
        synchronized (server) {
            return server.groups.values().stream().filter(g -> name.equals(g.groupName)).findFirst().orElse(null);
        }
    }

    /** A group on stubs/server with this owner and members. */
    static StubServer.Group seed(String owner, String... members) {
        StubServer.Group g = MainScreenTest.group(owner);
        synchronized (server) { g.members.addAll(List.of(members)); }
        return g;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void e1_createGroupWithMembersShowsTheInviteTip() throws Exception {
        String[] u = users(3);
        server.im.befriend(u[0], u[1]);
        server.im.befriend(u[0], u[2]);
        MainActivity main = logIn(u[0], "pw");
        await("contacts", () -> DemoHelper.getInstance().getContactList().size() >= 2);
        NewGroupActivity screen = newGroup(main);
        String name = "登山队" + u[0].substring(7);
        edit(screen, R.id.rl_group_name, name);
        edit(screen, R.id.rl_group_jianjie, "周末一起爬山");
        size(screen, "50");
        pick(screen, 0, 1);
        assertEquals("2", text(screen, R.id.tv_group_member));
        click(screen, R.id.tv_right_commit);
        awaitToast("群组创建成功");
        StubServer.Group g = await("the group", () -> groupNamed(name));
        assertEquals(u[0], g.owner);
        assertEquals("周末一起爬山", g.description);
        assertEquals(2, g.members.size());

        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        await("the invite tip", () -> rowTexts(chat).size() == 1);
        String tip = rowTexts(chat).get(0);
        assertTrue(tip, tip.startsWith("n" + u[0] + "邀请了") && tip.contains(u[1]) && tip.contains(u[2]) && tip.endsWith("进入群组"));
        switchTo(u[1]);
        ChatActivity member = RedpackTest.openGroup(g.groupId);
        await("the member sees the tip", () -> rowTexts(member).size() == 1 && rowTexts(member).get(0).equals(tip));
    }

    @Test
    public void e2_groupDetailsShowTheGroupFromTheChat() throws Exception {
        String[] u = users(3);
        StubServer.Group g = seed(u[0], u[1], u[2]);
        g.description = "同学们的群";
        logIn(u[0], "pw");
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        await("the chat's group", () -> com.hyphenate.chat.EMClient.getInstance().groupManager().getGroup(g.groupId));
        fragment(chat).onEnterToChatDetails();
        GroupDetailActivity detail = started(GroupDetailActivity.class);
        await("the details", () -> "3".equals(text(detail, R.id.tvMemberCount)));
        assertEquals("同学群", text(detail, R.id.tvGroupName));
        assertEquals("同学们的群", text(detail, R.id.tvInfo));
        assertEquals("解散群组", text(detail, R.id.tv_exit_group));
        await("the group's QR code", () -> detail.getGroupQrCode().startsWith(server.baseUrl()));
    }
}
