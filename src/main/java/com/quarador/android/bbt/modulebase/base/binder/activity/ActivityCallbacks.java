/*
 * Marker type for activity callbacks, with one nested single-method listener.
 */
package com.quarador.android.bbt.modulebase.base.binder.activity;

public interface ActivityCallbacks {

    public interface Listener {
        void dispatch();
    }

}
