/*
 * Contract for views that show progress and user messages.
 */
package com.quarador.android.bbt.modulebase.base.mvp;

public interface LoadingView {

    void showLoading();

    void hideLoading();

    void showMessage(String message);

}
