/*
 * Abstract dialog whose onCreate calls subclass hooks in a fixed order; it also offers a network
 * check that shows a toast when the device is offline.
 */
package com.quarador.android.bbt.modulebase.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;

/**
 * Base dialog. Its hooks run in onCreate, on first show: preInit, the content from getLayoutId,
 * initView, initData.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract int getLayoutId(Bundle savedInstanceState);

    public abstract void initView();

    public abstract void initData();

    public void preInit() {
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    /**
     * @return true when a network is available; otherwise tells the user and returns false
     */
    protected boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            return true;
        }
        ToastUtils.showText(getContext().getString(R.string.modulebase_string_network_error_text));
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preInit runs before setContentView, after which window features can no longer be
        // requested.
        preInit();
        setContentView(getLayoutId(savedInstanceState));
        // Applied after the content is set; subclasses change it by overriding
        // isCancelableOnTouchOutside.
        setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        // initView runs before initData, so the views exist when data is bound.
        initView();
        initData();
    }
}
