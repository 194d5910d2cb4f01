package com.quarador.android.network.loader;

import android.content.res.AssetManager;
import android.widget.Toast;

import c.aa;
import c.ab;
import c.ac;
import c.q;
import c.s;
import c.v;
import c.w;
import c.x;

import com.alibaba.a.e;
import com.quarador.android.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * listener可为null
 *
 */
public class StringLoadDataManager extends BaseLoadDataManager {

    private static StringLoadDataManager instance;

    public StringLoadDataManager() {
        super();
    }

    public static StringLoadDataManager getInstance() {
        if (instance == null) {
            synchronized (StringLoadDataManager.class) {
                instance = new StringLoadDataManager();
            }
        }
        return instance;
    }

    public void postJson(String tag, String url, String methodName, String jsonValue, DataCallback callback) {
        request(1, tag, url, methodName, jsonValue, false, null, null, null, null, null, callback);
    }

    public void uploadFile(String tag, String url, String methodName, String jsonValue, boolean decode, final String key, File file, String fileType,
                           ProgressListener progressListener, DataCallback callback) {
        request(2, tag, url, methodName, jsonValue, decode, key, file, fileType, null, progressListener, callback);
    }

    private void request(int requestType, String tag, final String url, final String methodName, String json, boolean decode,
                         String key, File file, String fileType, Map params, final ProgressListener progressListener, final DataCallback callback) {
        if (this.context != null && NetworkUtils.getNetworkType(this.context) == 0) {
            if (callback != null) {
                callback.onFailure(tag, methodName, ResultState.NoNetWorks);
                callback.onComplete(tag, methodName);
            }

            if (showNetNotice)
                Toast.makeText(this.context, "没有网络连接", Toast.LENGTH_SHORT).show();

            return;
        }

        q.a_2 formBuilder = null;
        w.a_2 multipartBuilder = null;
        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
            formBuilder = new q.a_2();
        } else if (requestType == 2 || requestType == 4) {
            multipartBuilder = new w.a_2().a(w.e);
        }

        if (json != null) {
            //添加数据
            e inputObject = e.b(json);
            if (inputObject != null) {
                Set keys = inputObject.keySet();
                if (keys != null) {
                    for (Object objKey : keys) {
                        String fieldName = (String) objKey;
                        String filedValues = inputObject.j(fieldName);
                        if (filedValues == null)
                            filedValues = "";

                        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
                            formBuilder.a(fieldName, filedValues);
                        } else if (requestType == 2 || requestType == 4) {
                            multipartBuilder.a(fieldName, filedValues);
                        }
                    }
                }
            }
        }

        /** 请求头设置 */
        s.a_2 headers = new s.a_2();
        if (params != null) {
            Set keys = params.keySet();
            if (keys != null) {
                for (String objKey : (Set<String>) keys) {
                    Object headValues = params.get(objKey);
                    if (headValues != null && headValues instanceof String) {
                        headers.a(objKey, (String) headValues);
                    }
                }
            }
        }

        aa request = null;
        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
            request = new aa.a_2().a(url + "/" + methodName + "/query")
                    .a(headers.a())
                    .a(formBuilder.a())
                    .a();
        } else if (requestType == 2 || requestType == 4) {
            if (file != null && file.exists()) {
                multipartBuilder.a(key, file.getName(),
                        ab.a(v.a(fileType), file));

                request = new aa.a_2().a(url + "/" + methodName + "/query")
                        .a(headers.a())
                        .a(new ProgressRequestBody(multipartBuilder.a()) {
                            @Override
                            public void onProgress(long percent, long speeds, boolean isLast) {
                                if (progressListener != null)
                                    progressListener.onProgress(percent, speeds);
                            }
                        })
                        .a();
            }
        }

        //默认30秒
        x client = null;
        if (certificateAsset != null && !certificateAsset.isEmpty()) {
            //单向验证
            try {
                AssetManager manager = this.context.getAssets();
                InputStream is = manager.open(certificateAsset);
                X509TrustManager trustManager = createTrustManager(is);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                SSLSocketFactory sf = sslContext.getSocketFactory();
                client = new x.a_2()
                        .a(sf, trustManager)
                        .a(new AcceptAllHostnameVerifier())
                        .a(30, TimeUnit.SECONDS)
                        .b(30, TimeUnit.SECONDS)
                        .a();
            } catch (Exception e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onFailure(tag, methodName, ResultState.NoNetWorks);
                    callback.onComplete(tag, methodName);
                }
                return;
            }
        } else {
            client = new x.a_2()
                    .a(30, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .a();
        }

        client.a(request).a(new c.f() {
            @Override
            public void a(c.e call, ac response2) {//请求成功
                final String responseBody = response2.f().e();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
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
            public void a(c.e call, IOException exception) {//请求失败
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(null, methodName, ResultState.Failure);
                                callback.onComplete(tag, methodName);
                            }
                        }
                    });
                }
            }
        });
    }

}
