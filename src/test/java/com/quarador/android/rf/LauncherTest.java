/*
 * Drives the launch decision against an in-process AppServer that is started before each test and
 * stopped after it. It covers which Weex page a saved user gets, the retry dialog for a user the
 * server does not know, and the update dialog when the server offers a newer release.
 * AppRun.launch returns the intent of the page opened, or null when a dialog stops the launch
 * instead. release edits the server's release data in place, so later launches within the same
 * test see the new version.
 */
package com.quarador.android.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quarador.android.network.loader.TestServer;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.QuaradorWeexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void knownUserOpensTabBarAndNoUserOpensVisitors() throws Exception {
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");
        Intent page = AppRun.launch();
        assertEquals("com.solmera.app.FirstQuaradorWeexActivity", page.getComponent().getClassName());
        // A known user gets the tab bar bundle; once the saved user is cleared, the same launch
        // path opens the visitors bundle instead.
        assertEquals("dist/views/tabBar/TabBar.js", page.getStringExtra("bundleUrl"));

        AppRun.saveUser(null, null, null, null);
        assertEquals("dist/views/tabBar/Visitors.js", AppRun.launch().getStringExtra("bundleUrl"));
    }

    @Test
    public void unknownUserGetsTheRetryDialog() throws Exception {
        AppRun.saveUser("U9999", "王五", "110101199001019999", "13800000009");
        // Null means no page was opened, so the dialog's texts are read from its decor view
        // instead.
        assertNull(AppRun.launch());
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户校验失败，是否重试？"));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndMustUpdateHidesCancel() throws Exception {
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");
        // The test relies on version 2 being newer than the running app, so the launch stops at
        // the update dialog, which offers both buttons.
        release(2, false);
        assertNull(AppRun.launch());
        String dialog = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("有新版本，请及时更新。") && dialog.contains("取消") && dialog.contains("确定"));

        // A forced update shows only the confirm button, so the dialog cannot be dismissed by
        // skipping it.
        release(2, true);
        assertNull(AppRun.launch());
        dialog = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.contains("确定"));
        assertFalse(dialog.contains("取消"));
    }

    @Test
    public void aPagesVersionCheckAsksTheServer() throws Exception {
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");
        // Built with the launch intent of a known user, so the page is the tab bar page; its Weex
        // instance then calls the module just as page script would.
        QuaradorWeexActivity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class, AppRun.launch()).setup().get();
        page.weexInstance.callModuleMethod("UtilModule", "checkAppVersion", new AppRun.Answers());
        // The version check answers off the calling thread, so waitFor polls until the toast
        // reports that the app is current.
        TestServer.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // With a newer release in place, the same module call shows the update dialog instead of a
        // toast.
        release(2, false);
        page.weexInstance.callModuleMethod("UtilModule", "checkAppVersion", new AppRun.Answers());
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("有新版本，请及时更新。"));
    }

    /** Sets the app release the server replacement offers. */
    @SuppressWarnings("unchecked")
    private void release(long version, boolean mustUpdate) throws Exception {
        // Reflection reaches the server's private data map. The path data, then releases, then BBT
        // must exist; otherwise a get returns null and the chained cast and lookup throw.
        Field data = AppServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Map<String, Object> bbt = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) data.get(server)).get("releases")).get("BBT");
        // The version is stored as a long and the must-update flag as a boolean, replacing
        // whatever the server held before.
        bbt.put("version", version);
        bbt.put("mustupdate", mustUpdate);
    }
}
