/*
 * Starts the loopback app server on a free port and points ServerConfig's base and API URLs at it.
 * It also drops the loader a previous test built. waitFor lets tests block until work from
 * background threads has reached the main looper.
 */
package com.quarador.android.network.loader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarador.android.bbt.modulebase.config.ServerConfig;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import appserver.AppServer;

/** The app server replacement on loopback for the tests, and a wait on the main looper. */
public final class TestServer {
    /** Starts the server, points ServerConfig at it and drops the loader an earlier test made. */
    public static AppServer start() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the one actually bound.
        AppServer server = AppServer.start(0);
        ServerConfig.baseUrl = server.url();
        // The API URL is always derived from the base URL just set, so both point at this server.
        ServerConfig.apiUrl = ServerConfig.baseUrl + "/restservices/api";
        // one loader per process in the app; each test is a new process
        ReflectionHelpers.setStaticField(LoadDataManager.class, "instance", null);
        return server;
    }

    /** Runs the main looper, without moving its clock, until done holds; fails after about ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // Idling first runs any results that background threads have posted, before done is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
