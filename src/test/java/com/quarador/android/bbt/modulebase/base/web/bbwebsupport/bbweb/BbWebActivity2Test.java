/*
 * Opens BbWebActivity2 with a WebParams url and drives it through the shadow of its BbWebView,
 * calling the web view's clients and the JavaScript interface named bb directly. The tests check
 * that the url is loaded, and that a page title, a comment box, a hint and a close request from
 * the page all reach the screen. They also check that a failed page reloads once a connectivity
 * broadcast arrives, and that a JavaScript confirm becomes a two-button dialog. The main looper is
 * idled before each assertion so that work posted to the main thread has run.
 */
package com.quarador.android.bbt.modulebase.base.web.bbwebsupport.bbweb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BbWebActivity2Test {
    private BbWebActivity2 activity;
    private ShadowWebView web;

    @Before
    public void start() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        WebParams params = new WebParams();
        // The first test checks this url against the last loaded one, and the second passes it to
        // the error callback.
        params.url = "http://127.0.0.1:1/course.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbWebActivity2.class)
                .putExtra("web_extra_params", params);
        ActivityController<BbWebActivity2> controller = Robolectric.buildActivity(BbWebActivity2.class, intent);
        activity = controller.setup().get();
        // The shadow exposes the clients, the JavaScript interfaces, and the loaded and evaluated
        // urls that the tests read back.
        web = shadowOf((BbWebView) activity.findViewById(R.id.wv_bb_web_activity));
    }

    @Test
    public void opensUrlWithBbBridge() {
        assertEquals("http://127.0.0.1:1/course.html", web.getLastLoadedUrl());
        // The activity must have registered a BaseBridge under the name bb.
        BaseBridge bridge = (BaseBridge) web.getJavascriptInterface("bb");

        // The chrome client is called directly with a title, as the web view would call it when a
        // page reports one; the title must end up in the toolbar's middle view.
        web.getWebChromeClient().onReceivedTitle(activity.getWebView(), "网页");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网页", ((TextView) activity.findViewById(R.id.bb_toolbar_middle_title)).getText().toString());

        bridge.showCommentBox();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.modulebase_dialog_comment_et)).setText(" 很好 ");
        // Clicking the up button is what sends the answer back to the page as JavaScript.
        dialog.findViewById(R.id.modulebase_dialog_coment_tv_up).performClick();
        assertEquals("javascript:commitAnswer('很好')", web.getLastEvaluatedJavascript());

        bridge.showHintMsg("已保存");
        shadowOf(Looper.getMainLooper()).idle();
        // The hint appears as the app's custom toast, whose text is in toast_tv.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("已保存", toast.getText().toString());

        bridge.finishWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageThatFailedReloadsWhenTheNetworkReturns() {
        String url = "http://127.0.0.1:1/course.html";
        // ERROR_HOST_LOOKUP marks the page as failed; onPageFinished follows, as it does after an
        // error.
        web.getWebViewClient().onReceivedError(activity.getWebView(), WebViewClient.ERROR_HOST_LOOKUP, "离线", url);
        web.getWebViewClient().onPageFinished(activity.getWebView(), url);
        shadowOf(Looper.getMainLooper()).idle();
        // No reload happens while the network is unchanged.
        assertEquals(0, web.getReloadInvocations());
        // The broadcast carries no extras and no network info is set, yet exactly one reload is
        // still expected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void jsConfirmShowsButtonDialog() {
        // answer stays 0 until the result completes, then holds 1 for confirm or -1 for cancel, so
        // the final check tells both apart from no answer.
        final int[] answer = {0};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = r.getResult() ? 1 : -1;
            }
        });
        web.getWebChromeClient().onJsConfirm(activity.getWebView(), "", "确认提交？", result);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView left = dialog.findViewById(R.id.tv_modulebase_dialog_left);
        // The left button carries the cancel label; the right one confirms.
        assertEquals("取消", left.getText().toString());
        dialog.findViewById(R.id.tv_modulebase_dialog_right).performClick();
        // The right click must complete the JsResult as confirmed, which gives 1.
        assertEquals(1, answer[0]);
    }
}
