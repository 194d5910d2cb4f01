/*
 * Screen base that wraps every layout in a toolbar delegate and reacts to its callbacks: the back
 * button finishes, and the right-hand actions do nothing unless overridden.
 */
package com.quarador.android.bbt.modulebase.base;

import com.quarador.android.bbt.modulebase.base.delegate.Activity2Delegate;

/**
 * Screen with a title bar: the layout goes into the content of an {@link Activity2Delegate}, whose
 * toolbar shows {@link #getTitleText()} and whose back button finishes the screen.
 *
 * @param <P> the presenter
 */
public abstract class TitleBarActivity<P extends BasePresenter> extends PresenterActivity<P>
        implements Activity2Delegate.ToolbarCallback {
    private Activity2Delegate delegate;

    /**
     * @return true to show the loading and error states below the title bar
     */
    public boolean useStatusLayout() {
        return true;
    }

    protected String getTitleText() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        delegate = Activity2Delegate.obtain();
        delegate.setContentLayout(layoutResID);
        // getTitleText is read once here, from onCreate, before the presenter exists.
        delegate.setTitle(getTitleText());
        delegate.setToolbarCallback(this);
        super.setContentView(delegate.getRootView());
    }

    @Override
    public void onTitleBack() {
        finish();
    }

    @Override
    public void onRightTextClick() {
    }

    @Override
    public void onRightIconClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled after super.onDestroy, so the presenter is already detached and disposed.
        Activity2Delegate.recycle(delegate);
    }
}
