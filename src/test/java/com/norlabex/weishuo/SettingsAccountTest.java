/*
 * Drives the settings screen reached from the Me tab through logging out and cancelling the
 * account. It checks the effects on the server, the IM client and the stored user flags. Each test
 * registers and logs in a fresh phone number, then opens settings through openSettings before
 * acting.
 */
package com.norlabex.weishuo;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.SettingActivity;
import com.norlabex.weishuo.ui.SplashActivity;
import com.norlabex.weishuo.ui.login.AccountActivity;
import com.norlabex.weishuo.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Jobs A9, A10: cancel the account and log out, from the settings that the Me tab opens. */
public class SettingsAccountTest extends AppTestBase {

    /**
     * Clicks the Me tab and its settings entry, then builds SettingActivity from the intent that
     * launch produced, so the screen gets the same extras the app sent.
     */
    private SettingActivity openSettings(MainActivity main) {
        click(main, R.id.btn_me);
        click(main, R.id.setting);
        return Robolectric.buildActivity(SettingActivity.class, awaitStarted(SettingActivity.class)).setup().get();
    }

    @Test
    public void a10_logOutEndsTheSessionAndTheNextStartAsksToLogIn() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        // Set before login so the check after logout shows that logout clears this flag, rather
        // than it never having been set.
        UserInfo.getInstance().setShowXieyi(true);
        MainActivity main = logIn(phone, "secret1");
        SettingActivity setting = openSettings(main);
        setting.logout(new View(setting));
        awaitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertFalse(UserInfo.getInstance().getShowXieyi());

        // A fresh splash start after logout must route to the account screen, showing that no
        // session survived.
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStarted(AccountActivity.class);
    }

    @Test
    public void a9_cancelTheAccountAfterConfirming() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        SettingActivity setting = openSettings(logIn(phone, "secret1"));
        click(setting, R.id.cancle_account);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_cancel).performClick();
        // Dismissing the confirmation must leave the account on the server; only the OK path below
        // deletes it.
        assertNotNull(server.user(phone));

        click(setting, R.id.cancle_account);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        awaitToast("注销成功");
        assertNull(server.user(phone));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, "secret1");
        click(login, R.id.btn_login);
        // the main screen's own requests may meanwhile meet the ended session and show their message
        await("the toast 用户不存在", () -> ShadowToast.showedToast("用户不存在"));
    }
}
