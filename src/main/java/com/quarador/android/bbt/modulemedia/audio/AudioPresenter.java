/*
 * Runs the study flow for an audio lesson. loadStudyInfo keeps the given VideoParams and asks the
 * model for the lesson record. On success, applyStudyInfo copies the server flags into those
 * params and tells the view to play from the saved position. startStudy and pauseStudy drive a
 * DefendStudy controller that is created lazily with this presenter as its listener. getReport
 * builds a study record from the params and the view's playback position, and onResult marks the
 * lesson done. params stays null until loadStudyInfo runs, and the public methods that read it
 * return early while it is null.
 */
package com.quarador.android.bbt.modulemedia.audio;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.ModelPresenter;
import com.quarador.android.bbt.modulebase.base.mvp.BaseView.ResultCallback;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.video.defend.DefendStudy;
import com.quarador.android.splat.download.internal.DownloadRequest;
import com.solmera.app.module.UtilModule;

public final class AudioPresenter extends ModelPresenter<TrainVideoLoader, AudioView> implements DefendStudy.Listener {
    /**
     * Set only by markRestudy, when at least one attempt was counted and the video is still not
     * passed; nothing here resets it.
     */
    public boolean needRestudy;
    /**
     * Counts study-info loads that reported the lesson as neither finished nor video-passed.
     */
    public int attempts;
    /**
     * Furthest progress reported as the record's duration; startStudy seeds it and getReport only
     * raises it.
     */
    private int maxProgress;
    private VideoParams params;
    private DefendStudy defendStudyController;

    @Override
    protected void showLoading() {
    }

    /**
     * Prefers the path returned by DownloadRequest.getExistingPath and falls back to defaultPath
     * when that result is null or empty.
     */
    private String resolvePath(String url, String defaultPath) {
        String filePath = DownloadRequest.getExistingPath(url, defaultPath);
        if (TextUtils.isEmpty(filePath)) {
            filePath = defaultPath;
        }
        return filePath;
    }

    private void applyStudyInfo(EntityBean data) {
        boolean finished = data.getBoolean("isfinish");
        params.finished = finished;
        boolean videoPass = data.getBoolean("isvideopass");
        Logger.error("AudioPresenter", "videopass: " + videoPass + " finish: " + finished);
        params.videoPass = videoPass;
        params.hasQa = data.getBoolean("ishasqa");
        params.recordId = data.getString("recordid");

        // Only a lesson that is neither finished nor video-passed counts as an attempt;
        // markRestudy reads this counter later.
        if (!finished && !videoPass) {
            attempts++;
        }

        int position = data.getInt("position", 0);
        // params.cwid is the key for looking up an existing download; the server's cwurl is used
        // when none is found.
        String realPath = resolvePath(params.cwid, data.getString("cwurl"));
        String cwcontent = data.getString("cwcontent");
        view.playLesson(realPath, cwcontent, position);

        boolean doubleSpeed = data.getBoolean("isdoublespeed");
        view.setDoubleSpeed(doubleSpeed);
        // Runs after the flags above are stored, so the finish hint reflects this load.
        notifyIfFinished();
    }

    private void ensureDefendStudy() {
        if (defendStudyController == null) {
            defendStudyController = new DefendStudy();
            defendStudyController.setListener(this);
        }
    }

    public void startStudy(int progress) {
        // Nothing to guard before study info has loaded, or once the lesson is finished.
        if (params == null || params.finished) return;

        ensureDefendStudy();
        // The caller's progress becomes the baseline that getReport compares against.
        this.maxProgress = progress;
        if (defendStudyController != null) {
            defendStudyController.register();
        }
    }

    public void pauseStudy() {
        if (defendStudyController != null) {
            defendStudyController.suspend();
        }
    }

    /**
     * The same params object is kept and later changed in place by applyStudyInfo and onResult.
     */
    public void loadStudyInfo(VideoParams params) {
        this.params = params;
        ResultCallback<EntityBean> callback = new ResultCallback<EntityBean>() {
            @Override
            public void onSuccess(EntityBean entityBean) {
                applyStudyInfo(entityBean);
            }

            @Override
            public void onError(String message) {
                // A failed load only shows a network-error toast; params stays set, but no flags
                // are applied and nothing plays.
                ToastUtils.showText(ResourceUtils.getString(R.string.modulebase_string_network_error_text));
            }
        };
        model.loadTrainVideo(params, callback);
    }

    public void stopDefend() {
        if (defendStudyController != null) {
            defendStudyController.stopTimer();
            Logger.error("AudioPresenter", "stopDefendStudy");
        }
    }

    /**
     * Fills the record from params and the view's playback state. Example: with maxProgress 20000,
     * position 30000 and view duration 60000, the first check raises maxProgress to 60000 and the
     * second leaves it; with position 10000 neither runs and 20000 is reported.
     */
    @Override
    public StudyCache.StudyRecord getReport() {
        if (params == null) return null;
        StudyCache.StudyRecord record = StudyCache.getRecord();
        record.courseId = params.courseId;
        record.cwid = params.cwid;
        record.pathNo = params.pathNo;
        record.studentNo = params.studentNo;
        record.recordId = params.recordId;

        int currentPosition = view.getCurrentPosition();
        if (currentPosition > maxProgress) {
            maxProgress = view.getDuration();
        }
        if (currentPosition > maxProgress) {
            maxProgress = currentPosition;
        }

        record.position = currentPosition;
        record.duration = maxProgress;
        return record;
    }

    /**
     * On success the controller is stopped and markRestudy runs before the flags change, because
     * it reads videoPass. A lesson with questions is then only marked video-passed; one without is
     * marked finished. A failed result does nothing.
     */
    @Override
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            stopDefend();
            markRestudy();
            if (params != null) {
                if (params.hasQa) {
                    params.videoPass = true;
                } else {
                    params.finished = true;
                }
            }
            view.showStudyFinished();
        }
    }

    /**
     * Shows the hint only for lessons with questions that are already video-passed or finished;
     * lessons without questions never get it here.
     */
    public void notifyIfFinished() {
        if (params == null) return;
        if (params.hasQa) {
            if (params.videoPass || params.finished) {
                view.showFinishHint();
            }
        }
    }

    public void sendExerciseMessage() {
        if (params == null) return;
        // Publishes the lesson id and path number under the global message key
        // afterClassExercises.
        ArrayMap map = new ArrayMap<>();
        map.put("cwid", params.cwid);
        map.put("pathno", params.pathNo);
        UtilModule.static_sendGlobalMessage("afterClassExercises", map);
    }

    public void markRestudy() {
        if (params == null) return;
        boolean isPass = params.videoPass;
        if (attempts > 0 && !isPass) {
            needRestudy = true;
        }
    }

    /**
     * Only stops the controller's timer; the controller object is kept, so a later startStudy
     * registers the same instance again.
     */
    @Override
    public void detachView() {
        stopDefend();
    }

    @Override
    public void onCheckLevel(int level) {
        view.showUploadNotice(level);
    }
}
