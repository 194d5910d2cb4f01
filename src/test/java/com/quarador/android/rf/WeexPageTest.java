/*
 * Checks that the TabBar Weex page first shows the pages bundled with the app and, once the server
 * runs, the newer ones it serves. The first page opens with no server answering and must show
 * bundled content with stored version 1. The second opens with the server started. The test polls
 * until the stored version becomes 2 before it reads that page's texts. Both pages open through
 * page(), which starts the page the way the launcher does.
 */
package com.quarador.android.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.network.loader.TestServer;
import com.quarador.android.rf.pmbridge.weex.WeexLauncher;
import com.quarador.android.util.PreferenceUtils;
import com.solmera.app.FirstQuaradorWeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WeexPageTest {

    @Test
    public void firstRunUnpacksTheBundledPagesAndLaterTheServersNewerOnes() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started and stopped at once, so the first page opens with no server to answer.
        AppRun.start().stop();
        Activity offline = page();
        assertEquals(1, PreferenceUtils.getInt(app, "currentZIPVersionKey", 0));
        assertTrue(AppRun.texts(offline.getWindow().getDecorView()).contains("// 首页（已登录）"));

        AppServer server = AppRun.start();
        Activity online = page();
        // The stored version changes only after the page has opened, so it is polled rather than
        // read once.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtils.getInt(app, "currentZIPVersionKey", 0) == 2;
            }
        });
        // Runs what the main looper still holds, so the view shows the newer page before its texts
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = AppRun.texts(online.getWindow().getDecorView());
        assertTrue(shown, shown.contains("h('text', '首页')") && !shown.contains("已登录"));
        assertFalse(PreferenceUtils.getBoolean(app, "FirstInstallAppKey", true));
        server.stop();
    }

    /** The TabBar page as the launcher opens it. */
    private static Activity page() {
        Activity launcher = Robolectric.setupActivity(Activity.class);
        // The service URL and bundle path decide which page the launcher's intent asks for.
        WeexLauncher.newBuilder().setServiceUrl(ServerConfig.baseUrl).build().setBundlePath("views/tabBar/TabBar.js").launch(launcher);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(FirstQuaradorWeexActivity.class, intent).setup().get();
    }
}
