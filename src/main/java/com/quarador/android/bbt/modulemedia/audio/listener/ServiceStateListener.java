/*
 * AudioService calls this with false from onDestroy to signal that the service has stopped.
 */
package com.quarador.android.bbt.modulemedia.audio.listener;

public interface ServiceStateListener {
    void onServiceStateChanged(boolean isStarted);
}
