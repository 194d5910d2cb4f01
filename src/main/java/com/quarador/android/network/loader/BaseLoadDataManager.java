/*
 * Holds the settings shared by the request managers and builds the certificate trust manager they
 * use for HTTPS. When a Context is given, the constructor replaces each field's in-code default
 * with the value stored in the "LoadDataManagerFatherName" preference file. Settings are read only
 * at that point, so values written to the file later are not seen by an existing instance. Without
 * a Context, only the defaults apply. Subclasses read context, handler, interceptor, showNetNotice
 * and certificateAsset while they build and dispatch requests, and call createTrustManager when a
 * certificate asset name is set. Results reach callers through DataCallback, ResultState and
 * ProgressListener.
 */
package com.quarador.android.network.loader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.json.JsonHelper;
import com.quarador.android.network.interceptor.SessionInterceptor;
import com.quarador.android.util.NamedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class BaseLoadDataManager {

    public Context context;
    public int requestType = 2;//提交的方式
    public boolean showNetNotice = false;//有无网络提示
    public int retryCount = 0;
    public HashMap<String, Object> attributes;
    public String cacheDir = null;
    public int mobileTimeout = 30000;
    public int wifiTimeout = 18000;
    public int connectTimeout = -1;
    public int socketTimeout = -1;
    /**
     * Created in the constructor with the constructing thread's Looper, so the manager must be
     * built on a thread that has one, normally the main thread. Subclasses post every asynchronous
     * callback through it, and when it is null those callbacks are not delivered.
     */
    public Handler handler = null;
    /**
     * Built with the same context, which may be null. LoadDataManager adds it to its clients in
     * request(); StringLoadDataManager never adds it.
     */
    public SessionInterceptor interceptor;
    public EntityBean loginInfoBean;
    public String appVersion;
    public String certificateAsset;
    /**
     * Both arrays stay null unless the constructor finds the matching comma-separated preference.
     */
    public String loginOutPaths[];
    public String sessionTimeOutPaths[];

    /**
     * 服务端返回的值，用于判断是否重新登录
     */
    public String restateValue = "restate";

    public String loginAgainClassPath = null;
    public String loginAgainClassPathKey = "loginAgainClassFullPathKey";

    /**
     * Delegates with a null context, so only handler, attributes and interceptor are created, and
     * every preference read is skipped.
     */
    public BaseLoadDataManager() {
        this(null);
    }

    public BaseLoadDataManager(Context context) {
        this.context = context;
        this.handler = new Handler();
        // Name of the preference file from which every setting below is read, always in
        // MODE_PRIVATE.
        final String FATHER_NAME = "LoadDataManagerFatherName";

        this.attributes = new HashMap<String, Object>();
        this.interceptor = new SessionInterceptor(context);

        if (context != null) {

            // The login bean is stored as JSON text and parsed only when present; otherwise
            // loginInfoBean stays null.
            String loginBean = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "loginInfoBeanKeyName", null);
            if (loginBean != null)
                this.loginInfoBean = JsonHelper.getInstance().fromJson(loginBean, EntityBean.class);

            this.appVersion = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "appVersionKeyName", null);

            // The field initializer already holds "restate", and the same value is the fallback
            // here, so an absent preference keeps it unchanged.
            this.restateValue = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "restateKey", "restate");
            // loginAgainClassPathKey is an instance field initializer, which runs before this
            // constructor body, so the key is already set when it is used here.
            this.loginAgainClassPath = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, loginAgainClassPathKey, null);

            this.requestType = NamedPreferenceUtils.getInt(FATHER_NAME, Context.MODE_PRIVATE, context, "requestTypeKeyName", 2);
            this.showNetNotice = NamedPreferenceUtils.getBoolean(FATHER_NAME, Context.MODE_PRIVATE, context, "showNetNoticeKeyName", false);

            /** 缓存文件存放目录 */
            this.cacheDir = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "cacheDicKeyName", Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName());
            /** 超时限制 */
            this.mobileTimeout = NamedPreferenceUtils.getInt(FATHER_NAME, Context.MODE_PRIVATE, context, "mobileTimeOutKeyName", 30000);
            this.wifiTimeout = NamedPreferenceUtils.getInt(FATHER_NAME, Context.MODE_PRIVATE, context, "wifiTimeOutKeyName", 18000);

            /** 设置连接超时时间，不设置使用默认值 */
            this.connectTimeout = NamedPreferenceUtils.getInt(FATHER_NAME, Context.MODE_PRIVATE, context, "conTimeOut", -1);
            /** 设置读写超时，不设置使用默认值 */
            this.socketTimeout = NamedPreferenceUtils.getInt(FATHER_NAME, Context.MODE_PRIVATE, context, "soTimeOut", -1);

            /** 证书文件名，在assets目录下面 */
            this.certificateAsset = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "cerNameKey", null);

            // The stored value is split on commas. For example, "a/out,b/exit" becomes {"a/out",
            // "b/exit"}.
            String loginOutPath = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "loginOutKeyName", null);
            if (loginOutPath != null)
                this.loginOutPaths = loginOutPath.split(",");

            String sessionTimeOutPath = NamedPreferenceUtils.getString(FATHER_NAME, Context.MODE_PRIVATE, context, "sessionTimeOutKeyName", null);
            if (sessionTimeOutPath != null)
                this.sessionTimeOutPaths = sessionTimeOutPath.split(",");
        }
    }

    /**
     * On every path in the subclasses, exactly one of onSuccess or onFailure is followed by
     * onComplete. Early failures, such as no network, a missing upload file or a certificate
     * error, are called synchronously on the caller's thread. Network results arrive through
     * handler.
     */
    public interface DataCallback {
        void onSuccess(String tag, String methodName, Object data);

        void onFailure(String tag, String methodName, ResultState state);

        void onComplete(String tag, String methodName);
    }

    /**
     * Receives the whole-number percentage from ProgressRequestBody, called on the thread that
     * writes the request body.
     */
    public interface ProgressListener {
        void onProgress(long percent, long speeds);
    }

    /**
     * In the shown code, NoNetWorks reports either missing connectivity or a failure to set up the
     * certificate. Failure covers transport errors, unusable response bodies and uploads whose
     * file does not exist.
     */
    public enum ResultState {
        NoNetWorks, LoginOut, Success, Failure
    }

    /**
     * load(null, password) initializes an empty in-memory keystore of the platform default type
     * without reading any stream. Because nothing is read, an IOException is treated as impossible
     * and rethrown as an AssertionError.
     */
    private KeyStore createKeyStore(char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Parses every X.509 certificate in the stream and stores each one as a trusted entry named by
     * its index ("0", "1", …). It then builds a TrustManagerFactory over that keystore, so the
     * resulting manager checks server chains against these certificates instead of the system
     * store.
     */
    public X509TrustManager createTrustManager(InputStream cer) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(cer);
        // A stream holding no certificates fails here. In the subclasses this reaches their catch
        // blocks and is reported as ResultState.NoNetWorks.
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }
        char[] password = "password".toCharArray();
        KeyStore keyStore = createKeyStore(password);
        int i = 0;
        for (Certificate certificate : certificates) {
            keyStore.setCertificateEntry(Integer.toString(i), certificate);
            i++;
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The default factory is expected to yield exactly one X509TrustManager. Any other result
        // raises IllegalStateException, which the subclasses also catch.
        if (trustManagers.length == 1 && (trustManagers[0] instanceof X509TrustManager)) {
            return (X509TrustManager) trustManagers[0];
        }
        throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
    }

    class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            return true;
        }
    }
}
