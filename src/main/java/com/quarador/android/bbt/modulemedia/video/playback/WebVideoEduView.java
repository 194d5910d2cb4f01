/*
 * Lets the presenter drive the page: the view supplies video params and play positions, and
 * receives playback, sign-in data, prompts and page close.
 */
package com.quarador.android.bbt.modulemedia.video.playback;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;
import com.quarador.android.bbt.modulemedia.params.VideoParams;

public interface WebVideoEduView extends LoadingView {
    void setRecord(EntityBean bean);

    /**
     * The presenter passes true for hasCw only when the course is neither finished nor
     * video-passed.
     */
    void playCourse(String webUrl, String courseUrl, int position, boolean hasCw);

    void showQaDialog(boolean isCourse);

    void showTitle();

    void showLoadFailed();

    VideoParams getVideoParams();

    int getPlayPosition();

    int getMaxPosition();

    void closePage();

    void showPageContent();
}
