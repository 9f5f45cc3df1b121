/*
 * Runs the app from its splash screen against a freshly started stub server and follows each
 * activity the app starts on its own. Each screen, and any dialog showing on it, is rendered to a
 * PNG. The loop builds the activity for each started intent, saves it, then polls the main looper
 * for the next start. It ends when nothing starts within 4 seconds and reports the last built
 * screen as the landing screen.
 */
package com.norlabex.weishuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norlabex.weishuo.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): stubs/server on a free loopback port, then SplashActivity with DemoApplication;
 * the app routes itself, each screen it reaches is saved as a PNG under target/screens/.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // These properties point the app at the stub server, and they are set before the first
        // activity is built.
        System.setProperty("api.base", server.baseUrl());
        System.setProperty("im.base", server.baseUrl());
        System.setProperty("api.bankcard", server.baseUrl() + "aliyun/bankcard");
        System.out.println("stubs/server at " + server.baseUrl());

        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int n = 1;
        save(screen, n++);
        Intent next;
        while ((next = nextStarted(4000)) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            save(screen, n++);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, so a dialog that opened and was replaced between
            // two screens is not saved; the dialog takes the next counter value, followed by its
            // class name.
            if (dialog != null && dialog.isShowing()) save(dialog.getWindow().getDecorView(), n++ + "-" + dialog.getClass().getSimpleName());
        }
        System.out.println("Landed on " + screen.getClass().getName());
        server.stop();
    }

    private static Intent nextStarted(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Idles the main looper on each round so posted work can start activities, then sleeps 50
        // ms so background requests can answer; returns null on timeout.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void save(Activity activity, int n) {
        save(activity.getWindow().getDecorView(), n + "-" + activity.getClass().getSimpleName());
    }

    private static void save(View view, String name) {
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            // Math.max(1, ...) keeps createBitmap from getting a zero size when the view has not
            // been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + file);
        } catch (Throwable e) {
            // Any failure, including graphics that are not available, is printed rather than
            // thrown, so the routing walk goes on.
            System.out.println("Screen " + name + " reached; no PNG on this machine: " + e);
        }
    }
}
