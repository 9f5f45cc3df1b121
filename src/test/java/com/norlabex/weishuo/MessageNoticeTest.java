/*
 * Drives incoming messages into a logged-in main screen and checks what the app posts, plays and
 * vibrates under contact, global and group settings, and the @ mark on a group row. Each test logs
 * in through logInKeeping, which stores the controller in the main field so that closeMain can
 * tear that screen down after the test. tones has to be called before the message is sent, because
 * it installs the listener that collects media players created after it. notices reads whatever
 * the shadow notification manager has recorded as posted.
 */
package com.norlabex.weishuo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.ContactDetailActivity;
import com.norlabex.weishuo.ui.GroupDetailActivity;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.MessageSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H3, D6, D7, E10, E11: what an incoming message posts, rings and vibrates by the settings; C4: the [有人@我] mark. */
public class MessageNoticeTest extends AppTestBase {
    /**
     * Controller of the main screen kept by the current test; it stays null when a test never
     * calls logInKeeping, and closeMain checks for that.
     */
    private ActivityController<MainActivity> main;

    /** Logs in and keeps the main screen, so that it ends (its listener gone) with the test. */
    MainActivity logInKeeping(String phone, String password) {
        // Assigns the field and returns its activity in one expression, so every test that logs in
        // here also gets the teardown.
        return (main = mainAfterLogIn(phone, password)).get();
    }

    @After
    public void closeMain() {
        // Runs the lifecycle in order, pause then stop then destroy, so the screen stops listening
        // before the next test sends messages.
        if (main != null) main.pause().stop().destroy();
    }

    static List<Notification> notices() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The notification sound's players, as the device would play it (volume up). */
    static List<ShadowMediaPlayer> tones() {
        // The ring stream is raised to 5 so that the sound is not skipped for being silent. Media
        // info with a 500 ms duration and no preparation delay is registered for the default
        // notification URI, so a shadow player given that source can prepare and start.
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Only players created after this call are collected, which is why each test calls tones
        // before sending.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    static boolean rang(List<ShadowMediaPlayer> tones) {
        // The tone counts as rung when any collected player has reached STARTED.
        return tones.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The main screen has heard the message: its unread label follows the notice. */
    static boolean unread(MainActivity home, String count) {
        // Compares the whole badge text, so a wait for "2" is not met after only the first
        // message.
        return count.equals(((TextView) home.findViewById(R.id.unread_msg_number)).getText().toString());
    }

    @Test
    public void h3_d7_aFriendsMessageNotifiesRingsAndVibrates() throws Exception {
        String me = MainScreenTest.account(), friend = MainScreenTest.account();
        server.im.befriend(me, friend);
        logInKeeping(me, "secret1");
        // a new contact starts with sound on; vibration on too
        ContactDetailActivity detail = ContactsTest.detail(new Intent().putExtra("userName", friend).putExtra("fromType", "5")).get();
        click(detail, R.id.switch_shock);
        List<ShadowMediaPlayer> tones = tones();
        MainScreenTest.imSend(friend, me, "晚上吃什么");
        // await hands back the first notification once the list is no longer empty.
        Notification n = await("the notification", () -> notices().isEmpty() ? null : notices().get(0));
        assertEquals("晚上吃什么", shadowOf(n).getContentText());
        // The saved tap intent must open ChatActivity on the sender's conversation, which is keyed
        // by the userId extra.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(friend, tap.getStringExtra("userId"));
        assertTrue(rang(tones));
        assertTrue(shadowOf((Vibrator) detail.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void h3_noNoticeWithNotificationsOffAndNoToneWithSoundOff() throws Exception {
        String me = MainScreenTest.account(), friend = MainScreenTest.account();
        server.im.befriend(me, friend);
        MainActivity home = logInKeeping(me, "secret1");
        ContactsTest.detail(new Intent().putExtra("userName", friend).putExtra("fromType", "5"));
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        // Both switches start on (ProfileSettingsTest h3 asserts this), so one click on each turns
        // notifications and sound off.
        click(settings, R.id.rl_switch_notification);
        click(settings, R.id.rl_switch_sound);
        List<ShadowMediaPlayer> tones = tones();
        MainScreenTest.imSend(friend, me, "在吗");
        // Waiting for the unread badge proves the message has been handled, so the empty
        // notification list and the silent players are not just too early.
        await("the message", () -> unread(home, "1"));
        assertTrue(notices().isEmpty());
        assertFalse(rang(tones));
    }

    @Test
    public void c4_e10_aGroupMessageNotifiesAndMarksAnAtUntilDoNotDisturb() throws Exception {
        String[] u = ChatCoreTest.users(2);
        StubServer.Group g = GroupSettingsTest.group(u);
        MainActivity home = logInKeeping(u[1], "pw");
        // The @ is built by hand: the em_at_list attribute names u[1], and the body starts with
        // "@n" + u[1], the nickname form the stub gives new users.
        JSONObject msg = new JSONObject().put("id", "m" + System.nanoTime()).put("to", g.groupId).put("type", "TXT").put("chatType", "GroupChat")
                .put("time", System.currentTimeMillis()).put("attrs", new JSONObject().put("em_at_list", u[1]))
                .put("body", new JSONObject().put("text", "@n" + u[1] + " 明天见"));
        ChatMenuTest.imSend(u[0], msg);
        Notification n = await("the notification", () -> notices().isEmpty() ? null : notices().get(0));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(g.groupId, tap.getStringExtra("userId"));
        // chatType 2 on the tap intent marks the conversation as a group chat.
        assertEquals(2, tap.getIntExtra("chatType", 0));
        // rows returns the conversation list once it has one row; that row's text must carry the
        // [有人@我] mark.
        ListView list = MainScreenTest.rows(home, 1);
        assertTrue(RedpackTest.rowText(list, 0).contains("[有人@我]"));

        GroupDetailActivity details = GroupSettingsTest.details(g.groupId);
        // Turning on do-not-disturb for the group and cancelling the first notification leaves the
        // list empty unless the second message posts a new one.
        click(details, R.id.switch_notification);   // 消息免打扰
        ((NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        GroupSettingsTest.groupMessage(u[0], g.groupId, "几点");
        // A badge of "2" counts both group messages, which shows the second arrived even though it
        // posted nothing.
        await("the message", () -> unread(home, "2"));
        assertTrue(notices().isEmpty());
    }
}
