/*
 * Opens WebExamActivity from a Weex page. The given URL and the ExamBridge class are packed into a
 * WebParams extra under the key web_extra_params; the callback is never invoked.
 */
package com.quarador.android.rf.splatweex.module;

import android.content.Intent;

import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.rf.splatweex.WebExamActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class BYWebModule extends WXModule {

    @JSMethod(uiThread = true)
    public void toWebViewWithUrl(String url, JSCallback callback) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), WebExamActivity.class);
        WebParams params = new WebParams();
        // The URL is passed on as given, with no null or empty check.
        params.url = url;
        params.webClass = WebExamActivity.ExamBridge.class;
        intent.putExtra("web_extra_params", params);
        mWXSDKInstance.getContext().startActivity(intent);
    }
}
