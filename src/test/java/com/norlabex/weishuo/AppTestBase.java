package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.norlabex.weishuo.widget.RxSwipeCaptcha;

import com.zhy.http.okhttp.OkHttpUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.norlabex.weishuo.utils.AutoPreference;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts stubs/server once, points the app at it, and gives the tests small helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("api.base", server.baseUrl());
            System.setProperty("im.base", server.baseUrl());
            System.setProperty("api.bankcard", server.baseUrl() + "aliyun/bankcard");
        }
    }

    /**
     * UserInfo is one object for the whole JVM, and each of its preferences keeps the SharedPreferences
     * of the application it first met; empty them so that each test starts as a new install.
     */
    @Before
    public void newInstall() throws Exception {
        for (Field field : UserInfo.class.getDeclaredFields()) {
            if (AutoPreference.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((AutoPreference<?>) field.get(UserInfo.getInstance())).getSp().edit().clear().commit();
            }
        }
    }

    /** Lets the test's own requests answer within it, not in the next test. */
    @After
    public void letRequestsAnswer() {
        await("the test's requests answered", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the supplier gives a non-null, non-false value, or fails after 10 s. */
    protected static <T> T await(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
        return null;
    }

    protected static Intent awaitStarted(Class<? extends Activity> activity) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        return await(activity.getSimpleName() + " started", () -> {
            Intent next = app.getNextStartedActivity();
            while (next != null && !activity.getName().equals(next.getComponent().getClassName())) next = app.getNextStartedActivity();
            return next;
        });
    }

    protected static void awaitToast(String text) {
        // any toast of the test, not only the latest: other screens' answers may come in between
        await("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /**
     * Passes the slider check of the VerifyDialog on top: drags the piece step by step, as a person
     * would, until the dialog accepts it; then confirms the number in the dialog that follows.
     */
    protected static void passSliderAndConfirm() {
        Dialog verify = passSlider();
        Dialog confirm = await("the confirm dialog", () -> ShadowDialog.getLatestDialog() != verify ? ShadowDialog.getLatestDialog() : null);
        confirm.findViewById(R.id.relaSure).performClick();
    }

    protected static Dialog passSlider() {
        Dialog verify = ShadowDialog.getLatestDialog();
        SeekBar bar = verify.findViewById(R.id.dragBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        await("the slider laid out", () -> ((RxSwipeCaptcha) verify.findViewById(R.id.iv_cap)).getMaxSwipeValue() > 0);
        int failures = 0;
        // a match disables the bar
        for (int value = 0; bar.isEnabled(); value += 3) {
            drag.onStartTrackingTouch(bar);
            bar.setProgress(value);
            drag.onStopTrackingTouch(bar);
            if (bar.isEnabled()) failures++;
            if (value > bar.getMax()) fail("no slider position passed");
        }
        if (failures == 0) fail("the slider passed at its start position");
        return verify;
    }

    /** Waits until the screen has the answer (its get-code button counts down), then reads the SMS that stubs/server sent. */
    protected static String awaitSms(String phone, Activity screen, int getCodeButton) {
        await("the code countdown", () -> !screen.findViewById(getCodeButton).isEnabled());
        return server.lastSmsCode(phone);
    }

    /** Logs in through LoginActivity, as A4, and opens the main screen that it starts. */
    protected static MainActivity logIn(String phone, String password) {
        return mainAfterLogIn(phone, password).get();
    }

    /** As logIn, keeping the main screen's controller (to end it, and its message listener, with the test). */
    protected static ActivityController<MainActivity> mainAfterLogIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        click(login, R.id.btn_login);
        return Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup();
    }

    /** Registers an account through the backend's register path, as SetPwdActivity does. */
    protected static void registerAccount(String phone, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "wesay/chat/users").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("[{\"username\":\"" + phone + "\",\"password\":\"" + password + "\",\"nickname\":\"n" + phone + "\"}]")
                .getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
    }

    private static int nextPhone = 0;

    protected static String newPhone() {
        return "138" + String.format("%08d", (System.nanoTime() / 1000 + nextPhone++) % 100000000);
    }
}
