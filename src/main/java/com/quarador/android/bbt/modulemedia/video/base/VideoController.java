/*
 * Drives a control overlay for an IjkVideoView: it inflates a layout, adds it to the bound video
 * view, and registers itself as the click, touch, seek bar and player listener. A Handler loop of
 * UPDATE messages refreshes the seek bar and time labels once per second of playback, and HIDE
 * messages hide the bars after a timeout. show() and hide() toggle the bars and start or stop that
 * loop, and an active TimeNodeChecker keeps the loop running while the bars are hidden.
 * bindVideoView must run before any view exists, and release() drops queued work and unregisters
 * every listener.
 */
package com.quarador.android.bbt.modulemedia.video.base;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.video.control.TimeNodeChecker;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;

import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VideoController extends BaseVideoController implements Handler.Callback, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    // Consulted on every UPDATE; once it reports no pending nodes for the current position,
    // hasTimeChecker is cleared.
    private TimeNodeChecker timeChecker;
    // While true, hide() leaves UPDATE messages queued and handleMessage keeps rescheduling, even
    // when the bars are hidden or playback is paused.
    private boolean hasTimeChecker;
    // Starts true in the initializer, so the first hide() really hides the bars and the first
    // show() is a no-op for visibility.
    private boolean isShowing;
    // Millisecond position given to startVideo; onPrepared seeks here once the player is ready.
    private int startPosition;
    // Target in milliseconds derived from the dragged seek bar; applied only when the drag ends.
    private long seekTarget;
    private GestureDetector gestureDetector;
    // Set when buffering starts or an error or info screen is shown; onNetworkStateChanged uses it
    // to clear the loading view even though playback is not running.
    private boolean isPausedByUser;
    // When true, any dragged target is applied; when false, seeking is capped at lastSeekPosition.
    private boolean seekOnRelease;
    // Furthest position reached; seeded by startVideo and raised at the start of each drag.
    private int lastSeekPosition;
    private final StringBuilder durationBuilder;      //时间

    private boolean isAtEnd;        //视频播放完毕的状态


    private final int UPDATE = 0;         //更新播放进度
    private final int HIDE = 1;           //控制条隐藏

    // Posted one second after preparation; clears loading, info text, error button and haze, and
    // re-enables controls.
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAll();
        }
    };

    {
        isShowing = true;
        startPosition = 0;
        durationBuilder = new StringBuilder();
    }

    private View rootView;

    private View backView;                  //视频播放界面的返回按钮
    private GestureListener listener;

    private View titleLayout;               //视频播放界面的顶部布局
    private View titleBackView;             //视频播放界面的顶部布局的返回键
    private TextView titleText;     //标题

    private View progressLayout;            //进度条
    private SeekBar seekBar;                //进度条
    private ImageView pauseButton;          //播放暂停
    private TextView endTimeText;   //结束时间（即总时间）
    private TextView currentTimeText;  //当前播放时间
    private View courseListView;            //课程列表

    private View hazeView;                  //用于网络加载时的渐变显示

    private View loadingView;
    private TextView inforText;       //网络加载时显示的文本
    private TextView exceptionButton;

    // formatTime resets this builder before each call, so the shared Formatter returns only the
    // newest text.
    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    // Created at field initialisation with no Looper argument, so messages run on the Looper of
    // the thread that builds the controller.
    private Handler handler = new Handler(this);

    private VideoControllerCallback callback;

    // UPDATE refreshes the progress, then reschedules itself only while the bars show during
    // playback or a time checker is active; otherwise the loop stops until show() or a seek
    // restarts it.
    @Override
    public boolean handleMessage(Message msg) {
        int position;
        switch (msg.what) {
            case UPDATE:
                position = updateProgress();
                if ((isShowing && isPlaying()) || hasTimeChecker) {
                    msg = handler.obtainMessage(UPDATE);
                    // Aligns the next tick to the next whole second of playback; at position 2350
                    // ms the delay is 650 ms.
                    handler.sendMessageDelayed(msg, 1000 - (position % 1000));
                }
                break;
            case HIDE:
                hide();
                break;
        }
        return false;
    }

    // Both back buttons route to onBackClicked; every branch that reaches the callback does
    // nothing when it is null.
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.modulestudy_ll_video_title_back) {
            if (callback == null) return;
            callback.onBackClicked();
        } else if (id == R.id.modulestudy_ll_video_back) {
            if (callback == null) return;
            callback.onBackClicked();
        } else if (id == R.id.iv_pause) {
            togglePlayPause();
        } else if (id == R.id.courselist) {
            if (callback != null) {
                callback.onCourseList();
            }
        } else if (id == R.id.tv_exception_btn) {
            if (callback != null) {
                callback.onRetry();
            }
        }
    }

    // Buffering start shows the loading view and sets isPausedByUser, so buffering end clears it
    // even before playback resumes.
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                showLoadingState(true);
                isPausedByUser = true;
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                onNetworkStateChanged(true);
                break;
        }
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int arg1, int arg2) {
        if (callback != null) {
            callback.onPlayError();
        }
        return true;
    }

    // isAtEnd lets updateProgress push the bar to the end, and clearing the checker flag lets
    // hide() stop the loop.
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (callback != null) {
            callback.onPlayCompleted();
        }
        isAtEnd = true;
        clearTimeCheckerFlag();
    }

    // Seeks to the start position, refreshes the bar timeout if visible, autoplays when the
    // callback allows, and replaces any pending hideRunnable with one due in one second.
    @Override
    public void onPrepared(IMediaPlayer mp) {
        seekTo(startPosition);
        if (isControllerShowing()) {
            showDefaultTimeout();
        }
        if (callback != null && callback.shouldAutoPlay()) {
            startPlayback();
        }
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1000);
        }
        isAtEnd = false;

    }

    // Progress is read as per-mille of the duration, matching updateProgress; duration 600000 and
    // progress 250 give seekTarget 150000, shown as 02:30.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;

        long duration = getDuration();
        // The long multiplication keeps duration times progress from overflowing int.
        this.seekTarget = (duration * progress) / 1000L;
        if (currentTimeText != null)
            currentTimeText.setText(formatTime((int) seekTarget));
    }

    // Only in capped mode is the current position folded into the furthest position reached.
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!seekOnRelease) {
            // Remember the furthest position reached so far
            int currPosition = getCurrentPosition();

            if (currPosition > lastSeekPosition)
                lastSeekPosition = currPosition;
        }

        // An hour-long timeout keeps the bars from hiding mid-drag.
        show(3600000);

        // Stopping the loop keeps ticks from moving the thumb the user is dragging.
        if (handler != null)
            handler.removeMessages(UPDATE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // In capped mode with lastSeekPosition of 0 no seek happens; with lastSeekPosition 120000
        // and target 180000 it seeks to 120000.
        if (seekOnRelease)
            seekTo((int) seekTarget);
        else if (lastSeekPosition > 0) {
            // Seeking is not allowed past the furthest position reached
            if (seekTarget > lastSeekPosition)
                seekTo(lastSeekPosition);
            else
                seekTo((int) seekTarget);
        }

        // Labels and icon are refreshed at once, then the bars get a three-second timeout and the
        // loop restarts.
        updateProgress();
        updatePauseIcon();

        show(3000);
        if (handler != null)
            handler.sendEmptyMessage(UPDATE);

        isAtEnd = false;
    }

    // Returns true to consume every touch, so taps reach the controller only through the gesture
    // detector.
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return true;
    }

    // Inflated without a parent; rootView must be set before the find methods run, since they read
    // it.
    private void inflateViews(LayoutInflater layoutInflater) {
        rootView = layoutInflater.inflate(R.layout.modulemedia_layout_video_controller, null, false);
        findTitleViews();                       //标题
        findProgressViews();                    //播放控制栏
        findLoadingViews();                     //加载进度
    }

    /**
     * 显示播放的错误
     */
    private void showInforText(boolean visible, String infor) {
        if (inforText != null) {
            inforText.setVisibility(visible ? View.VISIBLE : View.GONE);
            inforText.setText(infor);
        }
    }

    private void setPauseIcon(int resourceId) {
        if (pauseButton != null)
            pauseButton.setImageDrawable(pauseButton.getResources().getDrawable(resourceId));
    }

    // 3725000 ms gives 1:02:05, while 125000 ms gives 02:05 because the hour part is dropped when
    // it is zero.
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Clearing the builder is required because the Formatter appends to it.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 设置加载进度
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置是否显示无网络连接界面
     */
    private void setExceptionVisible(boolean visible) {
        if (exceptionButton != null) {
            exceptionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // When available, the loading view is cleared only if playing or user-paused; otherwise the
    // bars are hidden, the error screen shown and the callback told.
    private void onNetworkStateChanged(boolean available) {
        if (available) {
            if (isPlaying()) {
                showLoadingState(false);
            } else if (isPausedByUser) {
                showLoadingState(false);
            }
        } else {
            //无法播放显示错误时间页面
            hide();
            showErrorMessage(true, "\ud83d\ude2d\ufe0f 当前无网络连接...");
            if (callback != null) {
                callback.onPlayError();
            }
        }
    }

    // Registering and unregistering share one path so each view gets the same treatment;
    // unregistering nulls the detector so onTouch ignores touches.
    private void setListeners(boolean register) {
        if (titleLayout != null) {
            titleLayout.setOnClickListener(register ? this : null);
        }
        if (progressLayout != null) {
            progressLayout.setOnClickListener(register ? this : null);
        }
        if (titleBackView != null) {
            titleBackView.setOnClickListener(register ? this : null);
        }
        if (backView != null) {
            backView.setOnClickListener(register ? this : null);
        }
        if (courseListView != null) {
            courseListView.setOnClickListener(register ? this : null);
        }

        if (pauseButton != null)
            pauseButton.setOnClickListener(register ? this : null);

        if (hasVideoView()) {
            getVideoView().setOnPreparedListener(register ? this : null);
            getVideoView().setOnCompletionListener(register ? this : null);
            getVideoView().setOnInfoListener(register ? this : null);
            getVideoView().setOnErrorListener(register ? this : null);

            getVideoView().setOnTouchListener(register ? this : null);
        }

        if (exceptionButton != null) {
            exceptionButton.setOnClickListener(register ? this : null);
        }

        if (seekBar != null)
            seekBar.setOnSeekBarChangeListener(register ? this : null);

        if (register) {
            createGestureDetector();
        } else {
            gestureDetector = null;
        }
    }

    // Both layouts must exist; otherwise neither is changed.
    private void setBarsVisible(boolean visible) {
        if (progressLayout == null || titleLayout == null)
            return;
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void animateBars(boolean show) {
        if (progressLayout == null || titleLayout == null)
            return;
        // One animation instance is set on both bars so they fade together over 300 ms.
        AlphaAnimation animation = show ? createFadeAnimation(300, 0, 1) : createFadeAnimation(300, 1, 0);
        progressLayout.setAnimation(animation);
        titleLayout.setAnimation(animation);
        animation.start();
    }

    private boolean areBarsReady() {
        return titleLayout != null && progressLayout != null;
    }

    // Each group of views is looked up only while its first view is still null.
    private void findTitleViews() {
        if (titleLayout == null) {
            hazeView = rootView.findViewById(R.id.view_haze);
            backView = rootView.findViewById(R.id.modulestudy_ll_video_back);
            titleLayout = rootView.findViewById(R.id.video_title_layout);
            titleBackView = rootView.findViewById(R.id.modulestudy_ll_video_title_back);
            titleText = rootView.findViewById(R.id.tv_title);
        }
    }

    private void findProgressViews() {
        if (progressLayout == null) {
            progressLayout = rootView.findViewById(R.id.rl_video_progress);
            seekBar = rootView.findViewById(R.id.video_controller);
            pauseButton = rootView.findViewById(R.id.iv_pause);
            endTimeText = rootView.findViewById(R.id.end);
            currentTimeText = rootView.findViewById(R.id.progress);
            courseListView = rootView.findViewById(R.id.courselist);
        }
    }

    private void findLoadingViews() {
        if (loadingView == null) {
            loadingView = rootView.findViewById(R.id.ll_loading);
            inforText = rootView.findViewById(R.id.tv_infor);
            exceptionButton = rootView.findViewById(R.id.tv_exception_btn);
        }
    }

    // Attaches the inflated overlay as a child of the bound video view.
    private void addControllerView() {
        if (hasVideoView()) {
            getVideoView().addView(rootView);
        }
    }

    // The gesture listener is reused while a new detector is built on each registration.
    private void createGestureDetector() {
        if (listener == null) {
            listener = new GestureListener();
        }
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    /**
     * 监听手势
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isControllerShowing()) {
                hide();
            } else {
                showDefaultTimeout();
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            togglePlayPause();
            return false;
        }
    }

    // Does nothing when the pause button is missing, even if a video view is bound.
    private void togglePlayPause() {
        if (pauseButton == null)
            return;

        int id;
        if (isPlaying()) {
            pausePlayback();
            isPausedByUser = true;
            id = android.R.drawable.ic_media_play;
        } else {
            startPlayback();
            isPausedByUser = false;
            id = android.R.drawable.ic_media_pause;
        }
        setPauseIcon(id);

        // Any haze is removed without animation and the bar timeout restarts if visible.
        hideHaze(false);
        if (isControllerShowing()) {
            showDefaultTimeout();
        }
        isAtEnd = false;
    }

    private void updatePauseIcon() {
        if (pauseButton == null)
            return;
        pauseButton.setImageDrawable(isPlaying()
                ? pauseButton.getResources().getDrawable(android.R.drawable.ic_media_pause)
                : pauseButton.getResources().getDrawable(android.R.drawable.ic_media_play));
    }

    // The checker runs before the visibility check, so clock-in tracking continues while the bars
    // are hidden.
    private int updateProgress() {
        int duration = getDuration();
        int position = getCurrentPosition();
        // Once the checker has no clock-in points left, the time checker flag is cleared, which
        // lets hide() stop the update loop again.
        if (timeChecker != null && !timeChecker.hasPendingNodes(position)) {
            clearTimeCheckerFlag();
        }
        if (!isShowing)
            return position;

        // Near the end the last second is snapped up; with duration 60000 and position 59400 the
        // bar shows 1000 and the label shows the full duration.
        if (isAtEnd) {
            int remine = duration - position;
            if (remine > 0 && remine <= 1000) {
                position += remine;
            }
        }
        if (seekBar != null) {
            // A zero duration skips the primary progress, avoiding division by zero.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = getBufferPercentage();
            // Buffer percentage 0 to 100 is scaled to the same per-mille range as the primary
            // progress.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeText != null) {
            durationBuilder.setLength(0);
            durationBuilder.append("/").append(formatTime(duration));
            endTimeText.setText(durationBuilder.toString());
        }

        if (currentTimeText != null)
            currentTimeText.setText(formatTime(position));

        return position;
    }

    // Does nothing without a video view; the URI is set later on the handler's thread, and any
    // exception is only logged.
    public void startVideo(int startPosition, final Uri videoUri) {
        if (hasVideoView()) {
            this.startPosition = startPosition;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getVideoView().setVideoURI(videoUri);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
            // Lets the user seek back to and up to the start position right away.
            this.lastSeekPosition = startPosition;
        }
    }

    // Starts the loop only if no UPDATE is queued, so two chains never run at once.
    public void setTimeChecker(TimeNodeChecker timeChecker) {
        this.hasTimeChecker = true;
        this.timeChecker = timeChecker;
        if (!handler.hasMessages(UPDATE))
            handler.sendEmptyMessage(UPDATE);
    }

    public void setCallback(VideoControllerCallback callback) {
        this.callback = callback;
    }

    // The base class must bind the view first, because adding the overlay and registering
    // listeners both use it.
    @Override
    public void bindVideoView(IjkVideoView videoView) {
        super.bindVideoView(videoView);
        inflateViews(LayoutInflater.from(getContext()));
        addControllerView();
        setListeners(true);
    }

    public void setTitle(String title) {
        if (titleText != null)
            titleText.setText(title);
    }

    public void setCourseListVisible(boolean visible) {
        if (courseListView != null) {
            courseListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 视频播放出现错误
     */
    public void showErrorMessage(boolean visible, String infor) {
        setControlsEnabled(!visible);
        showHaze(true, false);
        hide();
        setLoadingVisible(false);
        setExceptionVisible(visible);
        showInforText(visible, infor);
        isPausedByUser = true;
    }

    /**
     * 渐变显示
     */
    public void showHaze(boolean disableViews, boolean animated) {
        hide();
        pausePlayback();
        setControlsEnabled(!disableViews);
        if (hazeView != null) {
            hazeView.setVisibility(View.VISIBLE);
            if (animated) {
                AlphaAnimation animation = createFadeAnimation(100, 0, 1);
                hazeView.setAnimation(animation);
                animation.start();
            }
        }
    }

    /**
     * 设置游标位置播放
     */
    public boolean seekTo(int pos) {
        if (hasVideoView()) {
            getVideoView().seekTo(pos);
            return true;
        }
        return false;
    }

    /**
     * 显示
     */
    public void show(int timeoutInMs) {
        if (!isShowing && areBarsReady()) {
            setBarsVisible(true);
            animateBars(true);
            isShowing = true;
        }

        if (handler != null) {
            handler.removeMessages(UPDATE);
            handler.sendEmptyMessage(UPDATE);

            Message msg = handler.obtainMessage(HIDE);
            if (timeoutInMs != 0) {
                handler.removeMessages(HIDE);
                handler.sendMessageDelayed(msg, timeoutInMs);
            }
        }
        updatePauseIcon();
    }

    public void setCourseListText(String courseListText) {
        if (courseListView != null) {
            ((TextView) courseListView).setText(courseListText);
        }
    }

    // Turning loading on or off also hides the info text and the error button.
    public void showLoadingState(boolean showLoadingState) {
        setLoadingVisible(showLoadingState);
        showInforText(false, "");
        setExceptionVisible(false);
    }

    // Shows the text over a fading haze, which pauses playback, with loading and the error button
    // hidden.
    public void showInfo(String infor) {
        showInforText(true, infor);
        setLoadingVisible(false);
        setExceptionVisible(false);
        showHaze(false, true);
        isPausedByUser = true;
    }

    // The standalone back button is visible only while controls are disabled.
    public void setControlsEnabled(boolean enabled) {
        if (hasVideoView())
            getVideoView().setEnabled(enabled);
        if (backView != null)
            backView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    // The haze is set GONE right after the fade starts; the info text is always cleared.
    public void hideHaze(boolean animated) {
        showInforText(false, "");
        if (hazeView != null) {
            if (animated) {
                AlphaAnimation animation = createFadeAnimation(100, 1, 0);
                hazeView.setAnimation(animation);
                animation.start();
            }
            hazeView.setVisibility(View.GONE);
        }
    }

    public boolean isControllerShowing() {
        return isShowing;
    }

    public int getCurrentPosition() {
        if (hasVideoView()) {
            return getVideoView().getCurrentPosition();
        }
        return 0;
    }

    // Only stores the mode; onStartTrackingTouch and onStopTrackingTouch read it.
    public void setDragSeek(boolean seekOnRelease) {
        if (seekBar != null) {

        }
        this.seekOnRelease = seekOnRelease;
    }

    // Returns 0 without a video view, which makes updateProgress skip the primary progress.
    public int getDuration() {
        if (hasVideoView()) {
            return getVideoView().getDuration();
        }
        return 0;
    }

    public int getBufferPercentage() {
        if (hasVideoView()) {
            return getVideoView().getBufferPercentage();
        }
        return 0;
    }

    public boolean isPlaying() {
        return hasVideoView() && getVideoView().isPlaying();
    }

    public boolean pausePlayback() {
        if (hasVideoView()) {
            getVideoView().pause();
            return true;
        }
        return false;
    }

    public boolean startPlayback() {
        if (hasVideoView()) {
            getVideoView().start();
            return true;
        }
        return false;
    }


    public int getLastSeekPosition() {
        return lastSeekPosition;
    }

    // Restores the idle screen and re-enables controls; the haze fades out.
    public void hideAll() {
        showLoadingState(false);
        showInforText(false, "");
        setExceptionVisible(false);
        hideHaze(true);
        setControlsEnabled(true);
    }

    // Shows the bars for three seconds.
    public void showDefaultTimeout() {
        show(3000);
    }

    // While a time checker is active, UPDATE stays queued so its checks continue.
    public void hide() {
        if (isShowing && areBarsReady()) {
            setBarsVisible(false);
            animateBars(false);
            isShowing = false;
        }
        if (handler != null) {
            handler.removeMessages(HIDE);
            if (!hasTimeChecker) {
                handler.removeMessages(UPDATE);
            }
        }
    }

    // The checker itself is kept, so updateProgress still consults it on later ticks.
    public void clearTimeCheckerFlag() {
        if (hasTimeChecker) {
            hasTimeChecker = false;
        }
    }

    // Drops every queued message and posted runnable, including hideRunnable and a pending
    // setVideoURI.
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        setListeners(false);
    }

    // shouldAutoPlay is asked in onPrepared; the other methods are event notifications.
    public interface VideoControllerCallback {
        void onBackClicked();

        void onPlayError();

        void onPlayCompleted();

        boolean shouldAutoPlay();

        void onCourseList();

        void onRetry();
    }
}
