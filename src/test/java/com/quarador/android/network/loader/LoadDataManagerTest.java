/*
 * Sends requests through the shared LoadDataManager, once to the loopback server and once with no
 * network. The callback logs each event into one list, and each test compares the whole list. This
 * checks both the order of the events and the reply fields parsed into the EntityBean.
 */
package com.quarador.android.network.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadDataManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The one log both tests compare against, holding events in the order the callbacks ran.
     */
    private final List<String> calls = new ArrayList<>();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Success logs resultstate, appversion and remarks from the parsed reply; failure logs the
     * state's name; complete always logs last.
     */
    private BaseLoadDataManager.DataCallback record() {
        return new BaseLoadDataManager.DataCallback() {
            public void onSuccess(String tag, String method, Object data) {
                EntityBean reply = (EntityBean) data;
                calls.add("success " + reply.getInt("resultstate") + " " + reply.getString("appversion") + " " + reply.getString("remarks"));
            }

            public void onFailure(String tag, String method, BaseLoadDataManager.ResultState state) {
                calls.add("failure " + state);
            }

            public void onComplete(String tag, String method) {
                calls.add("complete");
            }
        };
    }

    @Test
    public void formPostGetsTheParsedReply() throws Exception {
        EntityBean bean = new EntityBean();
        bean.set("appname", "BBT");
        LoadDataManager.getInstance(context).postData(null, ServerConfig.apiUrl, "lbcp_getAppVersion", bean, false, null, record());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two entries mean both the success and the complete callback have run.
                return calls.size() == 2;
            }
        });
        // Complete follows success, and the reply fields arrive already parsed.
        assertEquals("[success 1 1 修复已知问题, complete]", calls.toString());
    }

    @Test
    public void withoutNetworkTheCallbackSaysNoNetworks() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No network info for either type means no network at all.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        EntityBean bean = new EntityBean();
        bean.set("encryData", "x");
        LoadDataManager.getInstance(context).postDataEncrypted(null, ServerConfig.apiUrl, "studyLogin", bean, false, null, record());
        // No wait is needed: both callbacks have already run before postDataEncrypted returns.
        assertEquals("[failure NoNetWorks, complete]", calls.toString());
    }
}
