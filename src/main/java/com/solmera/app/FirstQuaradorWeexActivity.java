/*
 * Reads launch settings from its intent into fields and saves some of them to preferences. It then
 * asks for permission to write to external storage. Once that permission is granted, it runs a
 * version check for a resource package, using the server settings taken from the intent. When the
 * check finishes, it saves the first-install flag as false and reloads the page.
 */
package com.solmera.app;

import android.Manifest;
import android.os.Bundle;

import com.quarador.android.checkVersion.VersionChecker;
import com.quarador.android.util.PreferenceUtils;

public class FirstQuaradorWeexActivity extends QuaradorWeexActivity {

    private String name;

    /** 资源包版本号 */
    private int weexAssetZipVersion;

    private String weexBaseURL;

    private String weexMethodName;

    private String weexParameterName;

    private String appBaseURL;

    private int appCurrentVersion;

    private String appMethodName;

    private String appParameterName;

    private int appMark;

    private String authoritiesName;

    private String weexAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app base URL, version, method, parameter, name and authorities values are also
        // written to preferences, so they outlast this activity. The mark and the weex values live
        // only in fields. Missing int extras default to 1 for the app version and mark, and to 0
        // for the asset zip version.
        appBaseURL = getIntent().getStringExtra("appBaseURLKey");
        PreferenceUtils.putString(this, "appBaseURLKey", appBaseURL);
        appCurrentVersion = getIntent().getIntExtra("appCurrentVersionKey", 1);
        PreferenceUtils.putInt(this, "appCurrentVersionKey", appCurrentVersion);
        appMethodName = getIntent().getStringExtra("appMethodNameKey");
        PreferenceUtils.putString(this, "appMethodNameKey", appMethodName);
        appParameterName = getIntent().getStringExtra("appParameterNameKey");
        PreferenceUtils.putString(this, "appParameterNameKey", appParameterName);
        name = getIntent().getStringExtra("nameKey");
        PreferenceUtils.putString(this, "nameKey", name);
        appMark = getIntent().getIntExtra("appMarkKey", 1);
        authoritiesName = getIntent().getStringExtra("authoritiesNameKey");
        PreferenceUtils.putString(this, "authoritiesNameKey", authoritiesName);
        weexBaseURL = getIntent().getStringExtra("weexBaseURLKey");
        weexMethodName = getIntent().getStringExtra("weexMethodNameKey");
        weexParameterName = getIntent().getStringExtra("weexParameterNameKey");
        weexAppName = getIntent().getStringExtra("weexAppNameKey");
        weexAssetZipVersion = getIntent().getIntExtra("weexAssetZipVersionKey", 0);

        // The version check starts only from the granted callback, so no check or reload happens
        // unless storage permission is granted.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "请开启存储权限",  new PermissionCallback() {
            @Override
            public void onGranted() {
                applyStatusBarStyle();
            }
        });
    }
    /**
     * Builds a VersionChecker from the weex fields set in onCreate and starts it, so it relies on
     * those fields being read first.
     */
    private void applyStatusBarStyle() {
        VersionChecker versionChecker = new VersionChecker(this);
        versionChecker.setCallback(new VersionChecker.FinishCallback() {
            @Override
            public void onFinished() {
                // The flag is saved before reloadPage runs, so the reloaded page already sees it
                // as false.
                PreferenceUtils.putBoolean(FirstQuaradorWeexActivity.this,"FirstInstallAppKey",false);
                reloadPage();
            }
        });
        versionChecker.setBaseUrl(weexBaseURL);
        versionChecker.setApiMethod(weexMethodName);
        // The weex parameter name is passed as the app name, and the weex app name is passed as
        // the resource name.
        versionChecker.setAppName(weexParameterName);
        versionChecker.setResourceName(weexAppName);
        versionChecker.setLatestVersion(weexAssetZipVersion);
        versionChecker.startCheck();
    }
}
