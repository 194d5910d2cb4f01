/*
 * Screen base that builds its presenter reflectively from type argument 0 and wires it to itself
 * as view, context and subscription holder, then tears it down in onDestroy. It also acts as the
 * LoadingView, through ActivityLoadStyle and toasts.
 */
package com.quarador.android.bbt.modulebase.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quarador.android.bbt.modulebase.base.loadstyle.ActivityLoadStyle;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;
import com.quarador.android.bbt.modulebase.util.GenericInstantiator;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;

/**
 * Mvp base screen: the presenter is built from the first type argument and attached to this
 * screen. In onCreate: initActivity, getLayoutId (which reads the intent or saved state), the
 * content, the presenter, onBeforeCreate, the presenter's start hook, onAfterInit.
 *
 * @param <P> the presenter
 */
public abstract class PresenterActivity<P extends BasePresenter> extends CoreActivity implements LoadingView {
    public Context context;
    public P presenter;
    private RxHolder rxHolder;

    public abstract int getLayoutId(@Nullable Bundle savedInstanceState);

    /**
     * Finds the views and starts the screen; the presenter is attached by now.
     */
    public abstract void onBeforeCreate();

    /**
     * Runs before the content is set, e.g. for window flags.
     */
    public void initActivity() {
        onBeforeInit();
    }

    public void onBeforeInit() {
    }

    public void onAfterInit() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initActivity();
        setContentView(getLayoutId(savedInstanceState));

        // Built after setContentView; when it comes back null, every presenter step below is
        // skipped.
        presenter = GenericInstantiator.createTypeArgInstance(this, 0);
        if (presenter != null) {
            rxHolder = new RxHolder();
            presenter.context = this;
            // The screen itself is the view, which is why P is raw and this call is unchecked.
            presenter.attachView(this);
            presenter.setDisposables(rxHolder);
        }

        // Runs after attach, so subclasses can call the presenter while finding views.
        onBeforeCreate();

        if (presenter != null) {
            // The presenter's start hook runs second to last, after the views are set up.
            presenter.showLoading();
        }
        onAfterInit();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detached before dispose, so presenters that check the flag drop results landing
            // during teardown.
            if (!presenter.isDetached()) {
                presenter.detachView();
            }
            presenter.dispose();
        }
        if (rxHolder != null) {
            // This is the same holder given to the presenter; it is cleared here as well.
            rxHolder.clear();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        ActivityLoadStyle.obtain(this).showLoading();
    }

    @Override
    public void hideLoading() {
        ActivityLoadStyle.obtain(this).hideStateViews();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showText(message);
    }
}
