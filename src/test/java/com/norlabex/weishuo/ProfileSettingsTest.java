/*
 * Walks a freshly registered user through the settings hub and the profile screens. It checks what
 * each switch stores in DemoHelper's model, UserInfo and the EMClient options, what each row
 * starts, and what reaches the stub server. loggedIn logs in through the login screen and builds
 * the main screen from the intent that login started; open then clicks through from the Me tab and
 * builds the screen that click started. The update tests change the stub server's release and
 * reset it in finally, so later tests see no pending update.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.*;
import com.norlabex.weishuo.ui.activity.HelpActivity;
import com.norlabex.weishuo.ui.dialog.VersionDialog;
import com.norlabex.weishuo.ui.login.LoginActivity;
import com.norlabex.weishuo.utils.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.ProfileApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H1-H8 and H14: the settings hub, chat / notice / privacy settings, profile, nickname, avatar, feedback, update check. */
public class ProfileSettingsTest extends AppTestBase {

    /** Registers and logs in as LoginActivity does; keeps the main screen's controller. */
    static ActivityController<MainActivity> loggedIn(String phone) throws Exception {
        // Registers the account, types its credentials into the real login screen, and builds the
        // main screen from the intent the login started. The controller is returned so callers can
        // pause and resume the screen.
        registerAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.btn_login);
        return Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup();
    }

    /** Clicks a row of the Me tab (or of a screen) and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // Only the main screen needs its Me tab selected before a row can be clicked; other
        // screens hold their rows directly.
        if (from instanceof MainActivity) click(from, R.id.btn_me);
        click(from, row);
        return Robolectric.buildActivity(screen, awaitStarted(screen)).setup().get();
    }

    static SettingActivity settings(String phone) throws Exception {
        return open(loggedIn(phone).get(), R.id.setting, SettingActivity.class);
    }

    static boolean on(Activity a, int id) {
        // A switch counts as on when its EaseSwitchButton reports open.
        return ((EaseSwitchButton) a.findViewById(id)).isSwitchOpen();
    }

    @Test
    public void h1_settingsHubOpensAboutHelpAgreementsVersionAndServiceChat() throws Exception {
        SettingActivity setting = settings(newPhone());
        click(setting, R.id.about_pp);
        // The about row starts NewsActivity with ABOUT_US in the aboutus extra.
        assertEquals(API.ABOUT_US, awaitStarted(NewsActivity.class).getStringExtra("aboutus"));
        click(setting, R.id.help_feedback);
        awaitStarted(HelpActivity.class);
        Spanned links = (Spanned) ((TextView) setting.findViewById(R.id.tv_safe_step2)).getText();
        // The safety text carries exactly two MyURLSpan links; clicking the second opens the
        // privacy policy with url and title extras.
        SettingActivity.MyURLSpan[] spans = links.getSpans(0, links.length(), SettingActivity.MyURLSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(setting.findViewById(R.id.tv_safe_step2));
        Intent privacy = awaitStarted(NewsActivity.class);
        assertEquals(API.PRIVERCY, privacy.getStringExtra("url"));
        assertEquals("之说用户隐私政策", privacy.getStringExtra("title"));
        click(setting, R.id.version_layout);
        // With no newer release on the stub, the version row only toasts, and the shown version is
        // V1.0.
        awaitToast("当前已是最新版本");
        assertEquals("V1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        click(setting, R.id.me_service);
        // The service row opens ChatActivity on the userId checked here.
        assertEquals("10000000000", awaitStarted(ChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void h2_chatSettingsAreSavedAndGoToTheSdkOptionsAtTheNextStart() throws Exception {
        SettingActivity setting = settings(newPhone());
        ChatSettingActivity chat = open(setting, R.id.msg_setting, ChatSettingActivity.class);
        // Group invitation auto-accept starts on; the three clicks turn off auto-accept, thumbnail
        // auto-download and auto-login.
        assertTrue(on(chat, R.id.switch_auto_accept_group_invitation));
        click(chat, R.id.rl_auto_accept_group_invitation);
        click(chat, R.id.rl_set_autodownload_thumbnail);
        click(chat, R.id.rl_switch_autologin);
        assertFalse(DemoHelper.getInstance().getModel().isAutoAcceptGroupInvitation());
        assertFalse(UserInfo.getInstance().getAutoLogin());

        // Running init again reloads the stored settings; a fresh ChatSettingActivity must show
        // the three off choices, while delete-on-exit keeps its on value.
        DemoHelper.getInstance().init(RuntimeEnvironment.getApplication());   // the next start
        ChatSettingActivity again = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
        assertFalse(on(again, R.id.switch_auto_accept_group_invitation));
        assertTrue(on(again, R.id.switch_delete_msg_when_exit_group));
        assertFalse(on(again, R.id.switch_autodownload_thumbnail));
        assertFalse(on(again, R.id.switch_autoLogin));
    }

    @Test
    public void h3_soundIsKeptAndNotificationsFollowTheSystem() throws Exception {
        SettingActivity setting = settings(newPhone());
        MessageSettingActivity msg = open(setting, R.id.msg_opt, MessageSettingActivity.class);
        // Sound and notifications both start on, and one click on each turns it off in the model.
        assertTrue(on(msg, R.id.switch_sound) && on(msg, R.id.switch_notification));
        click(msg, R.id.rl_switch_sound);
        click(msg, R.id.rl_switch_notification);
        assertFalse(DemoHelper.getInstance().getModel().getSettingMsgSound());
        assertFalse(DemoHelper.getInstance().getModel().getSettingMsgNotification());
        // the system still allows notifications: the off choice stays when the screen resumes
        assertFalse(on(Robolectric.buildActivity(MessageSettingActivity.class).setup().get(), R.id.switch_notification));
        assertFalse(DemoHelper.getInstance().getModel().getSettingMsgNotification());

        NotificationManager nm = (NotificationManager) msg.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the system blocks notifications, the tap opens the app details settings screen and
        // leaves the switch off. Once the system allows them again, the tap turns it on and stores
        // true.
        shadowOf(nm).setNotificationsEnabled(false);
        click(msg, R.id.rl_switch_notification);
        Intent system = shadowOf(msg).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", system.getAction());
        assertFalse(on(msg, R.id.switch_notification));
        shadowOf(nm).setNotificationsEnabled(true);
        click(msg, R.id.rl_switch_notification);
        assertTrue(on(msg, R.id.switch_notification));
        assertTrue(DemoHelper.getInstance().getModel().getSettingMsgNotification());
    }

    @Test
    public void h4_privacyTogglesTypingStateAndDeliveryAcks() throws Exception {
        SettingActivity setting = settings(newPhone());
        SecretActivity secret = open(setting, R.id.me_secret, SecretActivity.class);
        assertEquals("隐私", ((TextView) secret.findViewById(R.id.tvBartitle)).getText().toString());
        // On this screen the notification row turns typing state on and the sound row turns
        // delivery acks on. The ack choice is kept both in UserInfo and in the EMClient options,
        // and a second click turns it off in both.
        click(secret, R.id.rl_switch_notification);
        click(secret, R.id.rl_switch_sound);
        assertTrue(DemoHelper.getInstance().getModel().isShowMsgTyping());
        assertTrue(UserInfo.getInstance().isRequireDeliveryAck());
        assertTrue(EMClient.getInstance().getOptions().getRequireDeliveryAck());
        click(secret, R.id.rl_switch_sound);
        assertFalse(EMClient.getInstance().getOptions().getRequireDeliveryAck());
        assertFalse(UserInfo.getInstance().isRequireDeliveryAck());
    }

    @Test
    public void h5_informationShowsTheAccountAndOpensItsScreens() throws Exception {
        String phone = newPhone();
        ActivityController<MainActivity> main = loggedIn(phone);
        InformationActivity info = open(main.get(), R.id.head_rl, InformationActivity.class);
        // A new account's name is "n" followed by its phone number, the same default the nickname
        // test later asserts on the server.
        assertEquals("n" + phone, ((TextView) info.findViewById(R.id.info_name)).getText().toString());
        assertEquals(phone, ((TextView) info.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals(server.user(phone).wesayCode, ((TextView) info.findViewById(R.id.tv_wesay)).getText().toString());
        click(info, R.id.mylicence);
        awaitStarted(com.norlabex.weishuo.ui.activity.IdCardVerifyActivity.class);
        click(info, R.id.llinfo_share);
        // The share row passes the user's phone as shareUsername.
        assertEquals(phone, awaitStarted(RemindToFrindActivity.class).getStringExtra("shareUsername"));
    }

    @Test
    public void h6_newNicknameShowsInTheMeTabAndToOthers() throws Exception {
        String phone = newPhone();
        ActivityController<MainActivity> main = loggedIn(phone);
        InformationActivity info = open(main.get(), R.id.head_rl, InformationActivity.class);
        click(info, R.id.update_name);
        Intent edit = awaitStarted(UpdateNicknameActivity.class);
        // The edit screen is built from the intent the app started, so its result can be handed
        // back to the information screen.
        UpdateNicknameActivity nick = Robolectric.buildActivity(UpdateNicknameActivity.class, edit).setup().get();
        type(nick, R.id.et_remark, "小明 Ming");
        click(nick, R.id.tv_submit);
        awaitToast("修改成功");
        assertTrue(nick.isFinishing());
        // Separately built activities do not pass results to each other, so the edit screen's
        // result code and intent are given to the information screen by hand.
        shadowOf(info).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("小明 Ming", ((TextView) info.findViewById(R.id.info_name)).getText().toString());
        // Pausing and resuming the main screen makes it show the Me tab again, where the new
        // nickname must appear.
        main.pause().resume();
        await("the Me tab's nickname", () -> "小明 Ming".equals(((TextView) main.get().findViewById(R.id.nickname)).getText().toString()));
        assertEquals("小明 Ming", server.user(phone).nickname);   // what convertConversation gives friends
    }

    @Test
    public void h6_emptyNicknameIsRefusedAndALongOneIsCut() throws Exception {
        String phone = newPhone();
        loggedIn(phone);
        UpdateNicknameActivity nick = Robolectric.buildActivity(UpdateNicknameActivity.class).setup().get();
        click(nick, R.id.tv_submit);
        awaitToast("请输入昵称");
        assertFalse(nick.isFinishing());
        // Each of these characters counts 2 units against the 20-unit limit, so 12 characters (24
        // units) are cut to 10. The 26 ASCII letters are cut to 20, one unit each.
        type(nick, R.id.et_remark, "一二三四五六七八九十壹贰");   // 2 units a character, 20 at most
        assertEquals("一二三四五六七八九十", ((TextView) nick.findViewById(R.id.et_remark)).getText().toString());
        type(nick, R.id.et_remark, "abcdefghijklmnopqrstuvwxyz");
        assertEquals(20, ((TextView) nick.findViewById(R.id.et_remark)).getText().length());
        // Nothing was submitted, so the server still has the default nickname.
        assertEquals("n" + phone, server.user(phone).nickname);
    }

    @Test
    public void h7_pickedPictureIsUploadedAndBecomesTheAvatar() throws Exception {
        String phone = newPhone();
        InformationActivity info = open(loggedIn(phone).get(), R.id.head_rl, InformationActivity.class);
        click(info, R.id.rl_updateheadpic);
        Dialog choose = ShadowDialog.getLatestDialog();
        // The photo choice starts ACTION_PICK for a result; the test answers it with a file URI of
        // a temporary picture.
        choose.findViewById(R.id.txtPhoto).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("avatar", ".jpg");
        byte[] bytes = "a picture of me".getBytes("UTF-8");
        Files.write(picture.toPath(), bytes);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Waits until the stub user has a head path. The app's face URL must equal it, and
        // fetching that URL must return exactly the bytes written.
        String url = await("the new head path", () -> server.user(phone).headPath.isEmpty() ? null : server.user(phone).headPath);
        assertEquals(url, UserInfo.getInstance().getFaceUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void h8_feedbackIsSentFromTheMeTab() throws Exception {
        String phone = newPhone();
        // Opens the feedback screen from the Me tab; submitting with an empty text only toasts.
        RefundActivity refund = open(loggedIn(phone).get(), R.id.tv_feedback, RefundActivity.class);
        click(refund, R.id.btn_submit);
        awaitToast("请输入反馈内容");
        type(refund, R.id.et_refunt, "红包记录打不开");
        click(refund, R.id.btn_submit);
        awaitToast("提交成功");
        // Feedback is stored per user id; the string form shows the single entry sent.
        assertEquals("[红包记录打不开]", String.valueOf(ProfileApi.of(server).feedback.get(server.user(phone).uid)));
    }

    @Test
    public void h14_newerReleaseOffersTheDownloadAtStart() throws Exception {
        // Offers version 1.2, not forced, whose file is not a valid package; finally clears the
        // release again.
        ProfileApi.of(server).release("1.2", false, "not this app".getBytes("UTF-8"));
        try {
            MainActivity main = loggedIn(newPhone()).get();
            VersionDialog dialog = (VersionDialog) await("the update dialog", () ->
                    ShadowDialog.getLatestDialog() instanceof VersionDialog ? ShadowDialog.getLatestDialog() : null);
            assertTrue(dialog.isShowing());
            // A non-forced update shows the cancel button.
            assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
            dialog.findViewById(R.id.tv_confirm).performClick();
            TextView content = dialog.findViewById(R.id.tv_content);
            // Waits until the dialog reports 100% downloaded and confirm is enabled again.
            await("the download", () -> content.getText().toString().equals("新版本已下载100%") && dialog.findViewById(R.id.tv_confirm).isEnabled());
            // the file served is not this app's signed package: it is thrown away, nothing is installed
            assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "say.apk").exists());
            // No file is kept and no activity is started, so nothing is installed.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            ProfileApi.of(server).release(null, false, null);
        }
    }

    @Test
    public void h14_forcedUpdateCannotBeCancelled() throws Exception {
        // A forced release hides cancel, and a back press leaves the dialog showing.
        ProfileApi.of(server).release("1.0.1", true, new byte[]{1, 2, 3});
        try {
            loggedIn(newPhone());
            VersionDialog dialog = (VersionDialog) await("the update dialog", () ->
                    ShadowDialog.getLatestDialog() instanceof VersionDialog ? ShadowDialog.getLatestDialog() : null);
            assertEquals(android.view.View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
        } finally {
            ProfileApi.of(server).release(null, false, null);
        }
    }
}
