/*
 * Reports buffering start and stop, and the buffering percentage, from the audio player.
 */
package com.quarador.android.bbt.modulemedia.audio.listener;

public interface BufferingListener {
    void onBufferingChanged(boolean buffering);

    void onBufferingUpdate(int percent);
}
