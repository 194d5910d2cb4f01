package com.quarador.android.rf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.rf.pmbridge.SplatLauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * Runs the app as the start example and the tests do: the server replacement on loopback, a saved
 * user, the launcher and the main looper's clock.
 */
final class AppRun {

    /** Starts the server replacement and points the app at it; storage is mounted, as on a device. */
    static AppServer start() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppServer server = AppServer.start(0);
        ServerConfig.baseUrl = server.url();
        ServerConfig.apiUrl = ServerConfig.baseUrl + "/restservices/api";
        return server;
    }

    /** Saves a user as the Weex login page does, in place of the last one; null leaves none. */
    static void saveUser(String userId, String userName, String cardNo, String mobile) {
        UserDataManager.getInstance().clearUserData();
        if (userId != null) {
            UserDataManager.getInstance().setRawUserData("{\"userid\":\"" + userId + "\",\"username\":\"" + userName
                    + "\",\"cardno\":\"" + cardNo + "\",\"mobile\":\"" + mobile + "\"}");
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Launches the launcher and lets its 2 s timer pass; returns once it opened the next screen
     * (returned) or a dialog (null).
     */
    static Intent launch() throws Exception {
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        Robolectric.buildActivity(SplatLauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    next[0] = started;
                }
                return next[0] != null || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            }
        });
        return next[0];
    }

    /** The texts a view shows, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
