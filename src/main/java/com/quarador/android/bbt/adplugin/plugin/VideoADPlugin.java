/*
 * Shows a video ad inside the host view and falls back to a static image ad when playback fails.
 * onPluginBegin wires the player listeners and sets the video path. When the player reports
 * prepared, the timer overlay is inflated, ads longer than 90 seconds are unbound, and playback
 * and a once-per-second countdown start. Completion, either skip button and a controller tap all
 * close through the base class's animated unbind, and the controller tap also asks the listener to
 * jump. mResume and mPrepared, updated by host pause and resume, decide whether the player may be
 * started or paused.
 */
package com.quarador.android.bbt.adplugin.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarador.android.bbt.adplugin.R;
import com.quarador.android.bbt.adplugin.plugin.base.ADPlugin;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;

import java.util.Formatter;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器插件,插拔式（过度角色）
 * 依赖 IjkVideoView（播放器)
 */

public final class VideoADPlugin extends ADPlugin {

    private static final String TAG = "VideoADPlugin";
    /**
     * Longest accepted ad in milliseconds; checkAdDuration unbinds anything longer.
     */
    private static final int MAX_AD_DURATION = 90 * 1000;//90second
    private static final int UPDATE_PROGRESS_MSG = 0x0000;

    /***playerView*/
    private IjkVideoView mPlayer;
    private View mAdControllerView;

    /***skipView*/
    private View mLineView;
    private TextView mTvTimer;
    private View mSkipView;
    /***back*/
    private View mBackView;

    /***load*/
    private View mLoadView;

    /***image ad*/
    private ImageView mIvAd;

    /***timer*/
    private final StringBuilder mFormatBuilder;
    private final Formatter mFormatter;

    /***layout*/
    private View mTimerLayout;//计时器布局
    private View mImageAdLayout;//图片广告布局

    /**
     * Ad length in ms taken from the prepared player, -1 before that; the countdown shows this
     * minus the current position.
     */
    private int mDuration;//ad duration
    /**
     * False while the host activity is paused, so a player that finishes preparing then is not
     * started; onPluginEnd sets it back to true for the next binding of a reused instance.
     */
    private boolean mResume;//when resume to play

    /**
     * Pause and start calls are skipped until the player has reported prepared.
     */
    private boolean mPrepared;//is prepared

    /**
     * Private; instances come from AdPluginFactory, which calls this (Activity) constructor
     * reflectively.
     */
    private VideoADPlugin(@NonNull Activity ac) {
        super(ac);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mResume = true;
        mDuration = -1;
    }

    @Override
    protected int getADPluginLayoutId() {
        return R.layout.adplugin_video_ad;
    }

    @Override
    protected void initPluginView() {
        initAdController();
    }

    @Override
    protected void onPluginBegin() {
        // A reused instance may still show the image fallback from an earlier failed ad, so it is
        // hidden before the new load; the timer stays hidden until preparation.
        if (mImageAdLayout != null) mImageAdLayout.setVisibility(View.GONE);
        countdownState(false);
        startLoadADUrl();
        regEvent(true);
    }

    @Override
    protected void onPluginEnd() {
        // Releases the player, detaches its callbacks and click handlers, and restores mResume for
        // the next binding.
        mResume = true;
        destroyPlayer();
        initAdPlayer(false);
        regEvent(false);
    }

    @Override
    protected void onPluginPaused() {
        if (mPlayer != null && mPrepared) mPlayer.pause();
        mResume = false;
        Logger.error(TAG,"onPaused");
    }

    @Override
    protected void onPluginResumed() {
        if (mPlayer != null && mPrepared) mPlayer.start();
        mResume = true;
        Logger.error(TAG,"onResumed");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Controller tap: click handlers are removed first so further taps during the exit
        // animation do not start a second jump.
        if (i == R.id.plugin_video_controller) {//jump
            regEvent(false);
            jumpAd();
        } else if (i == R.id.ll_back_video_ad_plugin) {//back
            if (mParams.mListener != null) {
                mParams.mListener.onPluginBack();
            }
        } else if (i == R.id.adplugin_tv_video_ad_skip
                || i == R.id.adplugin_tv_image_ad) {//skip ad
            // Skip uses the same animated unbind but without the jump flag, so no jumpTarget call
            // follows.
            revealUnBindADPlugin();
        }
    }


    /**
     * For example a 95000 ms video exceeds 90000, so the plugin is unbound and false is returned;
     * a 30000 ms video is stored in mDuration.
     */
    private boolean checkAdDuration(int duration) {
        if (duration > MAX_AD_DURATION) {
            unBindADPlugin();
            return false;
        }
        mDuration = duration;
        return true;
    }

    /**
     * init ad layout
     * */
    private void initAdController() {
        mPlayer = findViewById(R.id.adplugin_videoview_ad);
        mAdControllerView = findViewById(R.id.plugin_video_controller);
        mBackView = findViewById(R.id.ll_back_video_ad_plugin);
        mLoadView = findViewById(R.id.adplugin_ll_loading_ad);
    }

    /**
     * 初始化计时器 控制器布局
     * */
    private void initCountTimerView() {
        // The timer overlay sits in a ViewStub inflated on the first preparation; later bindings
        // reuse it and only reapply the skip visibility.
        if (mTimerLayout == null) {
            mTimerLayout = ((ViewStub) findViewById(R.id.adplugin_vs_down_timer)).inflate();
            mTvTimer = mTimerLayout.findViewById(R.id.adplugin_tv_video_ad_count_down);
            mLineView = mTimerLayout.findViewById(R.id.adplugin_view_line);
            mSkipView = mTimerLayout.findViewById(R.id.adplugin_tv_video_ad_skip);
            mSkipView.setOnClickListener(this);
        }
        adjustLayout();
    }

    /**
     * 初始化广告图片展示布局
     * */
    private void initImageAdvert() {
        countdownState(false);
        // The image fallback stub is inflated once, and its skip text shares onClick with the
        // timer's skip button.
        if (mImageAdLayout == null) {
            mImageAdLayout = ((ViewStub) findViewById(R.id.adplugin_vs_image_ad)).inflate();
            mIvAd = mImageAdLayout.findViewById(R.id.adplugin_image_video_ad);
            mImageAdLayout
                    .findViewById(R.id.adplugin_tv_image_ad)
                    .setOnClickListener(this);
        }
        mImageAdLayout.setVisibility(View.VISIBLE);
        // Glide loads the image at mAdImagePath into the image view, with the default ad image as
        // placeholder.
        Glide.with(mIvAd.getContext())
                .load(mParams.mAdImagePath)
                .placeholder(R.drawable.adplugin_default_ad_image)
                .into(mIvAd);
    }

    private void adjustLayout() {
        // The skip button and its divider appear only when the params allow skipping.
        boolean skip = mParams.mSkip;
        if (mSkipView != null) mSkipView.setVisibility(skip ? View.VISIBLE : View.GONE);
        if (mLineView != null) mLineView.setVisibility(skip ? View.VISIBLE : View.GONE);
    }

    /**
     * init player
     * */
    private void initAdPlayer(boolean init) {
        if (mPlayer != null) {
            // Passing false detaches every player callback, which onPluginEnd does so the released
            // player's events are no longer routed here.
            mPlayer.setOnPreparedListener(init ? mPrepareListener : null);
            mPlayer.setOnErrorListener(init ? mErrorListener : null);
            mPlayer.setOnCompletionListener(init ? mCompletionListener : null);
            mPlayer.setOnInfoListener(init ? mOnInforListener : null);
        }
    }

    /**
     * load ad url
     * */
    private void startLoadADUrl() {
        initAdPlayer(true);
        if (mPlayer != null) {
            // Cleared before the new path is set so pause and resume ignore the player until
            // onPrepared fires again.
            mPrepared = false;
            mPlayer.setVideoPath(mParams.mAdVideoPath);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Callbacks that arrive after the plugin was unbound are ignored.
            if (isFinish()) return;
            mPrepared = true;
            initCountTimerView();

            // An ad that is too long has been unbound by the check, so nothing below may run.
            if (mPlayer != null && !checkAdDuration(mPlayer.getDuration())) return;
            // Starts only if the host is resumed; otherwise onPluginResumed starts it later, since
            // mPrepared is now true.
            if (mPlayer != null && mResume) {
                mPlayer.start();
            }
            hazeState(false);
            bufferState(false);
            startCountdown();
            countdownState(true);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            // On a playback error the controller turns black, the countdown stops and the static
            // image ad with its own skip button replaces the video.
            if (isFinish()) return true;
            hazeState(true);
            bufferState(false);
            stopCountdown();
            initImageAdvert();
            return true;
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // The video's natural end closes the ad without a jump.
            if (isFinish()) return;
            stopCountdown();
            revealUnBindADPlugin();
        }
    };

    private final IMediaPlayer.OnInfoListener mOnInforListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            // Only buffering start and end toggle the loading view; other info codes are ignored.
            switch (i) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    bufferState(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    bufferState(false);
                    break;
            }
            return true;
        }

    };

    /**
     * buffering
     * */
    private void bufferState(boolean start) {
        if (mLoadView != null) mLoadView.setVisibility(start ? View.VISIBLE : View.GONE);
    }

    /**
     * ad player background is haze
     * */
    private void hazeState(boolean haze) {
        if (mAdControllerView != null) {
            // Black while the image fallback is shown, transparent over a playing video.
            mAdControllerView.setBackgroundColor(haze ?
                    Color.parseColor("#000000") :
                    ResourceUtils.getColor(R.color.modulebase_color_trainsparent));
        }
    }

    /**
     * 注册 必要点击事件
     * */
    private void regEvent(boolean init) {
        // The same method attaches or detaches both handlers, so unbinding and the jump tap can
        // disable them together.
        if (mBackView != null)
            mBackView.setOnClickListener(init ? this : null);
        if (mAdControllerView != null)
            mAdControllerView.setOnClickListener(init ? this : null);
    }

    private void startCountdown() {
        // Posts the first tick at once; each handled tick schedules the next.
        Message msg = mHandler.obtainMessage(UPDATE_PROGRESS_MSG);
        mHandler.sendMessage(msg);
    }

    private void stopCountdown() {
        if (mHandler != null) {
            // A null token removes every pending message, ending the tick chain.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * destroy player
     * */
    private void destroyPlayer() {
        // Ticks stop before the player is released so none reads a released player's position.
        stopCountdown();
        if (mPlayer != null) {
            mPlayer.stopPlayback();
            mPlayer.release(true);
            mPlayer.releaseWithoutStop();
        }
    }

    /**
     * count down timer
     * */
    private void countdownState(boolean start) {
        if (mTimerLayout != null)
            mTimerLayout.setVisibility(start ? View.VISIBLE : View.GONE);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the plugin.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS_MSG:
                    int pos = setProgress();
                    // next update on the next whole second
                    msg = obtainMessage(UPDATE_PROGRESS_MSG);
                    // At position 2350 ms the delay is 1000 - 350 = 650, so the next tick lands at
                    // 3000 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
            }
        }
    };

    private int getPosition() {
        // Returns -1 when there is no player.
        return mPlayer != null ? mPlayer.getCurrentPosition() : -1;
    }

    private int setProgress() {
        int postion = getPosition();
        if (mTvTimer != null)
            mTvTimer.setText(stringForTime(mDuration - postion));
        return postion;
    }

    private String stringForTime(int timeMs) {
        mFormatBuilder.setLength(0);
        // The shared builder is emptied before formatting, and whole seconds modulo 60 are printed
        // as two digits, so 12650 becomes "12" and 5000 becomes "05".
        return mFormatter.format("%02d", timeMs / 1000 % 60).toString();
    }
}
