// Stand-in for the Weex SDK's IWXRenderListener: how a page host hears of the rendered view or the failure.
package com.taobao.weex;

import android.view.View;

/**
 * Weex's own listener also declares onRenderSuccess and onRefreshSuccess, which this stub leaves
 * out.
 */
public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
