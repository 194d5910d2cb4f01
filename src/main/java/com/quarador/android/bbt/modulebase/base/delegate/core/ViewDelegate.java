/*
 * Base for view delegates; its constructor calls initView, so views exist before subclass fields
 * initialize.
 */
package com.quarador.android.bbt.modulebase.base.delegate.core;

public abstract class ViewDelegate {


    protected ViewDelegate() {
        initView();
    }


    protected abstract void initView();


    protected abstract void detachView();


    protected abstract void release();

}
