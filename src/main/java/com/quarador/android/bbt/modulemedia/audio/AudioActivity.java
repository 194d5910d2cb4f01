/*
 * Plays a course's audio through a bound service while showing a linked web page, and tracks
 * whether the course is passed. getLayoutId reads the params from saved state or the intent.
 * onBeforeCreate finds the views, starts and binds the service and asks the presenter to load the
 * study info. The presenter answers through playLesson, which loads the audio at once or parks it
 * in pendingPath until onServiceConnected. Service callbacks update the progress bar, time label
 * and play icon, and completion sets passed. On finish, unfinished audio that is still playing
 * moves to a floating window and keeps its service, while onDestroy stops the service in every
 * other case.
 */
package com.quarador.android.bbt.modulemedia.audio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarador.android.bbt.modulebase.base.TitleBarActivity;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.WebViewHelper;
import com.quarador.android.bbt.modulebase.store.cache.CacheManager;
import com.quarador.android.bbt.modulebase.store.cache.entry.CacheTask;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.audio.listener.BufferingListener;
import com.quarador.android.bbt.modulemedia.audio.listener.PlayerCallback;
import com.quarador.android.bbt.modulemedia.audio.listener.ProgressListener;
import com.quarador.android.bbt.modulemedia.audio.service.AudioBinder;
import com.quarador.android.bbt.modulemedia.audio.service.AudioServiceConnector;
import com.quarador.android.bbt.modulemedia.audio.weight.AudioFloatManager;
import com.quarador.android.bbt.modulemedia.dialog.CourseFinishDialog;
import com.quarador.android.bbt.modulemedia.dialog.UploadDialog;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.solmera.app.module.UtilModule;

import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

/**
 * 音频播放界面
 */
public class AudioActivity extends TitleBarActivity<AudioPresenter>
        implements View.OnClickListener, AudioView, CourseFinishDialog.ExerciseListener, UploadDialog.UploadListener {

    // ==================== 字段 ====================

    // 传入的课程参数
    private VideoParams videoParams;
    // 是否从悬浮窗进入
    private boolean audioFloat;

    // 视图
    private ImageView bgView;
    /**
     * These views stay null until onBeforeCreate looks them up, so every callback below checks
     * them for null first.
     */
    private TextView titleView;
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView progressText;
    private TextView speedText;
    private BbWebView webView;

    // 播放服务
    private AudioBinder audioService;

    // 播放进度格式化
    private final StringBuilder timeBuilder = new StringBuilder();
    /**
     * formatTime formats into this builder through the formatter and clears it before every call;
     * without the clearing each result would keep the text of earlier calls.
     */
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    // 拖动进度条时暂存的位置
    private int seekPosition;

    // 是否已播放完毕
    private boolean passed = false;

    // 对话框弹窗
    private SpeedDialog.SpeedListener speedCallback;
    /**
     * At most one dialog of each kind is kept, because each show method dismisses the previous one
     * first.
     */
    private UploadDialog noticeDialog;
    private CourseFinishDialog selectDialog;

    // 服务尚未连接时暂存的音频，连接后再加载
    private String pendingPath;
    /**
     * Holds the start position, in the same unit audioService.load takes, for pendingPath; it is
     * used only when pendingPath is not empty.
     */
    private int pendingPosition;

    // ==================== WebView 客户端 ====================

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link inside this same web view instead of handing it to another app,
            // then returns whatever the default client returns.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    // ==================== 速度选择对话框 ====================

    private void showSpeedDialog() {
        // A new dialog is built on each tap, but they all share one cached listener.
        SpeedDialog dialog = new SpeedDialog(this);
        dialog.setListener(getSpeedCallback());
        dialog.show();
    }

    /**
     * Creates the listener once and reuses it; the speed string is parsed as a float for the
     * service, and the label shows it with an "X" suffix, so "1.5" becomes "1.5X".
     */
    private SpeedDialog.SpeedListener getSpeedCallback() {
        if (speedCallback == null) {
            speedCallback = new SpeedDialog.SpeedListener() {
                @Override
                public void onSpeedSelected(String speed) {
                    if (audioService != null) {
                        audioService.setSpeed(Float.parseFloat(speed));
                    }
                    if (speedText != null) {
                        speedText.setText(speed + "X");
                    }
                }
            };
        }
        return speedCallback;
    }

    // ==================== 初始化 ====================

    private void readIntent() {
        Intent intent = getIntent();
        // audioFloat is read only from the intent, so after a recreation through attachContentView
        // it keeps its default of false.
        videoParams = intent.getParcelableExtra("video_extra_params");
        audioFloat = intent.getBooleanExtra("extra_audio_float", false);
    }

    private void bindInfo() {
        if (videoParams != null) {
            Glide.with(this).load(videoParams.courseIcon).into(bgView);
            titleView.setText(videoParams.cwidName);
        }
    }

    private void initWebView() {
        WebViewHelper.configure(webView);
        webView.setWebViewClient(webClient);
    }

    // ==================== 弹窗管理 ====================

    private void dismissNotice() {
        // Skips dismissing while the activity is finishing; the dialog reference is cleared only
        // after a real dismiss.
        if (isFinishing()) return;
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
    }

    private void showSelectDialog() {
        dismissSelectDialog();
        selectDialog = new CourseFinishDialog(this);
        // The dialog is told whether the course is finished, a flag updateStudyRecord sets when
        // the course has no Q&A.
        selectDialog.setCourse(videoParams.finished);
        selectDialog.setListener(this);
        selectDialog.show();
    }

    private void dismissSelectDialog() {
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
            selectDialog = null;
        }
    }

    // ==================== 悬浮窗 ====================

    private void showFloatWindow() {
        // The floating window is installed only when the service is bound, the audio has not
        // passed, and it is still playing.
        if (audioService == null || passed || !audioService.isPlaying()) return;
        AudioFloatManager.install(this, audioService, videoParams);
    }

    // ==================== 学习状态处理 ====================

    private void sendPassMessage() {
        // The global "cwidStudyPass" message with data true is sent only when the presenter's
        // needRestudy flag is set and its attempts count is above zero.
        boolean needNotify = presenter.needRestudy && presenter.attempts > 0;
        if (needNotify) {
            Map<String, Object> msg = new ArrayMap<>(4);
            msg.put("data", true);
            UtilModule.static_sendGlobalMessage("cwidStudyPass", msg);
        }
    }

    // 更新学习记录状态（标记为已通过）
    private void updateStudyRecord() {
        // The task is tagged "AudioActivity" so onDestroy can drop it with clearCache if it has
        // not run yet.
        CacheManager.getInstance().addTask(new CacheTask("AudioActivity", "updateCwidStudyRecord") {
            @Override
            public void execute() {
                setSeekEnabled(true);
                if (presenter != null) {
                    presenter.markRestudy();
                }
                if (videoParams != null) {
                    videoParams.videoPass = true;
                    // The course counts as finished only when it has no Q&A; otherwise only
                    // videoPass is set.
                    if (!videoParams.hasQa) {
                        videoParams.finished = true;
                    }
                }
            }
        });
    }

    // ==================== 回调 ====================

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioBinder) service;
            // 连接后加载暂存的音频
            if (!TextUtils.isEmpty(pendingPath)) {
                // Loads audio that playLesson parked because the service had not connected yet.
                audioService.load(pendingPath, pendingPosition);
            }
            // Callbacks are registered only after any parked audio has been handed to the service.
            setServiceCallbacks(true);
            // 显示非默认的播放速度
            if (speedText != null) {
                float speed = audioService.getSpeed();
                // Shows the label only for a speed other than 1.0, so the default speed keeps the
                // layout's own text.
                if (speed < 1.0f || speed > 1.0f) {
                    speedText.setText(speed + "X");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int duration = 0;
            if (audioService != null) {
                duration = audioService.getDuration();
                // The bar runs from 0 to 1000, so it is scaled by duration over 1000, with long
                // math to avoid int overflow; progress 500 of a 200000 ms track gives 500 × 200000
                // / 1000 = 100000 ms.
                seekPosition = (int) ((long) progress * duration / 1000);
            }
            // When the service is unbound the duration stays 0 and seekPosition keeps its last
            // value.
            updateTime(seekPosition, duration);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (audioService != null) {
                audioService.startSeeking();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (audioService != null) {
                // The position stored while dragging is applied only on release, and endSeeking
                // follows the seek.
                audioService.seekTo(seekPosition);
            }
            if (audioService != null) {
                audioService.endSeeking();
            }
        }
    };

    private final BufferingListener bufferListener = new BufferingListener() {
        @Override
        public void onBufferingUpdate(int progress) {
            Logger.error("AudioActivity", "onBufferingUpdate:" + progress);
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            Logger.error("AudioActivity", "onBuffering:" + buffering);
        }
    };

    private final PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // In prestudy mode, preparing the audio starts no study tracking; otherwise the
            // presenter gets the duration in milliseconds.
            if (videoParams.isPrestudy) return;
            if (presenter != null) {
                presenter.startStudy(mp.getDuration());
            }
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            if (playButton != null) {
                // The play icon is shown while playing and the pause icon while paused.
                playButton.setImageResource(playing ?
                        R.drawable.icon_state_play :
                        R.drawable.icon_state_pause);
            }
            Logger.error("AudioActivity", "onAudioState: " + playing);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.error("AudioActivity", "onError");
            // Returning true marks the error as handled, which for MediaPlayer means no completion
            // callback follows.
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Prestudy playback ending does not set passed, stop the defend timer or show any
            // dialog.
            if (videoParams.isPrestudy) return;
            passed = true;
            presenter.stopDefend();
            if (!videoParams.videoPass) {
                // Not yet passed: opens the upload notice dialog with type 0.
                showUploadNotice(0);
            } else {
                presenter.notifyIfFinished();
            }
        }
    };

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int progress, int total) {
            if (progressBar != null) {
                // Converts to the bar's 0 to 1000 scale with long math; 30000 ms of 120000 ms
                // gives 30000 × 1000 / 120000 = 250.
                int pro = (int) (progress * 1000L / total);
                progressBar.setProgress(pro);
            }
            updateTime(progress, total);
        }
    };

    // ==================== 播放控制 ====================

    private void setListeners(boolean add) {
        if (playButton != null) {
            // Passing false removes the click listener from the play button.
            playButton.setOnClickListener(add ? this : null);
        }
        if (progressBar != null) {
            // The seek listener is set whichever value add has, and seeking is turned off each
            // time; only updateStudyRecord's task, playLesson with videoPass set, or
            // showStudyFinished turn it back on.
            progressBar.setOnSeekBarChangeListener(seekListener);
            setSeekEnabled(false);
        }
    }

    private void setServiceCallbacks(boolean add) {
        if (audioService != null) {
            // true registers all three listeners on the service and false clears them; nothing
            // happens while the service is unbound.
            audioService.setProgressListener(add ? progressListener : null);
            audioService.setBufferingListener(add ? bufferListener : null);
            audioService.setPlayerCallback(add ? playerListener : null);
        }
    }

    private void setSeekEnabled(boolean enable) {
        if (progressBar != null) {
            progressBar.setClickable(enable);
            progressBar.setEnabled(enable);
            progressBar.setSelected(enable);
        }
    }

    // ==================== 时间格式化 ====================

    private void updateTime(int position, int duration) {
        if (progressText != null) {
            // Both formatTime results become Strings before the next one is formatted, so reusing
            // the shared formatter here is fine.
            timeBuilder.setLength(0);
            timeBuilder.append(formatTime(position));
            timeBuilder.append("/");
            timeBuilder.append(formatTime(duration));
            progressText.setText(timeBuilder.toString());
        }
    }

    private String formatTime(int milliseconds) {
        // Integer division drops leftover milliseconds: 3725000 ms gives 3725 s, so 1 h, 2 min, 5
        // s and "1:02:05", while 65000 ms gives "01:05" with no hour part.
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    // ==================== 状态恢复 ====================

    private void attachContentView(Bundle bundle) {
        // Only the params are restored from saved state; the other flags go back to their
        // defaults.
        videoParams = bundle.getParcelable("video_extra_params");
    }

    // ==================== 抽象方法实现 ====================

    @Override
    public int getLayoutId(Bundle saved) {
        // This runs before onBeforeCreate uses videoParams, so the params are set here from
        // whichever source applies.
        if (saved != null) {
            attachContentView(saved);
        } else {
            readIntent();
        }
        return R.layout.modulemedia_activity_audio;
    }

    @Override
    public void onBeforeCreate() {
        // The views must be found before initWebView, bindInfo and setListeners use them.
        bgView = findViewById(R.id.iv_audio_bg);
        titleView = findViewById(R.id.tv_autio_title);
        playButton = findViewById(R.id.iv_player_audio);
        progressBar = findViewById(R.id.sk_audio_progress);
        progressText = findViewById(R.id.tv_progress_audio);
        speedText = findViewById(R.id.tv_speed);
        webView = findViewById(R.id.wv_audio);
        initWebView();
        bindInfo();
        setListeners(true);
        // Binding is asynchronous, so audioService may still be null when the presenter calls
        // playLesson; pendingPath covers that gap.
        AudioServiceConnector.startAndBind(this, serviceConnection);
        presenter.loadStudyInfo(videoParams);
        updateStudyRecord();
    }

    @Override
    public void showUploadNotice(int type) {
        // A notice is not shown once the activity is finishing or destroyed; an earlier one is
        // dismissed first.
        if (isFinishingOrDestroyed()) return;
        dismissNotice();
        noticeDialog = new UploadDialog(this);
        noticeDialog.setType(type);
        noticeDialog.setListener(this);
        noticeDialog.show();
    }

    @Override
    public void playLesson(String lesson, String url, int pos) {
        if (audioService != null) {
            // When the service is ready, any parked path is cleared so a later connection does not
            // load it again.
            pendingPath = null;
            audioService.load(lesson, pos);
        } else {
            pendingPath = lesson;
            pendingPosition = pos;
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
        // A course that has already passed may be seeked at once.
        if (videoParams.videoPass) {
            setSeekEnabled(true);
        }
    }

    @Override
    public void setDoubleSpeed(boolean isOpenDoubleSpeed) {
        if (speedText != null) {
            // The speed control reacts to taps only when the feature is on and the device runs
            // Android M (API 23) or newer; otherwise it is hidden but still takes up space.
            boolean visible = isOpenDoubleSpeed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (visible) {
                speedText.setOnClickListener(this);
            } else {
                speedText.setVisibility(View.INVISIBLE);
            }
        }
    }

    // ==================== 系统回调 ====================

    @Override
    public void finish() {
        // The pass message goes out before the activity finishes, and the floating window is tried
        // after super.finish.
        sendPassMessage();
        super.finish();
        showFloatWindow();
    }

    @Override
    protected String getTitleText() {
        return videoParams != null ? videoParams.courseTitle : "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_player_audio) {
            if (audioService != null) {
                // Pressing play after completion clears passed, so finish may show the floating
                // window again and onDestroy may keep the service.
                if (audioService.isPlaying()) {
                    audioService.pause();
                } else {
                    if (passed) {
                        passed = false;
                    }
                    audioService.play();
                }
            }
        } else if (id == R.id.tv_speed) {
            showSpeedDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (audioService != null) {
            audioService.unbind(this, serviceConnection);
            // Playing, unpassed audio keeps its service, the same case in which showFloatWindow
            // installs the floating window.
            if (passed || !audioService.isPlaying()) {
                audioService.stopService();
            }
        }
        setListeners(false);
        // Removes any study record task queued by updateStudyRecord that has not run yet.
        CacheManager.getInstance().clearCache("AudioActivity");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the intent uses, so attachContentView can read it back.
        outState.putParcelable("video_extra_params", videoParams);
    }

    // ==================== 接口回调 ====================

    @Override
    public int getCurrentPosition() {
        if (audioService != null) {
            return audioService.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (audioService != null) {
            return audioService.getDuration();
        }
        // Returns -1 rather than 0 while unbound, so callers can tell no duration from zero
        // length.
        return -1;
    }

    @Override
    public void onCommit() {
        presenter.pauseStudy();
    }

    @Override
    public void onDoExercise() {
        if (isFinishing()) return;
        // The exercise message is sent before finish, and finish then sends the pass message as
        // well.
        presenter.sendExerciseMessage();
        finish();
    }

    @Override
    public void showFinishHint() {
        // The finish dialog is skipped when the screen was opened from the floating window.
        if (!audioFloat) {
            showSelectDialog();
        }
    }

    @Override
    public void onGoBack() {
        finish();
    }

    @Override
    public void showStudyFinished() {
        if (isFinishing()) return;
        setSeekEnabled(true);
        // Seeking is turned on either way; the toast and presenter notice happen only after
        // playback has completed.
        if (passed) {
            ToastUtils.showText("该课件已学习通过");
            presenter.notifyIfFinished();
        }
    }
}
