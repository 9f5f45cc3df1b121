/*
 * Robolectric tests of the account entry flow against the stub server that AppTestBase starts.
 * They cover the splash screen's routing, the first-run agreement dialog and its links, the
 * account screen's two buttons, and login with phone and password. Each test starts from cleared
 * preferences, builds the activities it needs, and waits for started intents or toasts through the
 * base class helpers. registerAccount seeds the server with a user before a login is tried.
 */
package com.norlabex.weishuo;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.NewsActivity;
import com.norlabex.weishuo.ui.SplashActivity;
import com.norlabex.weishuo.ui.dialog.XieyiAlertDialog;
import com.norlabex.weishuo.ui.login.AccountActivity;
import com.norlabex.weishuo.ui.login.LoginActivity;
import com.norlabex.weishuo.ui.login.RegisterActivity;
import com.norlabex.weishuo.utils.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A4: launch and route, the agreement, login or register, log in with phone and password. */
public class AccountStartTest extends AppTestBase {

    @Test
    public void a1_splashRoutesToAccountWhenNotLoggedIn() {
        // newInstall has cleared every saved preference, so no login exists and the splash is
        // expected to start AccountActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStarted(AccountActivity.class);
    }

    @Test
    public void a2_agreementShownOnFirstRunAndItsLinksOpenTheApiPages() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        XieyiAlertDialog dialog = (XieyiAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView rules = dialog.findViewById(R.id.tv_shiyongguifan);
        // Takes the first clickable span in the rules text and calls its onClick directly, as a
        // tap on the link would.
        ClickableSpan link = ((Spanned) rules.getText()).getSpans(0, rules.getText().length(), ClickableSpan.class)[0];
        link.onClick(rules);
        Intent page = awaitStarted(NewsActivity.class);
        assertEquals(API.SERVER_XIEYI, page.getStringExtra("url"));
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, page).setup().get();
        WebView webView = news.findViewById(R.id.webView);
        assertEquals(API.SERVER_XIEYI, shadowOf(webView).getLastLoadedUrl());
        // Confirms that the agreement URL points at the stub server, so the page is loaded from
        // the test backend.
        assertTrue(API.SERVER_XIEYI.startsWith(server.baseUrl()));

        dialog.findViewById(R.id.bt_confrim).performClick();
        assertFalse(dialog.isShowing());
        // Accepting stores the flag in UserInfo; the rebuild below checks that the flag keeps the
        // dialog from showing again.
        assertTrue(UserInfo.getInstance().getShowXieyi());
        // accepted once: the next start shows no dialog
        ShadowDialog.reset();
        Robolectric.buildActivity(AccountActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(account);
    }

    @Test
    public void a3_accountOpensLoginOrRegisterAndClosesOnTheirResult() {
        // Setting the agreement flag first keeps the dialog from covering the buttons.
        UserInfo.getInstance().setShowXieyi(true);
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = controller.get();
        click(account, R.id.login);
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        click(account, R.id.register);
        Intent register = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(account.isFinishing());
        // Sending result code 20199 back for the register intent must finish the account screen,
        // which was still open before.
        shadowOf(account).receiveResult(register, 20199, null);
        assertTrue(account.isFinishing());
    }

    @Test
    public void a4_logInWithPhoneAndPasswordThenStartGoesToMain() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.btn_login);
        awaitStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        // Token and uid must equal what the stub server issued for this phone, and the IM client
        // must be logged in under the phone number.
        assertEquals(server.user(phone).token, UserInfo.getInstance().getToken());
        assertEquals(server.user(phone).uid, UserInfo.getInstance().getUid());
        assertEquals(phone, EMClient.getInstance().getCurrentUser());

        // A1, logged in: the splash loads conversations and groups, then opens the main screen
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStarted(MainActivity.class);
    }

    @Test
    public void a4_wrongPasswordShowsServerMessageAndClearsThePassword() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, "wrong");
        click(login, R.id.btn_login);
        // The error text comes from the server's answer; the emptied password field, the open
        // screen and an IM client with no login show that no partial login took place.
        awaitToast("密码错误");
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void a4_fieldsAreCheckedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Validation runs in order: empty phone, then a five-digit number rejected by format, then
        // a valid number with an empty password; each click stops at the first check that fails.
        click(login, R.id.btn_login);
        awaitToast("手机号码不能为空");
        type(login, R.id.username, "12345");
        click(login, R.id.btn_login);
        awaitToast("请输入正确是手机号码");
        type(login, R.id.username, "13800001111");
        click(login, R.id.btn_login);
        awaitToast("密码不能为空");
    }
}
