/*
 * Runs a courseware video page. It requests the course record, parses it into the shared study
 * state, tells the view what to play, and offers the after-class exercise dialog once the record
 * shows the video passed or the course finished. showLoading must run before any request result
 * arrives, because it fetches recordState and builds the DefendStudy controller. DefendStudy pulls
 * progress through getReport, which reads play positions from the view. On a successful upload,
 * updateCwidState marks the video passed and asks the view to show the exercise prompt.
 */
package com.quarador.android.bbt.modulemedia.video.playback;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.BasePresenter;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.dialog.CourseFinishDialog;
import com.quarador.android.bbt.modulemedia.dialog.UploadDialog;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.video.helper.VideoDataRequest;
import com.quarador.android.bbt.modulemedia.video.defend.DefendStudy;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.solmera.app.module.UtilModule;

/**
 * Also serves as the CourseFinishDialog listener, so choosing to exercise there reaches
 * onDoExercise.
 */
public class WebVideoEduPresenter extends BasePresenter<WebVideoEduView> implements CourseFinishDialog.ExerciseListener {
    private StudyCache.StudyState recordState;
    private DefendStudy defendStudy;//视频学习控制器（上传学习记录）
    private CourseFinishDialog qaDialog;
    private UploadDialog tipDialog;
    private String cwUrl;
    private String cwContent;
    private String recordId;
    /**
     * Highest position reported as study duration; getReport raises it and setStudyPosition resets
     * it.
     */
    private int studyPosition;
    /**
     * Set only in updateCwidState and never cleared here, so it stays true for the presenter's
     * lifetime.
     */
    private boolean cwidUpdated;
    /**
     * Once markDestroyed sets it, dialogs and request results are ignored.
     */
    private boolean destroyed = false;

    /**
     * 解析课程信息
     */
    private void setRecord(EntityBean result) {
        // A null result leaves the view as it was, with no error shown.
        if (result != null) {
            boolean isFinish = result.getBoolean("isfinish");
            boolean hasQa = result.getBoolean("ishasqa");
            boolean isVideoPass = result.getBoolean("isvideopass");
            int position = result.getInt("position");

            Logger.error("WebVideoEduPresenter", "isvideopass: " + isVideoPass + "  ishasqa: " + hasQa);
            // The flags are stored before validation, so recordState reflects them even if
            // recordid or cwurl turns out to be missing.
            recordState.finished = isFinish;
            recordState.hasQa = hasQa;
            recordState.videoPass = isVideoPass;

            recordId = result.getString("recordid");
            // A missing recordid or cwurl stops parsing before playback, and cwContent keeps its
            // previous value.
            if (isEmptyText(recordId)) {
                view.showMessage("课件学习记录异常");
                view.showLoadFailed();
                return;
            }

            cwUrl = result.getString("cwurl");
            if (isEmptyText(cwUrl)) {
                view.showMessage("课件配置节点异常");
                view.showLoadFailed();
                return;
            }

            //当前课件签到
            boolean canSign = canSign();
            // Sign-in data goes to the view only while the course is neither finished nor passed
            // and the issign check holds.
            if (canSign && result.a("issign", false)) {
                EntityBean signBean = result.getBean("signcontrol");
                view.setRecord(signBean);
            }

            cwContent = result.getString("cwcontent");
            // The last argument is true only when both flags are false; isfinish false with
            // isvideopass true gives false.
            view.playCourse(cwUrl, cwContent, position, (!isFinish && !isVideoPass));
            // A finished or passed course that has exercises shows the prompt right after playback
            // starts.
            showQaDialogIfNeeded();
        }
    }

    /**
     * 显示Qa弹窗
     */
    private void showQaDialog(boolean isCourse) {
        if (destroyed) return;
        //课后习题提醒
        qaDialog = new CourseFinishDialog(context);
        qaDialog.setCourse(isCourse);
        qaDialog.setListener(this);
        qaDialog.show();
    }

    private boolean isEmptyText(String message){
        return TextUtils.isEmpty(message);
    }

    /*注册视频学习控制器(校正学习时长)*/
    private void initDefend() {
        defendStudy = new DefendStudy(new DefendStudy.Listener() {
            @Override
            public void onResult(boolean isSuccess) {
                // Only a successful upload updates the state; a failed one leaves it unchanged.
                if (isSuccess){                             //视频上传成功回调
                    updateCwidState();
                }
            }

            @Override
            public void onCheckLevel(int level) {
                showTipDialog(level);
            }

            @Override
            public StudyCache.StudyRecord getReport() {
                StudyCache.StudyRecord params = createRecordParams();
                // Without video params from the view there is nothing to report.
                if (params == null) return null;
                int currPos = view.getPlayPosition();                               //当前进度数
                // Example: studyPosition 30, currPos 50, max 45 sets 45 here, then 50 on the next
                // line, so duration 50 and position 50; with currPos 20 both checks fail and
                // duration stays 30.
                if (currPos > studyPosition) studyPosition = view.getMaxPosition(); //当前播放位置与最大播放位置
                if (currPos > studyPosition) studyPosition = currPos;                //最大播放位置不小于当前进度
                params.position = currPos;
                params.duration = studyPosition;
                return params;
            }
        });
    }

    /*防作弊弹窗*/
    public void showTipDialog(int level) {
        if (destroyed) return;
        // The previous tip dialog is closed before a new one replaces it.
        dismissTipDialog();
        tipDialog = new UploadDialog(context);
        tipDialog.setType(level);
        tipDialog.setListener(new UploadDialog.UploadListener() {
            @Override
            public void onCommit() {
                // Confirming suspends the controller; going back closes the page instead.
                defendStudy.suspend();
            }

            @Override
            public void onGoBack() {
                view.closePage();
            }
        });
        tipDialog.show();
    }

    /**
     * 设置学习进度
     */
    public void setStudyPosition(int pos) {
        studyPosition = pos;
        // The baseline is set before register, and registration happens only if showLoading
        // already built the controller.
        if (defendStudy != null) defendStudy.register();
    }

    /**
     * 关闭防作弊弹窗
     */
    private void dismissTipDialog() {
        // The reference is cleared only when the dialog was showing.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    protected void showLoading() {
        view.showTitle();
        // recordState must be set here, before any request result, since setRecord,
        // showQaDialogIfNeeded and isVideoPassed read it without a null check.
        recordState = StudyCache.getState();
        // The controller is built once, even if showLoading runs again.
        if (defendStudy == null) initDefend();
    }

    public void markDestroyed() {
        destroyed = true;
    }

    public boolean isVideoPassed() {
        return recordState.videoPass;
    }

    public String getCwUrl() {
        return cwUrl;
    }

    public String getCwContent() {
        return cwContent;
    }

    public boolean isCwidUpdated() {
        return this.cwidUpdated;
    }

    /**
     * cwid课件学习UI状态更新
     */
    private void updateCwidState() {
        boolean isVideoPass = recordState.videoPass;
        boolean hasQa = recordState.hasQa;
        Logger.error("WebVideoEduPresenter", "updateCwidState videoPass: " + isVideoPass + "  hasqa: " + hasQa);
        // Example: videoPass false and hasQa false sets the flag; if hasQa is true it keeps its
        // earlier value.
        if (!isVideoPass && !hasQa) cwidUpdated = true;
        // Forcing videoPass true turns canSign off and lets showQaDialogIfNeeded offer exercises.
        recordState.videoPass = true;
        view.showQaDialog(cwidUpdated);
    }

    private boolean canSign() {
        return !recordState.finished && !recordState.videoPass;
    }

    /*请求课件信息*/
    private void requestCourseInfo() {
        view.hideLoading();
        // The params may be null when the view has no VideoParams, and they are passed on as they
        // are.
        VideoDataRequest.loadTrainVideoData(createRecordParams(), new BaseLoadDataManager.DataCallback() {

            @Override
            public void onSuccess(String urlname, String message, Object o) {
                // Results that arrive after markDestroyed are dropped.
                if (destroyed) return;
                EntityBean record = (EntityBean) o;
                if (record != null) {
                    int resultState = record.getInt("resultstate");
                    // A resultstate of 1 means success; any other value shows the server's
                    // resultdesc.
                    if (resultState != 1) {
                        view.showMessage(record.getString("resultdesc"));
                        view.showLoadFailed();
                    } else {
                        EntityBean result = record.getBean("result");
                        setRecord(result);
                    }
                }
            }

            @Override
            public void onFailure(String urlname, String desc, BaseLoadDataManager.ResultState state) {
                view.showMessage(context.getString(R.string.modulebase_string_network_error));
                view.showLoadFailed();
            }

            @Override
            public void onComplete(String urlId, String paramMsg) {

            }
        });
    }

    /**
     * 学习进度上报对象queryData
     */
    private StudyCache.StudyRecord createRecordParams() {
        VideoParams videoParams = view.getVideoParams();
        if (videoParams == null) return null;
        // recordId comes from the last parsed result and is null before setRecord gets past its
        // check.
        StudyCache.StudyRecord params = StudyCache.getRecord();
        params.courseId = videoParams.courseId;
        params.cwid = videoParams.cwid;
        params.pathNo = videoParams.pathNo;
        params.studentNo = videoParams.studentNo;
        params.recordId = recordId;
        params.pending = videoParams.isPrestudy;
        return params;
    }

    /**
     * 发送课后练习全局消息
     */
    private void sendCompletionMessage() {
        VideoParams videoParams = view.getVideoParams();
        // With no video params, nothing is sent and the page stays open.
        if (videoParams == null) return;
        ArrayMap map = new ArrayMap<>();
        map.put("cwid", videoParams.cwid);
        map.put("pathno", videoParams.pathNo);
        // Notifies listeners with the courseware id and path number before the page closes.
        UtilModule.static_sendGlobalMessage("afterClassExercises", map);
        // The page closes only after the message has been sent.
        view.closePage();
    }

    /**
     * 请求课件信息
     */
    public void loadCourseInfo() {
        requestCourseInfo();
    }

    /**
     * 显示课后练习弹窗
     */
    public void showQaDialogIfNeeded() {
        // Example: hasQa true, finished false and videoPass true gives showQaDialog(false);
        // finished true gives true; hasQa false shows nothing.
        if (!recordState.hasQa) return;
        if (recordState.finished) {//课件已完成
            showQaDialog(true);
        } else if (recordState.videoPass){
            showQaDialog(false);
        }
    }

    /**
     * 课件学习异常监听
     */
    public void startCheck(){
        // Both checks do nothing until showLoading has built the controller.
        if (defendStudy != null) defendStudy.startCheck();
    }

    public void stopCheck(){
        if (defendStudy != null) defendStudy.stopTimer();
    }


    /**
     * 开始课后练习
     */
    @Override
    public void onDoExercise() {
        // The dialog is closed first, then the completion message is sent and the page closes.
        dismissQaDialog();//退出QA对话框
        sendCompletionMessage();
    }

    /**
     * 退出qa对话框
     */
    private void dismissQaDialog() {
        if (qaDialog != null && qaDialog.isShowing()) {
            qaDialog.dismiss();
            qaDialog = null;
        }
    }
}
