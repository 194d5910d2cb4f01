/*
 * Web page activity driven by WebParams. Params come from the launch intent, or from saved state
 * on re-creation, and are saved again in onSaveInstanceState. getLayoutId reads them before the
 * layout is set, so the later hooks can use them: initData loads the URL, createBridge builds the
 * bridge class named in the params, and getRightIcon shows a share icon.
 */
package com.quarador.android.bbt.modulebase.base.web.bbwebsupport.bbweb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.reflect.Constructor;

public final class BbWebActivity2 extends BaseWebActivity {

    private WebParams params;

    private BbWebView webView;

    private void init() {
        Intent intent = getIntent();
        params = intent.getParcelableExtra("web_extra_params");
    }

    private void initStateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable("web_extra_params");
        }
    }

    /**
     * Reading params here puts them in place before onBeforeCreate, initData and createBridge use
     * them.
     */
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

        webView = (BbWebView) findViewById(R.id.wv_bb_web_activity);
    }

    @Override
    public BbWebView getWebView() {
        return webView;
    }

    @Override
    protected void initData() {

        // A missing params object or an empty URL loads nothing.
        if (params != null && !TextUtils.isEmpty(params.url))
        loadUrl(params.url);

    }


    @Override
    public void onClick(View v) {

    }

    // Instantiates the bridge class named in the params, passing this activity.
    @Override
    protected BaseBridge createBridge() {
        BaseBridge bridge = null;
        // extra is filled only on a WebParams rebuilt from a parcel; on such a copy it holds the
        // bridge class name, or an empty string when no bridge class was set.
        String getClassString = params.getExtra();
        if (TextUtils.isEmpty(getClassString)) return null;
        try {
            Class<?> getClass = Class.forName(getClassString);

            // The bridge class needs a public constructor that takes this activity; otherwise the
            // lookup throws, the error is logged and null is returned.
            Constructor<?> ctor = getClass.getConstructor(BbWebActivity2.class);

            bridge = (BaseBridge) ctor.newInstance(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return bridge;
    }

    @Override
    protected boolean supportsWebHelper() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initStateView restore the same params after the activity is re-created.
        outState.putParcelable("web_extra_params", params);
    }

    @Override
    protected int getRightIcon() {
        // With sharing on, a share icon resource is returned in place of the default (no icon).
        if (params != null && params.showShare)
            return R.drawable.modulebase_bb_titlebar_ic_share;
        else return super.getRightIcon();
    }
}
