/*
 * Sends the study login request and reports the outcome to the AuthListener. login() stores the
 * application context, which doLogin() needs to build the device info and the encrypted
 * parameters; both are then posted under the method name "studyLogin". A resultstate of 1 counts
 * as success, while any other state or a transport failure calls onLoginFailed.
 */
package com.quarador.android.rf.pmbridge.weex.login;

import android.content.Context;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.rf.request.RequestHelper;

public final class LoginRequester {

    private final AuthClient.AuthParams authParams;
    private final AuthClient.AuthListener listener;
    private final String serviceUrl;

    /**
     * Set by login() just before doLogin() reads it, and null until then.
     */
    private Context context;

    LoginRequester(AuthClient.AuthParams authParams, AuthClient.AuthListener listener, String serviceUrlPrefix) {
        this.authParams = authParams;
        this.listener = listener;
        // For example, prefix P becomes "P/restservices/api".
        this.serviceUrl =  serviceUrlPrefix + "/restservices/api";
    }

    private void doLogin() {
        EntityBean entityBean = new EntityBean();
        entityBean.set("devicebean", authParams.getDeviceInfo(context));
        entityBean.set("encryData", authParams.getEncryptedData(context));

        RequestHelper.post(serviceUrl, "studyLogin", entityBean, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onComplete(String s, String s1) {

            }

            @Override
            public void onSuccess(String s, String s1, Object o) {
                EntityBean res = (EntityBean) o;
                // A response without "resultstate" reads as 0, a failure.
                final Integer resultstate = res.getInt("resultstate");
                if (resultstate == 1) {
                    listener.onLoginSuccess();
                } else {
                    final String resultdesc = res.getString("resultdesc");
                    listener.onLoginFailed(resultdesc);
                }
            }

            @Override
            public void onFailure(String s, String s1, BaseLoadDataManager.ResultState resultState) {
                // Transport failures pass the fixed description "unknow" instead of a server
                // message.
                listener.onLoginFailed("unknow");
            }
        });
    }

    public void login(Context context) {
        this.context = context.getApplicationContext();
        doLogin();
    }

}
