package com.quarador.android.network.loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarador.android.bbt.modulebase.config.ServerConfig;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** The app server replacement on loopback for the loader's tests, and a wait for its replies. */
public final class TestServer {
    /** Starts the server, points ServerConfig at it and drops the loader an earlier test made. */
    public static AppServer start() throws Exception {
        AppServer server = AppServer.start(0);
        ServerConfig.baseUrl = server.url();
        ServerConfig.apiUrl = ServerConfig.baseUrl + "/restservices/api";
        Field instance = LoadDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // one loader per process in the app; each test is a new process
        return server;
    }

    /** Runs the main looper until done, for at most about ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
