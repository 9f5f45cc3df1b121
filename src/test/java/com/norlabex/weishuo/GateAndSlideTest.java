/*
 * Robolectric tests for two behaviours of logged-in screens. The first checks the real-name gate:
 * `MainActivity.verifyIdCard` returns false and starts `IdCardVerifyActivity` while the user's
 * face path is empty, and returns true without starting anything once a face path is set. The
 * second checks slide-back: a horizontal drag finishes the screen only when it starts at the left
 * edge and runs far enough. The `drag` helper plays the gesture as one down, one move and one up
 * event.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.MainActivity;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;
import com.norlabex.weishuo.ui.login.AccountActivity;
import com.norlabex.weishuo.ui.login.RegisterActivity;
import com.norlabex.weishuo.ui.login.VerifyLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job A12: the real-name gate and slide-back. */
public class GateAndSlideTest extends AppTestBase {

    @Test
    public void a12_emptyFacePathOpensIdCardVerifyAndStopsTheCaller() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        MainActivity main = logIn(phone, "secret1");
        // A freshly registered account has no face path, so the gate is expected to refuse and
        // queue the verify screen.
        assertFalse(main.verifyIdCard());
        assertEquals(IdCardVerifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserInfo.getInstance().setFacePath("http://faces/1.jpg");
        assertTrue(main.verifyIdCard());
        // The earlier `getNextStartedActivity` call consumed the verify intent, so null here means
        // the second call started nothing new.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void a12_dragFromTheLeftEdgeFinishesTheScreenAShortDragDoesNot() {
        UserInfo.getInstance().setShowXieyi(true);
        Robolectric.buildActivity(AccountActivity.class).setup();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int width = register.getWindow().getDecorView().getWidth();

        // With a 1080-pixel window, this drag covers only 2→20 pixels, and the next one starts at
        // 540 rather than at the edge, so neither may finish the screen. A drag from 2 to 864
        // does.
        drag(register, 2, 20);
        assertFalse(register.isFinishing());
        drag(register, width / 2f, width);
        assertFalse(register.isFinishing());
        drag(register, 2, width * 0.8f);
        assertTrue(register.isFinishing());

        // the WSBaseActivity screens slide back the same way
        VerifyLoginActivity verifyLogin = Robolectric.buildActivity(VerifyLoginActivity.class).setup().get();
        // `width` comes from the register screen, which assumes both windows share the same decor
        // width.
        drag(verifyLogin, 2, width * 0.8f);
        assertTrue(verifyLogin.isFinishing());
    }

    /**
     * Every event shares down-time `t`, so the three form one gesture at y=200. The move lands
     * halfway, 50 ms after the down, and the up comes at 100 ms.
     */
    private static void drag(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
