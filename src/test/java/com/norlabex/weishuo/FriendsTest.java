/*
 * Tests friend requests, the QR code, phone-book invitations, chat history, deleting and reporting
 * a contact, all under Robolectric against the stub server. Tests often play two users, sending as
 * one, then calling switchTo() to continue as the other. They check the screens and the device's
 * InviteMessgeDao records against what the stub recorded. A small ContentProvider plays the phone
 * book so the invite screens have contacts to read. Helpers such as chatWithFriend() and details()
 * reach each screen the way the app does, and results of started screens are handed back with
 * shadowOf(...).receiveResult.
 */
package com.norlabex.weishuo;

import android.Manifest;
import android.content.ContentProvider;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.adapter.viewhold.NewContactViewhold;
import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.gridimageview.GridImageView;
import com.norlabex.weishuo.ui.ContactDetailActivity;
import com.norlabex.weishuo.ui.ReportImagesActivity;
import com.norlabex.weishuo.ui.UserReportActivity;
import com.norlabex.weishuo.ui.activity.ChatContentActivity;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.InviteContactActivit;
import com.norlabex.weishuo.ui.PickContactCheckboxActivity;
import com.norlabex.weishuo.ui.dialog.MyAlertDialog;
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewFriendsMsgActivity;
import com.norlabex.weishuo.ui.activity.NewFriendDetailActivity;
import com.norlabex.weishuo.ui.activity.NewFriendsMsgActivity2;
import com.norlabex.weishuo.ui.dialog.SelectNumDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.FriendsApi;
import stubserver.MainScreenApi;

import static com.norlabex.weishuo.ChatCoreTest.last;
import static com.norlabex.weishuo.ChatCoreTest.openChat;
import static com.norlabex.weishuo.ChatCoreTest.send;
import static com.norlabex.weishuo.ChatCoreTest.switchTo;
import static com.norlabex.weishuo.ChatCoreTest.users;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D8-D14 and C15: history, delete contact, report, friend requests, my QR code, invitations, history search. */
public class FriendsTest extends AppTestBase {

    /** The row at this position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // Returns null until a layout manager exists and the row is laid out, so the wait covers
        // both an unattached list and a list not yet filled.
        return await("row " + position, () -> list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position));
    }

    /**
     * Unlike ContactsTest.text, looks inside any view, such as a list row or a dialog's decor
     * view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** As the user logged in, asks the other user to become a friend from the chat's not-a-friend banner. */
    static void askFriend(String other, String remark) {
        // Sending from the chat exercises the banner shown to users who are not friends, rather
        // than the search path.
        ChatActivity chat = openChat(other);
        TextView banner = chat.findViewById(R.id.tv_forbin);
        // The banner appears only after the chat learns the two are not friends, so it is awaited
        // rather than read at once.
        await("the not-a-friend banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        // Takes the latest dialog directly; the click above is expected to have shown the greeting
        // dialog.
        SelectNumDialog dialog = (SelectNumDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_num)).setText(remark);
        dialog.relaSure.performClick();
        // Waits for a request to this receiver with this exact greeting, so earlier requests
        // between the pair do not satisfy it.
        await("the request sent", () -> MainScreenApi.of(server).friendApplies.stream()
                .anyMatch(a -> a.get("receiver").equals(other) && a.get("message").equals(remark)));
        // Finishes the chat so later screens of the next user are not mixed up with it.
        chat.finish();
    }

    /** The invitation from this user that the IM service delivered to the one logged in, as stored on the device. */
    static InviteMessage invite(String from) {
        return await("the invitation stored", () -> {
            // Reads the device's stored invitations afresh on each try, as they arrive from the IM
            // service asynchronously.
            List<InviteMessage> list = new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList();
            // The reduce keeps the last match, so with several invitations from the same user the
            // newest stored one is returned.
            return list.stream().filter(m -> m.getFrom().equals(from)).reduce((x, y) -> y).orElse(null);
        });
    }

    static Map<String, String> apply(String from, String to) {
        // Returns the first matching request; if none exists get() throws and the test fails
        // there.
        return MainScreenApi.of(server).friendApplies.stream().filter(a -> a.get("sender").equals(from) && a.get("receiver").equals(to)).findFirst().get();
    }

    /**
     * Reaches the new-friends list through the contacts tab, and builds the started activity by
     * hand.
     */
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
        // The receiver's device stores the request as BEINVITEED before any screen is opened.
        assertEquals(InviteMessage.InviteMessageStatus.BEINVITEED, invite(u[1]).getStatus());
        NewFriendsMsgActivity friends = newFriends(main);
        RecyclerView list = friends.findViewById(R.id.list);
        View row = row(list, 0);
        // The row must span the list and its name view must have width, so the layout is checked
        // and not just the data.
        assertEquals(list.getWidth(), row.getWidth());
        assertTrue(row.findViewById(R.id.tv_name).getWidth() > 0);
        assertEquals("小红", text(row, R.id.tv_name));
        assertEquals("我是小红", text(row, R.id.tv_reason));

        // Accepting calls the server and the IM service; the checks below cover each side.
        row.findViewById(R.id.tv_agree).performClick();
        awaitToast("添加成功");
        await("both contacts", () -> server.im.contacts.get(u[0]).contains(u[1]) && server.im.contacts.get(u[1]).contains(u[0]));
        // Request status "1" marks it accepted, "0" pending, "2" refused, as the tests here
        // expect.
        await("the request accepted", () -> apply(u[1], u[0]).get("status").equals("1"));
        // The row is read again by position, since the list may rebind or replace it after the
        // accept.
        await("the row shows it accepted", () -> text(row(list, 0), R.id.tv_refause).equals("已同意"));
        assertEquals(InviteMessage.InviteMessageStatus.AGREED, invite(u[1]).getStatus());
        // Accepting also sends a tip message to the requester whose textdetal attribute names the
        // new friend.
        await("the tip message sent", () -> last(u[1]) != null && last(u[1]).getStringAttribute("textdetal", "").equals("添加了小红为好友"));
        // the accepted row, bound again to a pending request as the list recycles it, offers 拒绝
        View recycled = row(list, 0);
        ((NewContactViewhold) recycled).bind(new Gson().fromJson("{\"status\":\"0\"}", FriendUserApplyListResponse.DataBean.class), null, 0);
        // A row that once showed "已同意", bound again to a pending request, must reset its button to
        // "拒绝".
        assertEquals("拒绝", text(recycled, R.id.tv_refause));
    }

    @Test
    public void d11_anAcceptTheServerRefusesIsNotShownAsDone() throws Exception {
        String[] u = users(2);
        logIn(u[1], "pw");
        askFriend(u[0], "我是小紫");
        MainActivity main = switchTo(u[0]);
        invite(u[1]);
        RecyclerView list = newFriends(main).findViewById(R.id.list);
        View row = row(list, 0);
        // Acts as the requester through the API with their own token on the cncellation endpoint,
        // after which the server refuses the accept.
        MainScreenTest.post("wesay/chat/users/cncellation/" + u[1], MainScreenTest.post("wesay/chat/users/userLogin", null,
                new JSONObject().put("userName", u[1]).put("password", "pw")).getJSONObject("data").getString("token"), new JSONObject());
        row.findViewById(R.id.tv_agree).performClick();
        awaitToast("添加失败");
        // The refused accept leaves the row offering "拒绝", the stored invitation pending and the
        // server request at "0".
        assertEquals("拒绝", text(row(list, 0), R.id.tv_refause));
        assertEquals(InviteMessage.InviteMessageStatus.BEINVITEED, invite(u[1]).getStatus());
        assertEquals("0", apply(u[1], u[0]).get("status"));
    }

    @Test
    public void d11_readOnlyListLoadsEachPageOnce() throws Exception {
        String[] u = users(1);
        synchronized (server) {
            // Seeds 25 pending requests from phones 13900001000 to 13900001024 directly in the
            // stub, with no IM invitation behind them.
            for (int i = 0; i < 25; i++) MainScreenApi.of(server).friendApplies.add(new HashMap<>(Map.of("id", "p" + i, "sender", "1390000" + (1000 + i),
                    "receiver", u[0], "message", "你好", "source", "3", "status", "0", "createTime", "2024-05-01 10:00:00")));
        }
        logIn(u[0], "pw");
        RecyclerView list = Robolectric.buildActivity(NewFriendsMsgActivity2.class).setup().get().findViewById(R.id.recycler_view);
        // The first load brings 20 requests.
        await("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Scrolling far past the end triggers the next page.
        list.scrollBy(0, 100000);
        // The count must settle at exactly 25: the remaining 5, with no page loaded twice.
        await("the second page", () -> list.getAdapter().getItemCount() == 25);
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
        // Tapping the row opens the request's details for a result, not with a plain start.
        row(list, 0).findViewById(R.id.container).performClick();
        Intent open = shadowOf(friends).getNextStartedActivityForResult().intent;
        NewFriendDetailActivity detail = Robolectric.buildActivity(NewFriendDetailActivity.class, open).setup().get();
        // The details screen shows the requester's nickname in tv_remark and the greeting in
        // tv_nick.
        assertEquals("小蓝", text(detail.getWindow().getDecorView(), R.id.tv_remark));
        assertEquals("我是小蓝", text(detail.getWindow().getDecorView(), R.id.tv_nick));

        // Refusing is done from the details screen, which then relabels its own button.
        detail.findViewById(R.id.tv_cancel).performClick();
        await("refused", () -> text(detail.getWindow().getDecorView(), R.id.tv_cancel).equals("已拒绝"));
        await("the request refused", () -> apply(u[1], u[0]).get("status").equals("2"));
        assertEquals(InviteMessage.InviteMessageStatus.REFUSED, invite(u[1]).getStatus());
        // Refusing removes the IM invitation and adds no contact.
        assertFalse(server.im.invites.get(u[0]).contains(u[1]));
        assertFalse(server.im.contacts.getOrDefault(u[0], java.util.Set.of()).contains(u[1]));
        detail.finish();
        // Returning the details' result makes the list refresh the row to "已拒绝".
        shadowOf(friends).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        await("the row shows it refused", () -> text(row(list, 0), R.id.tv_refause).equals("已拒绝"));

        // the read-only list shows the same request
        NewFriendsMsgActivity2 all = Robolectric.buildActivity(NewFriendsMsgActivity2.class).setup().get();
        RecyclerView readOnly = all.findViewById(R.id.recycler_view);
        // The separate read-only list reads the same server record and shows the refusal in
        // tv_verify.
        await("the read-only row", () -> text(row(readOnly, 0), R.id.tv_verify).equals("已拒绝"));
    }

    @Test
    public void d12_myQrCodeIsRefreshedAndSavedToTheGallery() throws Exception {
        String[] u = users(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = logIn(u[0], "pw");
        // A fresh login has no QR code kept; opening the dialog asks the server to issue one.
        assertEquals("", UserInfo.getInstance().getQrCode());
        click(main, R.id.btn_me);
        click(main, R.id.me_qrcode);
        MyQrcodeAlertDialog qr = (MyQrcodeAlertDialog) ShadowDialog.getLatestDialog();
        // The server's path for the code must match what the app keeps for the user.
        await("the code issued and kept", () -> !server.user(u[0]).qrCodePath.isEmpty()
                && server.user(u[0]).qrCodePath.equals(UserInfo.getInstance().getQrCode()));
        assertEquals("n" + u[0], text(qr.getWindow().getDecorView(), R.id.tv_content));

        qr.findViewById(R.id.tv_savepic).performClick();
        // Saving closes the dialog before the toast.
        assertFalse(qr.isShowing());
        awaitToast("已保存到相册");
        // The image is handed to the media scanner under a name ending in "-qr.jpg" inside
        // external storage, and the file must not be empty.
        String saved = ShadowMediaScannerConnection.getSavedPaths().stream().filter(f -> f.endsWith("-qr.jpg")).findFirst().get();
        assertTrue(saved.startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertTrue(new File(saved).length() > 0);

        click(main, R.id.me_qrcode);
        MyQrcodeAlertDialog share = (MyQrcodeAlertDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.tv_sharefriend).performClick();   // handed to the WeChat SDK, which finds no WeChat here
        // Sharing also closes the dialog, even though no app takes the share here.
        assertFalse(share.isShowing());
    }

    @Test
    public void d12_qrCodeNotSavedWithoutStoragePermission() throws Exception {
        String[] u = users(1);
        MainActivity main = logIn(u[0], "pw");
        click(main, R.id.btn_me);
        click(main, R.id.me_qrcode);
        // Storage permission was never granted in this test, so saving is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_savepic).performClick();
        awaitToast("请允许存储权限~");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().noneMatch(f -> f.endsWith("-qr.jpg")));
    }

    /** The device's phone book: each row a name and a number, as the contacts provider gives them. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static and shared by every provider instance, so inviteScreen clears it before filling
         * it for each test.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores uri, selection and order: every query returns all rows, in insertion order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, so any column the app asks for exists.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows) {
                List<Object> row = new ArrayList<>();
                // The number column gets the phone; every other requested column gets the name,
                // e.g. projection {name, number} gives {"赵六", "+86 138 …"}.
                for (String column : projection) row.add(column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? r[1] : r[0]);
                c.addRow(row);
            }
            return c;
        }

        /**
         * Only reads are needed; writes and type lookups return empty answers.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Logs in, fills the phone book (the second user's number among two others) and opens the main screen's invite entry. */
    static InviteContactActivit inviteScreen(String[] u, String... others) {
        PhoneBook.rows.clear();
        // Writes the first outside number as "+86" followed by groups, to check the app strips the
        // country code and spaces.
        PhoneBook.rows.add(new String[]{"赵六", "+86 " + others[0].substring(0, 3) + " " + others[0].substring(3)});
        // The second user's number is plain and belongs to a registered user, so it must not be
        // offered for invitation.
        PhoneBook.rows.add(new String[]{"钱七", u[1]});
        // The second outside number is split by a dash to check that separators are removed.
        PhoneBook.rows.add(new String[]{"阿明", others[1].substring(0, 3) + "-" + others[1].substring(3)});
        // Registers the provider under the contacts authority so the app's phone-book queries
        // reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = logIn(u[0], "pw");
        click(main, R.id.btn_contact);
        click(main, R.id.invite_friends);
        // Returns the invite screen; the phone book is not read until the phone entry is clicked.
        return Robolectric.buildActivity(InviteContactActivit.class, awaitStarted(InviteContactActivit.class)).setup().get();
    }

    /** The phone contacts entry: the phone book is read and uploaded, the pick list opens. */
    static PickContactCheckboxActivity pickList(InviteContactActivit invite) {
        // Clicking the phone entry reads the phone book, uploads it, and opens the pick list.
        invite.findViewById(R.id.item_phone).performClick();
        return Robolectric.buildActivity(PickContactCheckboxActivity.class, awaitStarted(PickContactCheckboxActivity.class)).setup().get();
    }

    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads each row's name from a freshly made row view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        return names;
    }

    @Test
    public void d13_phoneContactsNotYetUsersAreOfferedForInvitation() throws Exception {
        String[] u = users(2);
        String x = newPhone(), y = newPhone();
        InviteContactActivit invite = inviteScreen(u, x, y);
        invite.findViewById(R.id.item_wechatshare).performClick();
        awaitToast("还未安装支付宝，请先到应用市场下载");   // WeChat is not installed here
        PickContactCheckboxActivity pick = pickList(invite);
        ListView list = pick.findViewById(R.id.list);
        // 钱七 is missing as a registered user; the others are sorted with 阿明 first.
        assertEquals(List.of("阿明", "赵六"), shown(list));
        // The offered entry carries the bare number, showing the dash was removed.
        assertEquals(y, ((com.hyphenate.easeui.domain.EaseUser) list.getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void d13_deniedContactsAreNotReadAndARefusedJoinIsNotShownAsSent() throws Exception {
        MainActivity main = logIn(users(1)[0], "pw");
        click(main, R.id.btn_contact);
        click(main, R.id.invite_friends);
        InviteContactActivit invite = Robolectric.buildActivity(InviteContactActivit.class, awaitStarted(InviteContactActivit.class)).setup().get();
        invite.findViewById(R.id.item_phone).performClick();
        // Without the permission, the phone entry asks for READ_CONTACTS first.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);
        // Answers that request as denied, using the request code the screen is expected to have
        // used.
        invite.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        awaitToast("请允许通讯录权限~");
        // Lets pending requests complete so any screen started by them is recorded before the
        // check below.
        letRequestsAnswer();
        // Drains every recorded start; none may be the pick list, so the phone book was not read.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(PickContactCheckboxActivity.class.getName()));

        // A join request for an unknown group must end in a failure alert, not a success message.
        invite.invitationEnterGroup("g0");   // a group the server does not know
        await("申请失败", () -> ShadowDialog.getLatestDialog() != null
                && "申请失败".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message)));
    }

    @Test
    public void d14_pickedPhoneContactsGetAnSmsInvitation() throws Exception {
        String[] u = users(2);
        server.user(u[0]).nickname = "老周";
        String x = newPhone(), y = newPhone();
        PickContactCheckboxActivity pick = pickList(inviteScreen(u, x, y));
        ListView list = pick.findViewById(R.id.list);
        // With nothing ticked, the send button only raises a toast.
        pick.findViewById(R.id.tv_contact_right).performClick();
        awaitToast("未选择联系人");

        // Clicking a freshly made row view toggles that contact; the first two rows are 阿明 and 赵六.
        for (int i = 0; i < 2; i++) list.getAdapter().getView(i, null, list).performClick();
        pick.findViewById(R.id.tv_contact_right).performClick();
        MyAlertDialog confirm = (MyAlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog counts the ticked contacts.
        assertEquals("是否确认发送2条邀请短信", confirm.txtContent.getText().toString());
        confirm.relaSure.performClick();
        awaitToast("发送成功");
        assertTrue(pick.isFinishing());
        // The SMS text uses the inviter's nickname and code.
        String sms = "老周邀请你使用之说，之说号：" + server.user(u[0]).wesayCode;
        assertEquals(List.of(sms), FriendsApi.of(server).invitationSms.get(x));
        assertEquals(List.of(sms), FriendsApi.of(server).invitationSms.get(y));
        // The registered user was never offered, so no SMS reaches them.
        assertNull(FriendsApi.of(server).invitationSms.get(u[1]));
    }

    @Test
    public void d14_cancelledInvitationCanBeChangedAndSent() throws Exception {
        String[] u = users(2);
        String x = newPhone(), y = newPhone();
        PickContactCheckboxActivity pick = pickList(inviteScreen(u, x, y));
        ListView list = pick.findViewById(R.id.list);
        for (int i = 0; i < 2; i++) list.getAdapter().getView(i, null, list).performClick();
        pick.findViewById(R.id.tv_contact_right).performClick();
        MyAlertDialog confirm = (MyAlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling hides the dialog but keeps the ticks.
        confirm.relaCancle.performClick();
        assertFalse(confirm.isShowing());

        // Row 0 is 阿明, the number given as y; clicking it again unticks it.
        list.getAdapter().getView(0, null, list).performClick();   // 阿明 no longer ticked
        pick.findViewById(R.id.tv_contact_right).performClick();
        // The same dialog instance is shown again, now counting 1.
        assertTrue(confirm.isShowing());
        assertEquals("是否确认发送1条邀请短信", confirm.txtContent.getText().toString());
        confirm.relaSure.performClick();
        awaitToast("发送成功");
        // Only 赵六 (x) gets an SMS; y was unticked.
        assertNotNull(FriendsApi.of(server).invitationSms.get(x));
        assertNull(FriendsApi.of(server).invitationSms.get(y));
    }

    /** Opens the contact's details from the chat's title bar, as the app does, and waits for the server's details. */
    static ContactDetailActivity details(ChatActivity chat) {
        ((EaseTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // Uses ContactsTest.detail so the screen is returned only once the server's details
        // arrive.
        return ContactsTest.detail(awaitStarted(ContactDetailActivity.class)).get();
    }

    /** Logs in as the first of two friends and opens a chat with the second, after sending it these texts. */
    static ChatActivity chatWithFriend(String[] u, String... texts) {
        // Both sides become friends on the IM stub before login, so the chat opens without the
        // not-a-friend banner.
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        for (String t : texts) send(chat, t);
        // Waits until the conversation holds exactly as many messages as were sent, each
        // delivered.
        await("the messages sent", () -> {
            EMConversation c = EMClient.getInstance().chatManager().getConversation(u[1], EMConversation.EMConversationType.Chat);
            return c != null && c.getAllMessages().size() == texts.length
                    && c.getAllMessages().stream().allMatch(m -> m.status() == EMMessage.Status.SUCCESS);
        });
        return chat;
    }

    static ChatContentActivity history(ContactDetailActivity detail) {
        // The history entry on the details screen opens the chat content screen, built here by
        // hand.
        detail.findViewById(R.id.rl_content).performClick();
        return Robolectric.buildActivity(ChatContentActivity.class, awaitStarted(ChatContentActivity.class)).setup().get();
    }

    static int rows(ChatContentActivity history) {
        // Counts rows in the history list's adapter, so filtering is seen without laying out the
        // list.
        return ((ListView) history.findViewById(R.id.message_list)).getAdapter().getCount();
    }

    /** Confirms the EaseAlertDialog on top. */
    static void confirm() {
        // Clicks the OK button of whichever dialog is latest, so it must be called right after the
        // dialog opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void d8_historyBrowsedThenCleared() throws Exception {
        String[] u = users(2);
        ContactDetailActivity detail = details(chatWithFriend(u, "早上好", "晚上见"));
        ChatContentActivity history = history(detail);
        // Both sent messages appear in the history.
        await("both messages", () -> rows(history) == 2);
        history.finish();

        // Clearing asks for confirmation; the OK click actually clears.
        detail.findViewById(R.id.rl_clear).performClick();
        confirm();
        awaitToast("聊天记录已清空");
        // A fresh history screen finds no rows.
        assertEquals(0, rows(history(detail)));
        // Logging in again reloads from the server, so an absent or empty conversation shows the
        // server side was cleared too.
        switchTo(u[0]);   // what the server keeps for this user
        assertTrue(EMClient.getInstance().chatManager().getConversation(u[1], EMConversation.EMConversationType.Chat) == null
                || EMClient.getInstance().chatManager().getConversation(u[1], EMConversation.EMConversationType.Chat).getAllMessages().isEmpty());
    }

    @Test
    public void c15_historySearchedFromTheContactsDetails() throws Exception {
        String[] u = users(2);
        ChatContentActivity history = history(details(chatWithFriend(u, "明天去爬山", "爬山要带水", "晚安")));
        await("all messages", () -> rows(history) == 3);
        // Typing filters as it goes: "爬山" matches two of the three messages.
        type(history, R.id.query, "爬山");
        assertEquals(2, rows(history));
        type(history, R.id.query, "游泳");
        assertEquals(0, rows(history));
        // Clearing the query restores all three rows.
        type(history, R.id.query, "");
        assertEquals(3, rows(history));
    }

    @Test
    public void d9_deletedContactLeavesBothContactLists() throws Exception {
        String[] u = users(2);
        ChatActivity chat = chatWithFriend(u);
        // The contact must be in the local list first, so its removal below means something.
        await("the contact list", () -> DemoHelper.getInstance().getContactList().containsKey(u[1]));
        ContactDetailActivity detail = details(chat);
        // Deleting asks for confirmation before calling the server.
        detail.findViewById(R.id.rl_delete).performClick();
        confirm();
        awaitToast("删除成功");
        // Deleting removes the pair from both users' contact lists on the server.
        assertFalse(server.im.contacts.get(u[0]).contains(u[1]));
        assertFalse(server.im.contacts.get(u[1]).contains(u[0]));
        await("gone from the contact list", () -> !DemoHelper.getInstance().getContactList().containsKey(u[1]));
        // The local conversation is removed along with the contact.
        assertNull(EMClient.getInstance().chatManager().getConversation(u[1], EMConversation.EMConversationType.Chat));
        // Both the details and the chat close, so neither can be returned to.
        assertTrue(detail.isFinishing());
        assertTrue(chat.isFinishing());
    }

    /** From the contact's details: the report reasons, the second one picked, the report screen it opens. */
    static ReportImagesActivity reportScreen(String[] u) {
        ContactDetailActivity detail = details(chatWithFriend(u));
        detail.findViewById(R.id.tv_jubao).performClick();
        UserReportActivity reasons = Robolectric.buildActivity(UserReportActivity.class, awaitStarted(UserReportActivity.class)).setup().get();
        // The second reason is row position 1 of the reasons list.
        View second = row(reasons.findViewById(R.id.recyclerView), 1);
        assertEquals("存在欺诈骗钱行为", text(second, R.id.textview_tv));
        // Picking a reason opens the picture report screen, built by hand.
        second.performClick();
        return Robolectric.buildActivity(ReportImagesActivity.class, awaitStarted(ReportImagesActivity.class)).setup().get();
    }

    /** Picks pictures from the public Pictures folder in the system picker that the grid's "+" opens; the photos stay as they were. */
    static void pickPictures(ReportImagesActivity report, int count) throws Exception {
        GridImageView<?> grid = report.findViewById(R.id.gridView);
        // The grid's last tile opens the system picker for a result.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        // The picker is not run; its result is made below and handed back.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        // Fixed image bytes written to each picked file, later compared to check the files on disk
        // were left unchanged.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "evidence" + i + ".png");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), png);
            // Each picture is passed as a file Uri in the result's clip data, as a multi-select
            // picker returns it.
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            // The first item creates the clip data; later ones are added to it.
            if (clip == null) clip = new ClipData("pictures", new String[]{"image/png"}, item); else clip.addItem(item);
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, picked);
        // The grid's data list grows to the number picked.
        await("the pictures in the grid", () -> grid.getImgDataList().size() == count);
        // The originals must still hold the same bytes after the app has used them.
        for (int i = 0; i < count; i++)
            assertArrayEquals(png, Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "evidence" + i + ".png").toPath()));
    }

    @Test
    public void d10_reportWithPicturesReachesTheServerWithTheirUrls() throws Exception {
        String[] u = users(2);
        ReportImagesActivity report = reportScreen(u);
        pickPictures(report, 2);
        type(report, R.id.edit_report, "他骗了我的钱");
        click(report, R.id.btn_commit);
        awaitToast("提交成功，请等待审核！");
        assertTrue(report.isFinishing());
        // Takes the last report recorded by the stub.
        Map<String, String> sent = FriendsApi.of(server).reports.get(FriendsApi.of(server).reports.size() - 1);
        assertEquals(u[0], sent.get("userName"));
        assertEquals(server.user(u[1]).uid, sent.get("reportUserName"));
        assertEquals("1", sent.get("type"));
        assertEquals("2", sent.get("infoId"));
        assertEquals("他骗了我的钱", sent.get("content"));
        // Picture URLs are sent in one field joined by commas, one per picture.
        String[] urls = sent.get("imgUrl").split(",");
        assertEquals(2, urls.length);
        for (String url : urls) {
            // Each URL is fetched over HTTP and must answer 200 with a non-empty body, so the
            // uploads are really served.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getInputStream().readAllBytes().length > 0);
        }
    }

    @Test
    public void d10_reportNeedsPicturesAndText() throws Exception {
        String[] u = users(2);
        // Counts reports before the test, so other tests' reports do not affect the check.
        int before = FriendsApi.of(server).reports.size();
        ReportImagesActivity report = reportScreen(u);
        type(report, R.id.edit_report, "骚扰");
        click(report, R.id.btn_commit);
        // Text without pictures is refused first.
        awaitToast("请上传图片证据");
        pickPictures(report, 1);
        // Pictures without text are refused next.
        type(report, R.id.edit_report, "");
        click(report, R.id.btn_commit);
        awaitToast("请输入举报内容");
        assertFalse(report.isFinishing());
        // Neither refusal reached the server.
        assertEquals(before, FriendsApi.of(server).reports.size());
    }
}
