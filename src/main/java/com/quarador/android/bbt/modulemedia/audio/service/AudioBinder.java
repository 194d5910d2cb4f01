/*
 * Wraps the AudioService it was created with and passes playback, seeking, speed and listener
 * calls on to it, so bound clients control playback through this binder. Every forwarding call
 * checks the service reference first. Once onServiceDestroy clears that reference, the calls do
 * nothing and the getters fall back to false, 0 or -1. The binder also remembers two values. The
 * last loaded path means loading the same path again does not restart playback. The last requested
 * speed stays readable even without a service.
 */
package com.quarador.android.bbt.modulemedia.audio.service;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quarador.android.bbt.modulemedia.audio.listener.BufferingListener;
import com.quarador.android.bbt.modulemedia.audio.listener.PlayerCallback;
import com.quarador.android.bbt.modulemedia.audio.listener.ProgressListener;
import com.quarador.android.bbt.modulemedia.audio.listener.ServiceStateListener;

public final class AudioBinder extends Binder {

    private AudioService service;
    /**
     * Starts at normal speed and is written even when there is no service, so getSpeed reports the
     * last value a client asked for.
     */
    private float speed = 1.0F;
    private String currentPath;
    private AudioBinderListener listener;

    AudioBinder(AudioService service) {
        this.service = service;
    }

    public void setSpeed(float speed) {
        if (service != null) {
            service.setSpeed(speed);
        }
        this.speed = speed;
    }

    public void seekTo(int millisecond) {
        if (service != null) {
            service.seekTo(millisecond);
        }
    }

    /**
     * Any exception from unbindService, such as the IllegalArgumentException for a connection that
     * is not bound, is printed and swallowed, so calling this twice does not crash.
     */
    public void unbind(@NonNull Activity activity, @NonNull ServiceConnection connection) {
        try {
            activity.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBufferingListener(@Nullable BufferingListener listener) {
        if (service != null) {
            service.setBufferingListener(listener);
        }
    }

    public void setStateListener(@NonNull ServiceStateListener listener) {
        if (service != null) {
            service.setStateListener(listener);
        }
    }

    public void setPlayerCallback(@Nullable PlayerCallback listener) {
        if (service != null) {
            service.setPlayerCallback(listener);
        }
    }

    public void setProgressListener(@Nullable ProgressListener listener) {
        if (service != null) {
            service.setProgressListener(listener);
        }
    }

    public void load(@NonNull String path, int progress) {
        // TextUtils.equals also treats two nulls as equal. For a repeated path the given progress
        // is ignored: load("a", 0) followed by load("a", 5000) does not seek to 5000.
        if (TextUtils.equals(path, currentPath)) {
            return;
        }
        if (service != null) {
            service.play(path, progress);
            // The path is recorded only when a service actually received it, so a load made
            // without a service does not block a later identical load.
            currentPath = path;
        }
    }

    //是否正在播放
    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public int getCurrentPosition() {
        return service != null ? service.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return service != null ? service.getDuration() : -1;
    }

    public float getSpeed() {
        return speed;
    }

    public void play() {
        if (service != null) {
            service.resume();
        }
    }

    public void pause() {
        if (service != null) {
            service.pause();
        }
    }

    /**
     * Pauses the service's progress updates while the user drags; endSeeking must follow, or
     * progress listeners stay silent.
     */
    public void startSeeking() {
        if (service != null) {
            service.stopProgressUpdates();
        }
    }

    public void endSeeking() {
        if (service != null) {
            service.startProgressUpdates();
        }
    }

    public void stopService() {
        if (service != null) {
            try {
                // Exceptions from stopSelf are printed rather than thrown to the caller.
                service.stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this, every forwarding method is a no-op and load() accepts any path again.
     */
    void onServiceDestroy() {
        this.service = null;
        this.listener = null;
        this.currentPath = null;
    }

    void onServiceUnbind() {
        // Hands this binder to a pending listener at most once, then drops it so a later unbind
        // does not call it again.
        if (listener != null) {
            //取出缓存的监听器回调
            listener.onBinderReady(this);
            listener = null;
        }
    }
}
