/*
 * OkHttp interceptor that keeps one cookie string per instance. It adds that string as the Cookie
 * header on each request and merges the reply's Set-Cookie values into it by cookie name. It
 * clears the string after any request whose path matches a configured logout or time-out path.
 * Those paths are read from named preferences on every request, so changes take effect without a
 * new interceptor.
 */
package com.quarador.android.network.interceptor;

import android.content.Context;

import com.quarador.android.util.NamedPreferenceUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the server session: the cookies a reply sets go with every later request, and are dropped
 * after a request to one of the login-out or session-time-out paths named in the loader's settings
 * (comma-separated, like BaseLoadDataManager reads them).
 */
public class SessionInterceptor implements Interceptor {
    private final Context context;
    /**
     * Cookie header value in "name=value; name=value" form. It is null before any reply sets a
     * cookie and after the session ends.
     */
    private String cookie;

    public SessionInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (cookie != null) {
            request = request.newBuilder().header("Cookie", cookie).build();
        }
        Response response = chain.proceed(request);
        List<String> cookies = response.headers("Set-Cookie");
        if (!cookies.isEmpty()) {
            // Insertion-ordered map keyed by cookie name: old pairs go in first and new ones
            // overwrite them in place. For example, "a=1; b=2" plus Set-Cookie "b=3; Path=/" gives
            // "a=1; b=3".
            Map<String, String> jar = new LinkedHashMap<>();
            if (cookie != null) {
                for (String c : cookie.split("; ")) {
                    jar.put(c.split("=", 2)[0].trim(), c);
                }
            }
            for (String c : cookies) {
                // Only the name=value part before the first ';' is kept, so attributes such as
                // Path or Expires are dropped.
                String pair = c.split(";", 2)[0].trim();
                jar.put(pair.split("=", 2)[0].trim(), pair);
            }
            StringBuilder sb = new StringBuilder();
            for (String c : jar.values()) {
                sb.append(sb.length() == 0 ? "" : "; ").append(c);
            }
            cookie = sb.toString();
        }
        // Clearing runs after the merge, so cookies set by the logout reply itself are dropped
        // too.
        String path = request.url().encodedPath();
        if (endsSession(path, "loginOutKeyName") || endsSession(path, "sessionTimeOutKeyName")) {
            cookie = null;
        }
        return response;
    }

    private boolean endsSession(String path, String key) {
        // A null context, or a setting that is missing, means no path ends the session.
        String paths = context == null ? null
                : NamedPreferenceUtils.getString("LoadDataManagerFatherName", Context.MODE_PRIVATE, context, key, null);
        if (paths != null) {
            for (String p : paths.split(",")) {
                // This is a substring match on the encoded path; empty items left by stray commas
                // are skipped.
                if (!p.isEmpty() && path.contains(p)) {
                    return true;
                }
            }
        }
        return false;
    }
}
