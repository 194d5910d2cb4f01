/*
 * Keeps one floating mini-player over the app while audio plays in AudioService. install creates
 * the singleton and registers it for activity lifecycle callbacks. Each resumed activity other
 * than AudioActivity gets the binder listeners set again, and a different activity has the
 * draggable view moved into its content layout. Binder progress drives a circular progress view,
 * and a tap reopens AudioActivity with the same VideoParams. Meanwhile a DefendStudy check runs
 * until the course is marked passed. Completion, any service state change or dismiss leads to
 * release, which stops the check and the service, removes the view, unregisters the callbacks and
 * clears the singleton.
 */
package com.quarador.android.bbt.modulemedia.audio.weight;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.quarador.android.bbt.modulebase.store.cache.CacheManager;
import com.quarador.android.bbt.modulebase.store.cache.key.CacheKey;
import com.quarador.android.bbt.modulebase.util.ActivityTracker;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.widget.view.CircleProgressView;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.audio.AudioActivity;
import com.quarador.android.bbt.modulemedia.audio.listener.PlayerCallback;
import com.quarador.android.bbt.modulemedia.audio.listener.ProgressListener;
import com.quarador.android.bbt.modulemedia.audio.listener.ServiceStateListener;
import com.quarador.android.bbt.modulemedia.audio.service.AudioBinder;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.video.defend.DefendStudy;

public final class AudioFloatManager implements Application.ActivityLifecycleCallbacks, View.OnClickListener {

    /**
     * Side length of the square float, converted from 50 dp once when the class loads.
     */
    private static final int floatSize = ScreenUtils.dpToPx(50.0F);
    /**
     * Set only by install and cleared only by release, so isShowing and dismiss rely on it being
     * non-null exactly while a manager is installed.
     */
    private static volatile AudioFloatManager instance;

    private final LayoutInflater inflater;
    private final Application application;
    private final VideoParams videoParams;
    private final AudioBinder audioBinder;

    /**
     * Identity hash of the activity the view was last attached to. Resuming that same activity
     * again leaves the view where it is.
     */
    private int activityHash;
    private DefendStudy defendStudy;
    private CircleProgressView progressView;
    private AudioSlideView slideView;
    /**
     * The same params object is reused for every attach, so the drag position carries over from
     * one activity to the next.
     */
    private FrameLayout.LayoutParams layoutParams;
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int currentPosition, int totalDuration) {
            if (progressView != null) {
                // Whole-number percentage, e.g. position 30000 of duration 120000 gives 25.
                int progress = currentPosition * 100 / totalDuration;
                progressView.setProgress(progress);
            }
        }
    };
    private final PlayerCallback playerListener = new PlayerCallback() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onPlayStateChanged(boolean playing) {

        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Once playback finishes the float removes itself and stops the service.
            Logger.error("AudioFloatManager", "onCompletion");
            AudioFloatManager.this.release();
        }
    };
    private final AudioSlideView.MovePositionListener slidePositionListener = new AudioSlideView.MovePositionListener() {
        @Override
        public void onPositionChanged(int left, int top, int right, int bottom) {
            // Called only when a drag ends. Storing the margins keeps the dropped position through
            // the parent's next layout pass and any later re-attach.
            if (layoutParams != null) {
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
            }
        }
    };
    private final ServiceStateListener stateListener = new ServiceStateListener() {
        @Override
        public void onServiceStateChanged(boolean isStopped) {
            // Releases on every state change, whatever isStopped says.
            AudioFloatManager.this.release();
        }
    };
    private final DefendStudy.Listener defendListener = new DefendStudy.Listener() {
        @Override
        public void onResult(boolean isDpEnabled) {
            //是否启用了防挂机弹窗
            if (isDpEnabled) {
                // Once verification succeeds, the timer is stopped and the course marked passed.
                // It is also marked finished if there is no QA, and the queued study-record update
                // is run.
                if (defendStudy != null) {
                    defendStudy.stopTimer();
                }
                // When the check passes, the course is marked passed, and also finished when it
                // has no QA.
                if (videoParams != null) {
                    //设置当前课程已通过
                    videoParams.videoPass = true;
                    if (!videoParams.hasQa) {
                        videoParams.finished = true;
                    }
                }
                //更新一次当前学习记录
                CacheManager.getInstance().removeTask(new CacheKey("AudioActivity", "updateCwidStudyRecord"));
            }
        }

        @Override
        public void onCheckLevel(int level) {

        }

        @Override
        public StudyCache.StudyRecord getReport() {
            // Builds the study record from the course identifiers plus the binder's live position
            // and duration. It returns null when either the params or the binder is missing.
            if (videoParams != null && audioBinder != null) {
                StudyCache.StudyRecord report = StudyCache.getRecord();
                report.courseId = videoParams.courseId;
                report.cwid = videoParams.cwid;
                report.pathNo = videoParams.pathNo;
                report.studentNo = videoParams.studentNo;
                report.recordId = videoParams.recordId;
                report.position = audioBinder.getCurrentPosition();
                report.duration = audioBinder.getDuration();
                return report;
            }
            return null;
        }
    };

    /**
     * The layout params and the DefendStudy check are set up here, but the view itself is inflated
     * only on the first attach.
     */
    private AudioFloatManager(Context context, AudioBinder audioBinder, VideoParams videoParams) {
        this.audioBinder = audioBinder;
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        // The cast assumes the application context is the Application object, so the manager can
        // register and unregister itself for lifecycle callbacks.
        this.application = (Application) context.getApplicationContext();
        this.videoParams = videoParams;

        createLayoutParams();
        startDefend();
    }

    /**
     * The content FrameLayout of the activity becomes the float's parent. attachSlideView first
     * detaches the view from any previous parent, because addView throws if the view still has
     * one.
     */
    private void attachTo(Activity activity) {
        //activity的根layout
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        attachSlideView(decor);
        decor.addView(slideView, layoutParams);
    }

    //初始化方法
    public static void install(@NonNull Context context, @NonNull AudioBinder audioBinder,
                               @NonNull VideoParams videoParams) {
        // Only the first install builds the manager. Later calls just merge the new params, and
        // the binder they pass is not used.
        if (instance == null) {
            instance = new AudioFloatManager(context, audioBinder, videoParams);
            //注册生命周期回调
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        } else {
            instance.updateParams(videoParams);
        }
    }

    private void attachSlideView(ViewGroup decor) {
        // Inflated once and then moved between activities, so the progress view and listeners are
        // wired only one time.
        if (slideView == null) {
            slideView = (AudioSlideView) inflater.inflate(R.layout.modulestudy_sound_chart_view,
                    decor, false);
            progressView = slideView.findViewById(R.id.audio_circle_progress_view_modulestudy);
            slideView.setMovePostionListener(slidePositionListener);
            slideView.setOnClickListener(this);
        }
        removeFromParent();
    }

    /**
     * Restarts the check only when updateFrom reports a change and the incoming params are not yet
     * passed.
     */
    private void updateParams(@NonNull VideoParams params) {
        if (videoParams != null) {
            boolean changed = videoParams.updateFrom(params);
            boolean videoPass = params.videoPass;
            //参数改变了，且当前课程未防挂机验证通过
            if (changed && !videoPass) {
                startDefend();
            }
        }
    }

    /**
     * 是否正在展示
     */
    public static boolean isShowing() {
        // Stays true while installed even if no view is attached, for example while AudioActivity
        // is in front.
        return instance != null;
    }

    /**
     * 移除显示
     */
    public static void dismiss() {
        if (instance != null) {
            instance.release();
        }
    }

    private void onActivityChanged(@NonNull Activity activity) {
        // Listeners are set again on every qualifying resume before the same-activity check, so
        // this manager's listeners are in place after returning from any screen.
        registerListeners();
        int hash = activity.hashCode();
        // Activity does not override hashCode, so this compares activity identity.
        if (hash == activityHash) {
            return;
        }
        activityHash = hash;
        attachTo(activity);
    }

    private void removeFromParent() {
        if (slideView != null) {
            ViewParent parent = slideView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(slideView);
            }
        }
    }

    private void createLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(floatSize, floatSize);
        layoutParams.leftMargin = 0;
        // Starts at the left edge, four float heights above the bottom: screen height 1920 px and
        // floatSize 150 px give top 1320.
        layoutParams.topMargin = ScreenUtils.getScreenHeight() - floatSize * 4;
    }

    private void registerListeners() {
        AudioBinder binder = audioBinder;
        if (binder != null) {
            //注册进度监听器
            binder.setProgressListener(progressListener);
            //注册视频监听
            binder.setPlayerCallback(playerListener);
            //移除缓冲监听
            binder.setBufferingListener(null);
            //注册服务停止监听
            binder.setStateListener(stateListener);
        }
    }

    private void release() {
        // Teardown order: the check is suspended only when the course is not passed, the timer is
        // stopped, the service is stopped, and then the view is detached. After unregistering and
        // clearing the singleton, the next install builds a fresh manager.
        if (defendStudy != null) {
            //悬浮窗未播完，应终止了防挂机
            if (!videoParams.videoPass) {
                defendStudy.suspend();
            }
            defendStudy.stopTimer();
        }
        if (audioBinder != null) {
            audioBinder.stopService();
        }
        removeFromParent();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    private void startDefend() {
        // Nothing starts for a passed course. The DefendStudy is created once and registered again
        // on each later start.
        if (videoParams != null && !videoParams.videoPass) {
            if (defendStudy == null) {
                defendStudy = new DefendStudy();
                defendStudy.setListener(defendListener);
            }
            defendStudy.register();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity currentActivity) {
        //对当前在AudioActivity中进行特殊处理，在进入该Activity的时候不进行绘制
        if (currentActivity instanceof AudioActivity) {
            // Leaves the view and activityHash untouched, so the float is not drawn on the full
            // player screen.
            return;
        }
        onActivityChanged(currentActivity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onClick(View v) {
        //点击音频悬浮小窗，可跳转
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // Without a tracked current activity the tap does nothing. The extra flag tells
        // AudioActivity it was opened from the float.
        if (activity != null) {
            //跳转到音频播放页面
            Intent intent = new Intent(activity, AudioActivity.class);
            intent.putExtra("video_extra_params", videoParams);
            intent.putExtra("extra_audio_float", true);
            activity.startActivity(intent);
        }
    }
}
