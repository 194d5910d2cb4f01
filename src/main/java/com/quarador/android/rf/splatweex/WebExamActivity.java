/*
 * Hosts web study pages and lets the page start an online exam app. The activity takes WebParams
 * from the launching Intent or from saved state, loads them into its BbWebView, and builds the
 * bridge named in the params by reflection. While it lives it stays bound to a download service,
 * whose binder is held statically so ExamBridge can fetch and install the exam app when it is
 * missing. The page marks course practice done through the bridge, and finish() then sends a
 * global message. After the activity stops and resumes, the page is told to refresh.
 */
package com.quarador.android.rf.splatweex;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.base.web.script.WebScripts;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulebase.util.app.PackageUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.rf.R;
import com.quarador.android.splat.download.DownloadCallback;
import com.quarador.android.splat.download.a.DownloaderHelper;
import com.quarador.android.splat.download.internal.DownloadBinder;
import com.quarador.android.splat.download.internal.DownloadRequest;
import com.solmera.app.module.UtilModule;

import java.io.File;

public class WebExamActivity extends BaseWebActivity {

    private BbWebView webView;
    private WebParams webParams;
    /**
     * Set on every onStop, so the next onResume asks the page to refresh exactly once.
     */
    private boolean resumeRefresh;
    /**
     * Static so the nested ExamBridge can reach it; it is not cleared on disconnect, so
     * examServiceBound is what tells whether the service is currently connected.
     */
    private static DownloadBinder downloadService;
    /**
     * True between the connect and disconnect callbacks of serviceConnection.
     */
    private static boolean examServiceBound;
    /**
     * Set by the page, cleared once finish() has sent "cwidStudyPass".
     */
    private static boolean coursePraxisDone;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            examServiceBound = true;
            downloadService = (DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            examServiceBound = false;
        }
    };

    /**
     * Fresh start: params come from the launching Intent under "web_extra_params".
     */
    private void reloadIfNeeded() {
        WebParams webParams = getIntent().getParcelableExtra("web_extra_params");
        this.webParams = webParams;
    }

    /**
     * Recreation: params come from the bundle written by onSaveInstanceState.
     */
    private void initStateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            WebParams webParams = savedInstanceState.getParcelable("web_extra_params");
            this.webParams = webParams;
        }
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            reloadIfNeeded();
        } else {
            initStateView(savedInstanceState);
        }

        return R.layout.modulebase_activity_bb_web;
    }

    @Override
    protected void onBeforeCreate() {
        this.webView = findViewById(R.id.wv_bb_web_activity);
        // Binds with the context from ResourceUtils; onDestroy unbinds with the same context and
        // the same connection object.
        DownloaderHelper.bindToService(ResourceUtils.getContext(), serviceConnection);
    }

    @Override
    protected void onDestroy() {
        DownloaderHelper.unbindFromService(ResourceUtils.getContext(), serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        // Static flag, so a flag set by the bridge is seen here; it is cleared after one send so a
        // later finish does not repeat "cwidStudyPass".
        if (coursePraxisDone) {
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("data", true);
            UtilModule.static_sendGlobalMessage("cwidStudyPass", params);
            coursePraxisDone = false;
        }
        super.finish();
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
        // The extra holds a class name, such as the binary name of ExamBridge. It dereferences
        // webParams, so the params must not be null.
        String bridgeClass = this.webParams.getExtra();
        if (TextUtils.isEmpty(bridgeClass)) {
            return null;
        }

        // The class needs a public constructor taking WebExamActivity; any reflection failure is
        // logged and treated like no bridge at all.
        try {
            //noinspection unchecked
            return (BaseBridge) Class.forName(bridgeClass).getConstructor(WebExamActivity.class).newInstance(this);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first resume after creation, so a page is only refreshed when it comes back
        // from being stopped.
        if (resumeRefresh) {
            WebScripts.evaluate(webView, "nativeTellWebRefresh");
            resumeRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumeRefresh = true;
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
        // Lets initStateView restore the same params, and so the same page, after the activity is
        // recreated.
        outState.putParcelable("web_extra_params", webParams);
    }

    /**
     * Page-facing bridge that reports the name "Study"; its methods return early when
     * isHostUnavailable() is true.
     */
    public static final class ExamBridge extends BaseBridge<WebExamActivity> {

        public ExamBridge(WebExamActivity host) {
            super(host);
        }

        @Override
        public String getBridgeName() {
            return "Study";
        }

        @JavascriptInterface
        public void toExam(boolean showToast, String orgId, String messageJson) {
            if (isHostUnavailable()) {
                return;
            }
            // The third argument is passed on unchanged as the exam URL.
            final String serviceUrl = messageJson;
            launchExam(showToast, orgId, serviceUrl);
        }

        /**
         * Three cases: if the exam app is installed it is started with the user's card number,
         * name and mobile plus the URL; if not but the download service is bound, an APK already
         * stored for this orgId is installed or else downloaded first; otherwise nothing happens.
         */
        private void launchExam(boolean showToast, final String orgId, final String serviceUrl) {
            final boolean installed = PackageUtils.isInstalled("com.quarador.android.examonline");
            if (installed) {
                ArrayMap<String, Object> userData = UserDataManager.getInstance().getUserMap();
                final ComponentName component = new ComponentName("com.quarador.android.examonline", "com.quarador.android.examonline.LaunchActivity");
                final Intent intent = new Intent();
                final Bundle extras = new Bundle();
                extras.putString("usersfzh", (String) userData.get("cardno"));
                extras.putString("username", (String) userData.get("username"));
                extras.putString("userphone", (String) userData.get("mobile"));
                extras.putString("examUrl", serviceUrl);
                intent.putExtras(extras);
                intent.setComponent(component);
                if (getHost() != null) {
                    getHost().startActivity(intent);
                }

            } else if (examServiceBound) {
                // Downloads are looked up by the "examonline" name together with orgId, the same
                // key used after the download finishes.
                final String existingPath = DownloadRequest.getExistingPath("examonline", orgId);
                if (TextUtils.isEmpty(existingPath)) {
                    Toast.makeText(getHost(), "正在下载中，请稍后...", Toast.LENGTH_LONG).show();
                    downloadService.download(orgId, "examonline", new DownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int percentage, int position) {

                        }

                        @Override
                        public void onComplete(DownloadRequest request) {
                            // A new download and an existing file both end in onExist, which looks
                            // up the stored path again and installs it.
                            onExist(request);
                        }

                        // A finished or already present download is installed.
                        @Override
                        public void onExist(DownloadRequest request) {
                            String path = DownloadRequest.getExistingPath("examonline", orgId);
                            if (!TextUtils.isEmpty(path)) {
                                PackageUtils.installApk(new File(path));
                            }
                        }

                        @Override
                        public void onError(DownloadRequest request, String message) {
                        }
                    });
                } else {
                    PackageUtils.installApk(new File(existingPath));
                }
            }
        }

        @JavascriptInterface
        public void updateCoursePraxis(){
            if (isHostUnavailable()) {
                return;
            }
            // Only records the flag; finish() later sends the message and resets it.
            coursePraxisDone = true;
        }

    }
}
