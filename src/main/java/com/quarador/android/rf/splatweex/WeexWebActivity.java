/*
 * Hosts general web pages opened from Weex. It takes WebParams from the launching Intent or from
 * saved state, loads them into the BbWebView, and creates the bridge named in the params by
 * reflection. On finish it can send "qaback" and "cwidStudyPass" global messages, each gated by
 * its own pending flag. Saved state keeps the params, so a recreated activity loads the same page.
 */
package com.quarador.android.rf.splatweex;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.rf.R;
import com.solmera.app.module.UtilModule;

public class WeexWebActivity extends BaseWebActivity {

    private BbWebView webView;
    private WebParams webParams;
    private boolean qaBackPending;
    private boolean studyPassPending;

    private void init() {
        WebParams webParams = getIntent().getParcelableExtra("web_extra_params");
        this.webParams = webParams;
    }

    private void initStateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            WebParams webParams = savedInstanceState.getParcelable("web_extra_params");
            this.webParams = webParams;
        }
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            init();
        } else {
            initStateView(savedInstanceState);
        }

        return R.layout.modulebase_activity_bb_web;
    }

    @Override
    protected void onBeforeCreate() {
        this.webView = findViewById(R.id.wv_bb_web_activity);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {

        // Both messages can go out on one finish, "qaback" first; the flags are not reset here.
        if (qaBackPending) {
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("data", true);
            UtilModule.static_sendGlobalMessage("qaback", params);
        }

        if (studyPassPending) {
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("data", true);
            UtilModule.static_sendGlobalMessage("cwidStudyPass", params);
        }


        super.finish();
    }

    @Override
    public boolean usePresenter() {
        // False when the params are missing, and otherwise follows finishOnBack.
        return webParams != null && webParams.finishOnBack;
    }

    @Override
    public BbWebView getWebView() {
        return webView;
    }

    @Override
    protected void initData() {
        loadParams(this.webParams);

    }

    @Override
    protected BaseBridge createBridge() {
        // Needs non-null params; the named class must have a public constructor taking
        // WeexWebActivity, as WeexWebBridge has, and any failure is logged and gives no bridge.
        String bridgeClass = this.webParams.getExtra();
        if (TextUtils.isEmpty(bridgeClass)) {
            return null;
        }

        try {
            //noinspection unchecked
            return (BaseBridge) Class.forName(bridgeClass).getConstructor(WeexWebActivity.class).newInstance(this);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    @Override
    protected boolean supportsWebHelper() {
        return true;
    }

    @Override
    protected int getRightIcon() {
        if (webParams != null && webParams.showShare) {
            return R.drawable.modulebase_bb_titlebar_ic_share;
        }
        return super.getRightIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initStateView restore the same params after recreation.
        outState.putParcelable("web_extra_params", webParams);
    }

}
