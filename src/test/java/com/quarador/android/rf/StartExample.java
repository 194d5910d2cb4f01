/*
 * Runs the whole start once and prints what each screen shows instead of asserting. First comes
 * the launcher's user and version check; then comes the first Weex page, once its bundle has been
 * unpacked and updated from the server. If the launcher ends at a dialog, its text is printed and
 * the run stops early. Otherwise the intent the launcher started is replayed into a real
 * FirstQuaradorWeexActivity.
 */
package com.quarador.android.rf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quarador.android.network.loader.TestServer;
import com.quarador.android.rf.pmbridge.SplatLauncherActivity;
import com.quarador.android.util.PreferenceUtils;
import com.solmera.app.FirstQuaradorWeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * The start example (README "Run"): the app from its launcher to its first Weex page, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        AppServer server = AppRun.start();
        final Application app = RuntimeEnvironment.getApplication();
        System.out.println("server replacement: " + server.url());
        System.out.println("application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");

        Activity launcher = Robolectric.buildActivity(SplatLauncherActivity.class).setup().get();
        show("launcher (user check running)", launcher);
        // Moves the main looper's clock forward two seconds so that launcher steps posted with a
        // delay can run; waitFor then covers the work done off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Either outcome ends the wait: the launcher finishing after it opens the next page, or a
        // dialog that stops the start.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.isFinishing() || ShadowDialog.getLatestDialog() != null;
            }
        });
        // A dialog means the start ended early. The server is stopped here because the stop at the
        // end of the method is never reached on this path.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("dialog:\n" + AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            server.stop();
            return;
        }
        // The next page's intent is taken from the application's shadow, where the launcher's
        // startActivity call left it.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("user check and version check passed; opened " + next.getComponent().getShortClassName()
                + " with Weex page " + next.getStringExtra("bundleUrl"));

        Activity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, next).setup().get();
        // Waits until the stored bundle version is above 1, which means the server's newer zip has
        // replaced the bundled one.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getInt(app, "currentZIPVersionKey", 0) > 1;
            }
        });
        // Runs the main-thread work that is left, so the page's views hold their texts before show
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        show("Weex page (bundled DLHY_WEEX.zip unpacked, then updated to the server's version "
                + PreferenceUtils.getInt(app, "currentZIPVersionKey", 0) + ")", page);
        server.stop();
    }

    /**
     * Prints every text found under the activity's window, or a placeholder when there is none.
     */
    private static void show(String screen, Activity activity) {
        String texts = AppRun.texts(activity.getWindow().getDecorView());
        System.out.println("--- " + screen + ":\n" + (texts.isEmpty() ? "(no text)\n" : texts));
    }
}
