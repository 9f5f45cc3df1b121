/*
 * Exercises the phone-number flows reached from the login and account screens: logging in with an
 * SMS code, registering with a code and then a password and nickname, and resetting the login
 * password with a code. Each test takes a fresh phone number and drives the screens by typing and
 * clicking. It clears the slider check with passSliderAndConfirm or passSlider and reads the code
 * the server sent through awaitSms. Screens that a previous screen launched are rebuilt with
 * Robolectric from that launch intent, so their extras match the app's.
 */
package com.norlabex.weishuo;

import android.content.Intent;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.login.AccountActivity;
import com.norlabex.weishuo.ui.login.FindPwdActivity;
import com.norlabex.weishuo.ui.login.LoginActivity;
import com.norlabex.weishuo.ui.login.RegisterActivity;
import com.norlabex.weishuo.ui.login.SetPwdActivity;
import com.norlabex.weishuo.ui.login.VerifyLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A5-A8: log in with an SMS code, register in two steps, reset the login password. */
public class SmsAccountTest extends AppTestBase {

    /**
     * The login screen starts the verify-login screen for a result; the pending intent is taken
     * from the shadow and used to build the real activity.
     */
    private VerifyLoginActivity openVerifyLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_verify_login);
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VerifyLoginActivity.class, intent).setup().get();
    }

    @Test
    public void a5_logInWithAnSmsCode() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        VerifyLoginActivity screen = openVerifyLogin();
        type(screen, R.id.username, phone);
        click(screen, R.id.btn_get_code);
        passSliderAndConfirm();
        String code = awaitSms(phone, screen, R.id.btn_get_code);
        type(screen, R.id.et_verify, code);
        click(screen, R.id.btn_login);
        awaitStarted(MainActivity.class);
        assertEquals(phone, EMClient.getInstance().getCurrentUser());
        // The token the app keeps must match the one the server holds for the account after this
        // login.
        assertEquals(server.user(phone).token, UserInfo.getInstance().getToken());
    }

    @Test
    public void a5_wrongCodeIsRefusedAndAnUnknownPhoneGoesToRegister() {
        String phone = newPhone();
        VerifyLoginActivity screen = openVerifyLogin();
        type(screen, R.id.username, phone);
        // Logging in before any code has been requested must stop at the empty-code check.
        click(screen, R.id.btn_login);
        awaitToast("请输入验证码");
        click(screen, R.id.btn_get_code);
        passSliderAndConfirm();
        String code = awaitSms(phone, screen, R.id.btn_get_code);
        // Picks a wrong code that cannot equal the real one: 000000, unless the server happened to
        // send 000000, in which case 111111.
        type(screen, R.id.et_verify, code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_login);
        awaitToast("验证码错误");
        // The right code for a number with no account logs nobody in and moves on to registration
        // instead.
        type(screen, R.id.et_verify, code);
        click(screen, R.id.btn_login);
        awaitStarted(RegisterActivity.class);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void a6_a7_registerByPhoneCodeThenPasswordAndNickname() {
        String phone = newPhone();
        UserInfo.getInstance().setShowXieyi(true);
        // The controller is kept so that the finished registration's intent can later be delivered
        // to this same instance through newIntent.
        ActivityController<AccountActivity> accountController = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = accountController.get();
        click(account, R.id.register);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(account).getNextStartedActivityForResult().intent).setup().get();
        type(register, R.id.phone, phone);
        click(register, R.id.btn_get_code);
        passSliderAndConfirm();
        String code = awaitSms(phone, register, R.id.btn_get_code);
        type(register, R.id.auth_code, code);
        click(register, R.id.btn_register);
        awaitToast("需要同意软件协议才可以注册");
        // Clicking the protocol row supplies the agreement that the previous attempt lacked.
        click(register, R.id.layoutProtocol);
        click(register, R.id.btn_register);
        Intent setPwdIntent = awaitStarted(SetPwdActivity.class);
        assertTrue(register.isFinishing());

        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, setPwdIntent).setup().get();
        assertEquals(phone, ((TextView) setPwd.findViewById(R.id.paoapo_id)).getText().toString());
        type(setPwd, R.id.etNickname, "小明");
        type(setPwd, R.id.etPassword, "pass01");
        type(setPwd, R.id.etRePassword, "pass02");
        click(setPwd, R.id.register);
        awaitToast("两次密码不一致请重新输入");
        type(setPwd, R.id.etPassword, "pass01");
        type(setPwd, R.id.etRePassword, "pass01");
        click(setPwd, R.id.register);
        // Submitting the valid form raises the slider check again; once it is passed, the app
        // registers the account, logs into IM and returns to the account screen with isRegister
        // set.
        passSlider();
        Intent back = awaitStarted(AccountActivity.class);
        assertTrue(back.getBooleanExtra("isRegister", false));
        assertEquals("小明", server.user(phone).nickname);
        assertEquals(phone, EMClient.getInstance().getCurrentUser());

        // AccountActivity is singleTask: the waiting instance gets the intent and opens the main screen
        accountController.newIntent(back);
        awaitStarted(MainActivity.class);
        assertTrue(account.isFinishing());
    }

    @Test
    public void a6_registeredPhoneAndBadInputAreRefused() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.btn_get_code);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits: not empty, but not a valid phone number, so the format check fires instead
        // of the empty check.
        type(register, R.id.phone, "2380000");
        click(register, R.id.btn_get_code);
        assertEquals("请输入正确是手机号码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phone, phone);
        click(register, R.id.btn_get_code);
        passSliderAndConfirm();
        awaitToast("该手机号已注册");
        // Agreement is given here, so the following refusal can only come from the empty code.
        click(register, R.id.layoutProtocol);
        type(register, R.id.auth_code, "");
        click(register, R.id.btn_register);
        awaitToast("验证码不能为空");
    }

    @Test
    public void a8_resetTheLoginPasswordBySms() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "oldpass");
        VerifyLoginActivity verifyLogin = openVerifyLogin();
        click(verifyLogin, R.id.forget_password);
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, awaitStarted(FindPwdActivity.class)).setup().get();
        type(find, R.id.etPhone, phone);
        click(find, R.id.tvGetcode);
        passSliderAndConfirm();
        String code = awaitSms(phone, find, R.id.tvGetcode);
        type(find, R.id.etCode, code);
        click(find, R.id.register);
        // The code is accepted but the password is blank; this check answers at once, so the
        // latest toast is read without waiting.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.etPassword, "newpass");
        type(find, R.id.etRePassword, "newpass2");
        click(find, R.id.register);
        awaitToast("两次密码不一致请重新输入");
        type(find, R.id.etRePassword, "newpass");
        click(find, R.id.register);
        awaitStarted(LoginActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        // The old password must now be refused, which shows the reset reached the server.
        type(login, R.id.password, "oldpass");
        click(login, R.id.btn_login);
        awaitToast("密码错误");
        type(login, R.id.password, "newpass");
        click(login, R.id.btn_login);
        awaitStarted(MainActivity.class);

        // the used code is refused a second time
        click(find, R.id.register);
        awaitToast("验证码已使用");
    }
}
