package com.quarador.android.network.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.Toast;

import c.aa;
import c.ab;
import c.ac;
import c.e;
import c.q;
import c.s;
import c.v;
import c.w;
import c.x;

import com.a.a.f;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityField;
import com.quarador.LEAP.Base.Util.JsonHelper;
import com.quarador.android.network.AppLogger;
import com.quarador.android.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class LoadDataManager extends BaseLoadDataManager {

    private static LoadDataManager instance;

    private f gson;
    private boolean encryptedBean;
    private boolean sendDeviceBean;

    public LoadDataManager() {
        super();
    }

    public LoadDataManager(Context context) {
        super(context);

        this.context = context;
    }

    public static LoadDataManager getInstance() {
        if (instance == null) {
            synchronized (LoadDataManager.class) {
                instance = new LoadDataManager();
            }
        }
        return instance;
    }

    public static LoadDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoadDataManager.class) {
                instance = new LoadDataManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 以表单方式提交实体数据，返回结果解析为EntityBean
     */
    public void query(String url, String methodName, EntityBean jsonObject, DataCallback callback) {
        if (this.context != null && NetworkUtils.getNetworkType(this.context) == 0) {
            if (callback != null) {
                callback.onFailure(null, methodName, ResultState.NoNetWorks);
                callback.onComplete(null, methodName);
            }

            if (showNetNotice)
                Toast.makeText(this.context, "没有网络连接", Toast.LENGTH_SHORT).show();

            return;
        }
        q.a_2 formBuilder = new q.a_2();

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
                    formBuilder.a(key, values);
                }
            }
        }

        aa request = new aa.a_2().a(url + "/" + methodName + "/query")
                .a(formBuilder.a())
                .a();

        x client = new x();
        client.y()
                .a(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .a();

        client.a(request).a(new c.f() {
            @Override
            public void a(e call, ac response) {
                //请求成功
                final EntityBean bean = (EntityBean) JsonHelper.getInstance().fromJson(response.f().e(), EntityBean.class);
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
            public void a(e call, IOException exception) {//请求失败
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

    public void postData(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, Map params, DataCallback callback) {

        request(1, tag, url, methodName, jsonObject, decode, null, null, null, params, null, callback);
    }

    public void postDataEncrypted(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, Map params, DataCallback callback) {
        encryptedBean = true;

        request(1, tag, url, methodName, jsonObject, decode, null, null, null, params, null, callback);
    }

    public void postDataWithDevice(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, Map params, DataCallback callback) {
        encryptedBean = true;
        sendDeviceBean = true;

        request(1, tag, url, methodName, jsonObject, decode, null, null, null, params, null, callback);
    }


    public void uploadFile(String tag, String url, String methodName, EntityBean jsonObject, boolean decode, final String key, File file, String fileType,
                           ProgressListener progressListener, DataCallback callback) {
        request(2, tag, url, methodName, jsonObject, decode, key, file, fileType, null, progressListener, callback);
    }

    private void request(int requestType, String tag, final String url, final String methodName, EntityBean jsonObject, boolean decode,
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

        if (jsonObject != null) {
            //添加数据
            if (encryptedBean) {//添加加密后的数据
                encryptedBean = false;
                if (sendDeviceBean) {
                    sendDeviceBean = false;
                    formBuilder.a("devicebean", jsonObject.getString("devicebean"));
                }
                formBuilder.a("bean", jsonObject.getString("encryData"));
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
                                values = this.getGson().a(obj);
                            }
                        }
                        if (values == null)
                            values = "";

                        if (requestType == 1 || requestType == 3) {//默认是使用表单提交数据
                            formBuilder.a(filed, values);
                        } else if (requestType == 2 || requestType == 4) {
                            multipartBuilder.a(filed, values);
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

        //默认60秒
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
                        .a(60, TimeUnit.SECONDS)
                        .b(60, TimeUnit.SECONDS)
                        .a(interceptor)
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
                    .a(60, TimeUnit.SECONDS)
                    .b(60, TimeUnit.SECONDS)
                    .a(interceptor).a();
        }

        client.a(request).a(new c.f() {
            @Override
            public void a(e call, ac response2) {//请求成功
                final EntityBean bean = (EntityBean) JsonHelper.getInstance().fromJson(response2.f().e(), EntityBean.class);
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
                                callback.onSuccess(tag, methodName, bean);
                            }

                            callback.onComplete(tag, methodName);
                        }
                    });
                }
            }

            @Override
            public void a(e call, IOException exception) {//请求失败
                AppLogger.log("LoadDataManager4", "onFailure: " + exception.getMessage());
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

    private f getGson() {
        if (this.gson == null)
            this.gson = new f();

        return this.gson;
    }
}
