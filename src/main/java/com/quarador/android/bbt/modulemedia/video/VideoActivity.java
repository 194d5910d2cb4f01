/*
 * Runs a full-screen course video through an IjkVideoView wrapped by a VideoController, while a
 * VideoPresenter loads the video data and runs study checks. getLayoutId reads the params before
 * onBeforeCreate binds the view and asks the presenter to load. The presenter answers through
 * setVideoUrl or showAds, and both end in playVideo, which prefers a downloaded local copy.
 * Controller callbacks and the lifecycle share the flags foreground, prepared, loadFailed,
 * playFinished, resumeOnShow and adFinished, which decide when playback starts or resumes. An
 * optional clock-in controller is wired in once the duration is known. Every finish call sends a
 * global study-pass message.
 */
package com.quarador.android.bbt.modulemedia.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.adplugin.params.AdParams;
import com.quarador.android.bbt.adplugin.plugin.IOnPluginListener;
import com.quarador.android.bbt.adplugin.plugin.VideoADPlugin;
import com.quarador.android.bbt.adplugin.plugin.base.ADPlugin;
import com.quarador.android.bbt.modulebase.base.PresenterActivity;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.bbweb.BbWebActivity2;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.dialog.CourseFinishDialog;
import com.quarador.android.bbt.modulemedia.dialog.UploadDialog;
import com.quarador.android.bbt.modulemedia.dialog.WarningDialog;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.video.helper.PlaybackSpeedHelper;
import com.quarador.android.bbt.modulemedia.video.base.VideoController;
import com.quarador.android.bbt.modulemedia.video.control.ClockInCallback;
import com.quarador.android.bbt.modulemedia.video.control.ClockInController;
import com.quarador.android.bbt.modulemedia.video.control.ClockInParamsProvider;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;
import com.quarador.android.bbt.modulemedia.video.playback.VideoPresenter;
import com.quarador.android.bbt.modulemedia.video.playback.VideoView;
import com.quarador.android.bbt.modulemedia.video.speed.SpeedDialog;
import com.quarador.android.splat.download.internal.DownloadRequest;
import com.solmera.app.module.UtilModule;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves as the presenter's view, the controller's callback and the listener for three dialogs, so
 * most public methods are entry points that those objects call.
 */
public class VideoActivity extends PresenterActivity<VideoPresenter> implements CourseFinishDialog.ExerciseListener, UploadDialog.UploadListener, VideoController.VideoControllerCallback, SpeedDialog.SpeedSelectListener, VideoView {
    /**
     * Set in getLayoutId from the saved bundle or the intent. handleResume, handlePause, onStop
     * and onPlayCompleted use it without a null check, so they assume it was found.
     */
    private VideoParams params;
    /**
     * Last URL given to playVideo. showLoadFailed clears it, so onRetry fetches the data again
     * instead of replaying.
     */
    private String videoUrl;
    private IjkVideoView videoView;
    private VideoController playerView;


    /**
     * True except between onPause and onResume. shouldAutoPlay and the ad listener start playback
     * only while it holds.
     */
    private boolean foreground = true;
    /*   是否准备完成   */
    private boolean prepared;
    /*   是否加载失败   */
    private boolean loadFailed;
    /**
     * handlePause sets it to true if the player was not yet prepared, otherwise to whether it was
     * playing. handleResume restarts playback only when it is true.
     */
    private boolean resumeOnShow;
    /**
     * Reset by markPrepared, so preparing again after a retry clears an earlier completion.
     */
    private boolean playFinished;

    private CourseFinishDialog confirmDialog;
    private UploadDialog uploadDialog;
    private WarningDialog warningDialog;

    /**
     * Created by showSignControl and set back to null in setupClockIn if it rejects the duration.
     * Lifecycle methods forward to it only while it is non-null.
     */
    private ClockInController clockInController;
    private ClockInCallback clockInCallback;
    private ClockInParamsProvider clockInParamsProvider;

    /**
     * Index of the current rate in the SpeedDialog speeds array, starting at 1. It is passed to
     * show so the dialog marks the current choice.
     */
    private int speedIndex = 1;
    /**
     * False while an ad is attached. shouldAutoPlay refuses autoplay until the ad listener or
     * setVideoUrl sets it to true.
     */
    private boolean adFinished;


    @Override
    public void initActivity() {
        onBeforeInit();
        // Full-screen is set here, during activity init.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBeforeCreate() {
        // Runs after getLayoutId has filled params. The accurate-seek option goes on the player
        // before the controller binds it and before any video starts.
        videoView = findViewById(R.id.video_insuranceact);
        enableAccurateSeek(videoView);
        playerView = new VideoController();
        playerView.bindVideoView(videoView);
        // The callback is registered before loadVideo so that player events reach this activity
        // from the first video onward.
        setControllerCallback(true);
        loadVideo();
    }

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        // The layout id is requested before onBeforeCreate, so params are read here. A restored
        // bundle takes precedence over the intent. updateTitle from readIntentParams has no effect
        // yet because playerView is still null; playVideo sets the title later.
        if (savedInstanceState != null) {
            restoreParams(savedInstanceState);
        } else {
            readIntentParams();
        }
        return R.layout.modulemedia_activity_insurance_video;
    }

    private void loadVideo() {
        // Without params nothing is requested. onRetry also comes here when no URL is known.
        if (params != null) {
            presenter.loadVideoData(params);
        }
    }

    private void readIntentParams() {
        params = getIntent().getParcelableExtra("video_extra_params");
        updateTitle();
    }

    private void restoreParams(Bundle s) {
        if (s != null) {
            params = s.getParcelable("video_extra_params");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the intent's key, so restoreParams reads it back after recreation.
        outState.putParcelable("video_extra_params", params);
    }

    private void enableAccurateSeek(IjkVideoView mVideo) {
        IMediaPlayer player = mVideo.getMediaPlayer();
        // The option applies only when the underlying player is an IjkMediaPlayer; other player
        // types keep their default seeking.
        if (player instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer)player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        }
    }

    private void setControllerCallback(boolean callback) {
        if (playerView != null) {
            // Passing false detaches the activity, so the released controller stops calling back.
            playerView.setCallback(callback ? this : null);
        }
    }

    private void updateTitle() {
        if (params != null && playerView != null) {
            // With hasQa true the fixed suffix is appended, so "Lesson 3" becomes "Lesson
            // 3（课后习题）".
            String title = params.cwidName + (params.hasQa ? "（课后习题）" : "");
            playerView.setTitle(title);
        }
    }

    private void handleResume() {
        foreground = true;
        // Restarts only what was playing at pause time. A paused but healthy video instead shows
        // the controls with their default timeout.
        if (resumeOnShow && prepared && playerView != null) {
            playerView.startPlayback();
        }
        if (!resumeOnShow && prepared && !loadFailed && playerView != null) {
            playerView.showDefaultTimeout();
        }
        // Study checks run only for non-prestudy videos, and handlePause stops them to match.
        if (!params.isPrestudy) {
            presenter.startCheck();
        }
    }

    private void handlePause() {
        foreground = false;
        // If the player was not prepared at pause time, the flag stays true. A video that prepares
        // in the background then starts on the next resume.
        if (!prepared) {
            resumeOnShow = true;
        } else if (playerView != null) {
            resumeOnShow = playerView.isPlaying();
        }
        if (playerView != null) {
            playerView.pausePlayback();
        }
        if (!params.isPrestudy) {
            presenter.stopDefendHandler();
        }
    }

    private void markPrepared() {
        // Called from shouldAutoPlay on each prepare, so a successful replay clears earlier
        // failure and completion.
        prepared = true;
        loadFailed = false;
        playFinished = false;
    }

    private void setupClockIn() {
        if (clockInController != null) {
            // The controller decides from the duration whether clock-in can run. A false result
            // drops it, and later lifecycle forwarding skips it. This runs on every prepare, so
            // the callback and time checker are installed again each time.
            boolean ready = clockInController.setVideoDuration(getDuration());
            if (ready) {
                clockInController.setCallback(getClockInCallback());
                clockInController.setParamsProvider(getClockInParamsProvider());
                playerView.setTimeChecker(clockInController.getTimeNodeChecker());
            } else {
                clockInController = null;
            }
        }
    }

    /**
     * 打卡回调
     */
    private ClockInCallback getClockInCallback() {
        // Created lazily once and reused on every setupClockIn.
        if (clockInCallback == null) {
            clockInCallback = new ClockInCallback() {

                // The prompt pauses playback, a submitted sign resumes it, and onFinish closes the
                // screen.
                @Override
                public void onPrepare() {
                    if (playerView != null) {
                        playerView.pausePlayback();
                    }
                }

                @Override
                public void onSignSubmit() {
                    if (playerView != null) {
                        playerView.startPlayback();
                    }
                }

                @Override
                public void onFinish() {
                    finish();
                }

            };
        }
        return clockInCallback;
    }

    private ClockInParamsProvider getClockInParamsProvider() {
        if (clockInParamsProvider == null) {
            clockInParamsProvider = new ClockInParamsProvider() {

                @Override
                public EntityBean getParams() {
                    // A new bean is built on every call, so it reflects the current params fields.
                    EntityBean param = new EntityBean();
                    param.set("cwid", params.cwid);
                    param.set("courseid", params.courseId); // 课程ID
                    param.set("studentno", params.studentNo);// 学生id
                    return param;
                }

            };
        }
        return clockInParamsProvider;
    }

    private boolean isEmptyUrl(String url) {
        return TextUtils.isEmpty(url);
    }

    @Override
    public void showLoadFailed() {
        // Clearing videoUrl makes the next onRetry call loadVideo again.
        hideLoading();
        if (playerView != null) {
            playerView.showErrorMessage(true, "请求出错了，请稍后再试...");
        }
        videoUrl = null;
        loadFailed = true;
    }

    @Override
    public void showCheckLevel(int level) {
        // Pauses playback before the upload dialog opens, with the level choosing its type.
        if (isFinishing()) {
            return;
        }
        if (playerView != null) {
            playerView.pausePlayback();
        }
        showUploadDialog(level);
    }

    /**
     * Sets playFinished, which makes getPlayPosition report the full duration. It also makes later
     * saveRecord calls repeat this finish handling. If the course is not yet learned, checking is
     * only paused and no finish info is shown.
     */
    private void onVideoFinished() {
        playFinished = true;
        // Stopped before the branches, so both the not-passed path and the passed path end the
        // defend handler.
        presenter.stopDefendHandler();
        if (params == null) {
            return;
        }
        if (!params.videoPass) {
            presenter.pauseCheck();
            return;
        }
        presenter.handleFinishState(params);
        showFinishInfo();
    }

    private void showFinishInfo() {
        if (params == null) {
            return;
        }
        if (playerView != null) {
            // Example: hasQa true and finished false shows the exercises message. Any other
            // combination shows the plain finish message.
            playerView.showInfo(getString(params.hasQa && !params.finished
                    ? R.string.modulestudy_string_video_play_finish_exercises
                    : R.string.modulestudy_string_video_play_finish));
        }
    }

    private void showUploadDialog(int level) {
        if (isFinishingOrDestroyed()) {
            return;
        }
        // The previous dialog is dismissed first so only one upload dialog is referenced.
        dismissUploadDialog();
        uploadDialog = new UploadDialog(this);
        uploadDialog.setType(level);
        uploadDialog.setListener(this);
        uploadDialog.show();
    }

    private void dismissCourseFinishDialog() {
        if (isFinishing()) {
            return;
        }
        // The reference is cleared only when the dialog was showing.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void dismissUploadDialog() {
        if (isFinishing()) {
            return;
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    private void dismissWarningDialog() {
        if (isFinishing()) {
            return;
        }
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
        }
    }

    @Override
    public void onBackClicked() {
        // Goes through the overridden finish, so the study-pass message is sent.
        finish();
    }

    @Override
    public void showAds(EntityBean adBean, String videoUrl) {
        if (isFinishing()) {
            return;
        }
        // Reset before attaching, so shouldAutoPlay holds playback until onDetachedADPlugin. The
        // video still starts loading beneath the ad overlay on the decor view.
        adFinished = false;
        ADPlugin.attachAdPlugin(VideoADPlugin.class, this, AdParams.createAdParams((ViewGroup) getWindow().getDecorView(), pluginListener, adBean));
        playVideo(videoUrl);
    }

    @Override
    protected boolean isFinishingOrDestroyed() {
        // Missing params count as finishing, so no dialog is shown without them.
        return params == null || super.isFinishingOrDestroyed();
    }

    @Override
    public void onCommit() {
        // Submitting the upload dialog pauses the presenter's check.
        presenter.pauseCheck();
    }

    @Override
    public void onRetry() {
        // Without a network nothing happens. Otherwise it replays the known URL or, after a load
        // failure, requests the data again.
        if (!checkNetwork()) {
            return;
        }
        if (playerView != null) {
            playerView.showLoadingState(true);
        }
        if (!isEmptyUrl(videoUrl)) {
            playVideo(videoUrl);
        } else {
            loadVideo();
        }
    }

    @Override
    public boolean isVideoReady() {
        return prepared;
    }

    @Override
    public void saveRecord() {
        // Re-enables drag seeking, and once playback has completed it repeats the finish handling.
        if (isFinishing()) {
            return;
        }
        if (playerView != null) {
            playerView.setDragSeek(true);
        }
        if (playFinished) {
            onVideoFinished();
        }
    }

    @Override
    public int getLastSeekPosition() {
        // Reports 0 when no controller exists.
        return playerView != null ? playerView.getLastSeekPosition() : 0;
    }

    @Override
    public void onCourseList() {
        // Opens the speed dialog at the current index and hides the controller so it does not
        // cover the dialog.
        SpeedDialog.create(videoView).setOnSpeedSelectedListener(this).show(speedIndex);
        if (playerView != null) {
            playerView.hide();
        }
    }

    @Override
    public void promptExercises() {
        showCourseFinishDialog();
    }

    @Override
    public void onPlayCompleted() {
        // Prestudy videos skip all finish handling.
        if (params.isPrestudy) {
            return;
        }
        onVideoFinished();
    }

    @Override
    public void onPlayError() {
        // loadFailed keeps handleResume from showing the controls. videoUrl is kept, so onRetry
        // replays the same URL.
        loadFailed = true;
        if (playerView != null) {
            playerView.showErrorMessage(true, "播放出错了，请稍后再试...");
        }
    }

    @Override
    public boolean shouldAutoPlay() {
        // Called when the player is prepared. Example: if it prepares while paused, it returns
        // false, and a later onResume with resumeOnShow true starts playback.
        markPrepared();
        if (!params.isPrestudy) {
            presenter.setDuration(getDuration());
        }
        setupClockIn();
        return foreground && adFinished;
    }

    @Override
    public int getDuration() {
        // Reports 0 until the view exists.
        return videoView == null ? 0 : videoView.getDuration();
    }

    @Override
    public int getPlayPosition() {
        // After completion this returns the duration instead of the current position, so the
        // finished video reports full progress.
        return playFinished ? videoView != null ? videoView.getDuration() : 0
                : videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public void onSpeedSelected(String[] speeds, int index) {
        // Choosing the current rate does nothing. Otherwise the chosen string, such as "1.5",
        // becomes the player rate and the label "1.5X".
        if (index == speedIndex) {
            return;
        }
        speedIndex = index;
        String speed = speeds[index];
        PlaybackSpeedHelper.setPlaybackSpeed(videoView.getMediaPlayer(), Float.parseFloat(speed));
        if (playerView != null) {
            playerView.setCourseListText(speed + "X");
        }
        ToastUtils.showText("当前已切换为 " + speeds[index] + "X 倍速播放");
    }

    private void showCourseFinishDialog() {
        if (isFinishingOrDestroyed()) {
            return;
        }
        dismissCourseFinishDialog();
        confirmDialog = new CourseFinishDialog(this);
        // Tells the dialog whether the course is already finished.
        confirmDialog.setCourse(params.finished);
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    private void releasePlayer() {
        // Releases the controller, detaches callbacks, then dismisses the dialogs.
        if (playerView != null) {
            playerView.release();
        }
        setControllerCallback(false);
        dismissDialogs();
    }

    private void dismissDialogs() {
        dismissCourseFinishDialog();
        dismissWarningDialog();
        dismissUploadDialog();
    }

    @Override
    public void finish() {
        // Every finish path sends the message before the activity closes.
        sendStudyPassMessage();
        super.finish();
    }

    private void sendStudyPassMessage() {
        // The local map shadows the params field. It carries data=true under "cwidStudyPass".
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("data", true);
        UtilModule.static_sendGlobalMessage("cwidStudyPass", params);
    }

    private void releaseVideoView() {
        if (videoView != null) {
            // Release is handed to the IdleVideoReleaser singleton instead of being done inline.
            IdleVideoReleaser.getInstance().scheduleRelease(videoView);
        }
    }

    @Override
    protected void onDestroy() {
        // Errors are logged so super.onDestroy still runs. Clock-in is released afterwards.
        try {
            releaseVideoView();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onDestroy();
        if (clockInController != null) {
            clockInController.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
        // While paused, the time checker flag is cleared if clock-in is active. onResume installs
        // the time checker again.
        if (clockInController != null && playerView != null) {
            playerView.clearTimeCheckerFlag();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResume();
        // Reinstalls the checker that onPause cleared.
        if (clockInController != null && playerView != null) {
            playerView.setTimeChecker(clockInController.getTimeNodeChecker());
        }
    }

    /**
     * 广告回调
     */
    private final IOnPluginListener pluginListener = new IOnPluginListener() {

        @Override
        public void onDetachedADPlugin() {
            // The ad is gone, so autoplay is allowed. If the video already prepared while visible,
            // it starts now.
            adFinished = true;
            if (prepared && foreground && videoView != null) {
                videoView.start();
            }
            if (presenter != null) {
                presenter.handleFinishState(params);
            }
        }

        @Override
        public void onPluginBack() {
            finish();
        }

        @Override
        public void jumpTarget(String url, String title, String jumpType) {
            // Only the URL is forwarded to the web screen. The local params shadows the field.
            WebParams params = new WebParams();
            params.url = url;
            Intent intent = new Intent(VideoActivity.this, BbWebActivity2.class);
            intent.putExtra("web_extra_params", params);
            startActivity(intent);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as sign screens to the clock-in controller.
        if (clockInController != null) {
            clockInController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStop() {
        // Checking pauses on stop unless the video is already passed. The player is released only
        // when the activity is finishing.
        if (!params.videoPass) {
            presenter.pauseCheck();
        }
        super.onStop();
        if (isFinishing()) {
            releasePlayer();
        }
    }

    @Override
    public void setVideoUrl(String url) {
        if (isFinishing()) {
            return;
        }
        // No ad comes with this path, so autoplay is allowed right away.
        adFinished = true;
        playVideo(url);
        Logger.error("InsuranceActivity","videoPath: "+url);
    }

    @Override
    public void showSignControl(EntityBean params) {
        // The new controller is wired in by setupClockIn on the next prepare.
        clockInController = new ClockInController(this, params);
    }

    private void playVideo(String uri) {
        if (playerView == null || params == null) {
            return;
        }
        // Resumes from the presenter's saved position. Drag seeking is allowed only for finished
        // or passed courses, and the URL is recorded only after the start.
        playerView.startVideo(presenter.playPosition, toVideoUri(uri));
        playerView.setDragSeek(params.finished || params.videoPass);
        videoUrl = uri;
        updateTitle();
    }


    @Override
    public void setDoubleSpeed(boolean speedActivity) {
        if (playerView != null) {
            // Shows or hides the speed button, which the controller calls the course list.
            playerView.setCourseListVisible(speedActivity);
        }
    }

    @Override
    public void hideLoading() {
        if (playerView != null) {
            playerView.showLoadingState(false);
        }
    }

    @Override
    public void showLoading() {
        if (playerView != null) {
            // The haze is shown before the loading indicator.
            playerView.showHaze(true, false);
        }
        if (playerView != null) {
            playerView.showLoadingState(true);
        }
    }

    private Uri toVideoUri(String path) {
        return Uri.parse(resolveVideoPath(path));
    }

    private String resolveVideoPath(String path) {
        // A downloaded copy keyed by cwid and path takes precedence, and an empty result falls
        // back to the remote path.
        String existingPath = DownloadRequest.getExistingPath(params.cwid, path);
        Logger.error("InsuranceActivity", "localVideoPath:" + existingPath);
        return !TextUtils.isEmpty(existingPath) ? existingPath : path;
    }

    @Override
    public void onDoExercise() {
        // Sends the exercise message before closing, so it goes out ahead of the study-pass
        // message.
        presenter.sendExerciseMessage();
        finish();
    }

    @Override
    public void onGoBack() {
        finish();
    }

}
