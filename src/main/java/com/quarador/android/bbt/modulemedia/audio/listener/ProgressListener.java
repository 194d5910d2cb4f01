/*
 * Receives the current playback position and the total duration from the audio service's progress
 * ticks.
 */
package com.quarador.android.bbt.modulemedia.audio.listener;

public interface ProgressListener {

    void onProgress(int progress, int duration);

}
