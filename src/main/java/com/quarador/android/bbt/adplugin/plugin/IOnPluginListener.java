package com.quarador.android.bbt.adplugin.plugin;

import android.support.annotation.NonNull;

/**
 * 广告插件回调接口
 */

public interface IOnPluginListener
{
    /**
     * 跳转
     * */
    void jumpTarget(@NonNull String jumpPath, @NonNull String adName, @NonNull String adID);

    /**
     * plugin back
     * */
    void onPluginBack();

    /**
     * finish
     * */
    void onDetachedADPlugin();
}
