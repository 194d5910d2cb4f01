/*
 * Callback that receives an AudioBinder once the binder reports it is ready.
 */
package com.quarador.android.bbt.modulemedia.audio.service;

public interface AudioBinderListener {

    void onBinderReady(AudioBinder binder);
}
