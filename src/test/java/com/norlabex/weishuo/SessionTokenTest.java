package com.norlabex.weishuo;

import com.hyphenate.chat.EMClient;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.login.LoginActivity;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

/** Job A11: the session token on every request, and the answer to an expired one. */
public class SessionTokenTest extends AppTestBase {

    @Test
    public void a11_requestsCarryTheTokenAndAnExpiredOneSendsTheUserToLogIn() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        logIn(phone, "secret1");

        // the profile call is accepted only with the current token
        server.user(phone).nickname = "新昵称";
        DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
        await("the profile", () -> "新昵称".equals(UserInfo.getInstance().getNickname()));

        // the same account logs in elsewhere: this token is no longer the account's
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "wesay/chat/users/userLogin").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"userName\":\"" + phone + "\",\"password\":\"secret1\"}").getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();

        DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
        awaitStarted(LoginActivity.class);
        awaitToast("登录已失效，请重新登录");
        await("the IM session ended", () -> !EMClient.getInstance().isLoggedInBefore());
    }
}
