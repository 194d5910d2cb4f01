/*
 * Plays a course video above a web page and links both to a presenter and an optional clock-in
 * controller. Presenter callbacks such as playCourse store the resume position and seek lock and
 * hand the URLs to the IjkVideoView and the WebView; onPrepared then seeks, starts playback and
 * sets up clock-in. A Handler loop of MSG_PROGRESS ticks refreshes the seek bar and time labels,
 * and MSG_HIDE hides the controller after a timeout. Lifecycle methods pause and resume playback
 * and the presenter check, and onDestroy tears down the player, the web view and the listeners.
 */
package com.quarador.android.bbt.modulemedia.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.PresenterActivity;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.widget.view.BaseFrameView;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.dialog.WarningDialog;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.video.control.ClockInCallback;
import com.quarador.android.bbt.modulemedia.video.control.ClockInController;
import com.quarador.android.bbt.modulemedia.video.control.ClockInParamsProvider;
import com.quarador.android.bbt.modulemedia.video.control.TimeNodeChecker;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;
import com.quarador.android.bbt.modulemedia.video.playback.WebVideoEduPresenter;
import com.quarador.android.bbt.modulemedia.video.playback.WebVideoEduView;
import com.solmera.app.module.UtilModule;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoWebActivity extends
        PresenterActivity<WebVideoEduPresenter> implements Handler.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        BaseFrameView.OnReloadListener,
        WebVideoEduView,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener
{
    private BaseFrameView frameView;
    private WebSettings webSettings;
    private WebView webView;
    private ImageButton pauseButton;
    private VideoParams params;
    private IjkVideoView videoView;

    private View controllerLayout;
    private View titleLayout;
    private View titleBackButton;
    private TextView titleText;
    private View hazeLayout;
    private ProgressBar loadingBar;
    private TextView errorView;

    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    /**
     * When true, onTouch consumes touches on the seek bar so the user cannot drag it. playCourse
     * sets it from the presenter, and showQaDialog clears it.
     */
    private boolean seekLocked;
    private WarningDialog promptDialog;

    private StringBuilder formatBuilder;
    private Formatter formatter;
    private Handler handler;
    private ClockInController clockInController;
    private boolean loadError;
    /**
     * Millisecond position to seek to on the next onPrepared. It is set by playCourse and
     * refreshed by pausePlayback.
     */
    private int resumePosition;
    /**
     * Millisecond target picked while dragging the seek bar. It is applied only when the drag
     * ends.
     */
    private long seekTarget;
    private TimeNodeChecker timeNodeChecker;
    /**
     * Keeps the MSG_PROGRESS loop running while the controller is hidden, so clock-in time nodes
     * are still checked. It is set by setTimeNodeChecker and cleared once no nodes remain or on
     * pause.
     */
    private boolean progressUpdatePending;
    /**
     * Becomes true on the first onPrepared. restorePlayback uses it so the presenter check and the
     * controller only come back after the video has loaded once.
     */
    private boolean prepared;
    private boolean wasPlaying;
    /**
     * True after the user pauses through the button. onInfo reads it when buffering ends.
     */
    private boolean userPaused;
    private ClockInParamsProvider paramsProvider;
    private ClockInCallback clockInCallback;
    private final int CONTROLLER_TIMEOUT = 3000;
    private final int MSG_PROGRESS = 0;
    private final int MSG_HIDE = 1;
    private boolean controllerVisible = true;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (!fromUser) return;
            long duration = videoView.getDuration();
            // The seek bar runs on a 0–1000 scale (setMax in setClickListeners), so progress is
            // per-mille of the duration. For example, a 600000 ms video at progress 250 gives
            // 600000 * 250 / 1000 = 150000 ms, shown as 02:30. The long arithmetic keeps the
            // product from overflowing int.
            seekTarget = duration * progress / 1000L;
            if (positionText != null) {
                positionText.setText(formatTime((int)seekTarget));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // Holds the controller on screen for an hour while dragging. The removal on the next
            // line must come after this call, because showController posts a fresh MSG_PROGRESS
            // tick that would otherwise move the thumb under the user's finger.
            showController(3600000);
            handler.removeMessages(MSG_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // The seek is applied only here, once on release, rather than on every progress
            // change. Afterwards the labels and icon are refreshed, the normal hide timer is
            // restored and the tick loop restarts.
            videoView.seekTo((int)seekTarget);
            updateProgress();
            updatePlayPauseIcon();
            showController(CONTROLLER_TIMEOUT);
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
    };

    private void readIntentParams()
    {
        Intent intent = getIntent();
        this.params = intent.getParcelableExtra("video_extra_params");
    }

    private void updateClockIn()
    {
        if (clockInController == null) {
            return;
        }

        // The controller reports through setVideoDuration whether clock-in applies for this
        // duration. If it does not, the controller is dropped, so onResume, onPause and
        // onActivityResult skip it from then on.
        boolean clockInNeeded = clockInController.setVideoDuration(getMaxPosition());
        if (clockInNeeded)
        {
            clockInController.setCallback(getClockInCallback());
            clockInController.setParamsProvider(getClockInParamsProvider());
            setTimeNodeChecker(clockInController.getTimeNodeChecker());
        } else {
            clockInController = null;
        }
    }

    private void resetProgressPending()
    {
        if (!progressUpdatePending) {
            return;
        }

        progressUpdatePending = false;
    }

    private ClockInCallback getClockInCallback()
    {
        if (clockInCallback == null)
        {
            // Created once and reused. The controller pauses the video while a clock-in is
            // prepared, resumes it after the sign is submitted, and can close the page.
            clockInCallback = new ClockInCallback()
            {
                @Override
                public void onPrepare()
                {
                    if (videoView != null) {
                        videoView.pause();
                    }
                }

                @Override
                public void onSignSubmit()
                {
                    if (videoView != null) {
                        videoView.start();
                    }
                }

                @Override
                public void onFinish()
                {
                    finish();
                }
            };
        }
        return clockInCallback;
    }

    private ClockInParamsProvider getClockInParamsProvider()
    {
        if (paramsProvider == null)
        {
            paramsProvider = new ClockInParamsProvider()
            {
                @Override
                public EntityBean getParams()
                {
                    // Built fresh on each call, so it reflects the current params, including
                    // params restored from saved state.
                    EntityBean bean = new EntityBean();
                    bean.set("cwid", params.cwid);
                    bean.set("courseid", params.courseId);
                    bean.set("studentno", params.studentNo);
                    return bean;
                }
            };
        }
        return paramsProvider;
    }

    private void showLoadingView()
    {
        frameView.setLoadingStatus(BaseFrameView.Status.LOADING);
        frameView.setVisibility(View.VISIBLE);
    }

    private void showContentView()
    {
        frameView.setLoadingStatus(BaseFrameView.Status.SUCCESS);
        frameView.setVisibility(View.GONE);
    }

    private void showErrorView()
    {
        frameView.setLoadingStatus(BaseFrameView.Status.ERROR);
        frameView.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes only if playback was running when pausePlayback ran, and the presenter check starts
     * only after the first prepare and outside prestudy mode.
     */
    private void restorePlayback()
    {
        if (videoView != null && wasPlaying) {
            videoView.start();
        }
        if ((prepared) && (!params.isPrestudy)) {
            presenter.startCheck();
        }
        // After the first prepare, a paused video shows the controller again, so the play button
        // is reachable.
        if ((videoView != null) && (!videoView.isPlaying()) && (prepared)) {
            showController(CONTROLLER_TIMEOUT);
        }
    }

    private void pausePlayback()
    {
        if (videoView != null)
        {
            // isPlaying is read before pause(), because afterwards it would always be false and
            // restorePlayback would never resume.
            wasPlaying = videoView.isPlaying();
            resumePosition = getPlayPosition();
            videoView.pause();
        }

    }

    private void openPromptDialog()
    {
        // Any dialog still showing is dismissed first, so at most one prompt is on screen.
        closePromptDialog();
        promptDialog = new WarningDialog(this);
        promptDialog.show();
    }

    private void closePromptDialog()
    {
        if ((promptDialog != null) && (promptDialog.isShowing()))
        {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    private void showErrorState()
    {
        hideController();
        // The video's touch listener is detached while the error shows, so taps no longer toggle
        // the controller. hideErrorState reattaches it.
        videoView.setOnTouchListener(null);
        setErrorVisible(true);

        if (hazeLayout != null)
        {
            Drawable background = getResources().getDrawable(
                    R.drawable.modulestudy_shape_video_background_shadow);
            hazeLayout.setBackground(background);
        }
    }

    private void hideErrorState()
    {
        if (hazeLayout != null)
        {
            Drawable background = getResources().getDrawable(
                    R.drawable.modulestudy_shape_video_background_transparent);
            hazeLayout.setBackground(background);
        }
        setErrorVisible(false);
        videoView.setOnTouchListener(this);
    }

    private void onErrorRetry()
    {
        // Without network the error state stays as it is, so the user can tap retry again.
        if (!checkNetwork()) {
            return;
        }
        // If the presenter already has a video URL, only the video is reloaded; otherwise the
        // whole course info is fetched again.
        String path = presenter.getCwUrl();
        if (!isEmptyUrl(path)) {
            loadVideo(path);
        } else {
            presenter.loadCourseInfo();
        }
        hideErrorState();
    }

    private void releasePlayer()
    {
        if (videoView != null)
        {
            // Order matters here. Playback stops, then every queued handler message is dropped so
            // no tick or hide runs against torn-down views, and only then are the web view and
            // listeners released.
            videoView.stopPlayback();
        }
        handler.removeCallbacksAndMessages(null);
        destroyWebView();
        setPlayerListeners(false);
        setClickListeners(false);
        seekBarChangeListener = null;
        chromeClient = null;
        webViewClient = null;
    }

    private void destroyWebView()
    {
        if (webView != null)
        {
            // The WebView is detached from its parent before destroy().
            ViewParent parent = webView.getParent();
            if (parent != null)
            {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webSettings.setJavaScriptEnabled(false);
        }
    }

    private void reportStudyPass()
    {
        // Because finish() calls this, every way of closing the page sends the global
        // "cwidStudyPass" message whenever the presenter reports the cwid as updated.
        if (presenter.isCwidUpdated())
        {
            ArrayMap<String, Object> map = new ArrayMap<>();
            map.put("data", true);
            UtilModule.static_sendGlobalMessage("cwidStudyPass", map);
        }
    }

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState)
    {
        // A fresh start reads params from the intent, while a recreated activity reads them from
        // the bundle written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            readIntentParams();
        } else {
            restoreState(savedInstanceState);
        }
        return R.layout.modulestudy_activity_webvideoedu;
    }

    @Override
    public void onBeforeCreate()
    {
        // The activity is the callback, so MSG_PROGRESS and MSG_HIDE are handled in handleMessage.
        handler = new Handler(this);
        initViews();
        frameView = findViewById(R.id.bfv_webvideo);
        frameView.setOnReloadListener(this);
        webView = findViewById(R.id.wv_webvideo);
        initWebSettings();
        // The views and web settings must exist before this presenter call, because its callbacks
        // (showTitle, playCourse, showLoadFailed) touch them.
        presenter.loadCourseInfo();
    }

    @Override
    public void setRecord(EntityBean bean)
    {
        if (!params.isPrestudy)
        {
            // Prestudy mode never gets a clock-in controller. Otherwise updateClockIn decides in
            // onPrepared whether to keep this one.
            clockInController = new ClockInController(this, bean);
        }
    }

    private void showController(int timeout)
    {
        // The layouts become visible only if both exist; the icon, the tick and the timer below
        // run either way.
        if (!controllerVisible)
        {
            if (hasControllerViews())
            {
                updateProgress();
                controllerLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                controllerVisible = true;
            }
        }

        updatePlayPauseIcon();

        if (handler != null)
        {
            // Removing before sending keeps a single progress loop, with no duplicate chains of
            // delayed ticks.
            handler.removeMessages(MSG_PROGRESS);
            handler.sendEmptyMessage(MSG_PROGRESS);
            Message message = handler.obtainMessage(MSG_HIDE);
            // A timeout of 0 schedules no new auto-hide, and any MSG_HIDE already queued stays in
            // place.
            if (timeout != 0)
            {
                handler.removeMessages(MSG_HIDE);
                handler.sendMessageDelayed(message, timeout);
            }
        }
    }

    private void setTimeNodeChecker(TimeNodeChecker checker)
    {
        // The flag makes handleMessage keep ticking even with the controller hidden. A tick is
        // posted only when none is queued, so a second loop never starts.
        progressUpdatePending = true;
        timeNodeChecker = checker;
        if (!handler.hasMessages(MSG_PROGRESS)) {
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    @Override
    public void playCourse(String videoUrl, String pageUrl, int position, boolean dontDarg)
    {
        if (isFinishing()) return;
        // Stored for onPrepared, which seeks here before starting playback.
        resumePosition = position;
        setSeekLocked(dontDarg);

        loadVideo(videoUrl);
        loadPage(pageUrl);
    }

    @Override
    public void showQaDialog(boolean flag)
    {
        // Seeking is unlocked whenever the presenter calls this, even when no dialog is shown.
        seekLocked = false;
        if (flag)
        {
            if (!isFinishing()) {
                openPromptDialog();
            }
        }
    }

    @Override
    public void showPageContent()
    {
        // Posting to frameView runs the view change on the UI thread after the current work,
        // whatever thread the presenter calls from.
        frameView.post(new Runnable()
        {
            @Override
            public void run()
            {
                showContentView();
            }
        });
    }

    @Override
    public void hideLoading()
    {
        // Posts showLoadingView, which sets the loading status and makes the frame visible.
        frameView.post(new Runnable()
        {
            @Override
            public void run()
            {
                showLoadingView();
            }
        });
    }

    @Override
    public void finish()
    {
        reportStudyPass();
        super.finish();
    }

    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
            default:
                break;
            case MSG_PROGRESS:
                int position = updateProgress();
                // Ticks continue while the controller is visible and the video plays, or while
                // clock-in nodes are pending. Otherwise the loop ends until showController or
                // setTimeNodeChecker posts again.
                if ((controllerVisible) && (videoView.isPlaying())) {
                    Message msg = handler.obtainMessage(MSG_PROGRESS);
                    // The delay lines the next tick up with the next whole second of playback. At
                    // position 12345 the gap is 1000 - 345 = 655 ms, so the tick lands near 13000;
                    // at exactly 12000 it is a full 1000 ms.
                    int gap = 1000 - position % 1000;
                    handler.sendMessageDelayed(msg, gap);
                } else if (progressUpdatePending) {
                    Message msg = handler.obtainMessage(MSG_PROGRESS);
                    int gap = 1000 - position % 1000;
                    handler.sendMessageDelayed(msg, gap);
                }
                break;
            case MSG_HIDE:
                hideController();
                break;
        }
        // Returns false, so the Handler reports the message as not handled by this callback.
        return false;
    }

    @Override
    public void showTitle()
    {
        if ((params != null) && (titleText != null))
        {
            boolean hasQa = params.hasQa;
            // A fixed suffix is appended to the course name when the course has exercises.
            titleText.setText(params.cwidName + (hasQa?"（课后习题）":""));
        }
    }

    @Override
    public void showLoadFailed()
    {
        if (isFinishing()) {
            return;
        }
        frameView.post(new Runnable()
        {
            @Override
            public void run()
            {
                showErrorView();
            }
        });
    }

    @Override
    public VideoParams getVideoParams()
    {
        return params;
    }

    @Override
    public int getPlayPosition()
    {
        // Returns 0 before the video view exists.
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public int getMaxPosition()
    {
        // Returns -1 before the video view exists. updateProgress only computes seek progress when
        // the duration is positive.
        return videoView == null ? -1 : videoView.getDuration();
    }

    @Override
    public void closePage()
    {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (clockInController != null) {
            // Results are forwarded so the clock-in controller can finish whatever activity it
            // started.
            clockInController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_pause) {
            togglePlayPause();
        } else if (id == R.id.modulestudy_ll_video_title_back) {
            finish();
        } else if (id == R.id.tv_showerror) {
            onErrorRetry();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp)
    {
        // The presenter calls run in order: stop the check, then the completion step, then the
        // isVideoPassed check, which decides whether tip dialog 0 is shown.
        if ((presenter != null) && (!params.isPrestudy))
        {
            presenter.stopCheck();
            presenter.showQaDialogIfNeeded();
            boolean done = presenter.isVideoPassed();
            if (!done) {
                presenter.showTipDialog(0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        releasePlayer();
        // The player and views are released first, then the presenter is marked destroyed, before
        // the platform teardown.
        presenter.markDestroyed();
        super.onDestroy();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra)
    {
        // Hides the buffering spinner and shows the error overlay, then returns true.
        setLoadingVisible(false);
        showErrorState();
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int value)
    {
        switch (what)
        {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                setLoadingVisible(true);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                // When buffering ends, the spinner stays only if playback has not resumed and the
                // user did not pause; after a user pause it is hidden.
                if ((!videoView.isPlaying()) && (!userPaused)) {
                    break;
                }
                setLoadingVisible(false);
                break;
            // Any other info code also hides the spinner.
            default: setLoadingVisible(false);
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        pausePlayback();
        super.onPause();
        if (clockInController != null) {
            // Clearing the pending flag lets the progress loop stop while the page is paused.
            // onResume sets it again through setTimeNodeChecker.
            resetProgressPending();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp)
    {
        if (isFinishing())
            return;
        if (videoView == null)
            return;
        prepared = true;
        // Seeks to the position from playCourse or the last pause, then starts. The duration is
        // only valid now, so the presenter's study position and the clock-in setup come after the
        // start.
        videoView.seekTo(resumePosition);
        videoView.start();
        if (!params.isPrestudy) {
            presenter.setStudyPosition(getMaxPosition());
        }
        setLoadingVisible(false);
        showController(CONTROLLER_TIMEOUT);
        updateClockIn();
    }

    @Override
    public void onReload(View view)
    {
        // If cached page content exists, only the page is reloaded; otherwise course info is
        // fetched again.
        String content = presenter.getCwContent();
        if (!isEmptyUrl(content))
        {
            loadPage(content);
        } else {
            presenter.loadCourseInfo();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        restorePlayback();
        if (clockInController != null) {
            // Reinstalling the checker sets the pending flag and restarts the tick loop that
            // onPause let stop.
            setTimeNodeChecker(clockInController.getTimeNodeChecker());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("video_extra_params", params);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // hideController leaves MSG_PROGRESS queued only while clock-in nodes are pending.
        hideController();

        if (!params.isPrestudy) {
            presenter.stopCheck();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int id = v.getId();
        if (id == R.id.sb_progress)
        {
            if (seekLocked)
            {
                showMessage(getString(R.string.modulestudy_string_seekbar_dont_drive));
            }
            // Returning true consumes the touch, so a locked seek bar never moves; the user gets a
            // message instead.
            return seekLocked;
        }

        // Only ACTION_DOWN toggles the controller, so one tap gives one toggle. Returning false
        // lets the view still handle the event.
        if ((id == R.id.pv_video) && (event.getAction() == MotionEvent.ACTION_DOWN))
        {
            if (controllerVisible) {
                hideController();
            } else {
                showController(CONTROLLER_TIMEOUT);
            }
        }

        return false;
    }

    public void setSeekLocked(boolean flag)
    {
        seekLocked = flag;
    }

    private void setLoadingVisible(boolean on)
    {
        if (loadingBar != null) {
            loadingBar.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    private void setErrorVisible(boolean on)
    {
        if (errorView != null) {
            errorView.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews()
    {
        videoView = findViewById(R.id.pv_video);
        adjustVideoHeight(videoView);
        controllerLayout = findViewById(R.id.video_controller_layout);
        titleLayout = findViewById(R.id.video_title_layout);
        titleBackButton = findViewById(R.id.modulestudy_ll_video_title_back);
        titleText = findViewById(R.id.tv_title);
        pauseButton = findViewById(R.id.btn_pause);
        positionText = findViewById(R.id.tv_position);
        durationText = findViewById(R.id.tv_duration);
        seekBar = findViewById(R.id.sb_progress);
        hazeLayout = findViewById(R.id.video_haze);
        loadingBar = findViewById(R.id.pb_loading);
        errorView = findViewById(R.id.tv_showerror);
        setClickListeners(true);
        setPlayerListeners(true);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private void adjustVideoHeight(IjkVideoView videoView)
    {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Height is half the screen width, for a 2:1 area; a 1080 px wide screen gives 540 px. The
        // cast assumes the view sits in a FrameLayout.
        params.height = ScreenUtils.getScreenWidth() / 2;
        videoView.requestLayout();
    }

    private void togglePlayPause()
    {
        if ((videoView == null) || (pauseButton == null)) {
            return;
        }
        int res;
        if (videoView.isPlaying())
        {
            videoView.pause();
            // The flag is read by onInfo when buffering ends.
            userPaused = true;
            res = android.R.drawable.ic_media_play;
            Drawable back = getResources().getDrawable(res);
            pauseButton.setBackground(back);
        } else {
            videoView.start();
            userPaused = false;
            res = android.R.drawable.ic_media_pause;
            Drawable back = getResources().getDrawable(res);
            pauseButton.setBackground(back);
        }
    }

    private void updatePlayPauseIcon()
    {
        if ((pauseButton != null) && (videoView != null))
        {
            int res = videoView.isPlaying() ?
                        android.R.drawable.ic_media_pause:
                        android.R.drawable.ic_media_play;
            Drawable back = getResources().getDrawable(res);
            pauseButton.setBackground(back);
        }
    }

    private void hideController()
    {
        if ((controllerVisible) && (hasControllerViews()))
        {
            controllerLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            controllerVisible = false;
        }
        // Any pending auto-hide is cancelled. The progress loop is stopped only when no clock-in
        // nodes are pending.
        handler.removeMessages(MSG_HIDE);
        if (!progressUpdatePending) {
            handler.removeMessages(MSG_PROGRESS);
        }
    }

    private String formatTime(int position)
    {
        // Milliseconds become h:mm:ss once there is at least an hour, else mm:ss. 3725000 ms gives
        // 3725 s and "1:02:05"; 65000 ms gives "01:05".
        int totalSeconds = position / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to the shared builder, so it is emptied before each use. This also
        // means the method is not reentrant.
        formatBuilder.setLength(0);
        return (
                hours > 0 ?
                        formatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)):
                        formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds))
                ).toString();
    }

    private boolean hasControllerViews()
    {
        return (controllerLayout != null) &&
               (titleLayout != null);
    }

    /**
     * Once the time node checker has no points left, the pending flag is cleared, so the loop stops
     * when the controller is hidden. The returned position sets the next tick's delay.
     */
    private int updateProgress()
    {
        int position = getPlayPosition();
        int duration = getMaxPosition();
        // Once the checker reports no pending nodes at this position, the loop no longer needs to
        // run while the controller is hidden.
        if ((timeNodeChecker != null) && (!timeNodeChecker.hasPendingNodes(position)))
        {
            resetProgressPending();
        }
        if (seekBar != null)
        {
            if (duration > 0)
            {
                // Converts to the 0–1000 seek bar scale: 90000 ms of 600000 gives 150. Skipping
                // non-positive durations avoids dividing by zero or by the -1 returned with no
                // view.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int)pos);
            }
            int percent = videoView.getBufferPercentage();
            // The buffer percentage (0–100) is scaled by 10 to fit the same 0–1000 range.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        if (positionText != null) {
            positionText.setText(formatTime(position));
        }
        return position;
    }

    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable("video_extra_params");
        }

    }

    private void loadVideo(String url)
    {
        Logger.error("WebVideoEduActivity", "url: " + url);
        // An empty URL leaves the current video untouched.
        if ((videoView != null) && (!isEmptyUrl(url))) {
            videoView.setVideoPath(url);
        }
    }

    private void loadPage(String url)
    {
        if (!isEmptyUrl(url))
        {
            webView.loadUrl(url);
        }
        else
        {
            // With no page URL, the loading frame is cleared and an error image takes the web
            // view's place.
            showPageContent();
            showErrorImage();
        }
    }

    private void setPlayerListeners(boolean on)
    {
        if (videoView == null) {
            return;
        }
        videoView.setOnPreparedListener(on ? this : null);
        videoView.setOnCompletionListener(on ? this : null);
        videoView.setOnErrorListener(on ? this : null);
        videoView.setOnInfoListener(on ? this : null);
    }

    private void setClickListeners(boolean on)
    {
        if (pauseButton != null) {
            pauseButton.setOnClickListener(on ? this : null);
        }
        if (titleBackButton != null) {
            titleBackButton.setOnClickListener(on ? this : null);
        }
        if (errorView != null) {
            errorView.setOnClickListener(on ? this : null);
        }
        if (seekBar != null)
        {
            seekBar.setOnTouchListener(on ? this : null);
            seekBar.setOnSeekBarChangeListener(on ? seekBarChangeListener : null);
            // Fixes the seek bar's per-mille scale, which onProgressChanged and updateProgress
            // both depend on.
            seekBar.setMax(1000);
        }
        if (controllerLayout != null) {
            controllerLayout.setOnClickListener(on ? this : null);
        }
        if (titleLayout != null) {
            titleLayout.setOnClickListener(on ? this : null);
        }
        if (videoView != null) {
            videoView.setOnTouchListener(on ? this : null);
        }
    }

    private boolean isEmptyUrl(String url)
    {
        return TextUtils.isEmpty(url);
    }

    private void initWebSettings()
    {
        webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        Context context = getApplicationContext();
        File cacheFile = context.getCacheDir();
        String path = cacheFile.getAbsolutePath();
        webSettings.setAppCachePath(path);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // chromeClient and webViewClient are instance field initializers, so they are already
        // assigned when onBeforeCreate calls this, although they are declared further down.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    private WebChromeClient chromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
        }
    };

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // loadError is set only for main-frame failures in onReceivedError. A failed
            // subresource still lets the page count as loaded.
            if (loadError)
            {
                // consume the error so a later successful reload is shown
                loadError = false;
                showLoadFailed();
            } else {
                loadError = false;
                showPageContent();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                loadError = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every navigated link loads inside this WebView instead of leaving the app; returning
            // true marks the URL as handled here.
            view.loadUrl(url);
            return true;
        }
    };

    public void showErrorImage()
    {
        if (webView != null) {
            // Hides the web page and shows the error hint image in its place.
            webView.setVisibility(View.GONE);
        }
        ImageView iv_hint = findViewById(R.id.iv_hint);
        Drawable errorBack = getResources().
                getDrawable(R.drawable.modulestudy_bg_error_3);
        iv_hint.setImageDrawable(errorBack);
        iv_hint.setVisibility(View.VISIBLE);
    }
}
