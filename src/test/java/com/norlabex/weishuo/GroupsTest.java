/*
 * Robolectric tests for the group features, driven through the real screens against the stub
 * server: making a group, its details, adding and removing members, muting, handing over ownership
 * and the @ picker. Each test seeds users and groups on `server`, logs in, walks the screens with
 * the static helpers below, then checks both the UI and the server's group record. The helpers
 * chain: a click starts a screen, `started` builds it from the intent that click produced, and
 * `returnResult` feeds that screen's result back to the screen that opened it. `switchTo` then
 * repeats a check as another user against the same group.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.adapter.GroupAdapter;
import com.norlabex.weishuo.adapter.GroupMemberAdapter;
import com.norlabex.weishuo.bean.response.GroupListResponse;
import com.google.gson.Gson;
import com.norlabex.weishuo.ui.AddRemovegroupMemberActivity;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.EditActivity;
import com.norlabex.weishuo.ui.GroupDetailActivity;
import com.norlabex.weishuo.ui.GroupListActivity;
import com.norlabex.weishuo.ui.GroupMuteListActivity;
import com.norlabex.weishuo.ui.GroupPickContactsActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewGroupActivity;
import com.norlabex.weishuo.ui.PickAtUserActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.GroupsApi;
import stubserver.MainScreenApi;
import stubserver.StubServer;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E8, C4, C13: groups made through the backend, their details, members, owner and mutes. */
public class GroupsTest extends AppTestBase {

    /**
     * Runs before each test and reuses RedpackTest's cleanup, so chats left from earlier tests do
     * not add rows to the ones counted here.
     */
    @Before
    public void closeOldChats() throws Exception {
        new RedpackTest().closeOldChats();
    }

    /**
     * Builds the screen from the intent that `awaitStarted` yields for that class, and runs
     * Robolectric's `setup()` so it is created, started and resumed before the test reads its
     * views.
     */
    static <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /** Hands the finished screen's result back, as the system does. */
    static void returnResult(Activity to, Activity from) {
        // The result code and intent are read only after the screen is finishing, so they are the
        // values it set before `finish()` and not its defaults.
        await("finished", from::isFinishing);
        // Calls the opener's `onActivityResult` with the finished screen's intent, result code and
        // data, as the system would.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Fills a row of the new-group screen through EditActivity. */
    static void edit(NewGroupActivity screen, int row, String text) {
        // The row click starts EditActivity; the text is typed there, `tv_right` confirms, and the
        // result fills the row on the new-group screen.
        click(screen, row);
        EditActivity edit = started(EditActivity.class);
        type(edit, R.id.et_content, text);
        click(edit, R.id.tv_right);
        returnResult(screen, edit);
    }

    static void size(NewGroupActivity screen, String n) {
        click(screen, R.id.rl_group_addnum);
        // The size dialog is taken as the most recently shown one, so the click on
        // `rl_group_addnum` must show it before this line runs.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_num)).setText(n);
        d.findViewById(R.id.relaSure).performClick();
    }

    /** Picks these contacts (by position in the picker) as members. */
    static void pick(NewGroupActivity screen, int... positions) {
        click(screen, R.id.rl_group_num);
        GroupPickContactsActivity picker = started(GroupPickContactsActivity.class);
        ListView list = picker.findViewById(R.id.list);
        // Positions index the picker's own list order, not the users array; e1 passes 0 and 1 to
        // take both of the owner's friends.
        for (int i : positions) list.setItemChecked(i, true);
        click(picker, R.id.tv_right);
        returnResult(screen, picker);
    }

    static NewGroupActivity newGroup(MainActivity main) {
        ((EaseTitleBar) main.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The title bar's right button opens the popup from MainScreenTest, and its create-group
        // item starts NewGroupActivity.
        MainScreenTest.popup().getContentView().findViewById(R.id.item_sendgroup).performClick();
        return started(NewGroupActivity.class);
    }

    static StubServer.Group groupNamed(String name) {
        // Reads the server's group map under the server's lock, and returns null when no group has
        // the name, which the last test asserts.
        synchronized (server) {
            return server.groups.values().stream().filter(g -> name.equals(g.groupName)).findFirst().orElse(null);
        }
    }

    /** A group on stubs/server with this owner and members. */
    static StubServer.Group seed(String owner, String... members) {
        // `members` holds everyone but the owner, so a group seeded with two members shows a
        // member count of "3" in the details.
        StubServer.Group g = MainScreenTest.group(owner);
        // Members are added under the server's lock, as `groupNamed` reads the map.
        synchronized (server) { g.members.addAll(List.of(members)); }
        return g;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void e1_createGroupWithMembersShowsTheInviteTip() throws Exception {
        // The owner is friends with both others, so they are the only two entries in the member
        // picker.
        String[] u = users(3);
        server.im.befriend(u[0], u[1]);
        server.im.befriend(u[0], u[2]);
        MainActivity main = logIn(u[0], "pw");
        await("contacts", () -> DemoHelper.getInstance().getContactList().keySet().equals(java.util.Set.of(u[1], u[2])));
        NewGroupActivity screen = newGroup(main);
        // The name takes the owner's phone from index 7 on, so `groupNamed` finds this test's
        // group and not one made by another user.
        String name = "登山队" + u[0].substring(7);
        edit(screen, R.id.rl_group_name, name);
        edit(screen, R.id.rl_group_jianjie, "周末一起爬山");
        size(screen, "50");
        pick(screen, 0, 1);
        // After two picks the member row reads "2", the owner not counted.
        assertEquals("2", text(screen, R.id.tv_group_member));
        click(screen, R.id.tv_right_commit);
        awaitToast("群组创建成功");
        StubServer.Group g = await("the group", () -> groupNamed(name));
        assertEquals(u[0], g.owner);
        assertEquals("周末一起爬山", g.description);
        // Two members on the server, matching the two picks; the owner is kept apart in `g.owner`.
        assertEquals(2, g.members.size());

        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        // A new group's chat holds exactly one row, the invite tip.
        await("the invite tip", () -> rowTexts(chat).size() == 1);
        String tip = rowTexts(chat).get(0);
        // The tip starts with the owner's display name ("n" and the phone, as these tests expect),
        // names both invited members, and ends with the join wording.
        assertTrue(tip, tip.startsWith("n" + u[0] + "邀请了") && tip.contains(u[1]) && tip.contains(u[2]) && tip.endsWith("进入群组"));
        switchTo(u[1]);
        ChatActivity member = RedpackTest.openGroup(g.groupId);
        // The invited member's own chat holds the same single tip, word for word.
        await("the member sees the tip", () -> rowTexts(member).size() == 1 && rowTexts(member).get(0).equals(tip));
    }

    @Test
    public void e2_groupDetailsShowTheGroupFromTheChat() throws Exception {
        String[] u = users(3);
        StubServer.Group g = seed(u[0], u[1], u[2]);
        g.description = "同学们的群";
        logIn(u[0], "pw");
        // "3" is the owner plus the two seeded members.
        GroupDetailActivity detail = openDetail(g, "3");
        assertEquals("同学群", text(detail, R.id.tvGroupName));
        assertEquals("同学们的群", text(detail, R.id.tvInfo));
        // The owner sees the dissolve label; a plain member sees the exit label instead, as e4
        // checks.
        assertEquals("解散群组", text(detail, R.id.tv_exit_group));
        // The QR code link is built on the stub server's base URL.
        await("the group's QR code", () -> detail.getGroupQrCode().startsWith(server.baseUrl()));
    }

    /** Opens the group's chat and its details from the chat, as the title's button does; waits for the member count. */
    static GroupDetailActivity openDetail(StubServer.Group g, String count) {
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        // Waits until the chat SDK knows the group, so that opening the details from the chat has
        // a group to show.
        await("the chat's group", () -> EMClient.getInstance().groupManager().getGroup(g.groupId));
        fragment(chat).onEnterToChatDetails();
        GroupDetailActivity detail = started(GroupDetailActivity.class);
        // The member count fills in only once the details have loaded, so it marks the screen as
        // ready.
        await("the details", () -> count.equals(text(detail, R.id.tvMemberCount)));
        return detail;
    }

    /** Ticks these users in the member picker, confirms, and hands the result to the details. */
    static void pickMembers(GroupDetailActivity detail, int expectedRows, String... phones) {
        AddRemovegroupMemberActivity screen = started(AddRemovegroupMemberActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // Checks the picker offers only candidates who are not yet in the group.
        assertEquals(expectedRows, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (List.of(phones).contains(((EaseUser) list.getAdapter().getItem(i)).getUsername()))
                list.getAdapter().getView(i, null, list).performClick();
        click(screen, R.id.tv_contact_right);
        // Confirming asks again in a dialog; its sure button sends the choice back.
        ShadowDialog.getLatestDialog().findViewById(R.id.relaSure).performClick();
        returnResult(detail, screen);
    }

    static EMMessage lastInGroup(String groupId) {
        EMConversation c = EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat);
        // Null when the user has no conversation with the group yet.
        return c == null ? null : c.getLastMessage();
    }

    @Test
    public void e3_ownerAddsFriendsDirectlyAndAMemberInvites() throws Exception {
        String[] u = users(5);
        // Only u[1] is in the group; u[2] is the owner's friend from outside it.
        StubServer.Group g = seed(u[0], u[1]);
        server.im.befriend(u[0], u[1]);
        server.im.befriend(u[0], u[2]);
        server.im.befriend(u[1], u[3]);
        server.im.befriend(u[1], u[4]);
        logIn(u[0], "pw");
        GroupDetailActivity detail = openDetail(g, "2");
        click(detail, R.id.rl_add_member);
        // The owner's friends are u[1] and u[2], and u[1] is already a member, so one row is
        // offered.
        pickMembers(detail, 1, u[2]);   // u[1] is in the group already
        awaitToast("添加成功");
        // Owner, u[1] and u[2] make "3".
        await("the new member", () -> "3".equals(text(detail, R.id.tvMemberCount)));
        assertTrue(g.members.contains(u[2]));
        // The join tip is carried in the last group message's "textdetal" attribute, and empty is
        // the default when the attribute is absent.
        await("the join tip", () -> lastInGroup(g.groupId) != null && lastInGroup(g.groupId).getStringAttribute("textdetal", "").endsWith("加入群组,请大家多多关照"));

        switchTo(u[1]);
        GroupDetailActivity member = openDetail(g, "3");
        click(member, R.id.rl_add_member);
        // u[1]'s friends are the owner, u[3] and u[4]; the owner is in the group, so two rows are
        // offered.
        pickMembers(member, 2, u[3], u[4]);   // two friends at once
        // A member's pick is not a direct add: each invitee becomes a group application on the
        // stub API with u[1] as inviter, waiting for the owner.
        for (String invited : List.of(u[3], u[4])) await("the invitation for the owner", () -> MainScreenApi.of(server).groupApplies.stream()
                .anyMatch(a -> a.get("groupId").equals(g.groupId) && a.get("userName").equals(invited) && a.get("inviter").equals(u[1])));
        // The invitation alone does not make u[3] a member.
        assertFalse(g.members.contains(u[3]));
    }

    @Test
    public void e4_ownerRemovesAMemberWhileMembersCanNeitherRemoveNorMute() throws Exception {
        String[] u = users(3);
        StubServer.Group g = seed(u[0], u[1], u[2]);
        logIn(u[0], "pw");
        GroupDetailActivity detail = openDetail(g, "3");
        click(detail, R.id.rl_remove_member);
        AddRemovegroupMemberActivity screen = started(AddRemovegroupMemberActivity.class);
        ListView list = screen.findViewById(R.id.list);
        // Ticks both members, then the confirm dialog is cancelled to test that a choice can be
        // changed.
        for (int i = 0; i < 2; i++) list.getAdapter().getView(i, null, list).performClick();
        click(screen, R.id.tv_contact_right);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.relaCancle).performClick();
        // Row order is not tied to the seed order, so the row holding u[1] is looked up before it
        // is unticked.
        int kept = u[1].equals(((EaseUser) list.getAdapter().getItem(0)).getUsername()) ? 0 : 1;
        list.getAdapter().getView(kept, null, list).performClick();   // u[1] no longer ticked
        click(screen, R.id.tv_contact_right);
        // The same dialog object shows again, now for the reduced choice.
        assertTrue(confirm.isShowing());
        // With u[1] unticked, the confirm text counts one person.
        assertEquals("确认选择1位好友", ((TextView) confirm.findViewById(R.id.textView60)).getText().toString());
        // The cancel label must not be white, or it would vanish on the white dialog.
        assertNotEquals(android.graphics.Color.WHITE, ((TextView) confirm.findViewById(R.id.btnCancel)).getCurrentTextColor());   // 取消 on the white dialog
        confirm.findViewById(R.id.relaSure).performClick();
        returnResult(detail, screen);
        awaitToast("删除成功");
        await("one member fewer", () -> "2".equals(text(detail, R.id.tvMemberCount)));
        // Only u[2] was removed, so the owner plus u[1] give a count of "2".
        assertEquals(List.of(u[1]), g.members);

        switchTo(u[1]);
        GroupDetailActivity member = openDetail(g, "2");
        // A plain member has no remove row.
        assertEquals(View.GONE, member.findViewById(R.id.rl_remove_member).getVisibility());
        assertEquals("退出群组", text(member, R.id.tv_exit_group));
        click(member, R.id.ll_member_list);
        RecyclerView rv = rows(started(GroupListActivity.class), 2);
        // A member's rows are plain views, not swipe rows, so there is no mute menu.
        assertFalse(await("a row", () -> rv.findViewHolderForAdapterPosition(0)).itemView instanceof SwipeMenuLayout);   // no mute menu
    }

    static List<String> nicknames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((EaseUser) list.getAdapter().getItem(i)).getNickname());
        return names;
    }

    @Test
    public void e4_memberSearchTakesMembersWithoutRemarkAndKeepsTheOrder() throws Exception {
        // The screen is built directly from a JSON member list in the response shape the screen
        // reads (retCode 200 plus a data array), without any server call.
        String members = new JSONObject().put("retCode", 200).put("data", new JSONArray()
                .put(new JSONObject().put("nickName", "Wendy").put("telephone", "13900000001"))
                .put(new JSONObject().put("nickName", "Amy").put("telephone", "13900000002").put("remarkName", "阿美"))
                .put(new JSONObject().put("nickName", "Bob").put("telephone", "13900000003"))).toString();
        AddRemovegroupMemberActivity screen = Robolectric.buildActivity(AddRemovegroupMemberActivity.class, new Intent()
                .putExtra("unGroupUserResponse", members).putExtra("type", "add")).setup().get();   // friends to add
        ListView list = screen.findViewById(R.id.list);
        // Entered as Wendy, Amy, Bob; shown as Amy, Bob, Wendy.
        assertEquals(List.of("Amy", "Bob", "Wendy"), nicknames(list));
        type(screen, R.id.query, "B");   // Wendy and Bob have no remark name
        // Only Bob's entry matches "B".
        assertEquals(List.of("Bob"), nicknames(list));
        type(screen, R.id.query, "");
        // Clearing the query brings back every entry in the same sorted order.
        assertEquals(List.of("Amy", "Bob", "Wendy"), nicknames(list));
    }

    @Test
    public void groupSearchBarRedrawnFiltersOnceAKeystroke() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        // Type 0 and two groups; position 0 of the adapter is the search bar, not a group.
        GroupAdapter adapter = new GroupAdapter(host, 0, new ArrayList<>(List.of(
                new Gson().fromJson("{\"groupName\":\"周末爬山\"}", GroupListResponse.DataBean.class),
                new Gson().fromJson("{\"groupName\":\"读书会\"}", GroupListResponse.DataBean.class))));
        View bar = adapter.getView(0, null, list);
        // Binding the bar a second time must not leave two handlers reacting to its text.
        adapter.getView(0, bar, list);   // the bar redrawn, as each list refresh does
        int[] refreshes = {0};
        // Counts change notifications from the moment the text is set.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { refreshes[0]++; }
        });
        ((EditText) bar.findViewById(R.id.query)).setText("爬");
        // Of the two groups only one matches, so the count is three: the bar, the create row and
        // the match.
        assertEquals(3, adapter.getCount());   // the bar, the create row and 周末爬山
        // One keystroke gives exactly two notifications, a clear and a refill; more would mean the
        // twice-bound bar filtered more than once.
        assertEquals(2, refreshes[0]);   // cleared and refilled once
    }

    static RecyclerView rows(Activity list, int count) {
        RecyclerView rv = list.findViewById(R.id.mRecycleView);
        // Waits for an adapter with exactly `count` rows, as the rows arrive after a load.
        await(count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    static int position(RecyclerView rv, String phone) {
        // The cast holds only for a RecyclerView inside GroupListActivity; the mute list uses
        // `rows` but never this.
        GroupMemberAdapter a = (GroupMemberAdapter) ((GroupListActivity) rv.getContext()).getGroupAdapter();
        for (int i = 0; i < a.getItemCount(); i++) if (phone.equals(a.get(i).getTelephone())) return i;
        // -1 when no row carries that phone.
        return -1;
    }

    /** The first item of the row's right swipe menu. */
    static View swipeItem(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = await("row " + position, () -> rv.findViewHolderForAdapterPosition(position));
        SwipeMenuLayout row = (SwipeMenuLayout) h.itemView;
        // Opening with duration 0 and then calling `computeScroll` ends the scroll at once,
        // without any frames being drawn.
        row.smoothOpenRightMenu(0);   // the menu's items answer only while it is open, as after a swipe
        row.computeScroll();
        assertTrue(row.isRightMenuOpen());
        // The first child of the right menu is the single item these tests expect there.
        return ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0);
    }

    static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        // `collect` from ChatCoreTest gathers the text under the view; the result is trimmed.
        collect(v, sb);
        return sb.toString().trim();
    }

    @Test
    public void e5_memberListAndOwnerMutesAndUnmutesOne() throws Exception {
        String[] u = users(3);
        StubServer.Group g = seed(u[0], u[1], u[2]);
        logIn(u[0], "pw");
        GroupDetailActivity detail = openDetail(g, "3");
        click(detail, R.id.ll_member_list);
        GroupListActivity list = started(GroupListActivity.class);
        RecyclerView rv = rows(list, 3);
        // Rows are found by phone, as their order may not follow the seed.
        int p = position(rv, u[1]);
        assertTrue(textOf(rv.findViewHolderForAdapterPosition(p).itemView).contains("n" + u[1]));
        assertEquals("禁言", textOf(swipeItem(rv, p)));
        // Each click fetches the item again, since the menu is rebuilt after a change.
        swipeItem(rv, p).performClick();
        awaitToast("禁言成功");
        // A mute is stored as an end time in milliseconds, so a live mute lies in the future.
        assertTrue(g.mutes.get(u[1]) > System.currentTimeMillis());
        // After muting, the same row's item changes to the unmute label.
        await("the unmute item", () -> "取消禁言".equals(textOf(swipeItem(rv, p))));
        swipeItem(rv, p).performClick();
        awaitToast("取消成功");
        // Unmuting removes the member's entry from the server's map.
        await("unmuted", () -> !g.mutes.containsKey(u[1]));
    }

    @Test
    public void e6_ownerHandsTheGroupOver() throws Exception {
        String[] u = users(3);
        StubServer.Group g = seed(u[0], u[1], u[2]);
        logIn(u[0], "pw");
        GroupDetailActivity detail = openDetail(g, "3");
        click(detail, R.id.layoutOwner);
        GroupListActivity list = started(GroupListActivity.class);
        RecyclerView rv = rows(list, 3);
        // The handover button sits in u[2]'s row of the owner list; the list closes once the
        // handover succeeds.
        rv.findViewHolderForAdapterPosition(position(rv, u[2])).itemView.findViewById(R.id.tv_changeuser).performClick();
        await("handed over", list::isFinishing);
        assertEquals(u[2], g.owner);
        // The old owner stays in the group as a plain member.
        assertTrue(g.members.contains(u[0]));
        // The chat SDK's copy of the group has the new owner too.
        assertEquals(u[2], EMClient.getInstance().groupManager().getGroup(g.groupId).getOwner());
    }

    @Test
    public void e7_muteListUnmutesAMember() throws Exception {
        String[] u = users(3);
        StubServer.Group g = seed(u[0], u[1], u[2]);
        // Mutes u[2] for ten minutes, as an end time in milliseconds.
        g.mutes.put(u[2], System.currentTimeMillis() + 600000);
        logIn(u[0], "pw");
        GroupDetailActivity detail = openDetail(g, "3");
        // The details show the count of muted members.
        await("the mute count", () -> "1".equals(text(detail, R.id.tvForbidCount)));
        click(detail, R.id.ll_forbidden_list);
        GroupMuteListActivity mutes = started(GroupMuteListActivity.class);
        RecyclerView rv = rows(mutes, 1);
        await("the muted member's name", () -> textOf(rv.findViewHolderForAdapterPosition(0).itemView).contains("n" + u[2]));
        swipeItem(rv, 0).performClick();
        // Unmuting clears the server's mutes and empties the list.
        await("unmuted", () -> g.mutes.isEmpty() && rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void e8_c13_wholeGroupMuteHidesTheInputForMembersOnly() throws Exception {
        String[] u = users(2);
        StubServer.Group g = seed(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        await("the chat's group", () -> EMClient.getInstance().groupManager().getGroup(g.groupId));
        fragment(chat).onEnterToChatDetails();
        GroupDetailActivity detail = started(GroupDetailActivity.class);
        EaseSwitchButton forbid = detail.findViewById(R.id.switch_btn_forbit);
        // The whole-group mute starts off.
        await("the mute state", () -> !forbid.isSwitchOpen());
        forbid.performClick();
        // The switch is on only once the server's group settings record the mute.
        await("muted", () -> GroupsApi.of(server).settings(g.groupId).forbiddenWords && forbid.isSwitchOpen());
        await("the owner's tip", () -> rowTexts(chat).contains("群主开启了全体禁言"));
        // The owner keeps the input bar even while the group is muted.
        assertEquals(View.VISIBLE, input(chat).getVisibility());

        switchTo(u[1]);
        ChatActivity member = RedpackTest.openGroup(g.groupId);
        // For a member the input is hidden and the `tv_forbin` notice shows in its place.
        await("the input hidden", () -> input(member).getVisibility() == View.GONE
                && member.findViewById(R.id.tv_forbin).getVisibility() == View.VISIBLE);
        // The member's chat also has the owner's mute tip.
        assertTrue(rowTexts(member).contains("群主开启了全体禁言"));
    }

    @Test
    public void c4_atInAGroupInsertsTheMembersName() throws Exception {
        String[] u = users(2);
        StubServer.Group g = seed(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        EditText edit = input(chat).getPrimaryMenu().getEditText();
        // Typing "@" in a group chat starts the picker.
        edit.append("@");
        PickAtUserActivity pick = started(PickAtUserActivity.class);
        ListView list = pick.findViewById(R.id.list);
        // The picker lists only the one other member, not the user who is typing.
        await("the other member", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        returnResult(chat, pick);
        // The typed "@" stays, followed by the picked member's display name and a space.
        assertEquals("@n" + u[1] + " ", edit.getText().toString());
    }

    @Test
    public void e1_nameSizeAndMembersAreRequiredAndSizeIsAtMost500() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        MainActivity main = logIn(u[0], "pw");
        NewGroupActivity screen = newGroup(main);
        // The checks run in order: name, then size, then members, each with its own toast.
        click(screen, R.id.tv_right_commit);
        awaitToast("群组名称不允许为空");
        String name = "规则" + u[0].substring(7);
        edit(screen, R.id.rl_group_name, name);
        click(screen, R.id.tv_right_commit);
        awaitToast("群组人数不允许为空");
        // 501 is over the limit, so it is refused and the field is left empty.
        size(screen, "501");
        awaitToast("群最多允许加入500人");
        assertEquals("", text(screen, R.id.tv_group_num));
        // 500 itself is allowed.
        size(screen, "500");
        assertEquals("500", text(screen, R.id.tv_group_num));
        click(screen, R.id.tv_right_commit);
        awaitToast("请选择群组成员");
        // Every submit failed a check, so no group with this name exists on the server.
        assertNull(groupNamed(name));
    }
}
