/*
 * Forwards player preparation, play-state changes, errors and completion; onError returns whether
 * the error was handled.
 */
package com.quarador.android.bbt.modulemedia.audio.listener;

import android.media.MediaPlayer;

public interface PlayerCallback {
    void onPrepared(MediaPlayer mp);

    void onPlayStateChanged(boolean playing);

    boolean onError(MediaPlayer mp, int what, int extra);

    void onCompletion(MediaPlayer mp);
}
