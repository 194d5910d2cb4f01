/*
 * Loads a course video's playback data, configures the view from it and reports study progress
 * through DefendStudy. loadVideoData stores the parameters and posts an encrypted request; the
 * response fills those same parameters, which later decide sign-in prompts, exercise prompts and
 * finish marking. setDuration starts the heartbeat, after which DefendStudy asks getReport for
 * position and duration and calls back onCheckLevel and onResult. playPosition, unfinishedCount
 * and needNotice are public fields updated here.
 */
package com.quarador.android.bbt.modulemedia.video.playback;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.BasePresenter;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.video.defend.DefendHandler;
import com.quarador.android.bbt.modulemedia.video.defend.DefendStudy;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.solmera.app.module.UtilModule;

/**
 * 视频播放
 */

public final class VideoPresenter extends BasePresenter<VideoView> implements DefendStudy.Listener {
    private VideoParams params;
    /**
     * Counts loaded responses whose course was neither finished nor video-passed; never
     * decremented here.
     */
    public int unfinishedCount;
    private DefendStudy defendStudy;
    public int playPosition;
    /**
     * Duration put in reports; seeded by setDuration and only ever raised by getReport.
     */
    private int maxPosition;
    /**
     * Set by markNotice and never cleared here.
     */
    public boolean needNotice;

    public VideoPresenter() {
        initDefend();
    }

    @Override
    protected void showLoading() {

    }

    private final BaseLoadDataManager.DataCallback dataCallback = new BaseLoadDataManager.DataCallback() {
        @Override
        public void onComplete(String requestName, String responseJSON) {

        }

        @Override
        public void onSuccess(String requestName, String resultDesc, Object resultBean) {
            if (detached) {
                return;
            }
            if (resultBean instanceof EntityBean) {
                EntityBean result = (EntityBean) resultBean;
                int resultState = result.getInt("resultstate");
                // Only resultstate 1 counts as success; any exception while reading or applying
                // the result bean, including one from handleCourseData, becomes a load failure.
                if (resultState == 1) {
                    try {
                        EntityBean data = result.getBean("result");
                        handleCourseData(data);
                    } catch (Exception e) {
                        view.showLoadFailed();
                        Logger.logException(e);
                    }
                } else {
                    view.showMessage(result.getString("resultdesc"));
                    view.showLoadFailed();
                }
            } else {
                view.showMessage(ResourceUtils.getString(R.string.modulebase_string_result_data_exception));
                view.showLoadFailed();
            }
        }

        @Override
        public void onFailure(String requestName, String resultDesc, BaseLoadDataManager.ResultState state) {
            if (detached) {
                return;
            }
            view.showLoadFailed();
        }
    };

    private void handleCourseData(EntityBean data) {
        String cwUrl = data.optString("cwurl", "");
        String recordId = data.optString("recordid", "");
        String position = data.optString("position", "0");
        boolean isFinished = data.a("isfinish", false);
        boolean isVideoPass = data.a("isvideopass", false);
        boolean isHasQa = data.a("ishasqa", false);

        try {
            // A missing position defaults to "0", and a non-numeric one such as "abc" falls back
            // to 0.
            playPosition = Integer.parseInt(position);
        } catch (Exception e) {
            playPosition = 0;
        }

        if (!isFinished && !isVideoPass) {
            unfinishedCount++;
        }
        // Pre-study sessions may lack a record id, so the record-id check is skipped for them.
        boolean isPreStudy = null != params && params.isPrestudy;

        if (!isPreStudy && isEmptyText(recordId)) {
            view.showMessage("\u8bfe\u4ef6\u5b66\u4e60\u8bb0\u5f55\u5f02\u5e38");
            view.showLoadFailed();
            return;
        }

        if (isEmptyText(cwUrl)) {
            view.showMessage("\u8bfe\u4ef6\u914d\u7f6e\u8282\u70b9\u5f02\u5e38");
            view.showLoadFailed();
            return;
        }

        // Must run before isSignRequired and handleFinishState, which read the finished,
        // video-pass and exam flags from params rather than from the local values.
        fillParams(recordId, isFinished, isVideoPass, isHasQa);

        //签名信息
        if (isSignRequired()) {
            boolean isSign = data.a("issign", false);
            if (isSign) {
                EntityBean signControl = data.getBean("signcontrol");
                view.showSignControl(signControl);
            }
        }

        boolean isDoubleSpeed = data.getBoolean("isdoublespeed");
        //倍速播放
        view.setDoubleSpeed(isDoubleSpeed);
        //广告播放
        EntityBean ads = data.getBean("ads");
        // Without ads the URL goes straight to the view and the exercise prompt is evaluated now;
        // with ads the URL is handed to showAds along with them.
        if (ads == null) {
            view.setVideoUrl(cwUrl);
            handleFinishState(this.params);
        } else {
            view.showAds(ads, cwUrl);
        }

    }

    private void fillParams(String recordId, boolean isFinished, boolean isVideoPass, boolean isHasQa) {
        if (null != params) {
            params.recordId = recordId;
            params.finished = isFinished;
            params.videoPass = isVideoPass;
            params.hasQa = isHasQa;
        }
    }

    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    private boolean isSignRequired() {
        // False without params; otherwise sign-in is needed only for a regular session whose
        // course is neither finished nor video-passed.
        return null != params && !params.finished && !params.videoPass && !params.isPrestudy;
    }

    private void initDefend() {
        defendStudy = new DefendStudy();
        defendStudy.setListener(this);
    }

    private void markNotice() {
        if (null == params) {
            return;
        }

        boolean videoPass = params.videoPass;

        // Example: after one unfinished load (count 1) and with videoPass still false, needNotice
        // becomes true.
        if (unfinishedCount > 0 && !videoPass) {
            needNotice = true;
        }
    }

    private void markFinished() {
        if (null == params) {
            return;
        }
        boolean videoComplete, hasExam;
        videoComplete = params.videoPass;
        hasExam = params.hasQa;
        //课件结束
        if (!videoComplete && !hasExam) {
            recordFinish();
        }
        // Set after the check above, so that check sees the state from before this result.
        this.params.videoPass = true;
    }

    private void recordFinish() {
    }

    private StudyCache.StudyRecord buildReport() {
        // Null until params exist and the view reports the video ready, which makes getReport
        // return null too.
        if (null == params || !view.isVideoReady()) {
            return null;
        }

        // Takes the record from StudyCache.getRecord and overwrites its identifying fields;
        // position and duration are filled in by getReport.
        StudyCache.StudyRecord report = StudyCache.getRecord();
        report.courseId = params.courseId;
        report.cwid = params.cwid;
        report.pathNo = params.pathNo;
        report.studentNo = params.studentNo;
        report.recordId = params.recordId;
        return report;
    }

    public void setDuration(int duration) {
        // Each call also re-registers the heartbeat, which replaces any earlier callback and sends
        // a first tick with no delay.
        this.maxPosition = duration;
        if (null != defendStudy) {
            defendStudy.register();
        }
    }

    /**
     * Needs an attached view and non-null params, since both are dereferenced before the request
     * is sent; the response arrives in dataCallback.
     */
    public void loadVideoData(VideoParams params) {
        this.params = params;
        view.hideLoading();
        EntityBean pparam = new EntityBean();
        pparam.set("cardno", params.cardNo);
        pparam.set("courseid", params.courseId);
        pparam.set("studentno", params.studentNo);
        pparam.set("cwid", params.cwid);
        pparam.set("pathno", params.pathNo);
        pparam.set("isprestudy", params.isPrestudy);
        SecureRequest.postEncrypted("studyGetTrainVideoData", pparam, dataCallback);
    }

    @Override
    public void onResult(boolean passed) {
        // The play position is refreshed on every result; the finish bookkeeping runs only on a
        // pass.
        playPosition = view.getPlayPosition();

        if (passed) {
            // markNotice must run before markFinished, which sets videoPass to true and would
            // otherwise stop needNotice from being set.
            markNotice();
            markFinished();
            view.saveRecord();
        }
    }

    @Override
    public void onCheckLevel(int level) {
        view.showCheckLevel(level);
    }

    /**
     * Prompts for exercises only when the course has an exam and is already finished or
     * video-passed.
     */
    public void handleFinishState(VideoParams getParams) {
        if (null == getParams) {
            return;
        }
        boolean isHasQa = getParams.hasQa;
        //有考题
        if (!isHasQa) {
            return;
        }
        boolean isFinished = getParams.finished;
        boolean isVideoPass = getParams.videoPass;
        if (isFinished) {
            view.promptExercises();
        } else if (isVideoPass) {
            view.promptExercises();
        }
    }

    public void startCheck() {
        if (null != defendStudy) {
            defendStudy.startCheck();
        }
    }

    public void pauseCheck() {
        if (null != defendStudy) {
            defendStudy.suspend();
        }
    }

    @Override
    public StudyCache.StudyRecord getReport() {
        StudyCache.StudyRecord report = buildReport();
        if (null == report) {
            return null;
        }

        int currentPosition = view.getPlayPosition();
        // Example: maxPosition 100 and current 120 with view duration 150 gives 150; with view
        // duration 110 the second check raises it to 120 instead.
        if (currentPosition > maxPosition) {
            maxPosition = view.getDuration();
        }
        if (currentPosition > maxPosition) {
            maxPosition = currentPosition;
        }

        // The reported position is raised to the last seek position (the start position or the
        // furthest point played before a drag) when that is ahead.
        final int lastSeekPosition = view.getLastSeekPosition();
        // Example: current 30 with last seek 45 reports 45.
        if (currentPosition < lastSeekPosition) {
            currentPosition = lastSeekPosition;
        }

        Logger.error("VideoPresenter", "currentPosition: " + currentPosition + " duration: " + maxPosition);
        report.position = currentPosition;
        report.duration = maxPosition;
        return report;

    }

    public void stopDefendHandler() {
        // Clears the shared heartbeat for every user of DefendHandler, not only this presenter's
        // DefendStudy.
        DefendHandler.getInstance().stop();
    }

    public void sendExerciseMessage() {
        // Does nothing before loadVideoData has supplied params; otherwise broadcasts the course's
        // cwid and path number under the name afterClassExercises.
        if (null == params) {
            return;
        }
        ArrayMap map = new ArrayMap<>();
        map.put("cwid", params.cwid);
        map.put("pathno", params.pathNo);
        UtilModule.static_sendGlobalMessage("afterClassExercises", map);
    }
}
