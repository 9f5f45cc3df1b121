/*
 * Robolectric tests of the group detail and settings screens, run against the shared stub
 * `server`. `group` puts a group straight into the stub, with the first user as owner. Tests then
 * log in or call `switchTo` to act as owner or member. Robolectric records started activities
 * without creating them, so the tests wait for each intent with `awaitStarted`, build that
 * activity themselves, and pass its result back through `receiveResult` to the screen that asked
 * for it. `closeOldScreens` runs before each test, so no event subscribers linger from earlier
 * tests.
 */
package com.norlabex.weishuo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.CommonService;
import com.hyphenate.easeui.utils.EaseSharedUtils;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.norlabex.weishuo.domain.TopService;
import com.hyphenate.easeui.ui.EaseDingMsgSendActivity;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.ContactDetailActivity;
import com.norlabex.weishuo.ui.dialog.MyQrcodeAlertDialog;
import com.norlabex.weishuo.ui.EditActivity;
import com.norlabex.weishuo.ui.GroupDetailActivity;
import com.norlabex.weishuo.ui.GroupMessageSetting;
import com.norlabex.weishuo.ui.GroupPickContactsActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewFriendsMsgActivity;
import com.norlabex.weishuo.ui.SharedFilesActivity;
import com.norlabex.weishuo.ui.activity.ChatContentActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubserver.GroupSettingsApi;
import stubserver.GroupsApi;
import stubserver.StubServer;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E9-E18, C12, C14: group details and settings, shared files, join requests, group send, game commands. */
public class GroupSettingsTest extends AppTestBase {

    /** Screens of earlier tests in this JVM stay subscribed to the app's events; drop them as closing would. */
    @org.junit.Before
    public void closeOldScreens() throws Exception {
        // `typesBySubscriber` is private in EventBus, and its keys are the objects currently
        // registered. It is read by reflection.
        java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        // The keys are copied first because `unregister` removes entries from that same map, and
        // removing while iterating it directly would throw `ConcurrentModificationException`.
        for (Object o : new java.util.ArrayList<>(((Map<?, ?>) f.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet()))
            if (o instanceof com.norlabex.weishuo.ui.ChatFragment || o instanceof MainActivity) org.greenrobot.eventbus.EventBus.getDefault().unregister(o);
    }

    /** A group of the first user with the others as members. */
    static StubServer.Group group(String... u) {
        StubServer.Group g = new StubServer.Group();
        // `nanoTime` keeps group ids distinct across tests that share one stub server in the same
        // JVM.
        g.groupId = "g" + System.nanoTime();
        g.groupName = "周末爬山";
        g.owner = u[0];
        // The loop starts at index 1 because `u[0]` is stored as owner and is not added to
        // `members`.
        for (int i = 1; i < u.length; i++) g.members.add(u[i]);
        // The shared `groups` map is written under the server's lock.
        synchronized (server) { server.groups.put(g.groupId, g); }
        return g;
    }

    /** Opens the group's details and waits for the group that they load. */
    static GroupDetailActivity details(String groupId) {
        GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("groupId", groupId)).setup().get();
        // A non-empty group name on the screen marks the end of the asynchronous load.
        await("the group loaded", () -> ((TextView) d.findViewById(R.id.tvGroupName)).getText().length() > 0);
        return d;
    }

    static boolean open(Activity a, int id) {
        return ((EaseSwitchButton) a.findViewById(id)).isSwitchOpen();
    }

    static <T extends Activity> T started(Class<T> type) {
        // Waits for the intent the app started for this type, then creates and sets up the
        // activity from it.
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /** Confirms the EaseAlertDialog on top. */
    static void confirm() {
        // Waits until a dialog exists, then presses its OK button. Tests call this right after the
        // click that opens the confirmation.
        Dialog d = await("the dialog", ShadowDialog::getLatestDialog);
        d.findViewById(R.id.btn_ok).performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void c14_gameCommandsBindTheMemberToTheGroupsGame() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        // The app handles the command text itself. The stub then binds the member's uid to the
        // group's game, starting at integral 0.
        send(chat, "关联游戏");
        awaitToast("绑定成功");
        Map<String, Map<String, Object>> bound = GroupSettingsApi.of(server).games.get(g.groupId);
        assertEquals(0, bound.get(server.user(u[1]).uid).get("integral"));
        send(chat, "查询积分");
        send(chat, "查询流水");
        // The bind command and the two query commands are each expected to appear as a chat row,
        // with the last query in row 2.
        await("the commands sent to the group", () -> rowTexts(chat).size() == 3 && rowTexts(chat).get(2).endsWith("查询流水"));
    }

    /** A member sends a text into the group from another device. */
    static void groupMessage(String from, String groupId, String text) throws Exception {
        // Logs the sender in through the stub's IM endpoint to get a token, then posts a
        // `GroupChat` text message addressed to the group id. The logged-in device receives it as
        // coming from that member.
        String token = MainScreenTest.post("im/login", null, new JSONObject().put("username", from).put("password", "pw")).getJSONObject("data").getString("token");
        JSONObject msg = new JSONObject().put("id", "m" + System.nanoTime()).put("to", groupId).put("type", "TXT").put("chatType", "GroupChat")
                .put("time", System.currentTimeMillis()).put("attrs", new JSONObject()).put("body", new JSONObject().put("text", text));
        MainScreenTest.post("im/send", null, new JSONObject().put("token", token).put("msg", msg.toString()));
    }

    @Test
    public void c12_detailsAndAvatarsFollowTheGroupsAddFriendRule() throws Exception {
        String[] u = users(3);
        StubServer.Group g = group(u);
        logIn(u[0], "pw");
        GroupDetailActivity owner = details(g.groupId);
        await("the group's info", () -> !owner.getGroupQrCode().isEmpty());
        // The owner's click flips the server-side `isAddFriend` to "0", and the switch must show
        // off afterwards.
        click(owner, R.id.allow_add_friend_layout);
        await("members may not add each other", () -> "0".equals(GroupsApi.of(server).settings(g.groupId).isAddFriend));
        assertFalse(open(owner, R.id.switch_allow_add_friend));

        switchTo(u[1]);
        groupMessage(u[2], g.groupId, "我先到山脚");
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        await("the member's message", () -> rowTexts(chat).size() == 1);
        ChatCoreTest.row(chat, 0).findViewById(R.id.iv_userhead).performClick();
        // Under the "0" rule, tapping another member's avatar only shows this toast. Setting "1"
        // directly on the stub lets the next tap open the contact page.
        awaitToast("群主开启禁止相互添加好友");
        GroupsApi.of(server).settings(g.groupId).isAddFriend = "1";
        ChatCoreTest.row(chat, 0).findViewById(R.id.iv_userhead).performClick();
        Intent contact = awaitStarted(ContactDetailActivity.class);
        assertEquals(u[2], contact.getStringExtra("userName"));
        // Opened from a group row, the contact intent carries fromType "4" plus the group's name
        // and id. The single chat at the end expects "5".
        assertEquals("4", contact.getStringExtra("fromType"));
        assertEquals("周末爬山", contact.getStringExtra("groupName"));
        assertEquals(g.groupId, contact.getStringExtra("sourceUserName"));

        chat.findViewById(R.id.right_layout).performClick();
        Intent detail = awaitStarted(GroupDetailActivity.class);
        assertEquals(g.groupId, detail.getStringExtra("groupId"));
        GroupDetailActivity details = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
        click(details, R.id.ll_ding);
        // Choosing DING finishes the detail screen with a result. Handing that result to the chat
        // is what makes the chat start the DING editor.
        assertTrue(details.isFinishing());
        shadowOf(chat).receiveResult(detail, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Intent ding = awaitStarted(EaseDingMsgSendActivity.class);
        EaseDingMsgSendActivity write = Robolectric.buildActivity(EaseDingMsgSendActivity.class, ding).setup().get();
        type(write, R.id.et_ding_content, "六点出发，收到回复");
        click(write, R.id.btn_send);
        // The editor's result goes back to the chat, which then sends the DING text as a second
        // row.
        shadowOf(chat).receiveResult(ding, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        await("the DING message sent", () -> rowTexts(chat).size() == 2 && rowTexts(chat).get(1).contains("六点出发，收到回复"));

        ChatActivity single = openChat(u[2]);
        single.findViewById(R.id.right_layout).performClick();
        contact = awaitStarted(ContactDetailActivity.class);
        assertEquals("5", contact.getStringExtra("fromType"));
        assertEquals(u[2], contact.getStringExtra("userName"));
    }

    @Test
    public void e13_theGroupsQrCodeForOwnerAndMember() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        GroupDetailActivity d = details(g.groupId);
        await("the group's code", () -> !d.getGroupQrCode().isEmpty());
        click(d, R.id.ll_group_qrcode_withoutpic);
        MyQrcodeAlertDialog qr = (MyQrcodeAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("周末爬山", qr.tv_nick.getText().toString());
        assertEquals("扫描上面的二维码图案，加入之说群聊", qr.tv_content.getText().toString());
        String token = MainScreenTest.post("wesay/chat/users/userLogin", null, new JSONObject().put("userName", u[0]).put("password", "pw"))
                .getJSONObject("data").getString("token");
        // Logged in as the owner, the stub's `readQrCode` endpoint decodes the group's code
        // picture and must answer with the group id.
        assertEquals(g.groupId, MainScreenTest.post("wesay/chat/users/readQrCode", token, new JSONObject().put("picturePath", decode(d.getGroupQrCode())))
                .getJSONObject("data").getString("result"));

        // Storage permissions are granted before saving, so the save path can write the picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        qr.tv_savepic.performClick();
        awaitToast("已保存到相册");
        // `ShadowMediaScannerConnection` records the paths handed to the media scanner. The saved
        // code is the one whose name ends in `-qr.jpg`.
        String saved = ShadowMediaScannerConnection.getSavedPaths().stream().filter(f -> f.endsWith("-qr.jpg")).findFirst().get();
        // The decoded contents are compared rather than the bytes, so re-encoding the saved JPEG
        // does not matter.
        assertEquals(decode(d.getGroupQrCode()), decode(new File(saved).toURI().toString()));
    }

    /** Reads the QR picture at this URL (the whole picture is the code). */
    static String decode(String url) throws Exception {
        // Reads the image from any URL, file URLs included, and passes its ARGB pixels to ZXing.
        // `PURE_BARCODE` tells the reader the picture is only the code, with no search for it
        // inside a larger scene. An unreadable picture makes `decode` throw.
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.net.URL(url));
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels))),
                Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    public void e9_blockTheGroupsOfflinePush() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        GroupDetailActivity d = details(g.groupId);
        // The toggle is clicked only after the push manager has loaded its configs.
        await("push settings", () -> EMClient.getInstance().pushManager().getPushConfigs() != null);
        click(d, R.id.switch_btn_shield);
        await("blocked", () -> open(d, R.id.switch_btn_shield));
        // The stub keeps, per user, the set of groups whose offline push is blocked.
        assertTrue(server.im.noPushGroups.get(u[1]).contains(g.groupId));
        click(d, R.id.switch_btn_shield);
        await("unblocked", () -> !open(d, R.id.switch_btn_shield));
        assertFalse(server.im.noPushGroups.get(u[1]).contains(g.groupId));
    }

    @Test
    public void e10_doNotDisturbSoundVibrationAndPin() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        GroupDetailActivity d = details(g.groupId);
        assertTrue(open(d, R.id.switch_sound));
        // Sound starts on. Turning it off is stored through `CommonService`, while vibration stays
        // on.
        click(d, R.id.switch_sound);
        assertTrue(open(d, R.id.switch_shock));
        assertTrue(CommonService.getInstance().isExistDisturbShock(d, g.groupId));
        assertFalse(CommonService.getInstance().isExistDisturbSound(d, g.groupId));

        // An open `switch_notification` means do-not-disturb. It turns the ring off for this user
        // and group, and hides the sound row.
        click(d, R.id.switch_notification);
        assertFalse(EaseSharedUtils.isEnableMsgRing(d, u[1], g.groupId));
        assertEquals(View.GONE, d.findViewById(R.id.disturb_sound_layout).getVisibility());
        click(d, R.id.switch_btn_top);
        assertTrue(TopService.getInstance().isExistTop(g.groupId));

        // A new detail screen must read both stored choices back. Turning do-not-disturb off again
        // restores the ring and shows sound as on.
        GroupDetailActivity again = details(g.groupId);
        assertTrue(open(again, R.id.switch_notification));
        assertTrue(open(again, R.id.switch_btn_top));
        click(again, R.id.switch_notification);
        assertTrue(EaseSharedUtils.isEnableMsgRing(again, u[1], g.groupId));
        assertTrue(open(again, R.id.switch_sound));
    }

    @Test
    public void e11_groupMessageSettingsBlockPushAndRing() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        click(details(g.groupId), R.id.layoutMessageSetting);
        GroupMessageSetting s = started(GroupMessageSetting.class);
        await("push settings", () -> EMClient.getInstance().pushManager().getPushConfigs() != null);
        click(s, R.id.switch_sound);
        await("offline push off", () -> open(s, R.id.switch_sound));
        assertTrue(server.im.noPushGroups.get(u[1]).contains(g.groupId));
        click(s, R.id.switch_notification);
        assertFalse(EaseSharedUtils.isEnableMsgRing(s, u[1], g.groupId));
        // A second settings screen for the same group must read the blocked push back as on.
        assertTrue(open(started(GroupMessageSetting.class, s, g.groupId), R.id.switch_sound));
    }

    /**
     * Builds the screen straight from an intent carrying the group id, without waiting for the app
     * to start it.
     */
    static <T extends Activity> T started(Class<T> type, Activity from, String groupId) {
        return Robolectric.buildActivity(type, new Intent(from, type).putExtra("groupId", groupId)).setup().get();
    }

    @Test
    public void e12_clearTheGroupsHistoryAndBrowseIt() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[0], "pw");
        ChatActivity chat = RedpackTest.openGroup(g.groupId);
        send(chat, "明早八点集合");
        EMConversation c = EMClient.getInstance().chatManager().getConversation(g.groupId, EMConversation.EMConversationType.GroupChat);
        // Waiting for SUCCESS ensures the message is stored in the conversation before the history
        // is cleared.
        await("sent", () -> c.getAllMessages().size() == 1 && c.getLastMessage().status() == EMMessage.Status.SUCCESS);

        GroupDetailActivity d = details(g.groupId);
        click(d, R.id.record_layout);
        Intent browse = awaitStarted(ChatContentActivity.class);
        assertEquals(g.groupId, browse.getStringExtra("id"));
        assertEquals(2, browse.getIntExtra("type", 0));
        click(d, R.id.ll_clear_record);
        confirm();
        // The conversation is already empty right after confirming, and only then is the toast
        // awaited.
        assertTrue(c.getAllMessages().isEmpty());
        awaitToast(d.getString(R.string.messages_are_empty));
    }

    @Test
    public void e14_sharedFilesUploadedListedDownloadedAndDeletedByTheOwner() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        click(details(g.groupId), R.id.layoutShareFiles);
        SharedFilesActivity files = started(SharedFilesActivity.class);
        File plan = new File(RuntimeEnvironment.getApplication().getFilesDir(), "路线.txt");
        Files.write(plan.toPath(), "山脚-山顶".getBytes("UTF-8"));
        click(files, R.id.tv_right);
        // The file picker is started through the application, so its intent is read from the
        // application's shadow. The chosen file's URI is then returned as the picker's result,
        // which triggers the upload.
        Intent choose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        shadowOf(files).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        awaitToast("上传成功");
        ListView list = files.findViewById(R.id.list);
        await("the file listed", () -> list.getAdapter().getCount() == 1 && "路线.txt".equals(list.getAdapter().getItem(0)));

        switchTo(u[0]);
        // The owner's screen is built directly with the group id, after switching user.
        SharedFilesActivity owner = started(SharedFilesActivity.class, files, g.groupId);
        ListView ownerList = owner.findViewById(R.id.list);
        await("the member's file", () -> ownerList.getAdapter().getCount() == 1);
        ownerList.performItemClick(null, 0, 0);
        // A tap on the row is expected to download the file under its own name into external
        // files.
        File saved = new File(owner.getExternalFilesDir(null), "路线.txt");
        await("downloaded", () -> saved.exists() && saved.length() > 0);
        assertEquals("山脚-山顶", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The long-click listener is called directly to open the delete confirmation.
        ownerList.getOnItemLongClickListener().onItemLongClick(ownerList, null, 0, 0);
        confirm();
        await("deleted", () -> ownerList.getAdapter().getCount() == 0);
    }

    @Test
    public void e15_ownerRenamesTheGroupAndEditsItsAnnouncement() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[0], "pw");
        GroupDetailActivity d = details(g.groupId);
        click(d, R.id.layout_groupname);
        Intent edit = awaitStarted(EditActivity.class);
        EditActivity name = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals("周末爬山", ((EditText) name.findViewById(R.id.et_content)).getText().toString());
        type(name, R.id.et_content, "周日徒步");
        click(name, R.id.tv_right);
        await("renamed", name::isFinishing);
        // The rename reaches the group screen only through this handed-back result. Both the title
        // and the stub's group name must change.
        shadowOf(d).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("周日徒步", text(d.getWindow().getDecorView(), R.id.tvGroupName));
        assertEquals("周日徒步", g.groupName);

        click(d, R.id.layout_announcement);
        edit = awaitStarted(EditActivity.class);
        EditActivity notice = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        type(notice, R.id.et_content, "带好雨具");
        click(notice, R.id.tv_right);
        // The announcement editor's result is returned the same way, and the stub keeps the new
        // text.
        shadowOf(d).receiveResult(edit, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        awaitToast("群公告已更新");
        assertEquals("带好雨具", g.announcement);
    }

    @Test
    public void e15_aMemberCannotRenameTheGroupNorChangeItsAnnouncement() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        g.announcement = "带好雨具";
        logIn(u[1], "pw");
        GroupDetailActivity d = details(g.groupId);
        click(d, R.id.layout_groupname);
        // A member's rename is refused with a toast, without opening the editor.
        awaitToast("只有群主可以修改群名称");
        click(d, R.id.layout_announcement);
        Intent edit = awaitStarted(EditActivity.class);
        EditActivity notice = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        EditText content = notice.findViewById(R.id.et_content);
        assertEquals("带好雨具", content.getText().toString());
        // The member sees the announcement read-only. `setText` still changes it programmatically,
        // so the save is attempted and must fail without touching the stub.
        assertFalse(content.isEnabled());
        content.setText("改了");
        click(notice, R.id.tv_right);
        shadowOf(d).receiveResult(edit, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        awaitToast("群公告更新失败");
        assertEquals("带好雨具", g.announcement);
        assertEquals("周末爬山", g.groupName);
    }

    @Test
    public void e16_aMemberLeavesAndTheOwnerDissolvesForAll() throws Exception {
        String[] u = users(3);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        GroupDetailActivity d = details(g.groupId);
        // The exit row's label depends on role: 退出群组 for a member, 解散群组 for the owner.
        assertEquals("退出群组", text(d.getWindow().getDecorView(), R.id.tv_exit_group));
        click(d, R.id.ll_exitordeletegroup);
        confirm();
        await("closed", d::isFinishing);
        assertFalse(g.members.contains(u[1]));
        // After leaving, the group is gone from the stub's member list and from the local group
        // cache.
        assertNull(EMClient.getInstance().groupManager().getGroup(g.groupId));

        switchTo(u[0]);
        GroupDetailActivity owner = details(g.groupId);
        assertEquals("解散群组", text(owner.getWindow().getDecorView(), R.id.tv_exit_group));
        click(owner, R.id.ll_exitordeletegroup);
        confirm();
        await("closed", owner::isFinishing);
        assertFalse(server.groups.containsKey(g.groupId));
        switchTo(u[2]);
        // Dissolving removes the group from the server, so the remaining member has no joined
        // groups.
        assertTrue(EMClient.getInstance().groupManager().getJoinedGroupsFromServer().isEmpty());
    }

    @Test
    public void e16_aLeaveThatCannotReachTheServerHidesItsProgress() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        GroupDetailActivity d = details(g.groupId);
        // Every request through `OkHttpUtils` now fails with an `IOException`, so the leave call
        // fails. The progress dialog must be hidden, the screen stays open and membership is
        // unchanged.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(chain -> { throw new IOException("网络不可用"); }).build());
        click(d, R.id.ll_exitordeletegroup);
        confirm();
        awaitToast("退出群聊失败");
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(d.isFinishing());
        assertTrue(g.members.contains(u[1]));
    }

    @Test
    public void e17_theOwnerAcceptsOneJoinRequestAndRefusesAnother() throws Exception {
        String[] u = users(3);
        // The group starts with no members. Each of the other two users logs in and posts their
        // own join request.
        StubServer.Group g = group(u[0]);
        for (int i = 1; i < 3; i++) {
            String token = MainScreenTest.post("wesay/chat/users/userLogin", null, new JSONObject().put("userName", u[i]).put("password", "pw"))
                    .getJSONObject("data").getString("token");
            MainScreenTest.post("wesay/chat/chatgroups/invitationEnterGroup", token, new JSONObject().put("groupId", g.groupId)
                    .put("invitationUserId", server.user(u[i]).uid).put("userName", u[i]));
        }
        MainActivity main = logIn(u[0], "pw");
        click(main, R.id.group_notices);
        NewFriendsMsgActivity requests = started(NewFriendsMsgActivity.class);
        RecyclerView list = requests.findViewById(R.id.list);
        await("two requests", () -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 1);
        // The list shows the newest request first, so `u[1]`, who asked first, is at position 1.
        assertEquals("n" + u[1], text(first, R.id.tv_name));   // newest first
        first.findViewById(R.id.tv_agree).performClick();
        await("joined", () -> g.members.contains(u[1]));
        await("agreed", () -> "已同意".equals(text(row(list, 1), R.id.tv_refause)));
        // the agreed row, bound again to the pending request as the list recycles it, offers 拒绝
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Binding one holder to the agreed row and then to the pending row checks that binding
        // resets the label to 拒绝 instead of keeping 已同意.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(recycled, 0);
        assertEquals("拒绝", text(recycled.itemView, R.id.tv_refause));
        row(list, 0).findViewById(R.id.tv_refause).performClick();
        await("refused", () -> "已拒绝".equals(text(row(list, 0), R.id.tv_refause)));
        assertFalse(g.members.contains(u[2]));
    }

    /** The row at this position as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Creates a fresh holder and binds it, independent of layout, so each call shows the
        // adapter's current data and the listeners it binds.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void e18_groupSendFromMeSendsOneMessageToEachChosenFriend() throws Exception {
        String[] u = users(3);
        // Both friendships are made on the stub before login, so the contact list loads with two
        // entries.
        server.im.befriend(u[0], u[1]);
        server.im.befriend(u[0], u[2]);
        MainActivity main = logIn(u[0], "pw");
        await("the contacts", () -> DemoHelper.getInstance().getContactList().size() == 2);
        click(main, R.id.btn_me);
        click(main, R.id.tv_group);
        GroupPickContactsActivity pick = started(GroupPickContactsActivity.class);
        ListView list = pick.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        click(pick, R.id.tv_right);
        // Sending with nothing checked only shows this toast.
        awaitToast("请选择联系人");
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        click(pick, R.id.tv_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("周末一起爬山");
        // Saving the dialog's text sends it to every checked contact.
        dialog.findViewById(R.id.tv_save).performClick();
        for (int i = 1; i < 3; i++) {
            String to = u[i];
            // Each friend's conversation must end with the text and hold exactly one message, so
            // nothing was sent twice.
            await("sent to " + to, () -> last(to) != null && last(to).status() == EMMessage.Status.SUCCESS);
            assertEquals("周末一起爬山", ((EMTextMessageBody) last(to).getBody()).getMessage());
            assertEquals(1, EMClient.getInstance().chatManager().getConversation(to, EMConversation.EMConversationType.Chat).getAllMessages().size());
        }
    }

    @Test
    public void ownerOnlyRowsAreHiddenFromMembers() throws Exception {
        String[] u = users(2);
        StubServer.Group g = group(u);
        logIn(u[1], "pw");
        View member = details(g.groupId).getWindow().getDecorView();
        // These owner-only rows are hidden for a member, while the plain QR row stays visible. The
        // owner sees all five.
        for (int id : new int[]{R.id.rl_remove_member, R.id.layoutQRcode, R.id.ll_forbidden, R.id.ll_forbidden_list, R.id.allow_add_friend_layout})
            assertEquals(View.GONE, member.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.ll_group_qrcode_withoutpic).getVisibility());
        switchTo(u[0]);
        View owner = details(g.groupId).getWindow().getDecorView();
        for (int id : new int[]{R.id.rl_remove_member, R.id.layoutQRcode, R.id.ll_forbidden, R.id.ll_forbidden_list, R.id.allow_add_friend_layout})
            assertEquals(View.VISIBLE, owner.findViewById(id).getVisibility());
    }
}
