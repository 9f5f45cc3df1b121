/*
 * Drives the contact screens end to end under Robolectric against the stub `server`. Each test
 * seeds users and friendships there, logs in, and builds each next screen from the intent the
 * previous one started. It then clicks views and checks both what the screen shows and what the
 * stub recorded. The helpers at the top are also used from other test classes: detail() builds a
 * ContactDetailActivity and waits for its data, and friendDetail() reaches it through a chat's
 * title bar. Server collections are read under a lock on `server`, and results of started screens
 * are handed back by hand through shadowOf(...).receiveResult.
 */
package com.norlabex.weishuo;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.CommonService;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowUsercard;
import com.norlabex.weishuo.domain.TopService;
import com.norlabex.weishuo.ui.AddContactActivity;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.ContactDetailActivity;
import com.norlabex.weishuo.ui.EditremarkActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.RemindToFrindActivity;
import com.norlabex.weishuo.ui.dialog.SelectNumDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ContactsApi;
import stubserver.MainScreenApi;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static com.norlabex.weishuo.MainScreenTest.post;
import static com.norlabex.weishuo.MainScreenTest.popup;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D7 and C9: contact details, add friend, remark, share a card, block, pin / sound / vibration. */
public class ContactsTest extends AppTestBase {

    /**
     * Reads the visible text of one TextView on the details screen, so assertions compare plain
     * strings rather than spans.
     */
    static String text(ContactDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Opens the screen from the started intent and waits for the server's details. */
    static ActivityController<ContactDetailActivity> detail(Intent started) {
        // setup() runs the activity through create, start and resume, which is where it asks the
        // server for the user's details.
        ActivityController<ContactDetailActivity> detail = Robolectric.buildActivity(ContactDetailActivity.class, started).setup();
        // The friend's user id starts empty and is filled only once the server's details arrive,
        // so a non-empty id marks the screen as loaded.
        await("the details", () -> !detail.get().getFriendUserid().isEmpty());
        return detail;
    }

    /** Logs in and opens the friend's details from a chat with them (fromType 5). */
    static ContactDetailActivity friendDetail(String me, String friend) {
        // Every user made by users() has the password "pw", which all logins in these tests rely
        // on.
        logIn(me, "pw");
        ChatActivity chat = openChat(friend);
        ((EaseTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        return detail(awaitStarted(ContactDetailActivity.class)).get();
    }

    /**
     * Waits rather than reading once, because dialogs are shown after the click's work finishes
     * and the latest one may not exist yet.
     */
    static Dialog latestDialog() {
        return await("a dialog", ShadowDialog::getLatestDialog);
    }

    /**
     * Text of the message view in the most recent dialog; callers use it for alert dialogs that
     * carry an alert_message view.
     */
    static String alert() {
        return ((TextView) latestDialog().findViewById(R.id.alert_message)).getText().toString();
    }

    /**
     * Reads the switch's own on/off state, not the drawable, so it reflects what the screen
     * believes after a click.
     */
    static boolean open(ContactDetailActivity detail, int id) {
        return ((EaseSwitchButton) detail.findViewById(id)).isSwitchOpen();
    }

    /** The user's backend session token, as another device gets it. */
    static String token(String phone) throws Exception {
        // Logs in through the stub's HTTP API with no token, as a second device would, and returns
        // the token from data.token so a test can act as the other user without switching the
        // app's session.
        return post("wesay/chat/users/userLogin", null, new JSONObject().put("userName", phone).put("password", "pw"))
                .getJSONObject("data").getString("token");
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
        // Opening details from a chat marks the origin as "5"; the source line below is derived
        // from it.
        assertEquals("5", started.getStringExtra("fromType"));
        ContactDetailActivity detail = detail(started).get();
        assertEquals(server.user(u[1]).uid, detail.getFriendUserid());
        // Nickname and code share one TextView, separated by a newline, so both parts are compared
        // together.
        assertEquals("昵称：小明\n之说号：" + server.user(u[1]).wesayCode, text(detail, R.id.tv_nick));
        // With no remark saved the placeholder text is shown instead of an empty field.
        assertEquals("暂无备注", text(detail, R.id.tv_remark));
        assertEquals("通过好友聊天添加好友", text(detail, R.id.tv_friend_source));
        assertEquals("发消息", text(detail, R.id.register));
        // The remark row is only offered to friends; in the add-friend case below the share row is
        // hidden instead.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_changeremark).getVisibility());
    }

    @Test
    public void d1_anUnknownUserIsToldAndTheScreenCloses() throws Exception {
        logIn(users(1)[0], "pw");
        // Opened directly with a phone that no user has, from origin "2", without any earlier
        // screen.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("userName", "13000000000").putExtra("fromType", "2")).setup().get();
        awaitToast("无该用户信息");
        // After the toast the screen finishes itself rather than showing empty details.
        assertTrue(detail.isFinishing());
    }

    /** Opens "添加朋友" from the main screen's "+" menu and searches for the input. */
    static void search(MainActivity main, String input) {
        ((EaseTitleBar) main.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The "+" menu is a popup window, so its item is reached through the popup's content view
        // rather than the activity.
        popup().getContentView().findViewById(R.id.item_addfriend).performClick();
        // The started intent is turned into a real activity by hand; Robolectric records the start
        // but does not launch it.
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, awaitStarted(AddContactActivity.class)).setup().get();
        type(add, R.id.et_search, input);
        click(add, R.id.btn_search);
    }

    @Test
    public void d2_addAFriendFoundByCodeWithARemark() throws Exception {
        String[] u = users(2);
        MainActivity main = logIn(u[0], "pw");
        search(main, server.user(u[1]).wesayCode);
        Intent started = awaitStarted(ContactDetailActivity.class);
        // The search result is passed on as the user's phone, even when the search was by code.
        assertEquals(u[1], started.getStringExtra("userName"));
        ActivityController<ContactDetailActivity> controller = detail(started);
        ContactDetailActivity detail = controller.get();
        assertEquals("添加好友", text(detail, R.id.register));
        // The source line says phone search even though the search here used the code, so both
        // ways give the same text.
        assertEquals("通过搜索手机号添加好友", text(detail, R.id.tv_friend_source));
        // A stranger's card cannot be shared, so the share row is gone until they are a friend.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_sharefrient).getVisibility());

        click(detail, R.id.register);
        // The add button opens a dialog for the greeting; its confirm control is the public
        // relaSure field.
        SelectNumDialog dialog = (SelectNumDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.et_num)).setText("我是老同学");
        // Confirming sends the request with the typed greeting as its message.
        dialog.relaSure.performClick();
        awaitToast(detail.getString(R.string.send_successful));
        // Copies the first recorded request under the server's lock, so the checks below work on a
        // snapshot rather than the live list.
        Map<String, String> apply = await("the request", () -> {
            synchronized (server) { return MainScreenApi.of(server).friendApplies.isEmpty() ? null : new HashMap<>(MainScreenApi.of(server).friendApplies.get(0)); }
        });
        // The recorded request names sender, receiver, greeting and source "1" for a request made
        // from this screen.
        assertEquals(List.of(u[0], u[1], "我是老同学", "1"), List.of(apply.get("sender"), apply.get("receiver"), apply.get("message"), apply.get("source")));
        // Besides the backend record, the IM side must hold an invitation from the sender to the
        // receiver.
        synchronized (server) { assertTrue(server.im.invites.get(u[1]).contains(u[0])); }

        // the friend accepts on their device (NewFriendsMsgActivity's path): the screen then offers a message
        post("wesay/chat/users/" + u[1] + "/contacts/users/" + u[0], token(u[1]), new JSONObject());
        // Pausing and resuming lets the screen fetch the relation again, since it does not learn
        // of the accept by itself.
        controller.pause().resume();
        // Once friends, the same button reads "发消息" instead of "添加好友".
        await("friends", () -> "发消息".equals(text(detail, R.id.register)));
    }

    @Test
    public void d2_myselfAndUnknownCodesAreRefused() throws Exception {
        String me = users(1)[0];
        MainActivity main = logIn(me, "pw");
        search(main, me);
        awaitToast(main.getString(R.string.not_add_myself));
        // Clears the recorded toasts so the second search must raise its own refusal rather than
        // match the first one.
        ShadowToast.reset();
        search(main, server.user(me).wesayCode);
        awaitToast(main.getString(R.string.not_add_myself));
        // A code no user holds gets the server's no-such-user toast instead of the self-add
        // refusal.
        search(main, "ws00000000x");
        awaitToast("无该用户信息");
    }

    @Test
    public void d2_someoneWhoBecameAFriendMeanwhileIsNotAskedAgain() throws Exception {
        String[] u = users(2);
        MainActivity main = logIn(u[0], "pw");
        search(main, u[1]);
        ContactDetailActivity detail = detail(awaitStarted(ContactDetailActivity.class)).get();
        assertEquals("添加好友", text(detail, R.id.register));
        server.im.befriend(u[0], u[1]);   // the other accepted an older request meanwhile
        click(detail, R.id.register);
        SelectNumDialog dialog = (SelectNumDialog) latestDialog();
        dialog.relaSure.performClick();
        // The relation is checked again on confirm, so the stale "添加好友" button leads to an
        // "already your friend" alert instead of a request.
        await("refused", () -> detail.getString(R.string.This_user_is_already_your_friend).equals(alert()));
        // No request from this sender may be recorded, not merely one fewer.
        synchronized (server) { assertTrue(MainScreenApi.of(server).friendApplies.stream().noneMatch(a -> a.get("sender").equals(u[0]))); }
    }

    @Test
    public void d3_messageAContact() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        ContactDetailActivity detail = friendDetail(u[0], u[1]);
        click(detail, R.id.register);
        // Messaging opens the chat keyed by the friend's phone and closes the details, so back
        // does not return to them.
        assertEquals(u[1], awaitStarted(ChatActivity.class).getStringExtra("userId"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void d4_remarkNameIsSavedAndShown() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        ContactDetailActivity detail = friendDetail(u[0], u[1]);
        click(detail, R.id.rl_changeremark);
        Intent edit = awaitStarted(EditremarkActivity.class);
        // With no remark yet, the editor is offered the friend's name, which for these test users
        // is "n" followed by the phone.
        assertEquals("n" + u[1], edit.getStringExtra("edit_default"));
        EditremarkActivity editor = Robolectric.buildActivity(EditremarkActivity.class, edit).setup().get();
        type(editor, R.id.et_remark, "老王 ");
        click(editor, R.id.tv_submit);
        awaitToast("修改成功");
        assertTrue(editor.isFinishing());
        // Hands the editor's result back to the details screen as Android would when the editor
        // finishes.
        shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The screen shows the remark exactly as returned, trailing space included, while the
        // server stored it trimmed.
        assertEquals("老王 ", text(detail, R.id.tv_remark));
        // Remarks are keyed by owner, then by friend: "老王 " is kept as "老王".
        synchronized (server) { assertEquals("老王", ContactsApi.of(server).remarks.get(u[0]).get(u[1])); }
        // shown again from the server, and offered as the next edit's default
        ContactDetailActivity again = detail(new Intent().putExtra("userName", u[1]).putExtra("fromType", "5")).get();
        // A fresh screen reads the remark back from the server, so the trimmed form appears.
        await("the remark", () -> "老王".equals(text(again, R.id.tv_remark)));
        click(again, R.id.rl_changeremark);
        // The saved remark, not the name, becomes the next edit's default.
        assertEquals("老王", awaitStarted(EditremarkActivity.class).getStringExtra("edit_default"));
    }

    @Test
    public void d4_anEmptyRemarkIsRefusedAndALongOneCut() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        // Built directly with the extras the details screen would pass, and an empty default so
        // the field starts blank.
        EditremarkActivity editor = Robolectric.buildActivity(EditremarkActivity.class, new Intent()
                .putExtra("friendUserid", server.user(u[1]).uid).putExtra("username", u[1]).putExtra("edit_default", "")).setup().get();
        // Submitting a blank field only raises a toast; the editor stays open.
        click(editor, R.id.tv_submit);
        awaitToast("请输入好友备注");
        assertFalse(editor.isFinishing());
        type(editor, R.id.et_remark, "一二三四五六七八九十十一");   // 11 wide characters: room for 10
        // Extra characters are dropped as they are typed rather than rejecting the whole input.
        assertEquals("一二三四五六七八九十", ((EditText) editor.findViewById(R.id.et_remark)).getText().toString());
        type(editor, R.id.et_remark, "abcdefghijklmnopqrstuvwxy");   // 25 narrow ones: room for 20
        assertEquals("abcdefghijklmnopqrst", ((EditText) editor.findViewById(R.id.et_remark)).getText().toString());
        // Nothing was submitted after the length checks, so no remark map exists for this user.
        synchronized (server) { assertNull(ContactsApi.of(server).remarks.get(u[0])); }
    }

    @Test
    public void d4_aPrefilledRemarkOverTheLimitTakesNoMore() throws Exception {
        // The default is longer than the limit allows, yet it is placed in the field whole.
        EditremarkActivity editor = Robolectric.buildActivity(EditremarkActivity.class, new Intent()
                .putExtra("edit_default", "abcdefghijklmnopqrstuvwxy")).setup().get();
        EditText field = editor.findViewById(R.id.et_remark);
        // While the field is over the limit, any further character is refused and the text stays
        // as it was.
        field.getText().append("z");
        assertEquals("abcdefghijklmnopqrstuvwxy", field.getText().toString());
        field.getText().delete(19, 25);   // cut back within the limit, it takes input again
        field.getText().append("z");
        // Deleting characters 19 to 25 leaves 19 ("a" to "s"); one more "z" fits, giving 20
        // characters.
        assertEquals("abcdefghijklmnopqrsz", field.getText().toString());
    }

    /** From the friend's details, shares their card: picks the contact to send it to. */
    static RemindToFrindActivity shareScreen(ContactDetailActivity detail, String card) {
        click(detail, R.id.rl_sharefrient);
        Intent share = awaitStarted(RemindToFrindActivity.class);
        // The share screen is told whose card is being shared through the shareUsername extra.
        assertEquals(card, share.getStringExtra("shareUsername"));
        return Robolectric.buildActivity(RemindToFrindActivity.class, share).setup().get();
    }

    /**
     * Each row's texts are gathered from a freshly made row view, so headers and names come out in
     * display order, trimmed.
     */
    static List<String> names(ListView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getAdapter().getView(i, null, list), sb);
            texts.add(sb.toString().trim());
        }
        return texts;
    }

    /**
     * Clicks the row whose user has this phone; with no match nothing is clicked and a later
     * dialog lookup would find an older dialog.
     */
    static void pick(RemindToFrindActivity share, String username) {
        ListView list = share.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((com.hyphenate.easeui.domain.EaseUser) list.getAdapter().getItem(i)).getUsername().equals(username))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void d5_shareAContactsCardWithAnotherContact() throws Exception {
        String[] u = users(4);
        server.user(u[1]).nickname = "王五";
        server.user(u[2]).nickname = "李四";
        server.user(u[3]).nickname = "Wendy";
        for (int i = 1; i < 4; i++) server.im.befriend(u[0], u[i]);
        // Gives the owner a remark for the second friend only, to check that it replaces the name
        // in the list.
        synchronized (server) { ContactsApi.of(server).remarks.put(u[0], new HashMap<>(Map.of(u[2], "阿四"))); }
        ContactDetailActivity detail = friendDetail(u[0], u[1]);
        RemindToFrindActivity share = shareScreen(detail, u[1]);
        ListView list = share.findViewById(R.id.list);
        // by the names' initials, each letter's first row headed by it; a remark shows instead of the name
        assertEquals(List.of("L 阿四", "W Wendy", "王五"), names(list));
        View sidebar = share.findViewById(R.id.sidebar);
        // Presses the sidebar at a fixed fraction of its height; the test expects that point to
        // select the W section.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, sidebar.getHeight() * 22.5f / 27, 0));
        // The W section starts at position 1, Wendy's row.
        assertEquals(1, list.getSelectedItemPosition());

        // The card's owner is in the list too; picking them raises a refusal alert instead of a
        // send.
        pick(share, u[1]);   // the card's own owner
        assertEquals(share.getString(R.string.confirm_sharefriend_to_deny), alert());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        // Dismissing that alert leaves the share screen open for another pick.
        assertFalse(share.isFinishing());

        pick(share, u[2]);
        // For any other friend the alert confirms the share, and the chat opens with that friend
        // carrying the card to send.
        latestDialog().findViewById(R.id.btn_ok).performClick();
        Intent chat = awaitStarted(ChatActivity.class);
        assertEquals(u[2], chat.getStringExtra("userId"));
        assertEquals(u[1], chat.getStringExtra("shareUsername"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void c9_aSentCardOpensTheCardedUsersDetails() throws Exception {
        String[] u = users(3);
        server.user(u[0]).nickname = "小李";
        server.user(u[1]).nickname = "老王";
        server.im.befriend(u[0], u[1]);
        server.im.befriend(u[0], u[2]);
        logIn(u[0], "pw");
        // what RemindToFrindActivity starts
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", u[2]).putExtra("shareUsername", u[1])
                .putExtra("chatType", 1)).setup();
        // The card is sent once the chat starts with a shareUsername; the test waits until the
        // last message to u[2] is delivered.
        await("the card sent", () -> last(u[2]) != null && last(u[2]).status() == com.hyphenate.chat.EMMessage.Status.SUCCESS);

        // Continues as the receiver to check how the card appears on their side.
        switchTo(u[2]);
        ChatActivity chat = openChat(u[0]);
        // The card is the only row in the receiver's chat, shown as the carded user's nickname
        // followed by "个人名片".
        await("the card", () -> rowTexts(chat).size() == 1);
        assertEquals("老王 个人名片", rowTexts(chat).get(0));
        View card = row(chat, 0);
        assertTrue(card instanceof EaseChatRowUsercard);
        // Tapping the card's bubble opens the carded user's details by phone.
        card.findViewById(R.id.bubble).performClick();
        Intent started = awaitStarted(ContactDetailActivity.class);
        assertEquals(u[1], started.getStringExtra("userName"));
        ContactDetailActivity detail = detail(started).get();
        // The source line names the sender of the card by nickname.
        assertEquals("通过小李分享名片添加好友", text(detail, R.id.tv_friend_source));
        assertEquals("昵称：老王\n之说号：" + server.user(u[1]).wesayCode, text(detail, R.id.tv_nick));
        // The receiver is not friends with the carded user, so the button offers adding them.
        assertEquals("添加好友", text(detail, R.id.register));
    }

    @Test
    public void d6_blockAndUnblockAContactsMessages() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        ContactDetailActivity detail = friendDetail(u[0], u[1]);
        ImageView shield = detail.findViewById(R.id.sw_pbmsg);
        // The switch is an ImageView whose drawable resource shows its state.
        assertEquals(R.drawable.switch_normal, shadowOf(shield.getDrawable()).getCreatedFromResId());
        click(detail, R.id.sw_pbmsg);
        // getShieldList turns true once the server has accepted the block.
        await("blocked", () -> detail.getShieldList());
        synchronized (server) { assertEquals(List.of(server.user(u[1]).uid), server.user(u[0]).shieldList); }
        assertEquals(R.drawable.switch_s, shadowOf(shield.getDrawable()).getCreatedFromResId());
        // Sound and vibration settings are hidden while the contact is blocked.
        assertEquals(View.GONE, detail.findViewById(R.id.disturb_sound_layout).getVisibility());
        // Blocking also sets the local do-not-disturb entry for this contact.
        assertTrue(CommonService.getInstance().isExistDisturb(detail, u[1]));

        // the next visit shows it blocked
        ContactDetailActivity again = detail(new Intent().putExtra("userName", u[1]).putExtra("fromType", "5")).get();
        // A new screen reads the blocked state from the server, so it is already true on load.
        assertTrue(again.getShieldList());
        click(again, R.id.sw_pbmsg);
        await("unblocked", () -> !again.getShieldList());
        synchronized (server) { assertTrue(server.user(u[0]).shieldList.isEmpty()); }
        assertEquals(View.VISIBLE, again.findViewById(R.id.disturb_sound_layout).getVisibility());
        // Unblocking clears the local do-not-disturb entry and shows the sound settings again.
        assertFalse(CommonService.getInstance().isExistDisturb(again, u[1]));
    }

    @Test
    public void d7_pinSoundAndVibration() throws Exception {
        String[] u = users(3);
        server.im.befriend(u[0], u[1]);
        ContactDetailActivity detail = friendDetail(u[0], u[1]);
        // Pinning is kept locally by phone and toggles on each click of the pin row.
        assertFalse(TopService.getInstance().isExistTop(u[1]));
        click(detail, R.id.iv_message_top);
        assertTrue(TopService.getInstance().isExistTop(u[1]));
        // a new contact starts with sound only
        assertTrue(open(detail, R.id.switch_sound));
        assertFalse(open(detail, R.id.switch_shock));
        click(detail, R.id.switch_shock);
        // Turning vibration on is stored at once in the local settings.
        assertTrue(CommonService.getInstance().isExistDisturbShock(detail, u[1]));
        click(detail, R.id.switch_sound);
        // Sound can go off here because vibration is already on; the next line checks vibration
        // was left as it was.
        assertFalse(CommonService.getInstance().isExistDisturbSound(detail, u[1]));
        assertTrue(open(detail, R.id.switch_shock));
        click(detail, R.id.iv_message_top);
        assertFalse(TopService.getInstance().isExistTop(u[1]));
    }

    @Test
    public void d7_soundOrVibrationStaysOn() throws Exception {
        String[] u = users(2);
        server.im.befriend(u[0], u[1]);
        ContactDetailActivity detail = friendDetail(u[0], u[1]);
        // The two switches act as a pair: turning one off turns the other on, so at least one
        // stays on.
        click(detail, R.id.switch_sound);   // sound off: vibration comes on
        assertFalse(open(detail, R.id.switch_sound));
        assertTrue(open(detail, R.id.switch_shock));
        click(detail, R.id.switch_shock);   // vibration off: sound comes on
        assertTrue(open(detail, R.id.switch_sound));
        assertFalse(open(detail, R.id.switch_shock));
        // The stored settings follow the switches: sound on, vibration off.
        assertTrue(CommonService.getInstance().isExistDisturbSound(detail, u[1]));
        assertFalse(CommonService.getInstance().isExistDisturbShock(detail, u[1]));
    }
}
