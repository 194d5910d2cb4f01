/*
 * Callbacks PdfPresenter uses to drive the PDF screen: study and pass state, ads, upload errors,
 * and playVideo, which receives an already opened PDF stream from a local file or a download.
 */
package com.quarador.android.bbt.modulemedia.pdf;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;

import java.io.InputStream;

/**
 * View contract driven by PdfPresenter; showLoadFailed shows the failure state.
 */
public interface PdfView extends LoadingView {

	void showUploadError();

	void showStudyPassed();

	void showCourseFinishDialog();

	void showAds(EntityBean result);

	void showPassState(boolean isfinish, boolean isvideopass);

	void playVideo(InputStream stream);

	void showLoadFailed();

}
