/*
 * Starts the Weex host activity through a fluent chain: newBuilder() gives a Builder whose setters
 * write extras into one Intent, build() hands that same Intent object to a Request, and launch()
 * adds the remaining extras and starts the activity. Builder and Request share the Intent by
 * reference, so a setter called on the builder after build() still reaches the Intent that is
 * launched. launch() first stores the load type in preferences, then resolves the activity class
 * (which also writes the fixed server, version and provider extras), computes the bundle URL from
 * the optional bundle path, and finally starts the activity.
 */
package com.quarador.android.rf.pmbridge.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

import com.quarador.android.bbt.modulebase.config.PathConfig;
import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.bbt.modulemedia.utils.PackageUtils;
import com.quarador.android.util.PreferenceUtils;
import com.solmera.app.FirstQuaradorWeexActivity;

public final class WeexLauncher {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Owned by the builder and passed by reference to each Request it builds, so every extra
         * set here or in Request lands in the same Intent.
         */
        private final Intent intent = new Intent();

        Builder() {
        }

        public Builder setThemeColor(String hex) {
            intent.putExtra("themeColor", hex);
            return this;
        }

        public Builder setLogout(boolean bool) {
            intent.putExtra("logout", bool);
            return this;
        }

        /**
         * Read back by buildBundleUrl only when the request was created with useServiceUrl true.
         */
        public Builder setServiceUrl(@NonNull String url) {
            intent.putExtra("serviceUrl", url);
            return this;
        }

        /**
         * Always passes false, so a request built here loads its bundle from the relative "dist/"
         * prefix and never reads serviceUrl.
         */
        public Request build() {
            return new Request(this, false);
        }

        public static class Request {

            private final boolean useServiceUrl;
            private final Intent intent;
            /**
             * Null until setBundlePath is called; launch then falls back to the default page
             * "views/tabBar/Visitors.js".
             */
            private String bundlePath;

            /**
             * Writes the fixed Weex and app extras into the shared Intent as a side effect; both
             * branches of the debuggable check give the same activity class.
             */
            private Class<? extends Activity> resolveActivity(Context context) {
                intent.putExtra("weexBaseURLKey", ServerConfig.baseUrl);
                intent.putExtra("weexMethodNameKey", "restservices/StudioRest/studiov2_app_rest_searchLastVersion");
                intent.putExtra("weexParameterNameKey", "DLHY_WEEX");
                intent.putExtra("weexAppNameKey", "DLHY_WEEX");
                intent.putExtra("weexAssetZipVersionKey", 1);
                // The app's own update check, as a page's UtilModule.checkAppVersion runs it.
                intent.putExtra("appBaseURLKey", ServerConfig.apiUrl);
                intent.putExtra("appCurrentVersionKey", PackageUtils.getVersionCode(context));
                intent.putExtra("appMethodNameKey", "lbcp_getAppVersion");
                intent.putExtra("appParameterNameKey", "appname");
                intent.putExtra("nameKey", "BBT");
                intent.putExtra("authoritiesNameKey", PathConfig.fileProviderAuthority);
                return !isDebuggable(context)
                        ? FirstQuaradorWeexActivity.class
                        : FirstQuaradorWeexActivity.class;
            }

            /**
             * The path is appended right after a prefix that ends in "/". Example: with
             * useServiceUrl false and path "views/a.js" the result is "dist/views/a.js"; with true
             * and serviceUrl S it is S + "/LEAP/STUDYWeb/LFDEWEEX/dist/views/a.js".
             */
            private String buildBundleUrl(String path) {
                final StringBuilder sb = new StringBuilder(16);
                if (useServiceUrl) {
                    sb.append(intent.getStringExtra("serviceUrl"));
                    sb.append("/LEAP/STUDYWeb/LFDEWEEX/dist/");
                } else {
                    sb.append("dist/");
                }
                sb.append(path);
                return sb.toString();
            }

            /**
             * Tests FLAG_DEBUGGABLE in the application flags; any exception while reading them
             * leaves the result false.
             */
            private boolean isDebuggable(Context context) {
                boolean debuggable = false;
                try {
                    ApplicationInfo appinfo = context.getApplicationInfo();
                    debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
                } catch (Exception ignored) {
                }

                return debuggable;
            }

            Request(Builder builder, boolean useServiceUrl) {
                this.intent = builder.intent;
                this.useServiceUrl = useServiceUrl;
            }

            /**
             * A leading slash is rejected because buildBundleUrl already ends its prefix with "/",
             * so "/a.js" would give "dist//a.js". A null path throws NullPointerException from
             * startsWith.
             */
            public Request setBundlePath(String path) {
                if (path.startsWith("/")) {
                    throw new IllegalArgumentException("The path must not have /");
                }
                this.bundlePath = path;

                return this;
            }

            public void launch(Context context) {
                // Stores 1 for service-URL loading and 2 for local "dist/" loading under
                // "loadUrlTypeKey", before the activity starts.
                PreferenceUtils.putInt(context, "loadUrlTypeKey", useServiceUrl ? 1 : 2);
                // Must run before startActivity: besides choosing the class, it writes the fixed
                // extras into the shared Intent.
                @SuppressWarnings("unchecked") Class activityClass = resolveActivity(context);
                intent.putExtra("pagePath", useServiceUrl);
                String path = bundlePath == null ? "views/tabBar/Visitors.js" : bundlePath;
                String url = buildBundleUrl(path);
                intent.putExtra("bundleUrl", url);
                // Sets an explicit component, so the Intent goes only to the resolved activity
                // class inside this app.
                intent.setClass(context, activityClass);
                context.startActivity(intent);
            }

        }

    }

}
