/*
 * Shows a web page for a live course. When the page asks to open the course, it either launches
 * the separately installed live app or downloads that app's APK through PluginLoader and passes it
 * to the installer. The page reaches the activity only through JsBridge, which calls
 * openLiveCourse and sendStudyPassMessage. The boolean fields control this flow: awaitingDialog
 * blocks repeat requests while the network prompt is open, installConfirmed records that the user
 * agreed to load, and loadFinished lets a later request reinstall the finished file without
 * downloading again.
 */
package com.quarador.android.bbt.modulemedia.thirdparty.live;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.script.WebScripts;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.config.PathConfig;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.app.PackageChecker;
import com.quarador.android.bbt.modulebase.util.app.PackageUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.thirdparty.live.dialog.DialogHelper;
import com.quarador.android.bbt.modulemedia.thirdparty.live.download.LoadInfo;
import com.quarador.android.bbt.modulemedia.thirdparty.live.download.PluginLoader;
import com.solmera.app.module.UtilModule;

import java.io.File;

public final class LiveActivity extends BaseWebActivity {

    private VideoParams videoParams;
    private View loadingView;
    private BbWebView webView;
    private TextView statusText;
    private ProgressBar progressBar;
    private LoadInfo loadInfo;
    /**
     * Set before the network prompt is shown and cleared by either button or by request code 100
     * in onActivityResult; while it is true, openLiveCourse ignores calls.
     */
    private boolean awaitingDialog;
    /**
     * Becomes true only after the user taps the load button. From then on, back navigation asks
     * before cancelling, and onResume may launch the installed app.
     */
    private boolean installConfirmed;
    /**
     * Stays false until the first onResume has run, so the very first resume never tries to launch
     * the app.
     */
    private boolean resumedOnce;
    /**
     * Set in onStop; on API 23 and below, the next onResume tells the page to refresh and clears
     * this flag.
     */
    private boolean wasStopped;
    /**
     * True once the current download reports onLoaded; every new startLoad resets it.
     */
    private boolean loadFinished;

    private void readIntentParams() {
        Intent intent = getIntent();
        // Uses the same key that restoreParams reads from the saved state bundle.
        videoParams = intent.getParcelableExtra("video_extra_params");
    }

    private void openLoadedFile(LoadInfo loadInfo) {
        if (loadInfo == null) {
            return;
        }
        // The APK path is cachePath joined with fileName, the same pair that DownloadTask wrote
        // to.
        PackageUtils.installApk(this, new File(loadInfo.getCachePath(), loadInfo.getFileName()));
    }

    private void restoreParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            videoParams = savedInstanceState.getParcelable("video_extra_params");
        }
    }

    private void promptAndLoad(final String loadPath) {
        // isLoading also returns true for a null or empty path, so such a path only shows the
        // loading toast.
        boolean loading = PluginLoader.getInstance().isLoading(loadPath);
        if (loading) {
            String message = ResourceUtils.getString(R.string.string_loading);
            ToastUtils.showText(message);
            return;
        }
        // Set before the dialog appears, so a second bridge call during the prompt returns early
        // in openLiveCourse.
        awaitingDialog = true;
        DialogCallbacks.ButtonListener listener = new DialogCallbacks.ButtonListener() {
            @Override
            public void onLeft() {
                awaitingDialog = false;
            }

            @Override
            public void onRight() {
                // installConfirmed is never reset afterwards, so it changes back handling and
                // onResume for the rest of this activity.
                installConfirmed = true;
                startLoad(loadPath);
                awaitingDialog = false;
            }
        };
        DialogHelper.showNetworkWarning(this, ResourceUtils.getString(R.string.string_load_install_hint), listener);
    }

    private void startLoad(String loadPath) {
        String fileName;

        // Builds a new LoadInfo on every call. If PluginLoader already has a task for this path,
        // it keeps that task and only moves this new callback onto it.
        loadFinished = false;
        loadInfo = new LoadInfo();
        loadInfo.setLoadPath(loadPath);
        loadInfo.setCachePath(PathConfig.cacheDir);
        fileName = getString(R.string.string_train_live_apk);
        loadInfo.setFileName(fileName);
        loadInfo.setListener(new ActivityLoadCallback());

        PluginLoader.getInstance().startLoad(loadInfo);
        loadingView.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.string_loading));
    }

    /**
     * Receives download events from PluginLoader's handler on the main looper, so it can update
     * the views directly.
     */
    private final class ActivityLoadCallback implements PluginLoader.LoadCallback {
        @Override
        public void onProgress(int progress, int max) {
            if (progressBar != null) {
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                // The secondary bar runs 20% ahead of the real value; for example, progress 500
                // gives a secondary value of 600.
                progressBar.setSecondaryProgress((int) (progress * 1.2));
            }
        }

        @Override
        public void onLoaded(LoadInfo info) {
            if (statusText != null) {
                statusText.setText(getString(R.string.string_load_finish));
            }
            // Recorded before installing, so a later openLiveCourse reuses this file instead of
            // prompting again.
            loadFinished = true;
            openLoadedFile(info);
        }

        @Override
        public void onCancelled(LoadInfo info, String reason) {
            // Cancel and failure only update the status text; loadFinished stays false, so the
            // next request from the page prompts to load again.
            if (statusText != null) {
                statusText.setText("已取消");
            }
        }

        @Override
        public void onFailed(LoadInfo info, String reason) {
            if (statusText != null) {
                statusText.setText(ResourceUtils.getString(R.string.string_load_exception) + reason);
            }
        }
    }

    @Override
    protected boolean goBackInWeb() {
        // Once the user has agreed to load, leaving asks first, and confirming cancels every
        // pending download before finishing. Returning true consumes the back press; returning
        // false lets the base class handle it.
        if (installConfirmed) {
            DialogHelper.showLoadHint(this, new DialogCallbacks.ButtonListener() {
                @Override
                public void onLeft() {
                }

                @Override
                public void onRight() {
                    PluginLoader.getInstance().cancelAll();
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    public void sendStudyPassMessage() {
        // Sends the study-pass event app-wide with a payload whose data entry is true.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("data", true);
        UtilModule.static_sendGlobalMessage("cwidStudyPass", map);
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        // A fresh start reads the params from the launch intent; a recreated activity reads them
        // from the saved state instead.
        if (savedInstanceState == null) {
            readIntentParams();
        } else {
            restoreParams(savedInstanceState);
        }
        return R.layout.app_activity_live;
    }

    @Override
    protected void onBeforeCreate() {
        // startLoad and ActivityLoadCallback use these views to show download progress.
        webView = findViewById(R.id.wv_live_activity);
        loadingView = findViewById(R.id.rl_live_activity);
        statusText = findViewById(R.id.tv_text_live_activity);
        progressBar = findViewById(R.id.pb_live_activity);
    }

    public void openLiveCourse(String url) {
        // Checks run in this order: open prompt, finishing activity, installed app, finished
        // download. Only when none of them applies does it ask to start a download.
        if (awaitingDialog) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        boolean isInstalled = PackageUtils.isInstalled("com.quarador.livetraining");
        if (isInstalled) {
            LiveHelper.openLiveApp(this);
            return;
        }
        if (loadFinished) {
            // Hands the already downloaded file to the installer again, with no second download.
            openLoadedFile(loadInfo);
            awaitingDialog = false;
            return;
        }
        promptAndLoad(url);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public BbWebView getWebView() {
        return webView;
    }

    @Override
    protected void initData() {
        loadUrl(videoParams.webUrl);
    }

    @Override
    protected BaseBridge createBridge() {
        return new JsBridge(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 clears the prompt flag. Request 3 asks the page to refresh on releases above
        // API 23, which is the case onResume does not cover.
        switch (requestCode) {
            case 100:
                awaitingDialog = false;
                break;
            case 3:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    WebScripts.evaluate(webView, "nativeTellWebRefresh");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume. Later, if the user agreed to load and the live app now
        // shows as installed, it launches the app and closes this screen.
        if (resumedOnce && installConfirmed && PackageChecker.isInstalled("com.quarador.livetraining")) {
            LiveHelper.openLiveApp(this);
            finish();
        }
        resumedOnce = true;
        // On API 23 and below, a resume that follows onStop tells the page to refresh; newer
        // releases do this through request 3 in onActivityResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (wasStopped) {
                WebScripts.evaluate(webView, "nativeTellWebRefresh");
                wasStopped = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }

}
