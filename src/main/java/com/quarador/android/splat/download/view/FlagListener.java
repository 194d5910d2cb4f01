/*
 * Single-method callback that receives a boolean open flag.
 */
package com.quarador.android.splat.download.view;

public interface FlagListener {

    void onFlagChanged(boolean isOpen);
}
