/*
 * Connects a client to DownloaderService by binding it and, if the service is not yet marked
 * running, also starting it so the service outlives its bindings. Unbinding is the matching
 * teardown.
 */
package com.quarador.android.splat.download.a;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;

import com.quarador.android.splat.download.c.Logger;
import com.quarador.android.splat.download.internal.DownloaderService;

public class DownloaderHelper {

    public static void bindToService(@NonNull Context context, @NonNull ServiceConnection serviceConnection) {
        Intent serviceIntent = new Intent(context, DownloaderService.class);
        try {
            // 绑定服务
            int flags = Context.BIND_AUTO_CREATE;
            // BIND_AUTO_CREATE creates the service on demand. A failure here is only logged, and
            // the caller's ServiceConnection then gets no connection from this call.
            context.bindService(serviceIntent, serviceConnection, flags);
            Logger.debugTag("DownloaderHelper", "绑定服务");
        } catch (Exception e) {
            Logger.debugTag("DownloaderHelper", e.getMessage());
        }
        // A service that is only bound is destroyed when its last client unbinds, and startService
        // keeps it alive. isRunning turns true only once onStartCommand has run.
        if (!DownloaderService.isRunning()) {
            // 开启服务
            Intent startIntent = new Intent(context, DownloaderService.class);
            try {
                context.startService(startIntent);
                Logger.debugTag("DownloaderHelper", "开启服务");
            } catch (Exception e) {
                Logger.debugTag("DownloaderHelper", e.getMessage());
            }
        }
    }

    public static void unbindFromService(@NonNull Context context, @NonNull ServiceConnection serviceConnection) {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException, which is
            // caught and logged here.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.debugTag("DownloaderHelper", e.getMessage());
        }
    }
}
