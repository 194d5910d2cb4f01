/*
 * Exposes Weex script methods that upload a picked image or file, open a download screen, and find
 * downloaded files whose content no longer matches the stored MD5. fileUpload or fileUploadOA must
 * run first. They save the server URL, form names, token and callback in fields, and the popup's
 * click handlers read those fields later. Album and camera results arrive as base64, are written
 * to a file and sent through okhttpWithFileWithDialog, which returns JSON or null to the callback.
 * The two modification checks load FileDownLoadTable rows by url and compare each stored MD5 with
 * a freshly computed one.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.StrictMode.VmPolicy;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quarador.LEAP.Base.json.JsonHelper;
import com.quarador.android.database.DbManager;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.StringLoadDataManager;
import com.quarador.android.util.FileUtils;
import com.quarador.android.util.StringUtils;
import com.quarador.longriseweexlibrary.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.FileDownLoadTable;
import com.solmera.app.ImageDataCallback;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.PermissionCallback;
import com.solmera.app.util.ImageUtils;
import com.solmera.app.ui.FileDownLoadActivity;
import com.solmera.app.ui.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件上传下载处理
 */

public class FileUploadDownloadMoudle extends WXModule {
    /**
     * Values placed under the "code" key of the maps returned to script: "0" for failure or
     * nothing found, "1" for success.
     */
    private static final String FAIL = "0";
    private static final String SUCCESS = "1";

    private Uri mImageUri;
    private String mImagePath;
    private String mImageName;
    private File mImageFile;
    private static final int RESULT_LOAD_IMAGE = 1001;
    private static final int RESULT_CAMERA_IMAGE = 1002;
    private static final int RESULT_LOAD_FILE = 1003;
    private static final String SD_APP_DIR_NAME = "TestDir";
    private static final String PHOTO_DIR_NAME = "photo";

    private int uploadType = 0;//0=文件业务上传，1只 OA上传
    /**
     * Overwritten by fileUploadOA with its token argument. No upload path shown here reads it.
     */
    private String namePath = "default";
    /**
     * Set by fileUploadOA from its Location argument.
     */
    private String clientName;

    /**
     * Rejects a missing url, fileKeyName or path, or a path to a file that does not exist, by
     * invoking the callback with null before any dialog is shown. Only dialogType 1 shows the
     * loading dialog, and it is closed in onComplete.
     */
    @JSMethod(uiThread = true)
    public void okhttpWithFileWithDialog(final int dialogType, String url, String fileKeyName, String para, String fileKey, String type, String path, final JSCallback callback) {

        if (url == null || url.isEmpty() || fileKeyName == null || fileKeyName.isEmpty()) {
            if (callback != null) {
                callback.invoke(null);
            }

            return;
        }

        if (path == null || path.isEmpty()) {
            if (callback != null) {
                callback.invoke(null);
            }

            return;
        }

        final File file = new File(path);
        if (!file.exists()) {
            if (callback != null) {
                callback.invoke(null);
            }

            return;
        }

        if (dialogType == 1) {
            showDialog();
        }

        // Runs the multipart upload asynchronously. The file is sent under fileKeyName, with para
        // and fileKey as the remaining request values and type as the content type.
        StringLoadDataManager.getInstance().uploadFile(null, url, fileKeyName, para, false, fileKey, file, type, null, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onFailure(String url, String tag, BaseLoadDataManager.ResultState resultState) {
                if (callback != null) {
                    callback.invoke(null);
                }
            }

            @Override
            public void onSuccess(String url, String tag, Object obj) {
                if (callback != null) {
                    // A successful response is serialized with JsonHelper. A null response object
                    // still reaches the callback as null, which script cannot tell apart from a
                    // failure.
                    String data = null;
                    if (obj != null) {
                        data = JsonHelper.getInstance().toJson(obj);
                    }
                    callback.invoke(data);
                }
            }

            @Override
            public void onComplete(String url, String tag) {
                // dialogType is captured as final so this later callback knows whether showDialog
                // ran and the dialog must be closed.
                if (dialogType == 1) {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Created lazily on the first dialog-type upload and reused afterwards, so overlapping uploads
     * share one dialog.
     */
    private LoadingDialog quaradorWeexDialog;

    /**
     * Does nothing if no dialog was ever created, for example when showDialog returned early
     * because there was no context.
     */
    private void dismissDialog() {
        if (quaradorWeexDialog != null) {
            quaradorWeexDialog.dismiss();
        }
    }

    private void showDialog() {
        // Without a context there is nothing to attach the dialog to, so the upload goes ahead
        // with no progress indicator.
        if (this.mWXSDKInstance.getContext() == null) {
            return;
        }

        if (quaradorWeexDialog == null) {
            quaradorWeexDialog = new LoadingDialog(this.mWXSDKInstance.getContext(), R.style.WeexCustomDialog);
        }
        quaradorWeexDialog.show();
    }

    // 文件上传和下载的功能
    @JSMethod(uiThread = true)
    public void fileDownload(String tokenCode, String serverUrl, String nameAndType, JSCallback mJsCall) {
        // Hands the URL, file name and token to FileDownLoadActivity as intent extras; the token
        // travels under the key "providerString". Any result is the activity's concern.
        Intent i = new Intent(mWXSDKInstance.getContext(), FileDownLoadActivity.class);
        i.putExtra("url", serverUrl);
        i.putExtra("fileName", nameAndType);
        i.putExtra("providerString", tokenCode);

        mWXSDKInstance.getContext().startActivity(i);
    }

    @JSMethod(uiThread = true)
    public void fileDownloadOA(String tokenCode, String serverUrl, String nameAndType, String fileKeyID, String clientName, JSCallback mJsCall) {
        // Same launch as fileDownload, plus fileKeyID as "showName" and clientName as "namePath"
        // for the download screen.
        Intent i = new Intent(mWXSDKInstance.getContext(), FileDownLoadActivity.class);
        i.putExtra("url", serverUrl);
        i.putExtra("fileName", nameAndType);
        i.putExtra("showName", fileKeyID);
        i.putExtra("namePath", clientName);
        i.putExtra("providerString", tokenCode);

        mWXSDKInstance.getContext().startActivity(i);
    }

    /**
     * Token stored by both upload entry points and later passed to openCamera.
     */
    private String providerString;

    @JSMethod(uiThread = true)
    public void fileUpload(String tokenCode, String serverUrl,
                           String fileKey, String appInfo, String Location, JSCallback mJsCall) {
        // Stores every argument in fields for the popup handlers. serverUrl, fileKey and Location
        // must be non-empty, but appInfo may be empty. A validation failure or exception returns a
        // map with code "0", unlike an upload failure, which returns null.
        Map<String, String> map = new HashMap<>();
        try {
            // Marks the pending upload as the business type, as opposed to the OA type.
            uploadType = 0;
            providerString = tokenCode;

            mServerUrl = serverUrl;
            mServerName = fileKey;
            mRequestPara = appInfo;
            mFileKey = Location;
            this.mJsCall = mJsCall;
            if (StringUtils.isEmpty(mServerUrl) || StringUtils.isEmpty(mServerName)
                    || StringUtils.isEmpty(mFileKey)) {
                map.put("code", FAIL);
                mJsCall.invoke(map);
                return;
            }

            showPopueWindow();
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", FAIL);
            mJsCall.invoke(map);
        }
    }

    @JSMethod(uiThread = true)
    public void fileUploadOA(String tokenCode, String token, String Location, JSCallback mJsCall) {
        // Does no validation. It sets the OA type and clears the server URL, but mServerName,
        // mRequestPara and mFileKey keep whatever an earlier fileUpload stored.
        providerString = tokenCode;
        namePath = token;
        clientName = Location;
        uploadType = 1;
        mServerUrl = null; // an earlier business upload's server is not the OA one
        this.mJsCall = mJsCall;
        showPopueWindow();
    }

    /**
     * State shared between the entry methods and the popup handlers. Each call overwrites it, so
     * only the most recent request is served when a button is pressed.
     */
    private String mServerUrl;
    private String mServerName;
    private String mRequestPara;
    private String mFileKey;
    private JSCallback mJsCall;

    /**
     * Builds and shows the bottom chooser. All uploads it starts read the module fields at the
     * time of the click, not at the time the popup was opened.
     */
    private void showPopueWindow() {
        // Assumes the Weex context is an Activity, since the window is needed both for inflating
        // and for dimming.
        final Activity mActivity = (Activity) mWXSDKInstance.getContext();
        View view1 = View.inflate(mActivity, R.layout.popupwindow_camera_need, null);
        Button btn_pop_album = view1.findViewById(R.id.btn_pop_album);
        Button btn_pop_camera = view1.findViewById(R.id.btn_pop_camera);
        Button btn_pop_cancel = view1.findViewById(R.id.btn_pop_cancel);
        Button btn_pop_file = view1.findViewById(R.id.btn_pop_file);

        // The popup spans the full screen width and takes the height its content needs.
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

        final PopupWindow popupWindow = new PopupWindow(
                view1, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, dismiss
        // it, and that in turn triggers the alpha restore below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //相册
        btn_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The album option needs the host activity type for its permission and picker
                // helpers. Any other context gets an immediate code "0".
                if (mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity) {
                    final QuaradorWeexFatherActivity activity = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
                    if (null != activity) {
                        // Asks for camera and external-storage permission before opening the
                        // album. Nothing here runs if permission is refused.
                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。", new PermissionCallback(){
                            @Override
                            public void onGranted() {
                                activity.openAlbum(1, new ImageDataCallback(){
                                    @Override
                                    public void onImageData(Map<String, String> data) {
                                        // Missing or empty image data, such as a cancelled pick,
                                        // returns without invoking the script callback.
                                        if (data == null)
                                            return;

                                        final String base64Img = data.get("imageData");
                                        if (base64Img == null || base64Img.isEmpty())
                                            return;

                                        // Writes the base64 image to a file. If that fails, script
                                        // receives code "0" rather than the null used by the
                                        // upload path.
                                        File imgFile = ImageUtils.base64ToFile(base64Img, 100);
                                        if (imgFile == null) {
                                            //返回结果
                                            Map<String, String> map = new HashMap<>();
                                            if (mJsCall != null) {
                                                map.put("code", FAIL);
                                                mJsCall.invoke(map);
                                            }

                                            return;
                                        }

                                        // Uploads the written image as image/jpeg with the loading
                                        // dialog, using the server details stored by the entry
                                        // method.
                                        okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "image/jpeg", imgFile.getPath(), mJsCall);
                                    }
                                });
                            }
                        });

                    }
                } else {
                    //返回结果
                    Map<String, String> map = new HashMap<>();
                    if (mJsCall != null) {
                        map.put("code", FAIL);
                        mJsCall.invoke(map);
                    }
                }

            }
        });
        //文件上传
        btn_pop_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Unlike the album and camera options, there is no else branch here, so a
                // different context type gets no callback.
                if (mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity) {
                    final QuaradorWeexFatherActivity activity = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
                    if (null != activity) {
                        activity.pickFile(new ImageDataCallback() {
                            @Override
                            public void onImageData(Map<String, String> data) {
                                if (data == null)
                                    return;

                                // The picker's result is read from the same "imageData" key as the
                                // image flows.
                                final String base64Img = data.get("imageData");
                                if (base64Img == null || base64Img.isEmpty())
                                    return;

                                // The string from the picker is used directly as the path
                                // argument, with a generic binary content type. No base64 decoding
                                // is done here.
                                okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "application/octet-stream", base64Img, mJsCall);
                            }
                        });
                    }
                }
            }
        });
        //点拍照
        btn_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //启动系统照相机
                if (mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof QuaradorWeexFatherActivity) {
                    final QuaradorWeexFatherActivity activity = (QuaradorWeexFatherActivity) mWXSDKInstance.getContext();
                    if (null != activity) {
                        
                        // Needs the same permissions as the album flow before the camera opens.
                        activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。", new PermissionCallback(){
                            @Override
                            public void onGranted() {
                                // Passes the stored token to the camera helper along with the same
                                // 1 used for the album.
                                activity.openCamera(providerString, 1, new ImageDataCallback(){
                                    @Override
                                    public void onImageData(Map<String, String> data) {
                                        if (data == null)
                                            return;

                                        final String base64Img = data.get("imageData");
                                        if (base64Img == null || base64Img.isEmpty())
                                            return;

                                        File imgFile = ImageUtils.base64ToFile(base64Img, 100);
                                        if (imgFile == null) {
                                            //返回结果
                                            Map<String, String> map = new HashMap<>();
                                            if (mJsCall != null) {
                                                map.put("code", FAIL);
                                                mJsCall.invoke(map);
                                            }

                                            return;
                                        }

                                        // Identical to the album path once the captured photo has
                                        // been written to a file.
                                        okhttpWithFileWithDialog(1, mServerUrl, mServerName, mRequestPara, mFileKey, "image/jpeg", imgFile.getPath(), mJsCall);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    //返回结果
                    Map<String, String> map = new HashMap<>();
                    if (mJsCall != null) {
                        map.put("code", FAIL);
                        mJsCall.invoke(map);
                    }
                }
            }
        });
        //取消
        btn_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the popup. The script callback is never invoked on cancel.
                popupWindow.dismiss();
            }
        });
        // Runs on every dismissal, whether from a button or an outside tap, and sets the activity
        // window back to full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = mActivity.getWindow()
                        .getAttributes();
                attributes.alpha = 1f;
                mActivity.getWindow().setAttributes(attributes);
            }
        });
        // Dims the activity to half opacity while the popup is open, then shows the popup at the
        // bottom, 50 pixels above the edge.
        WindowManager.LayoutParams attributes = mActivity.getWindow()
                .getAttributes();
        attributes.alpha = 0.5f;
        mActivity.getWindow().setAttributes(attributes);
        popupWindow.showAtLocation(view1, Gravity.BOTTOM, 0, 50);
    }


    /**
     * Finds rows for the given URLs whose local file has changed, stores the new MD5 and time for
     * them, and returns the changed rows as JSON.
     */
    @JSMethod(uiThread = true)
    public void updateFileDownloadTable(List<String> list, JSCallback jsCallback) {
        Map<String, String> map = new HashMap<>();

        try {

            // A table version of 0 or below is treated as a missing table, and the method reports
            // code "0".
            long version = DbManager.getTableVersion(mWXSDKInstance.getContext(), FileDownLoadTable.class);
            if (version <= 0) {
                map.put("code", FAIL);
            } else {
                QueryBuilder<FileDownLoadTable, ?> builder = DbManager.queryBuilder(mWXSDKInstance.getContext(), FileDownLoadTable.class);
                // Matches rows whose url column is in the given list. A URL with no row is simply
                // absent from the result.
                builder.where().in("url", list);

                List<FileDownLoadTable> resultList = DbManager.queryForWhere(mWXSDKInstance.getContext(), FileDownLoadTable.class, builder.prepare());
                List<FileDownLoadTable> temp = new ArrayList<>();
                for (FileDownLoadTable table : resultList) {
                    // Rows lacking a local path or stored MD5, or whose file no longer exists, are
                    // skipped and never reported.
                    if (table != null && !StringUtils.isEmpty(table.getLocalpath()) && !StringUtils.isEmpty(table.getMd5())) {
                        File file = new File(table.getLocalpath());
                        if (file.exists()) {
                            String md5 = FileUtils.getFileMd5(file);
                            // The row is persisted with the new hash, so a second call reports it
                            // only if the file changes again.
                            if (!table.getMd5().equals(md5)) { //如果文件存在，但是md5不一致，则文件发生改变
                                table.setMd5(md5);
                                table.setTime(new Date());
                                temp.add(table);
                                DbManager.update(mWXSDKInstance.getContext(), FileDownLoadTable.class, table);
                            }
                        }
                    }
                }

                String strList = null;
                // Code "1" is returned only when at least one row changed. "No changes" and an
                // error both return "0".
                if (temp.size() > 0) {
                    strList = com.alibaba.fastjson.JSON.toJSONString(temp);
                    map.put("code", SUCCESS);
                    map.put("data", strList);
                } else {
                    map.put("code", FAIL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", FAIL);
        }
        // The callback runs on every path, including after an exception.
        jsCallback.invoke(map);
    }

    @JSMethod(uiThread = true)
    public void checkFileIsModify(List<String> list, JSCallback jsCallback) {
        Map<String, String> map = new HashMap<>();

        List<FileDownLoadTable> resultList = checkFileIsModify(list);

        String strList = null;
        if (resultList != null && resultList.size() > 0) {
            strList = com.alibaba.fastjson.JSON.toJSONString(resultList);
        }
        map.put("code", SUCCESS);
        map.put("data", strList);

        jsCallback.invoke(map);
    }

    /**
     * Read-only version of updateFileDownloadTable: it uses the same filter but writes nothing
     * back. It returns null for a missing table, a null builder or any exception, and an empty
     * list when no file changed.
     */
    public List<FileDownLoadTable> checkFileIsModify(List<String> list) {

        try {
            List<FileDownLoadTable> resultList = null;
            long version = DbManager.getTableVersion(mWXSDKInstance.getContext(), FileDownLoadTable.class);
            if (version <= 0) {
                return null;
            }

            QueryBuilder<FileDownLoadTable, ?> builder = DbManager.queryBuilder(mWXSDKInstance.getContext(), FileDownLoadTable.class);
            if (builder == null) return null;

            builder.where().in("url", list);
            resultList = DbManager.queryForWhere(mWXSDKInstance.getContext(), FileDownLoadTable.class, builder.prepare());

            List<FileDownLoadTable> temp = new ArrayList<>();
            for (FileDownLoadTable table : resultList) {
                if (table != null && !StringUtils.isEmpty(table.getLocalpath()) && !StringUtils.isEmpty(table.getMd5())) {
                    File file = new File(table.getLocalpath());
                    if (file.exists()) {
                        String md5 = FileUtils.getFileMd5(file);
                        if (!table.getMd5().equals(md5)) { //如果文件存在，但是md5不一致，则文件发生改变
                            temp.add(table);
                        }
                    }
                }
            }

            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        VmPolicy.Builder builder = new VmPolicy.Builder();
        // Each time the activity is created, the process-wide VM policy is replaced with one built
        // from a fresh builder.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


}
