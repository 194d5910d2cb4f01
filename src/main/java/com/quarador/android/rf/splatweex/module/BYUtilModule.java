/*
 * Gives Weex pages network requests, toasts, user checks, a page count and image upload. Most
 * request methods parse a JSON string into an EntityBean, send it through RequestHelper, and
 * answer once through the JS callback: the response serialized to JSON on success, null on
 * failure. A loading dialog shown before a request is closed in onComplete. okchttpWithDialog
 * encrypts the whole payload and sends it as a put. checkUser and checkUpUser build the same
 * device description plus encrypted user fields for a post. uploadFile chains an image pick, a 3:4
 * crop and a file upload through LoadDataManager.
 */
package com.quarador.android.rf.splatweex.module;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.bbt.modulebase.util.ui.DialogUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulemedia.utils.DeviceIdUtils;
import com.quarador.android.bbt.modulemedia.utils.EncryptUtils;
import com.quarador.android.bbt.modulemedia.utils.PackageUtils;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.BaseLoadDataManager.ResultState;
import com.quarador.android.network.loader.LoadDataManager;
import com.quarador.android.photowall.FilerFactory;
import com.quarador.android.rf.app.UserCheckTimer;
import com.quarador.android.rf.request.RequestHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.manager.ActivityHolder;

import java.io.File;
import java.util.List;

public class BYUtilModule extends WXModule {

    private final static String TAG = "BYUtilModule";

    @JSMethod(uiThread = true)
    public void showToast(String text) {
        // Null or empty text returns early, so no blank toast is shown.
        if (TextUtils.isEmpty(text))
            return;
        Logger.error(TAG, "showToast");
        // The toast uses the context from ResourceUtils, not the Weex instance's context.
        Toast.makeText(ResourceUtils.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @JSMethod(uiThread = true)
    public void rfRequest(final String url, final String servicename, String extandjson,
                          final JSCallback callback) {
        // The dialog is dismissed in onComplete, not in onSuccess or onFailure, so it closes on
        // either outcome.
        DialogUtils.showDialog(mWXSDKInstance.getContext());
        RequestHelper.get(url, servicename, json2Object(extandjson), new BaseLoadDataManager
                .DataCallback() {
            @Override
            public void onSuccess(String url, String servicename, Object o) {
                // The result is cast to EntityBean before it is serialized, whereas getVerifyCode
                // and the okbhttp methods serialize the object as it arrives.
                EntityBean bean = (EntityBean) o;
                if (callback != null) {
                    callback.invoke(JsonUtils.toJson(bean));
                }
            }

            @Override
            public void onFailure(String url, String servicename, ResultState resultState) {
                // On failure the page gets null, so scripts tell failure from success by a null
                // result.
                if (callback != null)
                    callback.invoke(null);
            }

            @Override
            public void onComplete(String url, String servicename) {
                DialogUtils.dismiss();
            }
        });
    }

    /**
     * Parses a JSON object string into an EntityBean through a Gson TypeToken. It supplies the
     * extra params for every RequestHelper.get call here.
     */
    public static EntityBean json2Object(String params) {
        return JsonUtils.fromJson(params, new TypeToken<EntityBean>() {
        }.getType());
    }

    /**
     * Follows the same flow as rfRequest, except the success result is serialized without a cast.
     */
    @JSMethod(uiThread = true)
    public void getVerifyCode(final String url, final String servicename, String extandjson,
                              final JSCallback callback) {
        DialogUtils.showDialog(mWXSDKInstance.getContext());
        RequestHelper.get(url, servicename, json2Object(extandjson), new
                BaseLoadDataManager.DataCallback() {
                    @Override
                    public void onSuccess(String url, String servicename, Object o) {
                        if (callback != null) {
                            callback.invoke(JsonUtils.toJson(o));
                        }
                    }

                    @Override
                    public void onFailure(String url, String servicename, ResultState resultState) {
                        if (callback != null)
                            callback.invoke(null);
                    }

                    @Override
                    public void onComplete(String url, String servicename) {
                        DialogUtils.dismiss();
                    }
                });
    }


    @JSMethod(uiThread = true)
    public void okbhttpWithDialog(final int type, final String url, final String servicename,
                                  String extandjson, final JSCallback callback) {
        // A null or empty url or service name returns at once: no dialog, no request, and the
        // callback is never invoked.
        if (url == null || url.isEmpty() || servicename == null || servicename.isEmpty()) {
            return;
        }
        if (type == 1) {//等于1就显示加载框
            DialogUtils.showDialog(mWXSDKInstance.getContext());
        }
        RequestHelper.get(url, servicename, json2Object(extandjson), new BaseLoadDataManager.DataCallback() {
            @Override
            public void onSuccess(String arg0, String arg1, Object arg2) {
                if (callback != null)
                    callback.invoke(JsonUtils.toJson(arg2));
            }

            @Override
            public void onFailure(String arg0, String arg1, ResultState err) {
                if (callback != null)
                    callback.invoke(null);
            }

            @Override
            public void onComplete(String arg0, String arg1) {
                // The dialog is dismissed only when type was 1, matching the earlier show, so a
                // call that showed no dialog does not close one shown by another call.
                if (type == 1)
                    DialogUtils.dismiss();
            }
        });
    }


    @JSMethod(uiThread = true)
    public void okchttpWithDialog(final int type, final String url, final String servicename,
                                  String extandjson, final JSCallback callback) {
        if (url == null || url.isEmpty() || servicename == null || servicename.isEmpty()) {
            return;
        }
        if (type == 1) {//等于1就显示加载框
            DialogUtils.showDialog(mWXSDKInstance.getContext());
        }
        // Unlike okbhttpWithDialog, the payload is not parsed. The raw extandjson string is
        // encrypted by EncryptUtils.encryptWithDevice and sent as the single field encryData.
        EntityBean params = new EntityBean();
        String encryData = EncryptUtils.encryptWithDevice(extandjson, ResourceUtils.getContext());
        params.set("encryData", encryData);
        Logger.error(TAG, "encryData: " + encryData);
        RequestHelper.put(url, servicename, params, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onSuccess(String arg0, String arg1, Object arg2) {
                if (callback != null)
                    callback.invoke(JsonUtils.toJson(arg2));
                // UserCheckTimer is reset only after a successful reply; failures do not reset it.
                UserCheckTimer.resetTimer();
            }

            @Override
            public void onFailure(String arg0, String arg1, ResultState err) {
                if (callback != null)
                    callback.invoke(null);
                Logger.error(TAG, "onError: " + servicename);
            }

            @Override
            public void onComplete(String arg0, String arg1) {
                if (type == 1)
                    DialogUtils.dismiss();
            }
        });
    }

    @JSMethod(uiThread = true)
    public void okchttp(String url, String servicename, String extandjson,
                        final JSCallback callback) {
        // Logs the url, service name and unencrypted params at error level before delegating.
        Logger.error(TAG, "url: " + url + " serviceName: " + servicename + " params: " +
                extandjson);
        // Type 0 means no loading dialog is shown or dismissed. The empty url and service name
        // check in okchttpWithDialog still applies.
        okchttpWithDialog(0, url, servicename, extandjson, callback);
    }

    @JSMethod(uiThread = true)
    public void okbhttp(String url, String servicename, String extandjson,
                        final JSCallback callback) {

        // Type 0: the request runs without a loading dialog.
        okbhttpWithDialog(0, url, servicename, extandjson, callback);
    }


    @JSMethod(uiThread = true)
    public void getWeexChildClassCount(JSCallback callback) {
        // Replies with the size of ActivityHolder.activities. A null callback or a null list gives
        // no reply.
        if (callback != null) {
            List<QuaradorWeexFatherActivity> weexFatherActivities = ActivityHolder.activities;
            if (weexFatherActivities != null && weexFatherActivities.size() >= 0)
                callback.invoke(weexFatherActivities.size());
        }
    }


    @JSMethod(uiThread = true)
    public void notifyUserChangeToService(String url, String servic, JSCallback callback) {
        // Passing true puts the stored user fields into the encrypted payload.
        checkUser(true, url, servic, callback);
    }

    @JSMethod
    public void quitLoginToService(String url, String servic, JSCallback callback) {
        // Passing false sends only the confirm marker, with no user fields.
        checkUser(false, url, servic, callback);
    }


    /**
     * Static and not a JS method, so Java callers supply their own DataCallback. It posts to the
     * studyLogin service with device info and stored user fields, and unlike checkUser it sets no
     * confirm field.
     */
    public static void checkUpUser(String url, BaseLoadDataManager.DataCallback callback) {
        EntityBean params = new EntityBean();

        EntityBean identifion = new EntityBean();
        identifion.set("deviceid", DeviceIdUtils.getDeviceId(ResourceUtils.getContext()));
        identifion.set("appname", "BBT");
        identifion.set("appver", PackageUtils.getVersionCode(ResourceUtils.getContext()));
        identifion.set("mobilemodel", "android");
        // The device description is stored as a JSON string inside params, not as a nested bean.
        params.set("devicebean", entityBean2Json(identifion));


        // With no stored user map, the encrypted bean is empty, but the request is still sent.
        ArrayMap<String, Object> data = UserDataManager.getInstance().getUserMap();
        EntityBean bean = new EntityBean();
        if (data != null) {
            bean.set("userid", data.get("userid"));
            bean.set("username", data.get("username"));
            bean.set("cardno", data.get("cardno"));
            bean.set("mobile", data.get("mobile"));
        }
        Logger.error(TAG, "checkUpUser");
        // Only the user fields are encrypted; devicebean travels as unencrypted JSON beside
        // encryData.
        params.set("encryData", EncryptUtils.encryptParams(bean, ResourceUtils.getContext()));
        RequestHelper.post(url, "studyLogin", params, callback);
    }

    /**
     * Posts device info and encrypted user data to serviceName. On success the callback gets 1
     * when resultstate is 1, and the resultdesc text otherwise; on failure it gets null.
     */
    private void checkUser(boolean iscontainCardInfo, String url, String serviceName,
                           final JSCallback callback) {
        EntityBean params = new EntityBean();

        EntityBean identifion = new EntityBean();
        identifion.set("deviceid", DeviceIdUtils.getDeviceId(ResourceUtils.getContext()));
        identifion.set("appname", "BBT");
        identifion.set("appver", PackageUtils.getVersionCode(ResourceUtils.getContext()));
        identifion.set("mobilemodel", "android");
        params.set("devicebean", entityBean2Json(identifion));


        EntityBean bean = new EntityBean();
        // The confirm field is set to APP whether or not card info is included.
        bean.set("confirm", "APP");
        if (iscontainCardInfo) {
            ArrayMap<String, Object> data = UserDataManager.getInstance().getUserMap();
            if (data != null) {
                bean.set("userid", data.get("userid"));
                bean.set("username", data.get("username"));
                bean.set("cardno", data.get("cardno"));
                bean.set("mobile", data.get("mobile"));
            }
        }
        String sResult = EncryptUtils.encryptParams(bean, ResourceUtils.getContext());
        params.set("encryData", sResult);
        RequestHelper.post(url, serviceName, params, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onSuccess(String s, String s1, Object o) {
                if (callback != null) {
                    EntityBean bean = (EntityBean) o;
                    // For example, resultstate 1 yields the integer 1, while resultstate 0 with a
                    // resultdesc yields that text. The script must therefore accept either a
                    // number or a string.
                    callback.invoke(bean.getInt("resultstate") == 1 ? 1 : bean.getString("resultdesc"));
                }
            }

            @Override
            public void onFailure(String s, String s1, ResultState resultState) {
                if (callback != null)
                    callback.invoke(null);
            }

            @Override
            public void onComplete(String s, String s1) {

            }
        });
    }

    public static String entityBean2Json(EntityBean entityBean) {
        return JsonUtils.toJson(entityBean);
    }

    /**
     * Picks one image in the current activity, crops it, then uploads the cropped file. jsCallback
     * gets the JSON reply on success and null on failure. It gets nothing when the pick or the
     * crop yields no uri.
     */
    @JSMethod
    public final void uploadFile(final String url, final String serviceName, final String fileExtra,
                                 final String formExtra, final String fileKey, final JSCallback
                                         jsCallback) {
        FilerFactory.createSingleSession(new FilerFactory.SingleUriCallback() {
            @Override
            public void onResult(@Nullable Uri uri) {
                // A null uri ends the flow without invoking jsCallback.
                if (uri != null) {
                    cropOf(uri, new FilerFactory.PickedUriCallback() {

                        @Override
                        public void onResult(@Nullable Uri uris) {
                            // The File is built from the URI path, so only a URI with a non-null
                            // path reaches the upload.
                            if (uris != null && uris.getPath() != null) {
                                // fileKey and the image/jpeg content type are passed along with
                                // the cropped file; the other nullable arguments are sent as null
                                // or false.
                                LoadDataManager.getInstance(ResourceUtils.getContext()).uploadFile
                                        (null, url, serviceName, null, false, fileKey, new File(uris
                                                .getPath
                                                        ()), "image/jpeg", null, new
                                                BaseLoadDataManager.DataCallback() {
                                                    @Override
                                                    public void onSuccess(String d, String c, Object ss) {
                                                        if (jsCallback != null)
                                                            jsCallback.invoke(JsonUtils.toJson(ss));
                                                    }

                                                    @Override
                                                    public void onFailure(String a, String b, ResultState cc) {
                                                        if (jsCallback != null)
                                                            jsCallback.invoke(null);
                                                    }

                                                    @Override
                                                    public void onComplete(String f, String g) {
                                                    }
                                                });
                            }

                        }
                    });
                }
            }
        }).start((Activity) (mWXSDKInstance.getContext()));
    }


    /**
     * Crops to a 3:4 aspect ratio with an output size of 468 by 624, which is also 3:4, since
     * 468/3 = 156 = 624/4.
     */
    private void cropOf(@NonNull Uri uri, FilerFactory.PickedUriCallback pickedUriCallback) {
        FilerFactory.createUriSession(uri, pickedUriCallback).setSize(468, 624).setAspectRatio(3, 4).start((Activity) (mWXSDKInstance.getContext()));
    }


}
