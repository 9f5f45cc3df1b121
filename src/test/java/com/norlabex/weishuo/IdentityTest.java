/*
 * Drives the identity screens under Robolectric against the stub server from AppTestBase, reaching
 * each screen from a click or building it directly, then typing and clicking through the
 * base-class helpers and waiting for toasts, views or started intents. A screen that the app
 * starts for a result is run by runForResult, which builds the activity from the recorded intent
 * and feeds its result code and data back to the caller. Several tests change process-wide state:
 * system properties, KeyUtil's static keys, granted permissions and the bitmap decoder's leniency.
 * Only the property and key changes are put back, in finally blocks, so later tests see the
 * original values.
 */
package com.norlabex.weishuo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.idcard.LandscapeScanActivity;
import com.norlabex.weishuo.idcard.PortraitScanActivity;
import com.norlabex.weishuo.idcard.ResultActivity;
import com.norlabex.weishuo.motion.MotionActivity;
import com.norlabex.weishuo.motion.adapter.MotionSequenceRecyclerAdapter;
import com.norlabex.weishuo.motion.util.PreferenceUtil;
import com.norlabex.weishuo.ui.DiagnoseActivity;
import com.norlabex.weishuo.ui.InformationActivity;
import com.norlabex.weishuo.ui.LicenceEditActivity;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;
import com.norlabex.weishuo.utils.KeyUtil;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

import static com.norlabex.weishuo.ProfileSettingsTest.loggedIn;
import static com.norlabex.weishuo.ProfileSettingsTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H9-H13: real-name and face verification, the old ID screen, the log upload, ID-card OCR and liveness. */
public class IdentityTest extends AppTestBase {
    /**
     * Ends in an upper-case X; the face-check test types it in lower case, expects it shown back
     * upper-case, and checks that the log never contains it.
     */
    static final String ID = "11010519491231002X";

    /** Runs the screen that the caller started for a result and hands its result back to the caller. */
    static void runForResult(Activity caller, Intent started) throws Exception {
        // Class.forName on the component's class name turns the recorded intent back into the
        // activity class; setup runs create, start and resume, so the screen must have called
        // finish within them for the next assertion to pass.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        assertTrue(screen.isFinishing());
        // Delivers whatever code and data the finished screen set to the caller's
        // onActivityResult, matched by the same started intent.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Casts to TextView, so the id must name a text view that exists on the screen.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Without these grants the screens request permissions instead of starting the camera or
     * liveness activities, as the scan-needs-a-network test shows.
     */
    static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void h9_faceCheckGoesThroughTheServerStepsAndEndsAtTheSdkRefusal() throws Exception {
        // Takes the user's path: main screen, information screen, then the licence row, whose
        // started intent is used to build the verification screen.
        InformationActivity info = open(loggedIn(newPhone()).get(), R.id.head_rl, InformationActivity.class);
        click(info, R.id.mylicence);
        IdCardVerifyActivity verify = Robolectric.buildActivity(IdCardVerifyActivity.class, awaitStarted(IdCardVerifyActivity.class)).setup().get();
        // The ID data arrives asynchronously; waiting for the unrecognised status first keeps the
        // load from overwriting what is typed next.
        await("the ID data", () -> "未识别".equals(text(verify, R.id.tv_identify)));
        click(verify, R.id.tv_sub);
        awaitToast("身份证信息不能为空");
        type(verify, R.id.tv_name, "张三");
        // Lower case on purpose: the assertion after the face toast expects the screen to hold the
        // number with an upper-case X.
        type(verify, R.id.tv_number, ID.toLowerCase());
        click(verify, R.id.tv_sub);
        awaitToast("人脸未识别");
        click(verify, R.id.face_layout);
        awaitToast("登录刷脸sdk失败！本机不支持刷脸");   // sign, WeBank face id, sign again: then the SDK refuses
        assertEquals(ID, text(verify, R.id.tv_number));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(ID)));   // the ID stays out of the device log

        // Granted only now, so the earlier face click reaches the server steps and never the
        // liveness screen.
        grantCameraAndStorage();
        click(verify, R.id.iv_face);
        Intent liveness = awaitStarted(MotionLivenessActivity.class);
        // The liveness screen closes during setup; its result makes the verification screen show
        // the missing-licence-file toast and leave the stored face path empty.
        runForResult(verify, liveness);
        awaitToast("授权文件不存在");
        assertEquals("", UserInfo.getInstance().getFacePath());
    }

    @Test
    public void h9_idDataOnTheServerFillsTheScreenAndTheInformationMasksTheNumber() throws Exception {
        // The record is filled in on the server before login, so the information screen reads
        // name, number and face path when the session starts.
        String phone = newPhone();
        registerAccount(phone, "secret1");
        StubServer.User user = server.user(phone);
        user.realName = "李四";
        user.idNumber = "110105194912310038";
        user.facePath = server.baseUrl() + "im/files/face.jpg";
        InformationActivity info = open(logIn(phone, "secret1"), R.id.head_rl, InformationActivity.class);
        // The masked form keeps the first eight and the last two characters with asterisks between
        // them.
        assertEquals("11010519*********38", text(info, R.id.licenceNumber));
        click(info, R.id.mylicence);
        IdCardVerifyActivity verify = Robolectric.buildActivity(IdCardVerifyActivity.class, awaitStarted(IdCardVerifyActivity.class)).setup().get();
        // A face path on the server makes the status read verified; the number field is then
        // disabled and the submit button hidden, so a verified identity cannot be edited here.
        await("the ID data", () -> "已认证".equals(text(verify, R.id.tv_identify)));
        assertEquals("李四", text(verify, R.id.tv_name));
        assertFalse(verify.findViewById(R.id.tv_number).isEnabled());
        assertEquals(View.GONE, verify.findViewById(R.id.tv_sub).getVisibility());
    }

    @Test
    public void h9_idNumberFormatIsCheckedBeforeTheFaceCheck() throws Exception {
        loggedIn(newPhone());
        // Built with no intent, unlike the screen-flow tests, since only the local format check is
        // under test.
        IdCardVerifyActivity verify = Robolectric.buildActivity(IdCardVerifyActivity.class).setup().get();
        click(verify, R.id.face_layout);
        awaitToast("请填写身份信息");
        // Three malformed numbers: sixteen digits (too short), 13 in the birth-month position, and
        // a letter in the first place.
        for (String wrong : new String[]{"1101051949123100", "11010519491331002X", "A1010519491231002X"}) {
            // typed each time: the ID data that the screen loads from the server may arrive in between
            type(verify, R.id.tv_name, "张三");
            type(verify, R.id.tv_number, wrong);
            click(verify, R.id.face_layout);
            awaitToast("请输入正确的身份号码");
        }
    }

    @Test
    public void h9_anUnreachableFaceIdServiceIsToldAndTheDialogCloses() throws Exception {
        loggedIn(newPhone());
        IdCardVerifyActivity verify = Robolectric.buildActivity(IdCardVerifyActivity.class).setup().get();
        String faceIdUrl = System.getProperty("webank.getfaceid");
        System.setProperty("webank.getfaceid", "http://localhost:1/getfaceid");   // nothing listens there
        try {
            type(verify, R.id.tv_name, "张三");
            type(verify, R.id.tv_number, ID);
            click(verify, R.id.face_layout);
            // The toast text is the prefix followed by the error detail, hence a prefix match;
            // String.valueOf turns a missing toast into "null", which simply fails the check until
            // a toast appears.
            await("the failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录异常(faceId请求失败"));
            // The progress dialog shown during the request must be closed once the failure is
            // reported.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("webank.getfaceid", faceIdUrl);
        }
    }

    @Test
    public void h10_oldIdScreenChecksAndSavesTheIdAndTheCardScanStopsAtTheKeys() throws Exception {
        String phone = newPhone();
        loggedIn(phone);
        // Set after login but before the screen is built, which loads the name from the server
        // when it opens.
        server.user(phone).realName = "赵六";
        LicenceEditActivity edit = Robolectric.buildActivity(LicenceEditActivity.class).setup().get();
        await("the form", () -> "赵六".equals(text(edit, R.id.et_username)));
        // With the key and secret unset the card scan shows this alert instead of starting.
        type(edit, R.id.et_username, "");
        click(edit, R.id.iv_shenfenz);
        assertEquals("请填写API_KEY和API_SECRET", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Checks run in this order: empty name, empty number, then the server's real-name check,
        // which refuses the first number and accepts the second.
        click(edit, R.id.tv_submit);
        awaitToast("姓名不能为空");
        type(edit, R.id.et_username, "王五");
        click(edit, R.id.tv_submit);
        awaitToast("身份证号码不能为空");
        type(edit, R.id.et_userlicence, "110105194912310037");
        click(edit, R.id.tv_submit);
        awaitToast("实名认证不通过");
        type(edit, R.id.et_userlicence, "110105194912310038");
        click(edit, R.id.tv_submit);
        awaitToast("身份信息保存成功");
        // The result code set on a successful save; the ended-session case asserts it is not set.
        assertEquals(20192, shadowOf(edit).getResultCode());
        assertEquals("110105194912310038", server.user(phone).idNumber);
        assertEquals("王五", UserInfo.getInstance().getRealName());
        // the next time the screen opens it shows what the server keeps
        LicenceEditActivity again = Robolectric.buildActivity(LicenceEditActivity.class).setup().get();
        await("the saved name", () -> "王五".equals(text(again, R.id.et_username)));

        // the session ended elsewhere: the server refuses the save, which is not reported as saved
        server.user(phone).token = "ended";
        click(again, R.id.tv_submit);
        awaitToast("登录已失效，请重新登录");
        // Lets pending requests finish, so the two negative assertions cannot pass just because
        // the reply has not arrived yet.
        letRequestsAnswer();
        assertNotEquals(20192, shadowOf(again).getResultCode());
        assertFalse(again.isFinishing());
    }

    @Test
    public void h10_megviiLicenceIsRefused() throws Exception {
        loggedIn(newPhone());
        LicenceEditActivity edit = Robolectric.buildActivity(LicenceEditActivity.class).setup().get();
        KeyUtil.API_KEY = "not-a-key";   // no real key: only to reach the licence check, which refuses
        KeyUtil.API_SECRET = "not-a-secret";
        try {
            click(edit, R.id.iv_shenfenf);
            awaitToast("联网授权失败！请检查网络或找服务商");
            // Refused at the licence step, so no scan activity is started.
            assertNull(shadowOf(edit).getNextStartedActivity());
        } finally {
            // Chained assignment puts both static keys back to null for later tests.
            KeyUtil.API_KEY = KeyUtil.API_SECRET = null;
        }
    }

    @Test
    public void h11_diagnosticLogIsUploadedForTheUser() throws Exception {
        String phone = newPhone();
        loggedIn(phone);
        DiagnoseActivity diagnose = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
        assertEquals("V3.6.1", text(diagnose, R.id.verison_text));
        click(diagnose, R.id.button_uploadlog);
        awaitToast("日志上传成功");
        // Uploads are kept per phone on the stub IM server; the first one must carry a user tag
        // naming the account.
        assertTrue(server.im.logs.get(phone).get(0).contains("user=" + phone));
    }

    @Test
    public void h12_idCardScanEndsAtTheLicenceMessage() throws Exception {
        // Fully qualified because the card-scan package has its own MainActivity, distinct from
        // the app's main screen of the same simple name.
        com.norlabex.weishuo.idcard.MainActivity ocr = Robolectric.buildActivity(com.norlabex.weishuo.idcard.MainActivity.class).setup().get();
        grantCameraAndStorage();
        click(ocr, R.id.btn_scan_both_landscape);
        Intent both = awaitStarted(LandscapeScanActivity.class);
        // The both-sides landscape scan carries a require extra of 255; the portrait front scan
        // carries a side extra of 1.
        assertEquals(255, both.getIntExtra("extra_key_require", 0));
        click(ocr, R.id.btn_scan_front_portrait);
        Intent front = awaitStarted(PortraitScanActivity.class);
        assertEquals(1, front.getIntExtra("extra_scan_side", 0));
        // The portrait scan closes during setup and its result brings the missing-licence-file
        // toast to the scan menu.
        runForResult(ocr, front);
        awaitToast("授权文件不存在");
    }

    @Test
    public void h12_aResultWhoseImageFileIsGoneStillShowsTheFields() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: a missing file decodes to null
        Intent result = new Intent().putExtra("extra_front_result_image", "/no/such/front.jpg").putExtra("extra_name", "张三");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // Contains rather than equals, since the label may hold more than the bare name.
        assertTrue(text(screen, R.id.txt_name).contains("张三"));
    }

    @Test
    public void h12_scanNeedsANetworkAndTheCamera() {
        com.norlabex.weishuo.idcard.MainActivity ocr = Robolectric.buildActivity(com.norlabex.weishuo.idcard.MainActivity.class).setup().get();
        click(ocr, R.id.btn_scan_back_portrait);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(ocr).getLastRequestedPermission().requestedPermissions);
        // A denial fed in directly: request code 1 with result -1, which is
        // PackageManager.PERMISSION_DENIED.
        ocr.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        awaitToast("相机权限获取失败或权限被拒绝");
        // With no active network the next click stops at the network toast before any camera step.
        shadowOf((ConnectivityManager) ocr.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(ocr, R.id.btn_scan_back_portrait);
        awaitToast("网络连接失败，请检查网络");
    }

    @Test
    public void h13_livenessSettingsGoToTheDetectionWhichEndsAtTheLicenceMessage() throws Exception {
        MotionActivity motion = Robolectric.buildActivity(MotionActivity.class).setup().get();
        click(motion, R.id.img_setting);
        // await returns the switch once the settings page has been inflated into the screen.
        await("the settings", () -> motion.<View>findViewById(R.id.switch_voice));
        ((CompoundButton) motion.findViewById(R.id.switch_voice)).setChecked(false);
        click(motion, R.id.layout_difficulty);
        ListView levels = await("the levels", () -> (ListView) ((ViewGroup) motion.findViewById(R.id.layout_content)).getChildAt(0));
        // Position 2 in the level list; it shows as the hard label and reaches the detection
        // intent as difficulty 3.
        levels.performItemClick(null, 2, 2);
        await("the settings again", () -> "困难".equals(text(motion, R.id.txt_difficulty)));
        click(motion, R.id.layout_sequence);
        RecyclerView rows = await("the sequence", () -> (RecyclerView) ((ViewGroup) motion.findViewById(R.id.layout_content)).getChildAt(0));
        click(motion, R.id.txt_action);
        // The sequence already holds every action, so adding changes nothing and the screen says
        // so.
        awaitToast("动作已全部添加");
        // Measuring and laying out the list creates its row views, so getChildAt has rows to
        // click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).findViewById(R.id.img_pre_flag).performClick();
        // Deleting the first row leaves 1, 3, 2 in the saved sequence.
        assertEquals(Arrays.asList(1, 3, 2), PreferenceUtil.getSequenceList());
        // drag the first row down one place, then delete it without a rebind in between
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        View dragged = rows.getChildAt(0);
        ((MotionSequenceRecyclerAdapter) rows.getAdapter()).onItemMove(rows.getChildViewHolder(dragged), 0, 1);
        dragged.findViewById(R.id.img_pre_flag).performClick();
        assertEquals(Arrays.asList(3, 2), PreferenceUtil.getSequenceList());
        click(motion, R.id.txt_action);
        // Once actions are missing, the add button appends the next unused one, 0, at the end.
        assertEquals(Arrays.asList(3, 2, 0), PreferenceUtil.getSequenceList());
        // The first back press leaves the sequence page for the settings; the second leaves the
        // settings for the start page.
        motion.onBackPressed();
        await("the settings", () -> motion.<View>findViewById(R.id.switch_voice));
        motion.onBackPressed();

        grantCameraAndStorage();
        await("the start page", () -> motion.<View>findViewById(R.id.layout_interactive_liveness)).performClick();
        Intent detect = awaitStarted(MotionLivenessActivity.class);
        assertEquals(3, detect.getIntExtra("extra_difficulty", 0));
        assertFalse(detect.getBooleanExtra("extra_voice", true));
        // The detection intent carries the choices made above: difficulty, voice off and the
        // sequence.
        assertArrayEquals(new int[]{3, 2, 0}, detect.getIntArrayExtra("extra_sequences"));
        runForResult(motion, detect);
        await("the result page", () -> motion.<View>findViewById(R.id.txt_result));
        assertEquals("检测失败：授权文件不存在", text(motion, R.id.txt_result));
    }
}
