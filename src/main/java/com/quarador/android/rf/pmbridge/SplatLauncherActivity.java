/*
 * Holds app start until a user check and a version check finish, then installs an update or opens
 * the Weex main page. checkUser starts a login and two delayed messages, 0 after 2 s and 1 after 5
 * s. The update step runs only when the login has succeeded and the 2 s message has fired; a
 * failed login or the 5 s message shows a retry dialog instead. A newer server version shows an
 * update dialog whose confirm button installs a cached or freshly downloaded APK, checked against
 * this app's package name and signatures.
 */
package com.quarador.android.rf.pmbridge;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.PresenterActivity;
import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.bbt.modulebase.dialog.builder.ButtonDialog;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.app.PackageUtils;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.checkVersion.DownloadDialog1;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.rf.R;
import com.quarador.android.rf.pmbridge.weex.WeexLauncher;
import com.quarador.android.rf.pmbridge.weex.login.AuthClient;
import com.quarador.android.util.FileUtils;
import com.quarador.android.util.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * 如果有更新则更新
 *
 */
public class SplatLauncherActivity extends PresenterActivity implements DialogInterface.OnKeyListener, Handler.Callback {

    /**
     * Permissions asked for by requestStoragePermissions before an update download.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

    /**
     * Created by startTimeouts with this activity as its callback; it is null until the first user
     * check, which is why every send checks it.
     */
    private Handler handler;

    /**
     * Set when the login succeeded before the 2 s message arrived; message 0 then starts the
     * update step itself.
     */
    private boolean checkReady;
    /**
     * Set when the 2 s message arrived first; onUserVerified then starts the update step. Example:
     * login at 0.8 s sets checkReady and the step starts at 2 s; login at 3 s finds timerReady and
     * the step starts at 3 s.
     */
    private boolean timerReady;

    /**
     * True once the 5 s timeout has shown the retry dialog; login results are then ignored until
     * the user taps retry.
     */
    private boolean retryPending;
    /**
     * Kept so that showRetryDialog does not stack a second dialog while one is showing.
     */
    private ButtonDialog retryDialog;

    /**
     * Written by the version response and read by downloadTask on the download thread.
     */
    private String downloadUrl;
    /**
     * Created on the first download and reused by later ones; onKey cancels it.
     */
    private ApkDownloader downloader;
    /**
     * Progress view inside progressDialog, passed to the downloader for its max and progress
     * updates.
     */
    private DownloadDialog1 progressView;
    private Dialog progressDialog;
    /**
     * Result of the latest download; downloadTask sets it on the download thread and installApk
     * reads it after message 103.
     */
    private File apkFile;

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_launcher;
    }

    @Override
    public void onBeforeCreate() {
        checkUser();
    }

    @Override
    public void onAfterInit() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            /** 取消透明状态栏和透明导航栏 */
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            /** 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色 */
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            /** 设置状态栏颜色为透明 */
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Dispatches handler messages: 0 is the 2 s timer, 1 the 5 s timeout, 100 the update dialog
     * with its Bundle, 101 the main page, 102 an up-to-date toast and 103 the install. Returns
     * false only for a null message or a 100 without data.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg == null) return false;

        switch (msg.what) {

            case 0:
                if (checkReady) {
                    proceedToUpdate();
                } else {
                    timerReady = true;
                }
                break;

            case 1:
                // The flag is set before the dialog opens so that onUserVerified and
                // onUserCheckFailed ignore results that arrive while it shows.
                retryPending = true;
                showRetryDialog();
                break;

            case 100:
                Bundle bd = msg.getData();
                if (bd == null) return false;
                String resultDownloadUrl = bd.getString("downloadurl");
                boolean resultIsMustUpdate = bd.getBoolean("ismustupdate");
                showUpdateDialog(resultDownloadUrl, resultIsMustUpdate);
                break;

            case 101:
                openMainPage();
                break;

            case 102:
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                break;

            case 103:
                installApk();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops the 2 s and 5 s timers and download results from acting
        // on a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back, while the progress dialog shows, stops the copy loop and closes the dialog;
        // returning false leaves the key to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                downloader.cancel();
                progressDialog.dismiss();
            }
        }
        return false;
    }

    /**
     * Copies an APK over HTTP to a fixed external-storage path on the calling thread; cancel sets
     * a flag that the copy loop checks after every read.
     */
    class ApkDownloader {

        private boolean cancelled = false;

        public ApkDownloader() {
        }

        /**
         * Returns the written file, or null when the URL is null, external storage is not mounted,
         * the response code is not 200, the copy is cancelled, or any exception is thrown.
         */
        public File download(String apkUrl, DownloadDialog1 downloadDialog1) {

            if (apkUrl == null) return null;
            String sdcardState = Environment.getExternalStorageState();

            if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) return null;

            try {
                URL url = new URL(apkUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection == null) return null;
                connection.setConnectTimeout(5000);
                if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                    return null;
                }

                // Clearing the flag here lets one instance serve several attempts; only a cancel
                // made after this point stops the loop.
                cancelled = false;
                if (downloadDialog1 != null) {
                    downloadDialog1.setMax(connection.getContentLength());
                }

                InputStream in = connection.getInputStream();

                File fileDir = new File(Environment.getExternalStorageDirectory(), "splat");
                if (!fileDir.exists()) {
                    fileDir.mkdir();
                }
                // The confirm button in showUpdateDialog looks for this same splat/splat.apk path
                // so that it can reuse a finished download.
                File file = new File(Environment.getExternalStorageDirectory(), "splat" + "/" + "splat.apk");
                if (file.exists()) {
                    file.delete();
                }

                OutputStream out = new FileOutputStream(file);

                BufferedInputStream bufferedInputStream = new BufferedInputStream(in);

                byte[] buffer = new byte[1024];
                int len = 0;
                int total = 0;

                // Reads up to 1,024 bytes at a time; for a 2,500-byte body, total reaches 2,500
                // after at least three reads.
                while ((len = bufferedInputStream.read(buffer)) != -1) {

                    // The flag is checked after a read and before the write, so the chunk in hand
                    // is dropped; the bytes already written stay on disk and null is returned.
                    if (cancelled) {
                        file = null;
                        break;
                    }

                    out.write(buffer, 0, len);
                    total += len;

                    if (downloadDialog1 != null) {
                        downloadDialog1.updateProgress(total, connection.getContentLength());
                    }
                }

                out.close();
                bufferedInputStream.close();
                in.close();

                return file;
            } catch (Exception e) {
            }
            return null;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Posts the platform and the installed version code to studyGetAppVersion and routes the
     * answer. An empty version or URL, or a failed call, sends message 101. A higher server
     * version shows the update dialog; anything else, including a resultstate other than 1, calls
     * openMainPage.
     */
    private void requestLatestVersion() {
        EntityBean entityBean = new EntityBean();
        entityBean.set("curPlatform", "android");
        entityBean.set("curVersion", com.quarador.android.bbt.modulemedia.utils.PackageUtils.getVersionCode(context));
        SecureRequest.postEncrypted("studyGetAppVersion", entityBean, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onSuccess(String s, String s1, Object o) {
                EntityBean bean = (EntityBean) o;
                int resultSatate = bean.getInt("resultstate");
                if (resultSatate == 1) {
                    EntityBean mainbean;
                    mainbean = bean.getBean("result");
                    String resultAppVeriosn = mainbean.getString("appversion");
                    if ("".equals(resultAppVeriosn) || resultAppVeriosn == null) {
                        if (handler != null) {
                            handler.sendEmptyMessage(101);
                        }
                        return;
                    }
                    downloadUrl = mainbean.getString("downloadurl");
                    boolean resultIsMusrUpdate = mainbean.getBoolean("ismustupdate");
                    if ("".equals(downloadUrl) || downloadUrl == null) {
                        if (handler != null) {
                            handler.sendEmptyMessage(101);
                        }
                        return;
                    }
                    // Example: server "12" against installed 11 leads to the update dialog, while
                    // "11" or "10" opens the main page; appversion must be an integer string for
                    // parseInt.
                    int appVersion = Integer.parseInt(resultAppVeriosn);
                    int curAppVersion = com.quarador.android.bbt.modulemedia.utils.PackageUtils.getVersionCode(context);
                    if (appVersion > curAppVersion) {
                        // The permission request is asynchronous; the update dialog is queued at
                        // once without waiting for the user's answer.
                        requestStoragePermissions();
                        if (handler != null) {
                            // Goes through the handler so the dialog is built in handleMessage on
                            // the handler's thread, not directly in this callback.
                            handler.sendMessage(obtainUpdateMessage(downloadUrl, resultIsMusrUpdate));
                        }
                    } else {
                        openMainPage();
                    }
                } else {
                    openMainPage();
                }
            }

            @Override
            public void onFailure(String s, String s1, BaseLoadDataManager.ResultState resultState) {
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                }
            }

            @Override
            public void onComplete(String s, String s1) {

            }
        });
    }

    /**
     * Asks for the storage permissions the update download needs when they are missing.
     */
    private void requestStoragePermissions() {
        // 未授予存储权限时请求存储相关权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
    }

    /**
     * Resets two stored preferences and picks the TabBar page when user data exists, or the
     * visitor page otherwise. It launches that page in Weex with the service URL and theme colour,
     * then finishes this launcher so back does not return to it.
     */
    private void openMainPage() {
        PreferenceUtils.putBoolean(context, "isDebugModeKey", false);
        PreferenceUtils.putInt(AppContextHolder.getContext(), "loadUrlTypeKey", 1);

        //**********************检查是否登录**********************
        boolean authed = UserDataManager.getInstance().hasUserData();
        String uri = authed ? "views/tabBar/TabBar.js" : "views/tabBar/Visitors.js";//TabBar首页/游客态页面

        WeexLauncher.newBuilder()
                .setServiceUrl(ServerConfig.baseUrl)
                .setThemeColor("#0084FF")
                .build()
                .setBundlePath(uri)
                .launch(SplatLauncherActivity.this);
        finish();
    }

    /**
     * Builds the update dialog in code. Back and outside touches cannot close it, so with
     * mustUpdate only the confirm button remains.
     */
    private void showUpdateDialog(final String url, final boolean mustUpdate) {
        if (context == null || url == null || "".equals(url))
            return;
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        int radious = FileUtils.dp2px(context, 10);
        //布局
        LinearLayout llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setBackgroundColor(Color.parseColor("#287AC4"));
        //标题
        int padding = FileUtils.dp2px(context, 10);
        TextView tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("版本更新");
        tvTitle.setTextSize(17f);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setPadding(0, padding, 0, padding);
        llMain.addView(tvTitle, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //按钮列布局
        LinearLayout llBtns = new LinearLayout(context);
        llBtns.setGravity(Gravity.CENTER_HORIZONTAL);
        llBtns.setOrientation(LinearLayout.VERTICAL);
        llBtns.setBackgroundColor(Color.WHITE);
        // The white body is 70% of the screen width, for example 756 px on a 1080 px screen.
        llMain.addView(llBtns, (int) ((double) FileUtils.getScreenWidth(context) * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);
        //提示内容
        padding = FileUtils.dp2px(context, 20);
        TextView tvHint = new TextView(context);
        tvHint.setPadding(0, padding, 0, padding);
        tvHint.setBackgroundColor(Color.WHITE);
        tvHint.setGravity(Gravity.CENTER);
        tvHint.setText("有新版本，请及时更新。");
        tvHint.setTextSize(17f);
        tvHint.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.weight = 1;
        llBtns.addView(tvHint, lp1);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        llBtns.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout llBottomBtns = new LinearLayout(context);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llBtns.addView(llBottomBtns, llParams);

        // An optional update adds Cancel, which closes the dialog and opens the main page, plus a
        // 1 px vertical divider; both buttons have weight 1, so they split the row.
        if (!mustUpdate) {
            //取消
            Button btnCancle = new Button(context);
            btnCancle.setBackgroundColor(Color.WHITE);
            btnCancle.setText("取消");
            btnCancle.setTextColor(Color.parseColor("#AA000000"));
            btnCancle.setTextSize(15f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, FileUtils.dp2px(context, 45));
            llBottomBtns.addView(btnCancle, params);
            // The weight is set after addView, but on the same LayoutParams object, so it still
            // applies at the next layout.
            params.weight = 1;
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    openMainPage();
                }
            });
            View line2 = new View(context);
            line2.setBackgroundColor(Color.parseColor("#E0E0E0"));
            llBottomBtns.addView(line2, 1, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        //确定
        Button btnConfirm1 = new Button(context);
        btnConfirm1.setBackgroundColor(Color.WHITE);
        btnConfirm1.setText("确定");
        btnConfirm1.setTextColor(Color.parseColor("#AA000000"));
        btnConfirm1.setTextSize(15f);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, FileUtils.dp2px(context, 45));
        params1.weight = 1;
        llBottomBtns.addView(btnConfirm1, params1);
        btnConfirm1.setTag(null);
        btnConfirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A forced update keeps this dialog up behind the download progress.
                if (!mustUpdate) {
                    dialog.cancel();
                }
                // 已下载过则直接安装，否则后台下载 (the file downloadTask writes)
                File apk = new File(Environment.getExternalStorageDirectory(), "splat" + "/" + "splat.apk");
                String existingPath = apk.exists() ? apk.getAbsolutePath() : null;
                // An earlier download is reused only if it exists and carries this app's package
                // name and signatures; otherwise the APK is downloaded again on a background
                // thread while progress shows.
                if (TextUtils.isEmpty(existingPath) || !hasSameSignature(new File(existingPath))) {
                    showDownloadDialog();
                    Thread downLoadThread = new Thread(null, downloadTask, "downloadapkBackground");
                    downLoadThread.start();
                } else {
                    PackageUtils.installApk(new File(existingPath));
                }
            }
        });

        dialog.setContentView(llMain);
        dialog.show();
    }

    /**
     * Runs on the download thread. It downloads into apkFile and deletes a file whose package or
     * signatures differ. Then it either queues finish() and message 103 for the install, or
     * message 101 for the main page plus a failure toast.
     */
    private final Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Cleared first so that a failed attempt never leaves an earlier file for
                // installApk.
                apkFile = null;
                if (downloadUrl != null && !"".equals(downloadUrl)) {
                    if (downloader == null) {
                        downloader = new ApkDownloader();
                    }
                    apkFile = downloader.download(downloadUrl, progressView);
                    if (apkFile != null && !hasSameSignature(apkFile)) {
                        apkFile.delete();
                        apkFile = null;
                    }

                    if (handler != null && apkFile != null) {
                        // finish is queued on the handler just before message 103, so the launcher
                        // closes while installApk hands the file to the installer.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 0);

                        handler.sendEmptyMessage(103);
                    } else {
                        // Message 101 opens the main page, so a failed download, optional or
                        // forced, still goes on into the app.
                        if (handler != null) {
                            handler.sendEmptyMessage(101);
                        }
                        // 下载线程没有 Looper，提示需切回主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "下载失败，请重新启动应用并保证网络通畅", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception also falls back to the main page.
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                }
            }
        }
    };

    /**
     * Shows the progress dialog at 80% of the screen width, with no cancel by back or outside
     * touch, and stores its progress view for the downloader. It runs before the download thread
     * starts, so progressView is already set.
     */
    private void showDownloadDialog() {
        if (context == null) return;
        View view = View.inflate(context, R.layout.checkversion_download_dialog_layout1, null);
        progressView = view.findViewById(R.id.download_dialog);
        progressDialog = new Dialog(context, R.style.dialog_style);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(view, new ViewGroup.LayoutParams((int) ((double) FileUtils.getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.show();
    }

    /**
     * Runs for message 103 on the handler thread; it relies on progressDialog from
     * showDownloadDialog and apkFile from downloadTask.
     */
    private void installApk() {
        progressDialog.dismiss();
        PackageUtils.installApk(apkFile);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean hasSameSignature(File file) {
        // A null path, a missing file or a directory fails at once.
        if (file == null || !file.isFile()) return false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unparseable archive, one without signatures, or one for another package fails
            // before the installed app is read; for example, the same signer with a different
            // package name returns false.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null) return false;
            // Compared as sets, so signature order and duplicates do not matter, but every
            // signature must appear on both sides.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any PackageManager error, such as the package not being found, counts as a mismatch.
            return false;
        }
    }

    private void showRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing())
            return;

        // Left finishes and kills the process; right clears retryPending and starts a new check,
        // which restarts both timers.
        retryDialog = new DialogBuilder()
                .setMessageRes(R.string.app_string_dialog_retry_check_user)
                .setLeftButtonRes(R.string.app_string_dialog_retry_cancle_text)
                .setRightButtonRes(R.string.app_string_dialog_retry_confrim_text)
                .setButtonListener(new DialogCallbacks.ButtonListener() {
                    @Override
                    public void onLeft() {
                        finish();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }

                    @Override
                    public void onRight() {
                        retryPending = false;
                        checkUser();
                        // Cleared so the next failure builds a fresh dialog.
                        retryDialog = null;
                    }
                })
                .build(this);
        retryDialog.show();
    }

    /**
     * 用户检测成功与否，最终结果为：有效用户进入更新流程，无效用户弹出重试对话框
     */
    private void checkUser() {
        //开启用户验证，同时开启定时器。
        startTimeouts();
        // Login runs with this activity, and success and failure report back through
        // onUserVerified and onUserCheckFailed.
        AuthClient.create(new AuthClient.AuthListener() {
            @Override
            public void onLoginSuccess() {
                onUserVerified();
            }

            @Override
            public void onFillParams(@NonNull AuthClient.AuthParams params) {

                // Copies four stored user fields as strings; with no stored map, the params stay
                // as AuthClient created them.
                Map map = UserDataManager.getInstance().getUserMap();
                if (map != null) {
                    params.setUserId((String) map.get("userid"));
                    params.setCardNo((String) map.get("cardno"));
                    params.setUserName((String) map.get("username"));
                    params.setMobile((String) map.get("mobile"));
                }
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                onUserCheckFailed();
            }

        }).newRequester(ServerConfig.baseUrl).login(this);
    }

    /**
     * 用户验证成功则进入下一步.
     * 如果定时器还没有结束，则先等等。
     */
    private void onUserVerified() {

        // Results that arrive after finish, or while the timeout's retry dialog shows, are
        // dropped.
        if (isFinishing())
            return;

        if (retryPending)
            return;

        if (timerReady) {
            proceedToUpdate();
        } else {
            checkReady = true;
        }
    }

    /**
     * 校验失败反馈
     */
    private void onUserCheckFailed() {

        if (isFinishing())
            return;

        if (retryPending)
            return;

        if (handler != null) {
            // Drops the pending 5 s timeout so it cannot reopen the retry dialog or set
            // retryPending.
            handler.removeMessages(1);
        }
        showRetryDialog();
    }

    /**
     * 启动两个定时器：2 秒后可进入更新流程，5 秒后弹出重试对话框。
     */
    private void startTimeouts() {
        // Resetting both flags makes a retry start a fresh wait for the login and the 2 s timer.
        checkReady = false;
        timerReady = false;
        if (handler == null) {
            // Handler(Callback) binds to the current thread's Looper, so every message runs on the
            // thread that first called checkUser.
            handler = new Handler(this);
        }
        handler.sendEmptyMessageDelayed(0, 2000);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * 最终的结果：关总的定时器，直接进行更新操作
     */
    private void proceedToUpdate() {
        if (handler != null) {
            // Removing all messages cancels the 5 s timeout; from here on, only version and
            // download results reach handleMessage.
            handler.removeCallbacksAndMessages(null);
        }
        requestLatestVersion();
    }

    /**
     * 生成携带下载地址和是否强制更新的消息
     */
    private Message obtainUpdateMessage(String url, boolean ismusrupdate) {
        // The keys and what 100 must match the case 100 branch of handleMessage.
        Message mes = Message.obtain();
        Bundle bd = new Bundle();
        bd.putString("downloadurl", url);
        bd.putBoolean("ismustupdate", ismusrupdate);
        mes.setData(bd);
        mes.what = 100;
        return mes;
    }

}
