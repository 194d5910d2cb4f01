/*
 * View contract with a release hook and a success-or-error callback.
 */
package com.quarador.android.bbt.modulebase.base.mvp;

public interface BaseView {

    void release();

    interface ResultCallback<P> {
        void onSuccess(P data);

        void onError(String message);
    }
}
