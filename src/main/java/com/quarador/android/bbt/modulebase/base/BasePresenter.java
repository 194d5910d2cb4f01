/*
 * Base presenter state that the screen sets: the view, a detached flag, and the subscription
 * holder that dispose clears.
 */
package com.quarador.android.bbt.modulebase.base;

import android.content.Context;

/**
 * Base of the presenters: holds the view it is attached to, the context of the screen and the
 * screen's subscriptions.
 *
 * @param <V> the view contract
 */
public abstract class BasePresenter<V> {
    public Context context;
    protected V view;
    /**
     * Only a flag: view keeps its reference after detachView.
     */
    protected boolean detached;
    private RxHolder disposables;

    /**
     * Start hook, run by the screen once the presenter is attached and the views are set up.
     */
    protected abstract void showLoading();

    public void attachView(V view) {
        this.view = view;
        detached = false;
    }

    /**
     * Marks the presenter detached, so late results are dropped by the presenters that check it.
     */
    public void detachView() {
        detached = true;
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDisposables(RxHolder disposables) {
        this.disposables = disposables;
    }

    public void dispose() {
        // Does nothing before setDisposables, while the holder is still null.
        if (disposables != null) {
            disposables.clear();
        }
    }
}
