/*
 * Presenter that builds its model at field initialization from type argument 0 and releases it
 * after the base dispose has cleared subscriptions.
 */
package com.quarador.android.bbt.modulebase.base;

import com.quarador.android.bbt.modulebase.base.mvp.BaseView;
import com.quarador.android.bbt.modulebase.util.GenericInstantiator;

/**
 * Presenter with a model, built from the first type argument and released with the presenter.
 *
 * @param <M> the model
 * @param <V> the view contract
 */
public abstract class ModelPresenter<M extends BaseView, V> extends BasePresenter<V> {
    protected M model = GenericInstantiator.createTypeArgInstance(this, 0);

    @Override
    public void dispose() {
        super.dispose();
        // The model may be null, so release is guarded.
        if (model != null) {
            model.release();
        }
    }
}
