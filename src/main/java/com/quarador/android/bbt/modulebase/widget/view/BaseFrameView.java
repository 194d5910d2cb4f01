/*
 * Frame layout that stacks a loading view and an error view, both built in the constructor, and
 * switches between them with setLoadingStatus; it starts in the LOADING state. Once ERROR has been
 * shown, a tap on the error view checks the network. If the network is up, the view returns to
 * LOADING and the reload listener is called. If it is down, a short toast message is shown and the
 * state stays as it is. The error texts can be replaced at any time through the two setters.
 */
package com.quarador.android.bbt.modulebase.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.util.ui.DialogUtils;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;

@Deprecated
public class BaseFrameView extends FrameLayout implements View.OnClickListener {
    public enum Status{
        /**
         * 显示加载的状态
         */
        LOADING,

        /**
         * 显示错误的状态
         */
        ERROR,

        /**
         * 显示成功的状态
         */
        SUCCESS
    }

    /**
     * Kept from the constructor because initView runs before any other setup and uses it to
     * inflate both layouts.
     */
    private final Context context;
    private View loadingView;
    private View errorView;

    private TextView errorTv1;
    private TextView errorTv2;

    /**
     * Optional; while it is null, taps on the error view do nothing at all, not even the network
     * check.
     */
    private OnReloadListener reloadListener;

    public BaseFrameView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BaseFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BaseFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Both views are inflated with no parent and added as children here, so every constructor ends
     * with both in place and LOADING visible.
     */
    private void initView() {
        //正在加载中的界面
        loadingView = View.inflate(context, R.layout.app_loading_layout, null);
        loadingView.setVisibility(INVISIBLE);
        addView(loadingView);

        //加载失败的界面
        errorView = View.inflate(context, R.layout.modulebase_layout_app_loading_error, null);
        // Must run after errorView is inflated, since it looks up the two text views inside it.
        initErrorViews();
        errorView.setVisibility(INVISIBLE);
        addView(errorView);

        //默认显示一个正在加载的界面
        setLoadingStatus(Status.LOADING);
    }

    private void initErrorViews() {
        errorTv1 = (TextView) errorView.findViewById(R.id.network_error_tv1);
        errorTv2 = (TextView) errorView.findViewById(R.id.network_error_tv2);
    }

    /**
     * 检测网络是否可用
     */
    private boolean checkNetwork() {
        // Returns true when the network is available; otherwise it shows the network-error string
        // as a short message and returns false, so the caller skips the reload.
        boolean netOk = NetworkUtils.isNetworkAvailable(getContext());
        if(netOk) return true;

        DialogUtils.showMessage(getContext(),getContext().getString(R.string.modulebase_string_network_error), Toast.LENGTH_SHORT);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Without a listener there is nothing to reload, so the click is dropped before the
        // network check.
        if(reloadListener == null) return;

        if(checkNetwork()) {
            // The state switches to LOADING before the callback, so a listener that finishes at
            // once can set ERROR or SUCCESS itself without being overwritten.
            setLoadingStatus(Status.LOADING);
            reloadListener.onReload(v);
        }
    }

    public void setErrorMessage(String errorMessage) {
        if(errorTv1 != null)
            errorTv1.setText(errorMessage);
    }

    public void setRetryHint(String retryHint) {
        if(errorTv2 != null)
            errorTv2.setText(retryHint);
    }

    /**
     * LOADING and ERROR each show one view and hide the other with GONE; SUCCESS hides both so the
     * remaining children show through.
     */
    public void setLoadingStatus(Status status) {
        switch(status) {
            case LOADING:
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                // The click listener is attached the first time ERROR is shown and stays attached
                // afterwards; it is harmless while the error view is GONE.
                errorView.setOnClickListener(this);
                break;
            case SUCCESS:
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the loading view keeps its space, and this does not
     * touch the error view or the current status.
     */
    public void setLoadingViewVisiable(boolean visiable) {
        loadingView.setVisibility(visiable ? VISIBLE : INVISIBLE);
    }


    public void setOnReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public interface OnReloadListener {
        public void onReload(View v);
    }
}
