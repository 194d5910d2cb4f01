/*
 * Runs the two update paths against the loopback server on a mounted external storage.
 * VersionChecker unzips the bundled web zip at once, then downloads version 2 from the server and
 * unzips it over the first one. The finish callback logs the stored zip version after each step.
 * VersionUpdater offers a newer APK in a dialog; pressing OK downloads it to external storage and
 * starts an install intent.
 */
package com.quarador.android.checkVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.network.loader.TestServer;
import com.quarador.android.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionCheckTest {
    private AppServer server;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        // Mounted storage lets the checker and updater write under external folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bundleIsUnzippedOnFirstRunThenTheNewerOneInstalled() throws Exception {
        final List<String> finished = new ArrayList<>();
        VersionChecker checker = new VersionChecker(activity);
        checker.setCallback(new VersionChecker.FinishCallback() {
            public void onFinished() {
                // The callback records the version stored in preferences at the time of each
                // finish, or 0 while none is stored.
                finished.add(PreferenceUtils.getInt(activity, "currentZIPVersionKey", 0) + "");
            }
        });
        checker.setBaseUrl(ServerConfig.apiUrl);
        checker.setAppName("DLHY_WEEX");
        checker.setResourceName("DLHY_WEEX");
        checker.setLatestVersion(1);
        checker.startCheck();

        // the app's asset zip (files without folder entries) is unzipped at once
        final File page = new File(activity.getExternalFilesDir("Weex"), "dist/views/tabBar/TabBar.js");
        // Deleting a file of the first unzip proves that the later exists() check is satisfied by
        // the second unzip. The assertion also shows the first unzip had already finished when
        // startCheck returned.
        assertTrue(page.delete());

        // the server has version 2: downloaded, its MD5 matched, unzipped in place of the first
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first finish comes from the bundled zip and the second from the server's
                // version 2.
                return finished.size() == 2;
            }
        });
        // The stored version is still 0 after the bundled zip and 2 after the download.
        assertEquals("[0, 2]", finished.toString());
        assertTrue(page.exists());
    }

    @Test
    public void newerApkIsOfferedDownloadedAndInstalled() throws Exception {
        VersionUpdater updater = new VersionUpdater(activity);
        updater.setBaseUrl(ServerConfig.apiUrl);
        updater.setApkName("BBT");
        // Version 0 makes whatever version the server reports count as newer.
        updater.setCurrentVersion(0);
        // The install intent's file URI is built under this authority.
        updater.setAuthority(activity.getPackageName() + ".fileprovider");
        updater.check();

        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // The dialog lists title, message, cancel and OK in that order, so the last text view
        // found is the OK button.
        View ok = collect(offer.getWindow().getDecorView(), texts);
        assertEquals("[版本更新, 有新版本，请及时更新。, 取消, 确定]", texts.toString());

        // OK starts the download; the install intent appears only once it finishes, hence the
        // wait.
        ok.performClick();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK was written to BBT/BBT.apk under external storage, and it is not empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BBT/BBT.apk").length() > 0);
    }

    /** Adds the texts under the view in order; returns the last text view (the OK button). */
    private static View collect(View view, List<String> texts) {
        // The views are walked depth first, in child order, and last holds the latest text view
        // found so far. For a decor with title, message, cancel and OK, the walk adds all four
        // texts and returns OK.
        View last = null;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            last = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), texts);
                last = found != null ? found : last;
            }
        }
        return last;
    }
}
