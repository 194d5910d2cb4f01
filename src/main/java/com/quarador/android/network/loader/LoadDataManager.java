/*
 * Sends form or multipart POST requests with OkHttp to "<url>/<methodName>/query" and delivers the
 * JSON reply, parsed into an EntityBean, to a DataCallback on the handler's thread. postData,
 * postDataEncrypted, postDataWithDevice and uploadFile all funnel into the private request(),
 * which picks a form body for type 1 and a multipart body for type 2. Those clients use 60-second
 * timeouts and the session interceptor, plus the asset certificate when one is configured. query()
 * is a separate form-only path with its own 30-second client, without that interceptor or
 * certificate, and it does not take tags or headers. The encryption and device flags live on the
 * shared instance and are consumed by the next request() call.
 */
package com.quarador.android.network.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityField;
import com.quarador.LEAP.Base.json.JsonHelper;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoadDataManager extends BaseLoadDataManager {

    /**
     * Process-wide instance shared by both getInstance overloads. The Context overload replaces an
     * instance that was created without a context.
     */
    private static LoadDataManager instance;

    private Gson gson;
    /**
     * One-shot flags set by postDataEncrypted and postDataWithDevice. request() copies them and
     * resets them to false before doing anything else.
     */
    private boolean encryptedBean;
    private boolean sendDeviceBean;

    public LoadDataManager() {
        super();
    }

    public LoadDataManager(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Returns whatever instance exists, with or without a context. If this is the first call, the
     * new instance has no preference settings, certificate or network check until
     * getInstance(Context) replaces it.
     */
    public static LoadDataManager getInstance() {
        if (instance == null) {
            synchronized (LoadDataManager.class) {
                instance = new LoadDataManager();
            }
        }
        return instance;
    }

    public static LoadDataManager getInstance(Context context) {
        // an instance made by getInstance() has no context: no settings, certificate or network check
        if (instance == null || instance.context == null) {
            synchronized (LoadDataManager.class) {
                // The application context is stored rather than the caller's context, so the
                // long-lived singleton does not hold an Activity. A null context throws here
                // whenever a new instance is needed.
                instance = new LoadDataManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 以表单方式提交实体数据，返回结果解析为EntityBean
     */
    public void query(String url, String methodName, EntityBean jsonObject, DataCallback callback) {
        // A network type of 0 is treated as no connection. The check only runs when a context
        // exists. The callbacks fire synchronously on the caller's thread, and a toast is shown
        // only if showNetNotice is set.
        if (this.context != null && NetworkUtils.getNetworkType(this.context) == 0) {
            if (callback != null) {
                callback.onFailure(null, methodName, ResultState.NoNetWorks);
                callback.onComplete(null, methodName);
            }

            if (showNetNotice)
                Toast.makeText(this.context, "没有网络连接", Toast.LENGTH_SHORT).show();

            return;
        }
        FormBody.Builder formBuilder = new FormBody.Builder();

        // Every field of the bean's entity info is sent. Strings go as-is, numbers and booleans
        // through String.valueOf, and other objects as JsonHelper JSON. A null value becomes "",
        // so the key is still posted. For example, an Integer 5 is sent as "5".
        if (jsonObject != null) {
            //添加数据
            EntityField[] fields = jsonObject.getEntityInfo().getFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    String key = fields[i].getName();
                    Object obj = jsonObject.getValue(key);
                    String values = null;
                    if (obj != null) {
                        if (obj instanceof String)
                            values = obj.toString();
                        else if (obj instanceof Integer ||
                                obj instanceof Long ||
                                obj instanceof Number ||
                                obj instanceof Boolean ||
                                obj instanceof BigDecimal)
                            values = String.valueOf(obj);
                        else
                            values = JsonHelper.getInstance().toJson(obj);
                    }
                    if (values == null)
                        values = "";

                    //使用表单提交数据
                    formBuilder.add(key, values);
                }
            }
        }

        Request request = new Request.Builder().url(url + "/" + methodName + "/query")
                .post(formBuilder.build())
                .build();

        // A new client is built for each call, so no settings from the constructor (timeouts,
        // certificate or interceptor) apply here.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功
                final EntityBean bean = JsonHelper.getInstance().fromJson(response.body().string(), EntityBean.class);
                // Posting to handler moves the callbacks onto the handler's thread, normally the
                // main thread, so callers can update the UI directly.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bean == null) {
                                if (callback == null)
                                    return;
                                callback.onFailure(null, methodName, ResultState.Failure);
                            } else {
                                if (callback == null)
                                    return;
                                callback.onSuccess(null, methodName, bean);
                            }

                            callback.onComplete(null, methodName);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {//请求失败
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(null, methodName, ResultState.Failure);
                                callback.onComplete(null, methodName);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Form submission (type 1). params supplies request headers, and only its String values are
     * used.
     */
    public void postData(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, Map params, DataCallback callback) {

        request(1, tag, url, methodName, jsonObject, decode, null, null, null, params, null, callback);
    }

    /**
     * With the flag set, request() ignores the bean's field list and sends only its "encryData"
     * string as the single form field "bean".
     */
    public void postDataEncrypted(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, Map params, DataCallback callback) {
        encryptedBean = true;

        request(1, tag, url, methodName, jsonObject, decode, null, null, null, params, null, callback);
    }

    /**
     * Also adds the bean's "devicebean" string as a form field before "bean". Both flags are
     * cleared by the request() call that follows.
     */
    public void postDataWithDevice(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, Map params, DataCallback callback) {
        encryptedBean = true;
        sendDeviceBean = true;

        request(1, tag, url, methodName, jsonObject, decode, null, null, null, params, null, callback);
    }


    /**
     * Multipart submission (type 2). The bean's fields become text parts, and the file is added
     * under key with the media type parsed from fileType. No extra headers are sent.
     */
    public void uploadFile(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, final String key, File file, String fileType,
                           ProgressListener progressListener, DataCallback callback) {
        request(2, tag, url, methodName, jsonObject, decode, key, file, fileType, null, progressListener, callback);
    }

    private void request(int requestType, String tag, final String url, final String methodName, EntityBean jsonObject, boolean decode,
                         String key, File file, String fileType, Map params, final ProgressListener progressListener, final DataCallback callback) {
        // Copying the flags to locals and clearing them first means they apply to this call only,
        // even when it returns early. A later plain postData is therefore never sent encrypted.
        boolean encrypted = encryptedBean, withDevice = sendDeviceBean;
        encryptedBean = sendDeviceBean = false;
        if (this.context != null && NetworkUtils.getNetworkType(this.context) == 0) {
            if (callback != null) {
                callback.onFailure(tag, methodName, ResultState.NoNetWorks);
                callback.onComplete(tag, methodName);
            }

            if (showNetNotice)
                Toast.makeText(this.context, "没有网络连接", Toast.LENGTH_SHORT).show();

            return;
        }

        FormBody.Builder formBuilder = null;
        MultipartBody.Builder multipartBuilder = null;
        // Types 1 and 3 build a form body, and types 2 and 4 build a multipart body. Only one of
        // the two builders is non-null, and every later branch tests the same type values to pick
        // it.
        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
            formBuilder = new FormBody.Builder();
        } else if (requestType == 2 || requestType == 4) {
            multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }

        if (jsonObject != null) {
            //添加数据
            if (encrypted) {//添加加密后的数据
                if (withDevice) {
                    formBuilder.add("devicebean", jsonObject.getString("devicebean"));
                }
                formBuilder.add("bean", jsonObject.getString("encryData"));
            } else {
                EntityField[] fields = jsonObject.getEntityInfo().getFields();
                if (fields != null) {
                    for (int i = 0; i < fields.length; i++) {
                        String filed = fields[i].getName();
                        Object obj = jsonObject.getValue(filed);
                        String values = null;
                        if (obj != null) {
                            if (obj instanceof String) {
                                values = obj.toString();
                            } else if (obj instanceof Integer ||
                                    obj instanceof Long ||
                                    obj instanceof Number ||
                                    obj instanceof Boolean ||
                                    obj instanceof BigDecimal) {
                                values = String.valueOf(obj);
                            } else {
                                // Non-scalar values are serialized with the lazily created Gson
                                // here, while query() uses JsonHelper for the same case.
                                values = this.getGson().toJson(obj);
                            }
                        }
                        if (values == null)
                            values = "";

                        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
                            formBuilder.add(filed, values);
                        } else if (requestType == 2 || requestType == 4) {
                            multipartBuilder.addFormDataPart(filed, values);
                        }
                    }
                }
            }
        }

        /** 请求头设置 */
        Headers.Builder headers = new Headers.Builder();
        // Only entries whose value is a String become headers, and others are skipped. For
        // example, {"token":"abc", "n":1} adds just the header token: abc.
        if (params != null) {
            Set keys = params.keySet();
            if (keys != null) {
                for (String objKey : (Set<String>) keys) {
                    Object headValues = params.get(objKey);
                    if (headValues != null && headValues instanceof String) {
                        headers.add(objKey, (String) headValues);
                    }
                }
            }
        }

        Request request = null;
        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
            request = new Request.Builder().url(url + "/" + methodName + "/query")
                    .headers(headers.build())
                    .post(formBuilder.build())
                    .build();
        } else if (requestType == 2 || requestType == 4) {
            // A multipart request is built only when the file exists. Otherwise request stays null
            // and the call ends in the failure branch below.
            if (file != null && file.exists()) {
                multipartBuilder.addFormDataPart(key, file.getName(),
                        RequestBody.create(MediaType.parse(fileType), file));

                request = new Request.Builder().url(url + "/" + methodName + "/query")
                        .headers(headers.build())
                        .post(new ProgressRequestBody(multipartBuilder.build()) {
                            @Override
                            public void onProgress(long percent, long speeds, boolean isLast) {
                                if (progressListener != null)
                                    progressListener.onProgress(percent, speeds);
                            }
                        })
                        .build();
            }
        }

        // This is reached when the upload file is missing, or when requestType is none of 1 to 4.
        // The callbacks run synchronously on the caller's thread.
        if (request == null) {//要上传的文件不存在
            if (callback != null) {
                callback.onFailure(tag, methodName, ResultState.Failure);
                callback.onComplete(tag, methodName);
            }
            return;
        }

        //默认60秒
        OkHttpClient client = null;
        // With a certificate asset, the client trusts only the certificates read from it and keeps
        // the platform's default hostname verifier. Opening the asset needs a non-null context.
        if (certificateAsset != null && !certificateAsset.isEmpty()) {
            //单向验证
            try {
                AssetManager manager = this.context.getAssets();
                InputStream is = manager.open(certificateAsset);
                X509TrustManager trustManager = createTrustManager(is);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                SSLSocketFactory sf = sslContext.getSocketFactory();
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sf, trustManager)
                        .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build();
            } catch (Exception e) {
                // Any failure while opening the asset or setting up TLS, including a null context,
                // is reported synchronously as NoNetWorks, and no request is sent.
                e.printStackTrace();

                if (callback != null) {
                    callback.onFailure(tag, methodName, ResultState.NoNetWorks);
                    callback.onComplete(tag, methodName);
                }
                return;
            }
        } else {
            // Without a certificate asset, the client uses the system trust store, with the same
            // 60-second timeouts and session interceptor.
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(interceptor).build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功
                // As in query(), success depends only on whether the body parses into an
                // EntityBean.
                final EntityBean bean = JsonHelper.getInstance().fromJson(response.body().string(), EntityBean.class);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bean == null) {
                                if (callback == null)
                                    return;
                                callback.onFailure(tag, methodName, ResultState.Failure);
                            } else {
                                if (callback == null)
                                    return;
                                callback.onSuccess(tag, methodName, bean);
                            }

                            callback.onComplete(tag, methodName);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {//请求失败
                // Logs the transport error before posting Failure to the callback.
                Logger.error("LoadDataManager4", "onFailure: " + exception.getMessage());
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(tag, methodName, ResultState.Failure);
                                callback.onComplete(tag, methodName);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Created on first use and reused by every later request() call on this instance.
     */
    private Gson getGson() {
        if (this.gson == null)
            this.gson = new Gson();

        return this.gson;
    }
}
