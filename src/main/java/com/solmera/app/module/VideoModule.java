/*
 * Starts video playback from script by sending an implicit intent that carries the url and title
 * as extras. A null or empty url is ignored.
 */
package com.solmera.app.module;

import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class VideoModule extends WXModule {

    @JSMethod(uiThread = true)
    public void playeVideo(String videoUrl, String videoTitle) {

        if (videoUrl == null || videoUrl.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // Uses an implicit action, which VideoPlayActivity declares.
        intent.setAction("com.quarador.weex.stander.videoActivity");
        // The receiving activity must read these same key names; videoTitle is passed along even
        // when it is null.
        intent.putExtra("videoUrlKey", videoUrl);
        intent.putExtra("videoTitleKey", videoTitle);
        mWXSDKInstance.getContext().startActivity(intent);
    }

}
