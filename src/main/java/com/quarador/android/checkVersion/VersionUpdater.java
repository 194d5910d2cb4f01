/*
 * Checks a server for a newer app version, asks the user, downloads the APK to external storage
 * and opens the system installer. check() sends a query through LoadDataManager. Its callbacks,
 * and the background download, report back only by sending messages to a Handler bound to this
 * object, and handleMessage turns them into UI steps: 100 shows the prompt, 101 notifies the
 * listener of failure, 102 shows an "up to date" toast, 103 installs and 104 runs the check again.
 * The setters must be called before check(): apkName and baseUrl are required, and authority is
 * needed on API 24 and above. apkUrl, apkFile and downloader are shared between the UI thread and
 * the download thread.
 */
package com.quarador.android.checkVersion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.R;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.LoadDataManager;
import com.quarador.android.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VersionUpdater implements DialogInterface.OnKeyListener, Handler.Callback {
    private Context                context         = null;
    /**
     * Compared as an integer with the server's "appversion" value; only a strictly larger server
     * value counts as an update.
     */
    private int                    currentVersion;
    private Handler                handler         = null;
    /**
     * Holds the download progress dialog, not the prompt, so that installApk and the back key can
     * dismiss it.
     */
    private Dialog                 dialog;
    private UpdateListener         listener;

    /**
     * Sent to the server under appNameKey and also used as the download folder and file base name,
     * for example "app" saves to app/app.apk under external storage.
     */
    private String                 apkName         = null;
    private String                 baseUrl         = null;
    private String                 requestMethod   = "lbcp_getAppVersion";
    private String                 appNameKey      = "appname";
    /**
     * Only the value 0 changes behaviour: with it, an up-to-date result shows a toast instead of
     * being reported as a failure.
     */
    private int                    updateMode      = -1;
    private String                 apkUrl          = null;
    private DownloadDialog         downloadDialog;
    /**
     * Written by the download thread and read on the handler thread when message 103 arrives.
     */
    private File                   apkFile         = null;
    /**
     * Created on the first download and reused after that; the back key cancels the download
     * through it.
     */
    private ApkDownloader          downloader      = null;
    private String                 authority       = null;


    /**
     * Called on the handler's thread for every 101 message: a failed check, an app already up to
     * date outside mode 0, a cancelled prompt or a failed download.
     */
    public interface UpdateListener {
        /**
         * 返回到主线程的回调
         */
        public void onFailed();
    }



    /**
     * A Handler built without a Looper binds to the current thread's Looper, so construct this on
     * a thread that has one, normally the main thread, or the Handler constructor throws.
     */
    public VersionUpdater(Context context) {
        this.context = context;
        handler = new Handler(this);
    }

    /**
     * 显示更新版本对话框
     *
     * @param upgrade 是否强制更新
     * @param apkUrl  下载地址
     * @param content 更新说明
     */
    private void showUpdateDialog(final String upgrade, final String apkUrl, String content) {
        // Returns without sending any message, so in this case the listener is not notified.
        if (context == null ||
                upgrade == null || "".equals(upgrade) ||
                apkUrl == null || "".equals(apkUrl)) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed from outside, so only its buttons close it.
        dialog.setCancelable(false);

        int round = FileUtils.dip2px(context, 10);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.parseColor("#287AC4"));

        // title
        int padding = FileUtils.dip2px(context, 10);
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText("版本更新");
        tv.setTextSize(17);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, padding, 0, padding);
        contentView.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // content
        LinearLayout l2 = new LinearLayout(context);
        l2.setGravity(Gravity.CENTER_HORIZONTAL);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setBackgroundColor(Color.WHITE);
        double w = FileUtils.getScreenWidth(context);
        // The white content area is 70% of the screen width.
        contentView.addView(l2, (int) (w * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);
        padding = FileUtils.dip2px(context, 20);
        TextView l = new TextView(context);
        l.setPadding(0, padding, 0, padding);
        l.setBackgroundColor(Color.WHITE);
        l.setGravity(Gravity.CENTER);
        l.setText("有新版本，请及时更新。");
        l.setTextSize(17);
        l.setTextColor(Color.parseColor("#AA000000"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        l2.addView(l, lp);

        // line
        View l3 = new View(context);
        l3.setBackgroundColor(Color.parseColor("#E0E0E0"));
        l2.addView(l3, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // buttons
        LinearLayout l4 = new LinearLayout(context);
        l2.addView(l4, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float[] f = new float[8];
        // Upgrade "1" means a forced update: no cancel button is added, so confirm is the only way
        // out.
        if ("1".equals(upgrade)) {
            // 强制更新
            f[0] = 0;
            f[1] = 0;
            f[2] = 0;
            f[3] = 0;
            f[4] = f[5] = f[6] = f[7] = round;
        } else {
            f[0] = 0;
            f[1] = 0;
            f[2] = 0;
            f[3] = 0;
            f[4] = f[5] = round;
            f[6] = 0;
            f[7] = 0;

            // 取消按钮
            Button bt1 = new Button(context);
            bt1.setBackgroundColor(Color.WHITE);
            bt1.setText("取消");
            bt1.setTextColor(Color.parseColor("#AA000000"));
            bt1.setTextSize(15);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, FileUtils.dip2px(context, 45));
            l4.addView(bt1, lp);
            lp.weight = 1;
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.cancel();
                    if (handler != null) {
                        // Declining the update is reported through 101, the same path as a
                        // failure.
                        handler.sendEmptyMessage(101);
                    }
                }
            });

            // line
            View l5 = new View(context);
            l5.setBackgroundColor(Color.parseColor("#E0E0E0"));
            l4.addView(l5, 1, LinearLayout.LayoutParams.MATCH_PARENT);

        }

        // 确定按钮
        Button bt2 = new Button(context);
        bt2.setBackgroundColor(Color.WHITE);
        bt2.setText("确定");
        bt2.setTextColor(Color.parseColor("#AA000000"));
        bt2.setTextSize(15);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, FileUtils.dip2px(context, 45));
        lp.weight = 1;
        l4.addView(bt2, lp);

        // 设置数据
        bt2.setTag(null);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // For a forced update the prompt stays open behind the progress dialog, so the
                // user cannot return to the app without updating.
                if (!"1".equals(upgrade)) {
                    dialog.cancel();
                }
                VersionUpdater.this.showProgressDialog();
                /* 开线程下载 */
                Thread thread = new Thread(null, downloadTask, "downloadapkBackground");
                thread.start();
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * 下载任务
     */
    private Runnable downloadTask = new Runnable() {
        // Runs on the background thread and reports back only through the handler: 103 when a file
        // was saved, otherwise 101 along with a toast. The toast is posted to the handler because
        // it must be shown on a thread with a Looper.
        @Override
        public void run() {
            try {
                // Cleared first so that a failed attempt never leaves an earlier file for
                // installApk to use.
                apkFile = null;
                if (apkUrl == null || "".equals(apkUrl)) {
                    return;
                }
                if (downloader == null) {
                    downloader = new ApkDownloader();
                }
                apkFile = downloader.download(apkUrl, downloadDialog);
                if (handler != null && apkFile != null) {
                    handler.sendEmptyMessage(103);
                } else {
                    /* 反馈失败给主线程 */
                    if (handler != null) {
                        handler.sendEmptyMessage(101);
                        handler.post(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(context, "下载失败，请重新启动应用并保证网络通畅", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                }
            }
        }
    };

    /**
     * 展示进度更新dialog
     */
    private void showProgressDialog() {
        if (context == null) return;
        View contentView = View.inflate(context, R.layout.checkversion_download_dialog_layout, null);
        // The layout's download_dialog view is cast to DownloadDialog; the downloader uses it for
        // setMax and setProgress.
        downloadDialog = contentView.findViewById(R.id.download_dialog);

        dialog = new android.app.Dialog(context, R.style.dialog_style);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Sends the back key to onKey, which cancels the download.
        dialog.setOnKeyListener(this);
        double p = FileUtils.getScreenWidth(context);
        // The progress dialog is 80% of the screen width wide.
        android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams((int) (p * 0.8), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(contentView, lp);
        dialog.show();
    }

    /**
     * Streams one URL to a file in external storage. The cancelled flag is set by cancel() from
     * the UI thread and checked before each chunk is written.
     */
    class ApkDownloader {
        private boolean cancelled = false;

        public ApkDownloader() {
        }

        /**
         * 下载文件
         */
        public File download(String url, ProgressBar dialog) {
            if (url == null) return null;
            // Returns null, which leads to 101, when external storage is not mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 判断SD卡是否存在
                return null;
            }
            try {
                // 获取HttpURLConnection连接对象
                URL path = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) path.openConnection();
                if (conn == null) return null;
                // 设置连接超时为5秒
                conn.setConnectTimeout(5000);
                // 判断请求Url是否成功
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    // Reset for every new download so that an earlier cancel does not stop this
                    // one.
                    cancelled = false;
                    // The maximum is the length in bytes and each update is a running byte count,
                    // so both use the same unit; HttpURLConnection reports -1 when the length is
                    // unknown.
                    if (dialog != null) dialog.setMax(conn.getContentLength());
                    InputStream inputStream = conn.getInputStream();
                    // The folder falls back to "BAOA" when apkName is null, but the file name is
                    // still built from apkName.
                    String dir = apkName;
                    if (dir == null)
                        dir = "BAOA";
                    String fileName = apkName + ".apk";

                    // 文件保存位置
                    final File file = new File(Environment.getExternalStorageDirectory(), dir);
                    // mkdir creates only the last folder level, under the external storage root.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File file2 = new File(Environment.getExternalStorageDirectory(), dir + "/"
                            + fileName);
                    if (file2.exists())
                        file2.delete();
                    // 写入到文件（注意文件保存路径的后面一定要加上文件的名称）

                    FileOutputStream fos = new FileOutputStream(file2);

                    BufferedInputStream bis = new BufferedInputStream(inputStream);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int cur = 0;
                    // Reads 1024-byte chunks; for a 3000-byte body the progress updates are 1024,
                    // 2048 and then 3000.
                    while ((len = bis.read(buffer)) != -1) {
                        // 已取消：不返回文件，但仍关闭流
                        if (cancelled) {
                            // A null result makes downloadTask send 101 and show the failure
                            // toast.
                            file2 = null;
                            break;
                        }
                        fos.write(buffer, 0, len);
                        cur += len;
                        if (dialog != null) dialog.setProgress(cur);
                    }
                    fos.close();
                    bis.close();
                    inputStream.close();
                    return file2;
                }
            } catch (Exception e) {
                // Any I/O or URL error also returns null, which is treated as a failed download.
                return null;
            }
            // Reached when the response code is anything other than 200.
            return null;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * 请求版本
     */
    private void requestVersion() {
        try {
            // Missing configuration fails at once with 101, without contacting the server.
            if (context == null || apkName == null || apkName.isEmpty() || baseUrl == null || baseUrl.isEmpty()) {
                if (handler != null)
                    handler.sendEmptyMessage(101);
                return;
            }
            // The request body maps appNameKey to apkName and is sent with requestMethod to
            // baseUrl.
            EntityBean eb = new EntityBean();
            eb.set(appNameKey, apkName);
            LoadDataManager.getInstance(context).query(baseUrl, requestMethod, eb,
                    new BaseLoadDataManager.DataCallback() {
                        @Override
                        public void onSuccess(String gwOk, String requestType, Object object) {
                            EntityBean b = (EntityBean) object;
                            if (b == null) {
                                if (handler != null)
                                    handler.sendEmptyMessage(101);
                                return;
                            }
                            String ver = b.getString("appversion");
                            if (ver == null || "".equals(ver)) {
                                if (handler != null)
                                    handler.sendEmptyMessage(101);
                                return;
                            }
                            // For example, a server value of "12" against a currentVersion of 11
                            // offers an update, while an equal value does not.
                            if (Integer.parseInt(ver) > currentVersion) {
                                /* 最新版本号大于当前应用版本号 */
                                String content = b.optString("remarks", "");
                                // When "upgrade" is missing it defaults to "0", which makes the
                                // update optional.
                                String upgrade = b.optString("upgrade", "0");
                                String aUrl = b.getString("cdnpath");
                                apkUrl = aUrl;
                                if (aUrl == null || "".equals(aUrl)) {
                                    /*
                                     * 当前应用版本号小于最新版本号，但是下载地址为空，改用apk字段拼接地址
                                     */
                                    Object apk = b.opt("apk", null);
                                    // The "apk" field may arrive as a List or as a String array,
                                    // and both are turned into an array.
                                    String[] aArr = apk instanceof List ? ((List<?>) apk).toArray(new String[0]) : (String[]) apk;
                                    if (aArr == null || "".equals(aArr)) {
                                        if (handler != null)
                                            handler.sendEmptyMessage(101);
                                        return;
                                    }
                                    // Only the first entry is used, appended to baseUrl; if it is
                                    // empty, aUrl keeps its empty value and showUpdateDialog later
                                    // returns without showing anything.
                                    String extUrl = aArr[0];
                                    if (extUrl != null && !"".equals(extUrl))
                                        aUrl = baseUrl + extUrl;
                                }

                                apkUrl = aUrl;

                                // The details travel in a Bundle so that showUpdateDialog runs on
                                // the handler thread.
                                if (handler != null) {
                                    Message msg = new Message();
                                    Bundle bunlde = new Bundle();
                                    bunlde.putString("remarks", content);
                                    bunlde.putString("upgrade", upgrade);
                                    bunlde.putString("apkurl", apkUrl);
                                    msg.setData(bunlde);
                                    msg.what = 100;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                // 手动策略 当应用已是最新版本时toast提示
                                if (updateMode == 0) {
                                    if (handler != null)
                                        handler.sendEmptyMessage(102);
                                } else {
                                    if (handler != null)
                                        handler.sendEmptyMessage(101);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String gwOk, String requestType, BaseLoadDataManager.ResultState resultState) {
                            if (handler != null)
                                handler.sendEmptyMessage(101);
                        }

                        @Override
                        public void onComplete(String gwOk, String requestType) {

                        }
                    }
            );
        } catch (Exception e) {
            // Any exception while building or sending the request is reported as 101.
            if (handler != null)
                handler.sendEmptyMessage(101);
        }
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // Closes the progress dialog before the installer opens.
        dialog.dismiss();
        // 安装应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, authority, apkFile);
            //Granting Temporary Permissions to a URI
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // This branch adds no FLAG_ACTIVITY_NEW_TASK, so it relies on context being able to
            // start an activity without it, as an Activity can.
            context.startActivity(intent);
        } else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    /**
     * 检查App版本
     */
    public void check() {
        // Only starts the request; the result arrives later through handleMessage.
        requestVersion();
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setAppNameKey(String appNameKey) {
        this.appNameKey = appNameKey;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Always returns false, so the Handler's own handleMessage also runs, and for a plain Handler
     * that does nothing.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message == null)
            return false;
        switch (message.what) {
            case 100:
                // 显示更新对话框
                Bundle b = message.getData();
                if (b == null)
                    return false;
                VersionUpdater.this.showUpdateDialog(
                        b.getString("upgrade"),
                        b.getString("apkurl"),
                        b.getString("remarks")
                );
                break;
            case 101:
                // 检查或下载失败
                if (listener != null)
                    listener.onFailed();
                break;
            case 102:
                // 已是最新版本
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            // Lets a caller send 104 to run check() on the handler thread.
            case 104:
                // 开始检查版本
                check();
                break;
            // Sent by downloadTask only after the file was written, so apkFile is set by then.
            case 103:
                // 下载成功
                installApk();

                break;
        }
        return false;
    }

    /**
     * While the progress dialog is showing, the back key sets the cancel flag and closes the
     * dialog. The download loop stops at its next chunk and returns null, which leads to 101 and
     * the failure toast. Returning false leaves the key to its default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            if (dialog != null && dialog.isShowing()) {
                /* 关闭 */
                downloader.cancel();
                dialog.dismiss();
            }
        }
        return false;
    }


}
