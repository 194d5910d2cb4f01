/*
 * Shows a PDF courseware item and reports study progress. Its parameters come from the launching
 * intent, or from saved state, before the layout is chosen. onBeforeCreate wires up the PDF view
 * and a control overlay, then asks the presenter to load the document. The presenter answers
 * through the PdfView methods with loading, failure, the stream to render, ads and pass state.
 * Reading past 80% of the pages submits a study record once; an upload failure or a passed study
 * clears that flag. The control view shows fetch state, the progress bar covers parsing, and
 * finish() always tears the presenter down.
 */
package com.quarador.android.bbt.modulemedia.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.adplugin.params.AdParams;
import com.quarador.android.bbt.adplugin.plugin.IOnPluginListener;
import com.quarador.android.bbt.adplugin.plugin.VideoADPlugin;
import com.quarador.android.bbt.adplugin.plugin.base.ADPlugin;
import com.quarador.android.bbt.modulebase.base.PresenterActivity;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.bbweb.BbWebActivity2;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.dialog.CourseFinishDialog;
import com.quarador.android.bbt.modulemedia.dialog.UploadDialog;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.pdf.controller.PdfControlView;

import java.io.InputStream;

public class PDFViewActivity extends PresenterActivity<PdfPresenter> implements OnErrorListener, OnLoadCompleteListener, OnPageChangeListener, OnRenderListener, CourseFinishDialog.ExerciseListener, UploadDialog.UploadListener, PdfControlView.PdfControlListener, PdfView
{
        private PDFView pdfView;
        private ProgressBar progressBar;
        private VideoParams videoParams;
        private UploadDialog uploadDialog;
        private CourseFinishDialog finishDialog;
        /**
         * Set once a record has been submitted in this session, so that onPageChanged does not
         * submit again on every later page. showUploadError and showStudyPassed clear it.
         */
        private boolean pageReported;
        private PdfControlView controlView;
        /**
         * Callbacks from the ad plugin. A click opens the target URL in BbWebActivity2, detaching
         * restores the study-state display, and back from the plugin closes this screen.
         */
        private final IOnPluginListener pluginListener = new IOnPluginListener()
        {
                @Override
                public void jumpTarget(String target, String adId, String targetType)
                {
                        // Only target is used. adId and targetType are ignored here.
                        WebParams params = new WebParams();
                        params.url = target;
                        Intent intent = new Intent(PDFViewActivity.this, BbWebActivity2.class);
                        intent.putExtra("web_extra_params", params);
                        startActivity(intent);
                }

                @Override
                public void onDetachedADPlugin()
                {
                        if(presenter != null)
                        {
                                presenter.showVideoState(videoParams);
                        }
                }

                @Override
                public void onPluginBack()
                {
                        finish();
                }
        };

        /**
         * Called from onDestroy so that no dialog outlives the window.
         */
        private void dismissDialogs()
        {
                dismissFinishDialog();
                dismissUploadDialog();
        }

        private void readIntentParams()
        {
                // onSaveInstanceState uses the same key, so restoreParams finds the value after
                // the activity is recreated.
                videoParams = getIntent().getParcelableExtra("video_extra_params");
        }

        /**
         * true registers this activity for control callbacks. false removes it, so no callbacks
         * arrive during or after onDestroy.
         */
        private void setControlListener(boolean flag)
        {
                if(controlView != null)
                {
                        controlView.setListener(flag ? this : null);
                }
        }

        private void restoreParams(Bundle savedInstanceState)
        {
                videoParams = savedInstanceState.getParcelable("video_extra_params");
        }

        /**
         * This bar covers parsing and rendering of the PDF. The fetch stage is shown by
         * controlView.setLoading instead.
         */
        private void setLoading(boolean loading)
        {
                if(progressBar != null)
                {
                        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
        }

        private void showCwidName()
        {
                if(videoParams != null && controlView != null)
                {
                        controlView.setTitle(videoParams.cwidName);
                }
        }

        /**
         * Any earlier finish dialog is dismissed first, so only one is tracked at a time.
         * videoParams must be non-null here.
         */
        private void showFinishDialog()
        {
                dismissFinishDialog();
                finishDialog = new CourseFinishDialog(this);
                finishDialog.setCourse(videoParams.finished);
                finishDialog.setListener(this);
                finishDialog.show();
        }

        private void showUploadDialog()
        {
                dismissUploadDialog();
                uploadDialog = new UploadDialog(this);
                uploadDialog.setType(1);
                uploadDialog.setListener(this);
                uploadDialog.show();
        }

        /**
         * The field is cleared only when the dialog was showing. A dialog that is already hidden
         * keeps its reference until the next show replaces it.
         */
        private void dismissFinishDialog()
        {
                if(finishDialog != null && finishDialog.isShowing())
                {
                        finishDialog.dismiss();
                        finishDialog = null;
                }
        }

        private void dismissUploadDialog()
        {
                if(uploadDialog != null && uploadDialog.isShowing())
                {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                }
        }

        /**
         * This runs before onBeforeCreate, which is why the params are read here. A null bundle
         * means a fresh start, so the intent supplies them; otherwise the saved copy is used.
         */
        @Override
        public int getLayoutId(@Nullable Bundle bundle)
        {
                if(bundle == null)
                {
                        readIntentParams();
                } else
                {
                        restoreParams(bundle);
                }
                return R.layout.modulestudy_activity_pdf_view;
        }

        /**
         * The control view is created and listening before loadVideo, so presenter callbacks such
         * as showLoading or playVideo already find it.
         */
        @Override
        public void onBeforeCreate()
        {
                pdfView = findViewById(R.id.modulestudy_pdfview);
                controlView = new PdfControlView(this);
                controlView.attach(pdfView);
                progressBar = findViewById(R.id.modulestudy_pb_parse_pdf);
                setControlListener(true);
                presenter.loadVideo(videoParams);
                showCwidName();
        }

        @Override
        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight)
        {
                Logger.error("PDFViewActivity", "nbPages: " + nbPages + " pageWidth: " + pageWidth);
        }

        /**
         * Reports at most once per session, never for pre-study items, and expects videoParams to
         * be non-null.
         */
        @Override
        public void onPageChanged(int page, int pageCount)
        {
                Logger.error("PDFViewActivity", "page: " + page + "  " + pageCount);
                if(controlView != null)
                {
                        controlView.setPageInfo(page, pageCount);
                }
                if(!pageReported)
                {
                        if(videoParams.isPrestudy)
                        {
                                return;
                        }
                        // The threshold is the page count times 0.8, truncated. With 10 pages it
                        // is 8, so page 8 or later submits. With 3 pages, (int) 2.4 gives 2. With
                        // 1 page it is 0, so the very first callback submits.
                        if(page >= (int) (pageCount * 0.8D))
                        {
                                presenter.submitRecord(videoParams);
                                // The flag is set right after submitting, so later page changes do
                                // not send again while the upload is in flight.
                                pageReported = true;
                        }
                }
        }

        @Override
        public void showAds(EntityBean adBean)
        {
                // Attaches the ad overlay over the PDF view, with pluginListener receiving its
                // callbacks.
                ADPlugin.attachAdPlugin(VideoADPlugin.class, this, AdParams.createAdParams(pdfView, pluginListener, adBean));
        }

        /**
         * Does nothing once the activity is finishing. Otherwise it swaps the control view's fetch
         * indicator for the progress bar, which stays up until loadComplete or onError. This
         * activity receives the load, error, page and render callbacks.
         */
        @Override
        public void playVideo(InputStream source)
        {
                if(isFinishing())
                {
                        return;
                }
                if(controlView != null)
                {
                        controlView.setLoading(false);
                }
                if(pdfView != null)
                {
                        pdfView.fromStream(source)
                            .enableSwipe(true)
                            .onLoad(this)
                            .onError(this)
                            .onPageChange(this)
                            .onRender(this)
                            .load();
                        setLoading(true);
                }
        }

        @Override
        public void showPassState(boolean finished, boolean videoPass)
        {
                if(controlView != null)
                {
                        controlView.setPassHint(finished, videoPass);
                }
        }

        @Override
        public void loadComplete(int nbPages)
        {
                Logger.error("PDFViewActivity", "loadComplete");
                setLoading(false);
        }

        @Override
        public void onError(Throwable t)
        {
                // The library's message is appended to the localized failure text, so a null
                // message would show as "null".
                String errorInfo = ResourceUtils.getString(R.string.modulestudy_string_pdf_render_failed) + t.getMessage();
                ToastUtils.showText(errorInfo);
                setLoading(false);
        }

        /**
         * Skipped while finishing. Otherwise the failure is shown inside the control overlay with
         * a fixed message.
         */
        @Override
        public void showLoadFailed()
        {
                if(isFinishing())
                {
                        return;
                }
                if(controlView != null)
                {
                        controlView.showError(true, "加载出错了，请稍后再试...");
                }
        }

        /**
         * While the presenter fetches, the overlay's indicator is turned on and the parse bar off,
         * so only one indicator is visible at a time.
         */
        @Override
        public void showLoading()
        {
                if(controlView != null)
                {
                        controlView.setLoading(true);
                }
                setLoading(false);
        }

        /**
         * Every exit path goes through here: back, plugin back, go-back and the exercise button.
         * That guarantees the presenter is released before the activity finishes.
         */
        @Override
        public void finish()
        {
                presenter.onDestroy();
                super.finish();
        }

        @Override
        public void showCourseFinishDialog()
        {
                showFinishDialog();
        }

        @Override
        public void onBack()
        {
                finish();
        }

        @Override
        public void onCatalog()
        {
        }

        /**
         * Reloads only when checkNetwork passes, using the same loadVideo call as at creation.
         */
        @Override
        public void onRetry()
        {
                if(checkNetwork())
                {
                        presenter.loadVideo(videoParams);
                }
        }

        /**
         * Shows the upload dialog and clears pageReported, so the next page change can submit
         * again. onCommit from the dialog also resubmits directly.
         */
        @Override
        public void showUploadError()
        {
                if(isFinishing())
                {
                        return;
                }
                showUploadDialog();
                pageReported = false;
        }

        /**
         * After a pass, the presenter refreshes the display from videoParams and the flag is
         * cleared. The hint uses videoParams.finished and videoPass as they stand at that moment.
         */
        @Override
        public void showStudyPassed()
        {
                if(isFinishing())
                {
                        return;
                }
                if(videoParams != null)
                {
                        presenter.showVideoState(videoParams);
                        pageReported = false;
                        if(controlView != null)
                        {
                                controlView.setPassHint(videoParams.finished, videoParams.videoPass);
                        }
                }
        }

        /**
         * The listener is removed first, so the control view sends nothing back during teardown.
         * After that the PDF view is recycled, the control view released and the dialogs closed.
         */
        @Override
        protected void onDestroy()
        {
                super.onDestroy();
                setControlListener(false);
                if(pdfView != null)
                {
                        pdfView.recycle();
                }
                if(controlView != null)
                {
                        controlView.release();
                }
                dismissDialogs();
        }

        /**
         * Saved under the same key as the intent extra, which getLayoutId reads back after
         * recreation.
         */
        @Override
        public void onSaveInstanceState(Bundle outState)
        {
                super.onSaveInstanceState(outState);
                outState.putParcelable("video_extra_params", videoParams);
        }

        @Override
        public void onCommit()
        {
                presenter.submitRecord(videoParams);
        }

        @Override
        public void onGoBack()
        {
                finish();
        }

        /**
         * Starts sending the exercises before the screen closes, and does nothing if the activity
         * is already finishing.
         */
        @Override
        public void onDoExercise()
        {
                if(isFinishing())
                {
                        return;
                }
                presenter.sendAfterClassExercises();
                finish();
        }
}
