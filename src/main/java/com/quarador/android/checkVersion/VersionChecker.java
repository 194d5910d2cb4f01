/*
 * Keeps a resource zip, unpacked into the app's external "Weex" files directory, up to date.
 * startCheck reads the installed version from preferences and unpacks the bundled asset zip if
 * nothing is installed yet. It then asks the server for its version. When the server's version is
 * higher, a progress dialog is shown on the handler's thread and the zip is downloaded on a worker
 * thread. The zip is MD5-checked against the server's resource code and checked for entries that
 * would escape the target directory before it is unpacked and its version is stored. Outcomes are
 * reported through FinishCallback, and the setters must be called before startCheck.
 */
package com.quarador.android.checkVersion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.R;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.LoadDataManager;
import com.quarador.android.util.FileUtils;
import com.quarador.android.util.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <pre>
 *     desc   : 资源包版本检查及更新帮助类
 *              1.资源包更新
 *              2.资源包不存在
 *              3.内置资源包存在
 * </pre>
 */

public class VersionChecker implements DialogInterface.OnKeyListener {

    private Context context = null;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that built this
     * object; all dialog and callback work is posted back to that thread through it.
     */
    private Handler handler = null;
    private String resourceName = null;
    private String baseUrl = null;
    /**
     * API method and app name are sent with the version query; the defaults are replaced by
     * setApiMethod and setAppName.
     */
    private String apiMethod = "lbcp_getAppVersion";
    private String appName = "appname";
    private String downloadUrl = null;
    private Downloader downloader = null;

    /**
     * currentVersion is the installed version read from preferences, 0 when nothing is stored;
     * latestVersion is the version of the bundled asset zip given to setLatestVersion.
     */
    private int currentVersion, latestVersion;
    /**
     * Parsed from the server reply and stored under versionKey only after a successful unzip; it
     * keeps its previous value, initially 0, if the reply cannot be parsed.
     */
    private int remoteVersion = 0;
    /**
     * Expected MD5 of the downloaded zip, taken from the server's "resourcecode" field.
     */
    private String resourceCode;

    /**
     * Preference key that holds the installed version; it is read by startCheck and
     * setResourceName and written by installLocalPackage and installZip.
     */
    private String versionKey = "currentZIPVersionKey";
    private Dialog dialog;
    private DownloadDialog downloadDialog;
    private TextView progressText;

    private ProgressListener progressListener;
    private FinishCallback callback;

    /**
     * 初始化Handler，用于下载框动态更新
     *
     * @param c 上下文
     */
    public VersionChecker(Context c) {
        this.context = c;
        handler = new Handler();
    }

    /**
     * Runs on the worker thread started from requestLatestVersion and does nothing if downloadUrl
     * is empty. After verifying and installing, or after finish on a failed download, it posts the
     * dialog dismissal. Exceptions are printed and swallowed.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (downloadUrl != null && !"".equals(downloadUrl)) {
                    if (downloader == null) {
                        downloader = new Downloader();
                    }
                    // Blocks until the whole body is read; it returns null on cancellation, a
                    // non-200 response, unmounted storage or any exception.
                    final File downloaded = downloader.download(downloadUrl, getProgressListener());
                    if (downloaded != null && downloaded.exists()) {
                        verifyAndInstall(downloaded);
                    } else {
                        finish();
                    }
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the handler because the dialog was created on the
                                // handler's thread.
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 对下载的压缩包进行MD5校验并解压缩
     *
     * @param file 下载的压缩包
     */
    private void verifyAndInstall(File file) {
        // 对下载的压缩文件做MD5校验
        String md5 = FileUtils.getFileMd5(file);
        // A null MD5 or a mismatch leads to the delete path; String.equals is case-sensitive, so
        // resourceCode must use the same letter case as getFileMd5's output.
        if (md5 != null && md5.equals(resourceCode)) {
            installZip(file);
        } else {
            // 删除已下载压缩包
            FileUtils.deleteFile(file);
            finish();
        }
    }

    /**
     * 检查结束（更新成功或失败）
     */
    private void finish() {
        if (null != callback) {
            // finish can be reached from the download thread, so the call is posted to the
            // handler's looper; on that looper itself it runs directly, so the callback always
            // runs on the handler's thread.
            if (null != handler && Looper.myLooper() != handler.getLooper()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });
            } else {
                callback.onFinished();
            }
        }
    }

    /**
     * 展示进度条
     */
    private void showProgressDialog() {
        if (null == context) {
            return;
        }
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px screen, and wraps
        // its content vertically.
        View view = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
        downloadDialog = view.findViewById(R.id.download_dialog);
        downloadDialog.setEnabled(false);
        progressText = view.findViewById(R.id.tv_progress);
        dialog = new Dialog(context, R.style.dialog_style);
        // Touching outside and the normal cancel path cannot close the dialog; the back key
        // reaches onKey, which cancels the download.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (FileUtils.getScreenWidth(context) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, params);
        dialog.show();

    }

    /**
     * 解压缩文件
     *
     * @param file 压缩文件
     */
    private void installZip(File file) {
        // The whole directory is deleted and recreated before unzipping, so files from the
        // previous bundle do not survive into the new one.
        File offlineApp = new File(context.getExternalFilesDir("Weex").getPath());
        // The entry check runs before the existing install is deleted, so a rejected zip leaves
        // the current bundle in place.
        if (!entriesStayInside(file, offlineApp)) {
            FileUtils.deleteFile(file);
            finish();
            return;
        }
        if (offlineApp.exists()) {
            FileUtils.deleteDir(offlineApp);
        }
        offlineApp.mkdirs();

        // The version is stored only if unzipping reports success; otherwise the stored version is
        // unchanged and the next check sees the update again.
        if (FileUtils.unzipFile(file, offlineApp)) {
            // 解压完后保存当前版本号
            PreferenceUtils.putInt(context, versionKey, remoteVersion);
        }
        FileUtils.deleteFile(file);
        finish();
    }

    /**
     * 检查压缩包内所有条目解压后都位于目标目录内
     *
     * @param zip 压缩文件
     * @param dir 目标目录
     */
    private static boolean entriesStayInside(File zip, File dir) {
        // Each entry name is resolved against dir and compared by canonical path. Adding a
        // separator to both sides makes dir "/x/Weex" reject "/x/WeexOther/a" while still
        // accepting a path equal to dir. An entry "../a.js" resolves outside dir and gives false.
        // Any IOException, including an unreadable zip, also gives false.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String base = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(dir, entries.nextElement().getName()).getCanonicalPath();
                if (!(target + File.separator).startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 应用启动时解压缩内置资源包
     */
    private void installLocalPackage() {
        // Runs only on first install: nothing is installed, a bundled version was set and the
        // asset zip exists. For example, with currentVersion 0 and latestVersion 3, the asset is
        // unzipped, 3 is stored, and the server is only asked for versions above 3.
        if (currentVersion <= 0 && latestVersion > 0 && FileUtils.fileExists(context, resourceName + ".zip")) {
            String pathname = context.getExternalFilesDir("Weex").getPath();
            File file = new File(pathname);
            if (file.exists()) {
                FileUtils.deleteDir(file);
            }
            file.mkdirs();
            try {
                FileUtils.unzipAssets(context, resourceName + ".zip", file.getPath());
                // The callback fires as soon as the asset is unpacked, before the remote check,
                // and it can fire again when that check ends.
                if (null != callback) {
                    callback.onFinished();
                }
                // The in-memory version is updated so that the remote comparison below uses the
                // bundled version.
                currentVersion = latestVersion;
                PreferenceUtils.putInt(context, versionKey, latestVersion);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The remote check runs in every case, including when there was no local install or the
        // asset unzip threw.
        requestLatestVersion();
    }

    /**
     * 请求系统最新版本号及下载资源包地址
     */
    private void requestLatestVersion() {
        // The request sends the app name under "name"; the reply fields "appversion",
        // "resourcecode", "downloadcdn" and "downloadurl" are read in onSuccess.
        EntityBean entityBean = new EntityBean();
        entityBean.set("name", appName);
        LoadDataManager.getInstance(context).query(baseUrl, apiMethod, entityBean, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onComplete(String s, String s1) {
            }

            @Override
            public void onFailure(String s, String s1, BaseLoadDataManager.ResultState resultState) {
                finish();
            }

            @Override
            public void onSuccess(String s1, String s2, Object o) {
                EntityBean bean = (EntityBean) o;
                if (null == bean) {
                    return;
                }
                String version = bean.getString("appversion");
                if (null != version) {
                    try {
                        // An unparseable version leaves remoteVersion unchanged, so with the
                        // initial 0 the comparison below finds no update.
                        remoteVersion = Integer.parseInt(version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An update happens only for a strictly higher version. For example, with 3
                // stored, a server reply of "4" starts a download, while "3" goes straight to the
                // callback.
                if (remoteVersion > currentVersion) {
                    resourceCode = bean.optString("resourcecode", "");
                    final int IsDisList = bean.getInt("isdislist", 0);
                    // The CDN address is preferred. If it is empty, the relative "downloadurl" is
                    // joined to baseUrl with a slash, so "B" and "pkg/a.zip" give "B/pkg/a.zip".
                    // With neither present, the check finishes.
                    downloadUrl = bean.getString("downloadcdn");
                    if (TextUtils.isEmpty(downloadUrl)) {
                        String originalUrl = bean.getString("downloadurl");
                        if (TextUtils.isEmpty(originalUrl)) {
                            finish();
                            return;
                        } else {
                            downloadUrl = baseUrl + "/" + originalUrl;
                        }
                    }
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is built before the thread starts, so downloadDialog
                                // and progressText are set before any progress update is posted.
                                showProgressDialog();
                                Thread workThread = new Thread(null, downloadTask, "downloadapkBackground");
                                workThread.start();
                            }
                        });
                    }
                } else {
                    if (null != callback) {
                        callback.onFinished();
                    }
                }
            }
        });
    }

    /**
     * 资源文件下载进度监听
     */
    private ProgressListener getProgressListener() {
        // Created lazily once and reused. Its methods are called on the download thread and post
        // the view changes to the handler.
        if (progressListener == null) {
            progressListener = new ProgressListener() {
                @Override
                public void onProgress(final int max, final int progress) {
                    // getContentLength gives -1 when the size is unknown, so no progress updates
                    // are posted; onMax still passes that value on.
                    if (max <= 0) {
                        return;
                    }
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadDialog.setProgress(progress);
                                // The percentage is truncated, so 512 of 2048 bytes gives 0.25 and
                                // shows "25%".
                                float ratio = (float) progress / (float) max;
                                progressText.setText(String.format(Locale.CHINA, "%d%%", ((int) (ratio * 100f))));
                            }
                        });
                    }
                }

                @Override
                public void onMax(final int max) {
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadDialog.setMax(max);
                            }
                        });
                    }
                }
            };
        }
        return progressListener;
    }

    /**
     * 入口
     */
    public void startCheck() {
        // The stored version is read again here, so each check starts from the persisted state.
        currentVersion = PreferenceUtils.getInt(context, versionKey, 0);
        installLocalPackage();
    }

    /**
     * 设置构建时最新版本号
     *
     * @param latestVersion 最新版本号
     */
    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    /**
     * 设置版本检查回调
     *
     * @param callback 回调
     */
    public void setCallback(FinishCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置资源包名字
     *
     * @param name 资源包名字
     */
    public void setResourceName(String name) {
        this.resourceName = name;
        // The stored version is also read here; startCheck reads it again before use.
        currentVersion = PreferenceUtils.getInt(context, versionKey, 0);
    }

    /**
     * 设置检查版本的API名字
     *
     * @param apiMethod API名字
     */
    public void setApiMethod(String apiMethod) {
        this.apiMethod = apiMethod;
    }

    /**
     * 设置App的标识
     *
     * @param name App标识
     */
    public void setAppName(String name) {
        this.appName = name;
    }

    /**
     * 设置基础URL
     *
     * @param url 基础URL
     */
    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back while the dialog is showing sets the download's cancel flag and dismisses the
        // dialog. Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    //取消下载
                    downloader.cancel();
                    dialog.dismiss();
                }
            }
        }
        return false;
    }

    /**
     * Inner class so it can use the outer context for the storage directory; the cancel flag is
     * polled once per buffer read.
     */
    class Downloader {

        /**
         * Set by cancel on the UI thread and read by the download loop on the worker thread.
         */
        private boolean cancelled = false;

        public Downloader() {
        }

        public File download(String urlstring, final ProgressListener listener) {
            try {
                if (urlstring == null) {
                    return null;
                }

                //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return null;
                }
                URL url = new URL(urlstring);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn == null) {
                    return null;
                }
                // The connect timeout is 5 seconds; no read timeout is set.
                conn.setConnectTimeout(5000);
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    // Reset per download, so an earlier cancel does not stop a new download.
                    cancelled = false;
                    int max = conn.getContentLength();
                    if (listener != null) {
                        listener.onMax(max);
                    }
                    InputStream is = conn.getInputStream();
                    String sdcard = context.getExternalFilesDir("WeexZip").getPath();
                    File sd = new File(sdcard);
                    if (!sd.exists()) {
                        sd.mkdir();
                    }
                    // A random UUID name gives each download a new file; the delete covers an
                    // existing file with the same name.
                    String fileName = UUID.randomUUID().toString() + ".zip";
                    File myTempFile = new File(sdcard, fileName);
                    if (myTempFile.exists()) {
                        myTempFile.delete();
                    }
                    myTempFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(myTempFile);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int len;
                    int total = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        // Checked after each read of up to 1024 bytes; on cancel the streams are
                        // closed and null is returned.
                        if (cancelled) {
                            fos.close();
                            bis.close();
                            is.close();
                            return null;
                        }
                        fos.write(buffer, 0, len);
                        total += len;
                        if (listener != null) {
                            listener.onProgress(max, total);
                        }
                    }
                    fos.close();
                    bis.close();
                    is.close();
                    return myTempFile;
                }
            } catch (Exception e) {
            }
            return null;
        }

        public void cancel() {
            cancelled = true;
        }

    }

    /**
     * 检查完成回调
     */
    public interface FinishCallback {
        /**
         * Called when a check ends; a first install can call it twice, once after the asset unzip
         * and once after the remote check.
         */
        void onFinished();
    }

    /**
     * onMax is called once with the content length before reading, then onProgress after every
     * buffer with the running byte total.
     */
    private interface ProgressListener {
        void onProgress(int max, int progress);

        void onMax(int max);
    }
}
