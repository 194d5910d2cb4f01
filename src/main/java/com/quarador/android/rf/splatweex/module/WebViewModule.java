/*
 * Lets Weex JS open a URL in WeexWebActivity. jumpToWebview parses a JSON string into JumpParams,
 * copies it into the WebParams extra and starts the activity for a result with request code 201.
 * onActivityResult adds nothing beyond the base class behaviour.
 */
package com.quarador.android.rf.splatweex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.rf.splatweex.WeexWebActivity;
import com.quarador.android.rf.splatweex.WeexWebBridge;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WebViewModule extends WXModule {
    private static final int REQUEST_NEWS_CODE = 201;


    @JSMethod
    public void jumpToWebview(String jumpParams, JSCallback callback) {
        JumpParams params = JsonUtils.fromJson(jumpParams, new TypeToken<JumpParams>() {
        }.getType());
        // JSON that parses to null opens nothing.
        if (params == null) return;

        WebParams webParams = new WebParams();
        webParams.url = params.url;
        // The page's hasTitle flag decides finishOnBack for the web screen.
        webParams.finishOnBack = params.hasTitle;
        webParams.webClass = WeexWebBridge.class;
        Intent intent = new Intent(mWXSDKInstance.getContext(), WeexWebActivity.class);
        intent.putExtra("web_extra_params", webParams);
        Context context = mWXSDKInstance.getContext();
        // Only an Activity can start for a result; from any other context the call ends without
        // opening anything.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_NEWS_CODE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Gson maps the JSON keys "url" and "hasTitle" onto these fields; a missing hasTitle stays
     * false.
     */
    public static class JumpParams {
        @SerializedName(value = "url")
        @Expose
        public String url;
        @SerializedName(value = "hasTitle")
        @Expose
        public boolean hasTitle;
    }
}
