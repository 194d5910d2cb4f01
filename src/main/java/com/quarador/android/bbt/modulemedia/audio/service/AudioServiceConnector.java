/*
 * Static helpers that bind an activity to AudioService, and can start the service first so it
 * keeps running after the activity unbinds.
 */
package com.quarador.android.bbt.modulemedia.audio.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;

public final class AudioServiceConnector {

    /**
     * 连接服务
     */
    public static void bindAudioService(@NonNull Activity activity, @NonNull ServiceConnection connection) {
        Intent intent = new Intent(activity, AudioService.class);
        try {
            // BIND_AUTO_CREATE creates the service if needed. Any exception is swallowed, so a
            // failed bind simply produces no connection callback.
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * 启动并连接服务
     */
    public static void startAndBind(@NonNull Activity activity, @NonNull ServiceConnection connection) {
        //如果服务未启动
        if (!AudioService.isRunning()) {
            //启动服务
            Intent startIntent = new Intent(activity, AudioService.class);
            // The start is skipped when AudioService reports it is already running. A failed start
            // is ignored and binding still goes ahead.
            try {
                activity.startService(startIntent);
            } catch (Exception e) {
            }
        }
        //连接服务
        bindAudioService(activity, connection);
    }

}
