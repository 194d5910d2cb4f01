package com.quarador.android.bbt.modulebase.base;

import b.a.c.a.a_2;

import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * 为了直接用rxManager来管理rx
 */

public class RxHolder {
    /**
     * Every subscription of the activity is held here and cleared once in release().
     */
    private a_2 rxManager = new a_2();

    /**
     * Clears only when b() returns false, so repeated calls log only once.
     */
    public void clear() {
        if (!rxManager.b()) {
            rxManager.c();
            Logger.debug("RxManager", "clear");
        }
    }
}
