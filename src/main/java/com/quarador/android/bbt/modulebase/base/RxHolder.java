package com.quarador.android.bbt.modulebase.base;

import io.reactivex.disposables.CompositeDisposable;

import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * 为了直接用rxManager来管理rx
 */

public class RxHolder {
    /**
     * Every subscription of the activity is held here and cleared once in release().
     */
    private CompositeDisposable rxManager = new CompositeDisposable();

    /**
     * Clears only when isDisposed() returns false, so repeated calls log only once.
     */
    public void clear() {
        if (!rxManager.isDisposed()) {
            rxManager.clear();
            Logger.debug("RxManager", "clear");
        }
    }
}
