/*
 * Screen contract the audio presenter drives: it reads playback position and duration, and asks
 * the screen to play, toggle double speed and show hints.
 */
package com.quarador.android.bbt.modulemedia.audio;

import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;

public interface AudioView extends LoadingView {

    int getCurrentPosition();

    int getDuration();

    void playLesson(String url, String pageUrl, int position);

    void showUploadNotice(int type);

    void setDoubleSpeed(boolean isOpenDoubleSpeed);

    void showFinishHint();

    void showStudyFinished();
}
