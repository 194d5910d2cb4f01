/*
 * Collects the script-facing utilities of a Weex page: toasts, dialing, camera and scan launch,
 * back-key hooks, JSON posts and file uploads through StringLoadDataManager, an app version check,
 * and navigation over the shared ActivityHolder.activities list. Network calls can show one lazily
 * created loading dialog, which only the completion callback hides. Every success and failure
 * result is passed to DensityUtils.recordRequest. Page-stack methods finish activities and also
 * remove them from the shared list, so later calls see only live pages. Global messages go to
 * every listed page, each stamped with that page's own instance id.
 */
package com.solmera.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.quarador.android.checkVersion.VersionUpdater;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.StringLoadDataManager;
import com.quarador.android.util.PreferenceUtils;
import com.quarador.longriseweexlibrary.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.BackKeyListener;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.PermissionCallback;
import com.solmera.app.PhotoCallback;
import com.solmera.app.manager.ActivityHolder;
import com.solmera.app.util.DensityUtils;
import com.solmera.app.ui.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;

public class UtilModule extends WXModule {

    /**
     * The status bar height in pixels is cached here. -1 means it has not been read yet, and it
     * stays non-positive when the system dimen is missing, so the lookup is tried again on the
     * next call.
     */
    private int mStatusBarHeight = -1;
    /**
     * A single loading dialog per module, created on the first showDialog and reused after that.
     */
    private LoadingDialog quaradorWeexDialog;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static form of sendGlobalMessage for native callers: it fires eventName to each held page
     * that has a non-null Weex instance. A null params is replaced by an empty ArrayMap so the id
     * can still be added. The same map is reused for every page with its "id" overwritten each
     * time, so the caller's map ends up holding the last page's id.
     */
    public static void static_sendGlobalMessage(String eventName, @Nullable Map params) {
        if (ActivityHolder.activities != null && ActivityHolder.activities.size() > 0) {
            if (params == null) {
                params = new ArrayMap();
            }
            for (QuaradorWeexFatherActivity activity : ActivityHolder.activities) {
                if (activity != null && activity.weexInstance != null) {
                    params.put("id", activity.weexInstance.getInstanceId());
                    activity.weexInstance.fireGlobalEventCallback(eventName, params);
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void showToast(String text) {
        Toast.makeText(mWXSDKInstance.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @JSMethod(uiThread = true)
    public void call(final String phone) {
        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
        // The cast throws ClassCastException when the context is not a QuaradorWeexActivity; no
        // instanceof check is done here.
        QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (quaradorWeexActivity != null) {
            quaradorWeexActivity.requestPermissions(permissions, "请打开权限，保证功能正常使用。", new PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    // resolveActivity returns null on a device with no dialer app, where
                    // startActivity would throw ActivityNotFoundException.
                    if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    @JSMethod(uiThread = true)
    public void getInstanceId(JSCallback callback) {
        if (callback != null) {
            JSONObject jsonData = new JSONObject();
            // Replies with {"id": instanceId}, the same key that global messages are stamped with.
            jsonData.put("id", mWXSDKInstance.getInstanceId());
            callback.invoke(jsonData);
        }
    }

    @JSMethod(uiThread = true)
    public void log(String title, String value) {
        // Concatenating with an empty string turns a null title or value into the text "null"
        // instead of passing null to Log.d.
        Log.d("" + title, "" + value);
    }

    @JSMethod(uiThread = true)
    public void okhttp(final String baseUrl, final String methodName, final String parameters, final JSCallback callback) {
        // Same request as okhttpWithDialog, with the loading dialog off.
        okhttpWithDialog(0, baseUrl, methodName, parameters, callback);
    }

    @JSMethod(uiThread = true)
    public void okhttpWithDialog(final int showDialog, final String baseUrl, final String methodName, final String parameters, final JSCallback callback) {
        // A missing url or method name returns silently without calling back, unlike
        // okhttpWithFileWithDialog, which calls back with null.
        if (baseUrl == null || baseUrl.isEmpty() || methodName == null || methodName.isEmpty()) {
            return;
        }
        // Only the exact value 1 shows the dialog; for example, 2 behaves like 0.
        if (showDialog == 1) {
            showDialog();
        }
        StringLoadDataManager.getInstance().postJson(null, baseUrl, methodName, parameters, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onFailure(String tag, String errorMsg, BaseLoadDataManager.ResultState state) {
                if (callback != null) {
                    // Script receives null on failure, and the failure is still recorded with a
                    // null result.
                    callback.invoke(null);
                }
                DensityUtils.recordRequest(mWXSDKInstance.getContext(), baseUrl, methodName, parameters, null);
            }

            @Override
            public void onComplete(String tag, String completeMsg) {
                // The dialog is hidden only here, not in onSuccess or onFailure.
                if (showDialog == 1) {
                    dismissDialog();
                }
            }

            @Override
            public void onSuccess(String tag, String resultSource, Object result) {
                if (callback != null) {
                    callback.invoke(result);
                }
                DensityUtils.recordRequest(mWXSDKInstance.getContext(), baseUrl, methodName, parameters, result);
            }
        });
    }

    @JSMethod(uiThread = true)
    public void okhttpWithFile(final String baseUrl, final String methodName, final String parameters, final String fileKey, final String mimeType, final String filePath, final JSCallback callback) {
        // Same upload as okhttpWithFileWithDialog, with the loading dialog off.
        okhttpWithFileWithDialog(0, baseUrl, methodName, parameters, fileKey, mimeType, filePath, callback);
    }

    @JSMethod(uiThread = true)
    public void okhttpWithFileWithDialog(final int showDialog, final String baseUrl, final String methodName, final String parameters, final String fileKey, final String mimeType, final String filePath, final JSCallback callback) {
        // Each failed precondition calls back with null and returns before the dialog is shown or
        // anything is sent.
        if (baseUrl == null || baseUrl.isEmpty() || methodName == null || methodName.isEmpty()) {
            if (callback != null) {
                callback.invoke(null);
            }
            return;
        }
        if (filePath == null || filePath.isEmpty()) {
            if (callback != null) {
                callback.invoke(null);
            }
            return;
        }
        // The path must name an existing file; for example, a deleted temporary image stops here
        // with a null callback.
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.invoke(null);
            }
            return;
        }
        if (showDialog == 1) {
            showDialog();
        }
        StringLoadDataManager.getInstance().uploadFile(null, baseUrl, methodName, parameters,
                false, fileKey, file, mimeType, null, new BaseLoadDataManager.DataCallback() {
                    @Override
                    public void onFailure(String tag, String errorMsg, BaseLoadDataManager.ResultState state) {
                        if (callback != null) {
                            callback.invoke(null);
                        }
                        DensityUtils.recordRequest(mWXSDKInstance.getContext(), baseUrl, methodName, parameters, null);
                    }

                    @Override
                    public void onComplete(String tag, String completeMsg) {
                        if (showDialog == 1) {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String tag, String resultSource, Object result) {
                        if (callback != null) {
                            callback.invoke(result);
                        }
                        DensityUtils.recordRequest(mWXSDKInstance.getContext(), baseUrl, methodName, parameters, result);
                    }
                });
    }

    /**
     * Configures a VersionUpdater from values stored in preferences and starts the check. Only the
     * failure listener reports to script, with a message saying the app is already the latest
     * version.
     */
    @JSMethod(uiThread = true)
    public void checkAppVersion(final JSCallback callback) {
        VersionUpdater versionUpdater = new VersionUpdater(mWXSDKInstance.getContext());
        versionUpdater.setListener(new VersionUpdater.UpdateListener() {
            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.invoke("您已是最新版本");
                }
            }

        });
        // Preference keys that are absent give the updater null strings and a current version of
        // 0.
        versionUpdater.setBaseUrl(PreferenceUtils.getString(mWXSDKInstance.getContext(), "appBaseURLKey", null));
        versionUpdater.setCurrentVersion(PreferenceUtils.getInt(mWXSDKInstance.getContext(), "appCurrentVersionKey", 0));
        versionUpdater.setUpdateMode(0);
        versionUpdater.setRequestMethod(PreferenceUtils.getString(mWXSDKInstance.getContext(), "appMethodNameKey", null));
        versionUpdater.setAppNameKey(PreferenceUtils.getString(mWXSDKInstance.getContext(), "appParameterNameKey", null));
        versionUpdater.setApkName(PreferenceUtils.getString(mWXSDKInstance.getContext(), "nameKey", null));
        versionUpdater.setAuthority(PreferenceUtils.getString(mWXSDKInstance.getContext(), "authoritiesNameKey", null));
        versionUpdater.check();
    }

    /**
     * The callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void downloadFile(String url, String name, final JSCallback callback) {
        // Intentionally does nothing.
    }

    /**
     * The callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void uploadFile(String fileName, String mimeType, boolean isNewUrl, final JSCallback weexUpdateImgCallback) {
        // Intentionally does nothing.
    }

    /**
     * Requests camera and storage permission, then calls takePhoto with 0 and forwards the
     * result's imageData entry to script. Unlike call, it checks instanceof first, so any other
     * context is silently ignored.
     */
    @JSMethod(uiThread = true)
    public void photo(final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (quaradorWeexActivity != null) {
                quaradorWeexActivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。",
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                quaradorWeexActivity.takePhoto(0, new PhotoCallback() {
                                    @Override
                                    public void onResult(Map<String, String> map) {
                                        // Nothing reaches script when the activity hands back a
                                        // null map; a map without imageData sends null.
                                        if (map != null && callback != null) {
                                            callback.invoke(map.get("imageData"));
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Same flow as photo, except that takePhoto receives 1 instead of 0.
     */
    @JSMethod(uiThread = true)
    public void photo1(final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (quaradorWeexActivity != null) {
                quaradorWeexActivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。",
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                quaradorWeexActivity.takePhoto(1, new PhotoCallback() {
                                    @Override
                                    public void onResult(Map<String, String> map) {
                                        if (map != null && callback != null) {
                                            callback.invoke(map.get("imageData"));
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Same flow as photo, with scaleWidthHeightRatio passed unchanged to takePhoto.
     */
    @JSMethod(uiThread = true)
    public void takeCamera(final String scaleWidthHeightRatio, final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (quaradorWeexActivity != null) {
                quaradorWeexActivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。",
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                quaradorWeexActivity.takePhoto(0, scaleWidthHeightRatio, new PhotoCallback() {
                                    @Override
                                    public void onResult(Map<String, String> map) {
                                        if (map != null && callback != null) {
                                            callback.invoke(map.get("imageData"));
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Same flow as takeCamera, except that takePhoto receives 1 instead of 0.
     */
    @JSMethod(uiThread = true)
    public void takeCamera1(final String scaleWidthHeightRatio, final JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof QuaradorWeexActivity) {
            final QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
            if (quaradorWeexActivity != null) {
                quaradorWeexActivity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请打开权限，保证功能正常使用。",
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                quaradorWeexActivity.takePhoto(1, scaleWidthHeightRatio, new PhotoCallback() {
                                    @Override
                                    public void onResult(Map<String, String> map) {
                                        if (map != null && callback != null) {
                                            callback.invoke(map.get("imageData"));
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getStatusHeight(final JSCallback callback) {
        // Looks up the framework dimen status_bar_height by name. getIdentifier returns 0 when it
        // is absent, which leaves the cached -1 to be sent.
        if (mStatusBarHeight <= 0) {
            int resourceId = mWXSDKInstance.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = mWXSDKInstance.getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (callback != null) {
            // The value is in pixels, not dp; for example, a 24dp bar at 3x density sends 72.
            callback.invoke(mStatusBarHeight);
        }
    }

    @JSMethod(uiThread = true)
    public void startScan(final JSCallback callback) {
        // The cast throws when the context is not a QuaradorWeexActivity.
        final QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (quaradorWeexActivity != null) {
            // The callback is handed to the activity, which decides when and whether to invoke it.
            quaradorWeexActivity.startScan(callback);
        }
    }

    /**
     * Installs a back-key listener on the activity that calls script on each back press.
     * invokeAndKeepAlive keeps the callback usable across repeated presses; unRegisterCallBack
     * sets the listener to null.
     */
    @JSMethod(uiThread = true)
    public void registerCallBack(final JSCallback jsCallBack) {
        QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (quaradorWeexActivity != null) {
            quaradorWeexActivity.setBackKeyListener(new BackKeyListener() {
                @Override
                public void onBackPressed() {
                    if (jsCallBack != null) {
                        jsCallBack.invokeAndKeepAlive("");
                    }
                }
            });
        }
    }

    @JSMethod(uiThread = true)
    public void unRegisterCallBack() {
        QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (quaradorWeexActivity != null) {
            quaradorWeexActivity.setBackKeyListener(null);
        }
    }

    @JSMethod(uiThread = true)
    public void sendMsg(String msgType, String jsonMsg) {
        // Intentionally does nothing.
    }

    /**
     * Returns early when there is no context. Because the dialog is shared, overlapping requests
     * reuse one dialog, and the first request to complete hides it for all of them.
     */
    private void showDialog() {
        if (mWXSDKInstance.getContext() == null) {
            return;
        }
        if (quaradorWeexDialog == null) {

            quaradorWeexDialog = new LoadingDialog(mWXSDKInstance.getContext(), R.style.WeexCustomDialog);
        }
        quaradorWeexDialog.show();
    }

    private void dismissDialog() {
        if (quaradorWeexDialog != null) {
            quaradorWeexDialog.dismiss();
        }
    }

    /**
     * Scans the list from the end for the page with a matching instance id, then finishes it and
     * removes it from the list. When ids repeat, only the highest-index match is handled, and an
     * unknown id does nothing.
     */
    @JSMethod(uiThread = true)
    public void popWithInstanceId(String instanceId) {
        if (instanceId == null || instanceId.isEmpty()) {
            return;
        }
        if (ActivityHolder.activities != null && ActivityHolder.activities.size() > 0) {
            QuaradorWeexFatherActivity quaradorWeexFatherActivity = null;
            for (int i = ActivityHolder.activities.size() - 1; i >= 0; i--) {
                QuaradorWeexFatherActivity activity = ActivityHolder.activities.get(i);
                if (activity != null && instanceId.equals(activity.weexInstance.getInstanceId())) {
                    quaradorWeexFatherActivity = activity;
                    break;
                }
            }
            if (quaradorWeexFatherActivity == null) {
                return;
            }
            quaradorWeexFatherActivity.finish();
            ActivityHolder.activities.remove(quaradorWeexFatherActivity);
        }
    }

    /**
     * Finishes num2Pop activities from the front of the list, reading index 0 each time because
     * removal shifts the rest down. Nothing happens when fewer than num2Pop are held; for example,
     * with 3 held, popWithNum(3) finishes all of them and popWithNum(4) finishes none.
     */
    @JSMethod(uiThread = true)
    public void popWithNum(int num2Pop) {
        if (num2Pop <= 0) {
            return;
        }
        if (ActivityHolder.activities == null || ActivityHolder.activities.size() <= 0) {
            return;
        }
        if (ActivityHolder.activities.size() < num2Pop) {
            return;
        }
        for (int i = 0; i < num2Pop; i++) {
            Activity activity = ActivityHolder.activities.get(0);
            if (activity != null) {
                activity.finish();
                ActivityHolder.activities.remove(activity);
            }
        }
    }

    /**
     * Finds the target page's index i by scanning from the end, then removes and finishes the i
     * activities in front of it, which leaves the target at index 0. A target at index 0 or no
     * match does nothing; for example, a target at index 2 of 4 removes the pages at indices 0 and
     * 1.
     */
    @JSMethod(uiThread = true)
    public void pushToActivityByInstanceId(String instanceId) {
        if (instanceId == null || instanceId.isEmpty()) {
            return;
        }
        if (ActivityHolder.activities != null && ActivityHolder.activities.size() > 0) {
            int popNum = -1;
            for (int i = ActivityHolder.activities.size() - 1; i >= 0; i--) {
                QuaradorWeexFatherActivity activity = ActivityHolder.activities.get(i);
                if (activity != null && instanceId.equals(activity.weexInstance.getInstanceId())) {
                    popNum = i;
                    break;
                }
            }
            if (popNum <= 0) {
                return;
            }
            for (int i = 0; i < popNum; i++) {
                Activity activity = ActivityHolder.activities.get(0);
                if (activity != null) {
                    ActivityHolder.activities.remove(activity);
                    activity.finish();
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void refreshWeex() {
        // The cast assumes the same host type as call does before asking it to reload the page.
        QuaradorWeexActivity quaradorWeexActivity = (QuaradorWeexActivity) mWXSDKInstance.getContext();
        if (quaradorWeexActivity != null) {
            quaradorWeexActivity.reloadPage();
        }
    }

    /**
     * Like popWithNum but keeps index 0: it removes entries at index 1, so the list needs
     * num2poped + 1 entries. Replies {"result": "1"} when pages are popped and "0" otherwise; for
     * example, with 3 held, popWithNum2(2) pops two pages and replies 1, while popWithNum2(3)
     * replies 0.
     */
    @JSMethod(uiThread = true)
    public void popWithNum2(int num2poped, JSCallback jsCallback) {
        Map<String, String> resultMap = new HashMap<>();
        if (num2poped > 0 && !(ActivityHolder.activities == null || ActivityHolder.activities.size() <= 0) && !(ActivityHolder.activities.size() < num2poped + 1)) {
            for (int i = 0; i < num2poped; i++) {
                Activity activity = ActivityHolder.activities.get(1);
                if (activity != null) {
                    activity.finish();
                    ActivityHolder.activities.remove(activity);
                }
            }
            resultMap.put("result", "1");
            if (jsCallback != null) {
                jsCallback.invoke(resultMap);
            }
            return;

        }
        resultMap.put("result", "0");
        if (jsCallback != null) {
            jsCallback.invoke(resultMap);
        }
    }

    //sendGlobalMessage()是向所有界面发送通知
    @JSMethod(uiThread = true)
    public void sendGlobalMessage(String aString, String params) {

        // params is parsed with fastjson and its top-level keys are copied into the map, so script
        // receives them as separate entries. A null params sends only the id, and a string that is
        // not JSON throws from parseObject.
        if (ActivityHolder.activities != null && ActivityHolder.activities.size() > 0) {
            Map<String, Object> paramsMap = new HashMap<>();
            if (params != null) {
                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(params);
                if (jsonObject != null) {
                    Set<String> keys = jsonObject.keySet();
                    if (keys != null) {
                        for (String key : keys) {
                            paramsMap.put(key, jsonObject.get(key));
                        }
                    }
                }
            }
            for (QuaradorWeexFatherActivity activity : ActivityHolder.activities) {

                if (activity != null && activity.weexInstance != null) {
                    // The shared map's id is overwritten before each page fires, so every page
                    // sees its own instance id, and any "id" key in params is replaced.
                    paramsMap.put("id", activity.weexInstance.getInstanceId());
                    activity.weexInstance.fireGlobalEventCallback(aString, paramsMap);
                }
            }
        }
    }
}
