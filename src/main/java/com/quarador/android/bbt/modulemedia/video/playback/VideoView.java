/*
 * Display and player contract driven by VideoPresenter: it receives load results, ads, sign and
 * speed settings and check levels, and supplies the positions and duration used in study reports.
 */
package com.quarador.android.bbt.modulemedia.video.playback;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;

/**
 * 视频播放View
 */

public interface VideoView extends LoadingView {
    void showLoadFailed();

    void showSignControl(EntityBean signControl);

    void showAds(EntityBean ads, String cwUrl);

    void setDoubleSpeed(boolean isDoubleSpeed);

    void showCheckLevel(int level);

    void setVideoUrl(String cwUrl);

    void promptExercises();

    boolean isVideoReady();

    void saveRecord();

    int getLastSeekPosition();

    int getPlayPosition();

    int getDuration();
}
