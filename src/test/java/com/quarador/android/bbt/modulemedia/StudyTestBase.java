/*
 * Sets up each media test with its own loopback server, the application context and cache folder,
 * a logged-in learner, Wi-Fi, and a shadow decoder that records every source and player it sees.
 * Tests then call study() to open a courseware screen and read it back through text(), toast(),
 * sources and players. waitFor() and the idle helpers drive the main looper. stopServer() undoes
 * the state that outlives a test: the defend handler, the server and FileProvider's static root
 * cache. The sources and players lists start empty in every test, because JUnit builds a new
 * instance for each test method.
 */
package com.quarador.android.bbt.modulemedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.config.PathConfig;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulebase.util.ActivityTracker;
import com.quarador.android.bbt.modulemedia.video.defend.DefendHandler;
import com.quarador.android.network.loader.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * The app as its Application starts it (context holder, activity tracker), the server replacement
 * on loopback, Wi-Fi, and a decoder that knows every source as a clip of ten minutes. study() opens
 * a courseware the way the Weex page does, through StudyEntry and MediaLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class StudyTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** Sources the media players were given, and the players made. */
    protected final List<DataSource> sources = new ArrayList<>();
    /**
     * Filled by the create listener registered in startApp, one entry for each MediaPlayer built
     * during the test.
     */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set in startApp and stopped in stopServer, so every test talks to a server of its own.
     */
    protected AppServer server;
    /** Length in ms of every clip the decoder is given. */
    protected int clipLength = 600000;

    @Before
    public void startApp() throws Exception {
        // Started first so that ServerConfig already points at this server before any code builds
        // a URL from it.
        server = TestServer.start();
        AppContextHolder.setContext(app);
        PathConfig.cacheDir = app.getCacheDir().getAbsolutePath(); // each test's app has its own folders
        ActivityTracker.register(app);
        // the learner of course() is logged in
        UserDataManager.getInstance().setRawUserData("{\"userid\":\"U1001\",\"cardno\":\"110101199001011234\"}");
        // Wi-Fi starts connected and mobile disconnected; a test can call network(TYPE_MOBILE) to
        // switch.
        network(ConnectivityManager.TYPE_WIFI);
        // The provider runs whenever a player is given a source, and it reads clipLength at that
        // moment. A test that sets clipLength = 5000 before study() therefore gets 5 s clips. The
        // 0 is the preparation delay, so prepare finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(clipLength, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // setup() takes the activity through create, start and resume, so it is the resumed screen
        // when StudyEntry starts.
        Robolectric.buildActivity(Activity.class).setup(); // the screen StudyEntry starts from
    }

    @After
    public void stopServer() throws Exception {
        // getInstance() hands out one shared handler, which outlives the test unless it is stopped
        // here.
        DefendHandler.getInstance().stop();
        server.stop();
        // FileProvider keeps the roots it first saw; each test has other folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Both types get available network info; only the chosen type has state CONNECTED. For
     * example, network(TYPE_MOBILE) leaves Wi-Fi DISCONNECTED and mobile CONNECTED, and any other
     * type leaves both disconnected.
     */
    protected void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, 0, true,
                    t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Values go into the JSON unescaped, so ids must not contain quotes; label repeats cwid.
     */
    protected static String course(String courseId, String cwid, String type) {
        return "{\"courseid\":\"" + courseId + "\",\"cwid\":\"" + cwid + "\",\"cwtype\":\"" + type
                + "\",\"studentno\":\"S1001\",\"cardno\":\"110101199001011234\",\"pathno\":\"1-1\",\"label\":\"" + cwid + "\"}";
    }

    /** Opens the courseware through StudyEntry and returns the screen MediaLauncher started. */
    protected <T extends Activity> T study(Class<T> screen, String json) {
        // StudyEntry is expected to start exactly one activity through MediaLauncher.
        StudyEntry.startStudyFromJson(json);
        // getNextStartedActivity removes the intent from the queue, so a second study() sees only
        // its own start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent MediaLauncher sent, so it reads the same extras
        // it would get on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Built from the same URL string as the app's requests, so it compares equal to the entries
     * recorded in sources.
     */
    protected DataSource file(String name) {
        return DataSource.toDataSource(server.url() + "/files/" + name);
    }

    /** The text of a view, "" while the view is not there. */
    protected static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The text of the latest toast, which shows its text in a view of its own. */
    protected static String toast() {
        // The toast layout comes from modulebase, so its id is looked up in modulebase's R.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(com.quarador.android.bbt.modulebase.R.id.toast_tv);
        return text.getText().toString();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        TestServer.waitFor(done);
    }

    /** No OkHttp call is running: OkHttp names a call's thread after its URL while it runs. */
    protected static boolean noCallInFlight() {
        // This only checks the moment it is called; pass it to waitFor to wait until running calls
        // end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return false;
            }
        }
        return true;
    }

    protected static void idle() {
        // Runs every main-looper task that is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the clock forward and runs tasks as they fall due; for example, idleFor(2000) runs
        // a task posted with a 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
