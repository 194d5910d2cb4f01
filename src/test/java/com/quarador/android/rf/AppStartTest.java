/*
 * Robolectric tests of two things done at application start: the module lookup of a Weex page, and
 * a broadcast receiver that ends the process. The first test walks a flat table of page names and
 * classes and checks that the page resolves each name to exactly that class. The second test
 * registers the receiver on the current application, opens two activities, and sends the same
 * action twice: once from another installed package, which must have no effect, and then from the
 * app itself. A temporary security manager turns the process exit into a SecurityException, so the
 * test can see the exit and then check that both activities were finishing.
 */
package com.quarador.android.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quarador.android.rf.app.KillerReceiver;
import com.quarador.android.rf.splatweex.module.BYLogModule;
import com.quarador.android.rf.splatweex.module.BYPayModule;
import com.quarador.android.rf.splatweex.module.BYStudyModule;
import com.quarador.android.rf.splatweex.module.BYUtilModule;
import com.quarador.android.rf.splatweex.module.BYWebModule;
import com.quarador.android.rf.splatweex.module.DownloadModule;
import com.quarador.android.rf.splatweex.module.SPlatModule;
import com.quarador.android.rf.splatweex.module.ScreenModule;
import com.quarador.android.rf.splatweex.module.StackModule;
import com.quarador.android.rf.splatweex.module.StudyClockIn;
import com.quarador.android.rf.splatweex.module.UserModule;
import com.quarador.android.rf.splatweex.module.WebViewModule;
import com.solmera.app.module.DateModule;
import com.solmera.app.module.DialogModule;
import com.solmera.app.module.FileUploadDownloadMoudle;
import com.solmera.app.module.ImageModule;
import com.solmera.app.module.QuaradorLogModule;
import com.solmera.app.module.SPModule;
import com.solmera.app.module.SwipeBack;
import com.solmera.app.module.UtilModule;
import com.solmera.app.module.VideoModule;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartRegistersEveryModuleUnderItsName() throws Exception {
        // The test registers no modules itself, so every lookup below depends on registrations
        // that already exist when the page is created.
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        // Entries alternate as name, then class, giving 21 pairs in 42 entries. A name need not
        // match its class: "BYUserModule" at index 2 must resolve to UserModule.class at index 3.
        List<?> modules = Arrays.asList("BYUtilModule", BYUtilModule.class, "BYUserModule", UserModule.class,
                "BYLogModule", BYLogModule.class, "BYPayModule", BYPayModule.class, "BYStudyModule", BYStudyModule.class,
                "StackModule", StackModule.class, "SPlatModule", SPlatModule.class, "DownloadModule", DownloadModule.class,
                "WebViewModule", WebViewModule.class, "BYWebModule", BYWebModule.class, "ScreenModule", ScreenModule.class,
                "StudyClockIn", StudyClockIn.class, "UtilModule", UtilModule.class, "DialogModule", DialogModule.class,
                "DateModule", DateModule.class, "ImageModule", ImageModule.class, "QuaradorLogModule", QuaradorLogModule.class,
                "SPModule", SPModule.class, "SwipeBack", SwipeBack.class, "VideoModule", VideoModule.class,
                "FileUploadDownloadMoudle", FileUploadDownloadMoudle.class);
        // The loop steps by two over an even-sized list, so i + 1 is always a valid index. Each i
        // is a name and each i + 1 is its class.
        for (int i = 0; i < modules.size(); i += 2) {
            // The class must match exactly, so registering a subclass or a wrapper fails this
            // check. A name with no module makes getModule's result null, and getClass then
            // throws, which also fails the test.
            assertEquals(modules.get(i + 1), page.getModule((String) modules.get(i)).getClass());
        }
    }

    @Test
    public void killerBroadcastFinishesTheActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered once per process; earlier tests' applications are gone.
        ReflectionHelpers.setStaticField(KillerReceiver.class, "instance", null);
        // The static field was cleared on the line above, so this call registers the receiver
        // against this test's application.
        KillerReceiver.register(app);
        // Both activities are still open when the broadcasts are sent, so the final assertion
        // shows that the receiver finished them before the exit.
        Activity first = Robolectric.setupActivity(Activity.class);
        Activity second = Robolectric.setupActivity(Activity.class);
        // With this manager in place, System.exit throws a SecurityException carrying the status
        // instead of stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // The empty override allows every other permission check. Without it, later calls such
            // as setSecurityManager(null) in the finally block could be refused.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // The other package must be installed in the shadow package manager, or
        // createPackageContext below would fail before any broadcast is sent.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The flag records how far the try block got. If the first broadcast already ends the
        // process, the exception arrives while the flag is still false.
        boolean otherAppSent = false;
        try {
            // The broadcast goes out from the other package's context, and the idle call after it
            // delivers the broadcast on the main looper.
            app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("splat.action.killer_self"));
            shadowOf(Looper.getMainLooper()).idle();
            otherAppSent = true; // an app without the permission ends nothing
            // The same action sent from the app itself must end the process. The idle call
            // delivers it, and the exit check then throws.
            app.sendBroadcast(new Intent("splat.action.killer_self"));
            shadowOf(Looper.getMainLooper()).idle();
            // This line is reached only if neither broadcast ended the process.
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // A SecurityException with the flag still false means the broadcast from the other
            // package caused the exit.
            assertTrue("another app ended the process", otherAppSent);
        } finally {
            // The manager is always removed, whichever way the try block ends, so later tests run
            // without it.
            System.setSecurityManager(null);
        }
        assertTrue(first.isFinishing() && second.isFinishing());
    }
}
