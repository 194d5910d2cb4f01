/*
 * Same request flow as LoadDataManager, but the fields come from a JSON string and the callback
 * receives the raw response text instead of a parsed bean. postJson sends the top-level JSON keys
 * as form fields, and uploadFile sends them as multipart parts together with a file. Clients use
 * 30-second timeouts and no session interceptor, and trust the asset certificate when one is set.
 * The singleton is always built without a context, so the network check, toast and certificate
 * branch only run if context and certificateAsset are assigned on it afterwards.
 */
package com.quarador.android.network.loader;

import android.content.res.AssetManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.quarador.android.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * listener可为null
 *
 */
public class StringLoadDataManager extends BaseLoadDataManager {

    /**
     * Created lazily by getInstance() and never replaced.
     */
    private static StringLoadDataManager instance;

    public StringLoadDataManager() {
        super();
    }

    /**
     * Always constructs with no context, so no preference settings are loaded.
     */
    public static StringLoadDataManager getInstance() {
        if (instance == null) {
            synchronized (StringLoadDataManager.class) {
                instance = new StringLoadDataManager();
            }
        }
        return instance;
    }

    /**
     * Form submission (type 1) with no extra headers.
     */
    public void postJson(String tag, String url, String methodName, String jsonValue, DataCallback callback) {
        request(1, tag, url, methodName, jsonValue, false, null, null, null, null, null, callback);
    }

    /**
     * Multipart submission (type 2). The JSON keys become text parts, and the file is added under
     * key with the media type parsed from fileType.
     */
    public void uploadFile(String tag, String url, String methodName, String jsonValue, boolean decode, final String key, File file, String fileType,
                           ProgressListener progressListener, DataCallback callback) {
        request(2, tag, url, methodName, jsonValue, decode, key, file, fileType, null, progressListener, callback);
    }

    private void request(int requestType, String tag, final String url, final String methodName, String json, boolean decode,
                         String key, File file, String fileType, Map params, final ProgressListener progressListener, final DataCallback callback) {
        // Without a context this check is skipped, and the request is attempted regardless of
        // connectivity.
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
        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
            formBuilder = new FormBody.Builder();
        } else if (requestType == 2 || requestType == 4) {
            multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }

        if (json != null) {
            //添加数据
            JSONObject inputObject = JSONObject.parseObject(json);
            if (inputObject != null) {
                Set keys = inputObject.keySet();
                if (keys != null) {
                    for (Object objKey : keys) {
                        String fieldName = (String) objKey;
                        String filedValues = inputObject.getString(fieldName);
                        if (filedValues == null)
                            filedValues = "";

                        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
                            formBuilder.add(fieldName, filedValues);
                        } else if (requestType == 2 || requestType == 4) {
                            multipartBuilder.addFormDataPart(fieldName, filedValues);
                        }
                    }
                }
            }
        }

        /** 请求头设置 */
        Headers.Builder headers = new Headers.Builder();
        // Only String header values are added, as in LoadDataManager.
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
            // A missing file leaves request null, and the call then fails in the branch below.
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

        // This is reached when the upload file is missing or requestType is outside 1 to 4. The
        // callbacks run synchronously.
        if (request == null) {//要上传的文件不存在
            if (callback != null) {
                callback.onFailure(tag, methodName, ResultState.Failure);
                callback.onComplete(tag, methodName);
            }
            return;
        }

        //默认30秒
        OkHttpClient client = null;
        // Trusts only the certificates in the asset, with the default hostname verifier. Unlike
        // LoadDataManager, no interceptor is added on either branch.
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
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            } catch (Exception e) {
                // A failure to read the asset or to build the TLS context is reported as
                // NoNetWorks, and no request is sent.
                e.printStackTrace();

                if (callback != null) {
                    callback.onFailure(tag, methodName, ResultState.NoNetWorks);
                    callback.onComplete(tag, methodName);
                }
                return;
            }
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功
                // The body is read as text on OkHttp's background thread. Any non-empty text
                // counts as success, whatever the HTTP status code.
                final String responseBody = response.body().string();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty body is reported as Failure, and onComplete still follows.
                            if (responseBody == null || responseBody.isEmpty()) {
                                if (callback == null)
                                    return;
                                callback.onFailure(tag, methodName, ResultState.Failure);
                            } else {
                                if (callback == null)
                                    return;
                                callback.onSuccess(tag, methodName, responseBody);
                            }

                            callback.onComplete(tag, methodName);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {//请求失败
                // Transport errors are posted to handler as Failure, without being logged.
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

}
