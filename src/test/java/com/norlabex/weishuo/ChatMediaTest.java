/*
 * End-to-end Robolectric tests of the chat's extend items: a picture and a video that the friend
 * views, saves and replays; a location and a file; a shock, which is a text flagged is_shock or
 * shock_all, that vibrates the friend's open chat; the voice and video call screens; and collected
 * items sent from the collect list. Each test sets its users up on the stub server and opens a
 * chat as the first user with chatOfFriends or openGroup. It taps the items, answers the pickers
 * they start through started and pick, and waits in sent until the IM client marks the message
 * SUCCESS. Most tests then switch to the friend and check the rows and the screens those rows
 * open. ChatMenuTest reuses these static helpers through a static import.
 */
package com.norlabex.weishuo;

import com.bumptech.glide.Glide;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.ui.ImageAndVideoActivity;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.norlabex.weishuo.ui.ChatActivity;
import com.norlabex.weishuo.ui.VideoCallActivity;
import com.norlabex.weishuo.ui.VoiceCallActivity;
import com.norlabex.weishuo.ui.activity.MyCollectActivity;
import com.norlabex.weishuo.ui.dialog.GroupSendDialog;

import org.json.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.PagesApi;
import stubserver.StubServer;

import static com.norlabex.weishuo.ChatCoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C5-C8, C10: pictures and videos, location and file, shock, call screens, collected items. */
public class ChatMediaTest extends AppTestBase {

    /** Glide is one object for the whole JVM: empty the pictures (and pooled bitmaps) that earlier tests left in it. */
    @Before
    public void emptyGlide() {
        // Glide only clears its memory cache and bitmap pool on the main thread, which is the
        // thread Robolectric runs this method on.
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        // answers to the screens of earlier tests, asked after the new install dropped their token, end their
        // session (retCode 500333): let them come in before this test logs in
        await("earlier requests answered", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /** Two friends; the first is logged in with the chat to the second open. */
    static ChatActivity chatOfFriends(String[] u) {
        // The friendship is set up on the stub server before logging in, so it is already in place
        // when the client first asks for contacts.
        server.im.befriend(u[0], u[1]);
        logIn(u[0], "pw");
        // screens left by earlier tests may have asked the backend without a token while this user logged in;
        // the answer (retCode 500333) ends the session: once those answers are in, log in again if it ended
        await("earlier requests answered", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("EMClient-logout")));
        // isLoggedInBefore is false once a late answer has ended the session. Waiting above for
        // the EMClient-logout thread to finish makes sure that logout cannot land after this
        // second logIn.
        if (!EMClient.getInstance().isLoggedInBefore()) logIn(u[0], "pw");
        ChatActivity chat = openChat(u[1]);
        // Throughout these tests, the nick shown for a user is n followed by the user's name. A
        // title of that form means the friend's profile has reached the chat.
        await("the title", () -> ("n" + u[1]).equals(title(chat)));
        return chat;
    }

    /** The next started screen that matches, implicit intents included. */
    static Intent started(Predicate<Intent> which) {
        // ShadowApplication queues every intent passed to startActivity. Each
        // getNextStartedActivity call removes the head of that queue, so any intent skipped here
        // is gone for later callers.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each await round drains the queue until it finds a match or the queue is empty. A null
        // result makes await try again.
        return await("a started screen", () -> {
            Intent next = app.getNextStartedActivity();
            while (next != null && !which.test(next)) next = app.getNextStartedActivity();
            return next;
        });
    }

    /** Answers the picker that the chat opened (by its action) with this file. */
    static void pick(ChatActivity chat, String action, File file) {
        Intent picker = started(i -> action.equals(i.getAction()));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lays the list out on a phone-sized screen, so that its rows are bound. */
    static <T extends View> T layOut(T view) {
        // EXACTLY specs force a 480 by 800 pixel size. A RecyclerView only creates and binds
        // holders for rows that fit, and this layout pass is what lets
        // findViewHolderForAdapterPosition return them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /**
     * Writes a width by height RGB PNG to a temporary file. The top row is red and the rest stays
     * black. c5 later checks the decoded width and compares saved copies with these bytes.
     */
    static File png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) image.setRGB(x, 0, 0xff0000);
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The last message to this chat once it has gone out (within 30 s: sends queue behind earlier ones on a busy machine). */
    static EMMessage sent(String to, EMMessage.Type type) {
        // Up to three rounds of await. A failed round only starts the next one, and the third
        // failure reports the type and status of the last message to the chat.
        for (int tries = 1; ; tries++) {
            try {
                return await(type + " sent", () -> {
                    EMMessage m = lastTo(to);
                    // Only a message of the wanted type with status SUCCESS counts. One still in
                    // progress, or of another type, yields null and keeps await waiting.
                    return m != null && m.getType() == type && m.status() == EMMessage.Status.SUCCESS ? m : null;
                });
            } catch (AssertionError e) {
                EMMessage m = lastTo(to);
                if (tries == 3) throw new AssertionError(type + " not sent to " + to + " by " + EMClient.getInstance().getCurrentUser() + ", last: " + (m == null ? null : m.getType() + " " + m.status()), e);
            }
        }
    }

    static EMMessage lastTo(String to) {
        // Conversations are keyed by the other party's id, a user or group id here. With no
        // conversation yet, the result is null.
        EMConversation c = EMClient.getInstance().chatManager().getAllConversations().get(to);
        return c == null ? null : c.getLastMessage();
    }

    @Test
    public void c5_pictureAndVideoReachTheFriendWhoViewsThemAndSavesThePicture() throws Exception {
        String[] u = users(2);
        ChatActivity chat = chatOfFriends(u);
        File picture = png(60, 40);
        // Extend item 2 starts an ACTION_PICK picker, which is answered with the PNG.
        clickExtendItem(chat, 2);
        pick(chat, Intent.ACTION_PICK, picture);
        sent(u[1], EMMessage.Type.IMAGE);

        // the picker hands over a file the test provides; the device's decoder gives its length and a frame
        File video = File.createTempFile("clip", ".mp4");
        // These bytes are not a real video. The shadow retriever is given metadata and a frame for
        // this path, so the chat reads a 4000 ms duration, a 64 by 48 size and a frame at 2 s (the
        // time is in microseconds, 2000 × 1000).
        Files.write(video.toPath(), "a short video".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 2000 * 1000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        clickExtendItem(chat, 11);
        pick(chat, Intent.ACTION_CHOOSER, video);
        EMVideoMessageBody body = (EMVideoMessageBody) sent(u[1], EMMessage.Type.VIDEO).getBody();
        // 4000 is the duration registered above, which shows the chat took the length from the
        // retriever.
        assertEquals(4000, body.getDuration());
        assertNotNull(body.getThumbnailUrl());

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        // The friend sees two rows, the picture and then the video, and EaseChatRowImage draws
        // both.
        await("the rows", () -> rowTexts(other).size() == 2);
        assertTrue(row(other, 0) instanceof EaseChatRowImage && row(other, 1) instanceof EaseChatRowImage);
        row(other, 0).findViewById(R.id.bubble).performClick();
        Intent open = awaitStarted(ImageAndVideoActivity.class);
        // the video page is bound before the picture's download is answered: the picture's page shows the picture
        ActivityController<ImageAndVideoActivity> viewer = Robolectric.buildActivity(ImageAndVideoActivity.class, open).create().start().postCreate(null).resume();
        RecyclerView pages = layOut(viewer.get().findViewById(R.id.rv_page2));
        assertEquals(2, pages.getAdapter().getItemCount());
        // This holder is for page 0, the picture, and is kept across the scroll to page 1. The
        // checks below read it once the picture's download has filled it.
        ImageAndVideoActivity.VideoViewHolder page = (ImageAndVideoActivity.VideoViewHolder) pages.findViewHolderForAdapterPosition(0);
        pages.scrollToPosition(1);
        layOut(pages);
        viewer.visible();
        // localPath is where the viewer writes the downloaded picture. The saved copy's name is
        // matched against this file's name.
        File local = new File(open.getStringExtra("localPath"));
        await("the picture shown", () -> page.iv_image.getDrawable() instanceof BitmapDrawable);
        // A width of 60 matches png(60, 40), so the drawable is the decoded picture.
        assertEquals(60, ((BitmapDrawable) page.iv_image.getDrawable()).getBitmap().getWidth());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(local.toPath()));
        pages.scrollToPosition(0);
        layOut(pages);
        // Back on page 0, the title counts pages from one: "1/2".
        assertEquals("1/2", page.tv_title.getText().toString());
        page.iv_image.performLongClick();
        await("the save sheet", ShadowAlertDialog::getLatestAlertDialog);
        // Item 0 of the long-press sheet saves the picture to Pictures/weishuo, under a name
        // ending in an underscore plus the downloaded file's name. The filter below looks for that
        // ending.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "weishuo")
                .listFiles((dir, name) -> name.endsWith("_" + local.getName()));
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved[0].toPath()));

        // taps within 800 ms of the last one are not taken
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The tap happens inside the await, so each round taps again until one is taken. Only an
        // intent for ImageAndVideoActivity ends the wait.
        Intent play = await("the video screen", () -> {
            row(other, 1).findViewById(R.id.bubble).performClick();
            Intent next = app.getNextStartedActivity();
            return next != null && ImageAndVideoActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertTrue(play.getBooleanExtra("isVdeo", false));
        File localVideo = new File(play.getStringExtra("localPath"));
        await("the video downloaded", localVideo::exists);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(localVideo.toPath()));
        // the picture's page is bound before the video's second download is answered: the player keeps the video
        localVideo.delete();
        ActivityController<ImageAndVideoActivity> player = Robolectric.buildActivity(ImageAndVideoActivity.class, play).create().start().postCreate(null).resume();
        RecyclerView videoPages = layOut(player.get().findViewById(R.id.rv_page2));
        // The video's holder, at position 1, is taken before scrolling to page 0 binds the
        // picture's page.
        ImageAndVideoActivity.VideoViewHolder videoPage = (ImageAndVideoActivity.VideoViewHolder) videoPages.findViewHolderForAdapterPosition(1);
        videoPages.scrollToPosition(0);
        layOut(videoPages);
        player.visible();
        // jzDataSource stays null until the player has been given a source. Its current URL must
        // be the local path.
        await("the video downloaded again", () -> localVideo.exists() && videoPage.mp_video.jzDataSource != null);
        assertEquals(localVideo.getPath(), videoPage.mp_video.jzDataSource.getCurrentUrl());
    }

    @Test
    public void c6_locationAndFileReachTheFriend() throws Exception {
        String[] u = users(2);
        ChatActivity chat = chatOfFriends(u);
        // The location item needs fine-location permission. The shadow LocationManager reports the
        // GPS provider as enabled, with this fix as its last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = chat.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        clickExtendItem(chat, 20);
        sent(u[1], EMMessage.Type.LOCATION);

        // createTempFile makes a file, and appending d to its path names a new directory beside
        // it. The report inside keeps its non-ASCII name, which the rows and the friend's download
        // are checked against.
        File report = new File(File.createTempFile("dir", "").getPath() + "d", "会议纪要.txt");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "季度报告".getBytes("UTF-8"));
        clickExtendItem(chat, 12);
        pick(chat, Intent.ACTION_GET_CONTENT, report);
        sent(u[1], EMMessage.Type.FILE);
        // The location shows as latitude,longitude with six decimals (31.2304 gives 31.230400),
        // and the file shows by its name.
        await("the rows", () -> rowTexts(chat).equals(List.of("[位置] 31.230400,121.473700", "[文件] 会议纪要.txt")));

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        await("the rows", () -> rowTexts(other).equals(List.of("[位置] 31.230400,121.473700", "[文件] 会议纪要.txt")));
        row(other, 0).findViewById(R.id.bubble).performClick();
        Intent map = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The geo: Uri carries the coordinates as set, 31.2304,121.4737. Only its start is
        // checked.
        assertTrue(map.getData().toString().startsWith("geo:31.2304,121.4737"));
        // taps within 800 ms of the last one are not taken
        await("the download", () -> {
            row(other, 1).findViewById(R.id.bubble).performClick();
            // The toast reports that the file is downloading. Its text ends the retry loop.
            return ShadowToast.showedToast("正在下载文件");
        });
        // The download is opened with ACTION_VIEW on the local path. Its name and UTF-8 content
        // must equal the report that was sent.
        Intent file = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("会议纪要.txt", new File(file.getData().getPath()).getName());
        assertEquals("季度报告", new String(Files.readAllBytes(new File(file.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void c6_noLocationToSendWithoutAFix() throws Exception {
        // No permission or fix is set here, so the location item shows a toast and sends nothing.
        ChatActivity chat = chatOfFriends(users(2));
        clickExtendItem(chat, 20);
        awaitToast("无法获取当前位置");
    }

    @Test
    public void c7_shockCallsTheFriendWhoseOpenChatVibrates() throws Exception {
        String[] u = users(2);
        ChatActivity chat = chatOfFriends(u);
        // Item 22 opens a GroupSendDialog, and its tv_save button sends the typed words as a
        // shock.
        clickExtendItem(chat, 22);
        Dialog dialog = shockDialog();
        dialog.<EditText>findViewById(R.id.et_content).setText("快上线");
        dialog.findViewById(R.id.tv_save).performClick();
        EMMessage shock = sent(u[1], EMMessage.Type.TXT);
        assertTrue(shock.getBooleanAttribute("is_shock", false));
        // The row joins the sender's nick, a fixed phrase and the typed words, with a space before
        // the words.
        assertEquals("n" + u[0] + "喊你上线 快上线", rowTexts(chat).get(0));

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        await("the row", () -> rowTexts(other).equals(List.of("n" + u[0] + "喊你上线 快上线")));
        Vibrator vibrator = other.getSystemService(Vibrator.class);
        // The first shock arrived before vibration was switched on for this friend, so nothing
        // vibrates yet.
        assertFalse(shadowOf(vibrator).isVibrating());
        // vibration switched on for this friend (as the details' switch does), then another shock while the chat is open
        com.hyphenate.easeui.domain.CommonService.getInstance().addDisturbShock(other, u[0]);
        // The second shock is raw JSON in the shape imSend posts, with attrs MessType groupTip,
        // textdetal and is_shock true.
        JSONObject msg = new JSONObject().put("id", "m" + System.nanoTime()).put("to", u[1]).put("type", "TXT").put("chatType", "Chat")
                .put("time", System.currentTimeMillis()).put("body", new JSONObject().put("text", "n" + u[0] + "喊你上线"))
                .put("attrs", new JSONObject().put("MessType", "groupTip").put("textdetal", "n" + u[0] + "喊你上线").put("is_shock", true));
        ChatMenuTest.imSend(u[0], msg);
        await("the vibration", () -> shadowOf(vibrator).isVibrating());
        assertEquals(2, rowTexts(other).size());
    }

    static Dialog shockDialog() {
        // Dialogs closed earlier stay in the shown list, so only a GroupSendDialog still showing
        // is returned.
        return await("the shock dialog", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GroupSendDialog && d.isShowing()).findFirst().orElse(null));
    }

    static ChatActivity openGroup(String groupId) {
        // The chat opens only once the client knows the group, with the group id as userId and
        // chatType 2.
        await("the group", () -> EMClient.getInstance().groupManager().getGroup(groupId));
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", groupId).putExtra("chatType", 2)).setup().get();
    }

    static boolean hasItem(ChatActivity chat, int itemId) {
        // Child 2 of the input bar is the grid of extend items. Each adapter item is an Object[]
        // whose element 2 is the item id being compared.
        GridView grid = (GridView) input(chat).getChildAt(2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if ((Integer) ((Object[]) grid.getAdapter().getItem(i))[2] == itemId) return true;
        return false;
    }

    @Test
    public void c7_inAGroupOnlyTheOwnerShocksEveryone() throws Exception {
        String[] u = users(2);
        StubServer.Group g = GroupSettingsTest.group(u);
        logIn(u[1], "pw");
        // Item 22 is absent from u[1]'s grid in the group and present in u[0]'s grid below.
        assertFalse(hasItem(openGroup(g.groupId), 22));

        switchTo(u[0]);
        ChatActivity chat = openGroup(g.groupId);
        assertTrue(hasItem(chat, 22));
        clickExtendItem(chat, 22);
        shockDialog().findViewById(R.id.tv_save).performClick();
        EMMessage shock = sent(g.groupId, EMMessage.Type.TXT);
        // A group shock sends a fixed text with no typed words, marked shock_all rather than
        // is_shock.
        assertEquals("楼主喊你上线", ((EMTextMessageBody) shock.getBody()).getMessage());
        assertTrue(shock.getBooleanAttribute("shock_all", false));
    }

    @Test
    public void c8_voiceAndVideoCallScreensShowTheFriendAndHangUp() throws Exception {
        String[] u = users(2);
        ChatActivity chat = chatOfFriends(u);
        // Both screens have type VoiceCallActivity. Item 13 starts the voice screen and item 14
        // the video one, and each receives the friend in the username extra.
        for (Class<? extends VoiceCallActivity> screen : Arrays.asList(VoiceCallActivity.class, VideoCallActivity.class)) {
            clickExtendItem(chat, screen == VoiceCallActivity.class ? 13 : 14);
            Intent open = awaitStarted(screen);
            assertEquals(u[1], open.getStringExtra("username"));
            VoiceCallActivity call = Robolectric.buildActivity(screen, open).setup().get();
            assertEquals("n" + u[1], ((TextView) call.findViewById(R.id.tv_nick)).getText().toString());
            assertEquals("正在呼叫…", ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
            click(call, R.id.btn_hangup);
            // Hanging up finishes the call screen straight away.
            assertTrue(call.isFinishing());
        }
        ChatActivity again = openChat(u[1]);
        // Each hung-up call leaves one cancelled record row, voice first and then video.
        await("the call records", () -> rowTexts(again).equals(List.of("[语音通话] 已取消", "[视频通话] 已取消")));
    }

    @Test
    public void c10_collectedTextAndPictureAreSentToTheChat() throws Exception {
        String[] u = users(2);
        String picture = upload();
        // u[0] gets two collects on the stub server, the uploaded picture's URL and a text, before
        // logging in.
        PagesApi.of(server).addCollect(u[0], "2", picture);
        PagesApi.of(server).addCollect(u[0], "1", "收藏的一句话");
        ChatActivity chat = chatOfFriends(u);
        clickExtendItem(chat, 21);
        Intent open = awaitStarted(MyCollectActivity.class);
        assertEquals(1, open.getIntExtra("from_type", 0));
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class, open).setup().get();
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        // Rows can only be read once the adapter has been set and has loaded both collects.
        await("2 rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layOut(list);
        for (int i = 0; i < 2; i++) {
            // Tapping a row opens a confirmation dialog, and relaSure sends the item to the chat.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.relaSure).performClick();
        }
        sent(u[1], EMMessage.Type.IMAGE);
        // The text comes first and the picture second, in the sender's chat and in the friend's.
        assertEquals("收藏的一句话", rowTexts(chat).get(0));

        switchTo(u[1]);
        ChatActivity other = openChat(u[0]);
        await("the rows", () -> rowTexts(other).size() == 2);
        assertEquals("收藏的一句话", rowTexts(other).get(0));
        assertTrue(row(other, 1) instanceof EaseChatRowImage);
    }
}
