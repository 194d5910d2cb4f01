// Stand-in for the Weex SDK's WXSDKInstance (the Weex engine is not rebuilt): one page. Rendering reads the
// bundle the host names and reports a view showing its text, or the exception; it runs no JavaScript. A page's
// module calls go through callModuleMethod, which converts the arguments as the engine does; global events
// fired at the page are kept, since no script listens for them.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {

    private static int lastId = 0;

    private final Context context;
    private final String instanceId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> globalEvents = new HashMap<>();
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(++lastId);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    /**
     * The options, jsonInitData and flag arguments are ignored in this stub, whereas Weex hands
     * them to the page's script. The stub also reads the URL on the calling thread, whereas Weex
     * downloads the bundle in the background through its HTTP adapter.
     */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (!WXSDKEngine.isInitialized()) {
            report(null, "wx_sdk_not_init", "Weex SDK is not initialized");
            return;
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            TextView view = new TextView(context);
            view.setText(out.toString("UTF-8"));
            report(view, null, null);
        } catch (Exception e) {
            report(null, "wx_render_error", pageName + ": " + e);
        }
    }

    private void report(final TextView view, final String errCode, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (renderListener == null) {
                    return;
                }
                if (view != null) {
                    renderListener.onViewCreated(WXSDKInstance.this, view);
                } else {
                    renderListener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEvents.put(eventName, params == null ? null : new HashMap<>(params));
    }

    /** The params of the last global event of that name fired at this page, or null. */
    public Map<String, Object> getGlobalEventParams(String eventName) {
        return globalEvents.get(eventName);
    }

    /** The module of a registered name bound to this page, made on the first call as the engine does. */
    public WXModule getModule(String moduleName) throws WXException {
        WXModule module = modules.get(moduleName);
        if (module == null) {
            module = WXSDKEngine.createModule(moduleName, this);
            modules.put(moduleName, module);
        }
        return module;
    }

    /** Calls a module's @JSMethod as a page does, converting each argument to the parameter's type. */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) throws WXException {
        WXModule module = getModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getAnnotation(JSMethod.class) == null || !method.getName().equals(methodName)
                    || types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i], types[i]);
            }
            try {
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : module, values);
            } catch (InvocationTargetException e) {
                throw new WXException(moduleName + "." + methodName + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new WXException(moduleName + "." + methodName + ": " + e);
            }
        }
        throw new WXException("No method " + moduleName + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = value instanceof String ? (String) value : JSON.toJSONString(value);
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == List.class) {
            return JSON.parseArray(text, String.class);
        } else if (type == Map.class) {
            return JSON.parseObject(text);
        }
        return value;
    }

    public void onActivityCreate() {
        for (WXModule module : modules.values()) {
            module.onActivityCreate();
        }
    }

    /**
     * The stub only drops the modules, pending posts and listener, whereas Weex's
     * onActivityDestroy also destroys the page instance and its views.
     */
    public void onActivityDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        modules.clear();
        renderListener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
