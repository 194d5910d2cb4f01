/*
 * Base for ad overlays that inflate a layout once, attach it full-size to a parent view from
 * AdParams and follow the host activity's lifecycle. attachAdPlugin validates params, takes a
 * pooled or new instance from AdPluginFactory and binds it. Binding points the lifecycle callback
 * at the host activity's hash code, adds the view to the parent and runs the subclass's
 * onPluginBegin. Host pause, resume and destroy reach the subclass until mFinish is set. Unbinding
 * pauses and ends the subclass, removes the view, notifies and drops the listener, and returns the
 * instance to the pool; revealUnBindADPlugin first plays a shrinking circular reveal on API 21+
 * and may then report a jump.
 */
package com.quarador.android.bbt.adplugin.plugin.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quarador.android.bbt.adplugin.params.AdParams;
import com.quarador.android.bbt.adplugin.plugin.IOnPluginListener;
import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * 基本插件,实现了动态插拔式泛型模板方法,通用动画
 * 但是具体播放器的初始化，配置实现交给子类
 * 依赖 AdParams（广告信息保存参数类)
 * */
@SuppressWarnings("unchecked")
public abstract class ADPlugin implements View.OnClickListener {
    private static final String TAG = "ADPlugin";

    /**
     * Params of the current binding, replaced on each bind and read by subclasses.
     */
    protected AdParams mParams;

    private View mPluginView;
    /**
     * Set on unbind and cleared on bind; lifecycle forwarding and subclass callbacks check it.
     */
    private boolean mFinish;
    /**
     * Set by jumpAd so the step after the exit animation knows to call jumpTarget; cleared after
     * that call.
     */
    private boolean mJumpTarget;//click jump

    /**
     * One callback per plugin, registered with the Application; it forwards events only for the
     * activity whose hash code was set at bind.
     */
    private AdTargetLifecycle mTargetLifecycle;

    private final LayoutInflater mInflater;
    /**
     * Created on the first attach and reused for every later one.
     */
    private ViewGroup.LayoutParams mPluginViewLayoutParams;

    private static class AdTargetLifecycle implements Application.ActivityLifecycleCallbacks {

        private ADPlugin mPlugin;
        private int mHashCode;

        private AdTargetLifecycle(ADPlugin plugin) { mPlugin = plugin; }

        private void setTargetHashCode(int code){ mHashCode = code; }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Events from other activities are ignored by comparing hash codes.
            if (mHashCode == activity.hashCode()) {
                if (mPlugin != null) {
                    mPlugin.onActivityToResume();
                    Logger.error(TAG, "onActivityResumed");
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mHashCode == activity.hashCode()) {
                if (mPlugin != null) {
                    mPlugin.onActivityToPause();
                    Logger.error(TAG, "onActivityPaused");
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mHashCode == activity.hashCode()) {
                if (mPlugin != null) {
                    Application application = activity.getApplication();
                    // Unregisters itself first; bindADPlugin registers it again when it finds
                    // mPlugin null.
                    application.unregisterActivityLifecycleCallbacks(this);
                    mPlugin.onActivityToDestroy();
                    // The idle pool is emptied when the bound activity is destroyed.
                    AdPluginFactory.release();
                    mPlugin = null;
                    Logger.error(TAG,"onActivityDestroyed");
                }
            }
        }
    }

    /**
     * Registers the lifecycle callback at once; nothing is forwarded until bindADPlugin sets the
     * target hash code.
     */
    protected ADPlugin(Activity activity) {
        Application application = activity.getApplication();
        mInflater = LayoutInflater.from(application);
        registerADPluginLifecycle(application);
        Logger.error(TAG,"new ADPlugin");
    }

    protected abstract void initPluginView();

    protected abstract void onPluginBegin();

    protected abstract void onPluginEnd();

    protected abstract void onPluginPaused();

    protected abstract void onPluginResumed();

    protected abstract int getADPluginLayoutId();

    /**
     * Null params throw; params that fail checkParams make the call return without showing
     * anything.
     */
    public static <T extends ADPlugin> void attachAdPlugin(Class<T> adPlugin, Activity ac, AdParams params) {
        if (params == null)
            throw new IllegalArgumentException("params == null");
        if (!params.checkParams()) return;
        // The factory throws if no instance can be found or created.
        ADPlugin plugin = AdPluginFactory.findAdPlugin(adPlugin, ac);
        plugin.bindADPlugin(params, ac);
    }

    final void bindADPlugin(AdParams params, Activity ac) {
        if (params == null)
            throw new IllegalArgumentException("params == null");
        // mPlugin is null only after the bound activity was destroyed, which also unregistered the
        // callback, so it is pointed back here and registered again.
        if (mTargetLifecycle.mPlugin == null) {
            mTargetLifecycle.mPlugin = this;
            registerADPluginLifecycle(ac.getApplication());
        }
        // Order matters: initAdPlugin inflates the view on first use, attaching needs that view,
        // and onPluginBegin expects it in place.
        initAdPlugin(params, ac.hashCode());
        attachADPluginToTarget();
        onPluginBegin();
    }

    protected final void unBindADPlugin() {
        // mFinish is set first so lifecycle forwarding and late player callbacks stop before
        // teardown.
        mFinish = true;
        onPluginPaused();
        onPluginEnd();
        removeAdPlugin();
        if (mParams.mListener != null) {
            mParams.mListener.onDetachedADPlugin();
            // Cleared after onDetachedADPlugin so the pooled instance holds no reference to the
            // old caller.
            mParams.mListener = null;
        }
        AdPluginFactory.recycle(this);
    }

    /**
     * 绑定到 target
     * */
    private void attachADPluginToTarget() {
        ViewGroup vg = mParams.mParentView;
        // The parent is taken out of the params once read, so they keep no reference to it; a
        // missing parent throws.
        mParams.mParentView = null;
        if (vg == null)
            throw new IllegalArgumentException("mParams.mParentView == null");
        ViewParent parent = mPluginView.getParent();
        // A View can have only one parent, so any previous one is detached before addView.
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(mPluginView);
        if (mPluginViewLayoutParams == null) {
            mPluginViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        vg.addView(mPluginView, mPluginViewLayoutParams);
    }

    /**
     * 从 target 移除
     * */
    private void removeAdPlugin() {
        ViewParent parent = mPluginView.getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(mPluginView);
    }

    /**
     * init
     * */
    private void initAdPlugin(AdParams params, int activity) {
        mFinish = false;
        mParams = params;
        if (mTargetLifecycle != null)
            mTargetLifecycle.setTargetHashCode(activity);
        // The layout is inflated and subclass views looked up only on the first binding of this
        // instance; pooled instances reuse them.
        if (mPluginView == null) initPluginView(getADPluginLayoutId());
    }

    private void initPluginView(int vid) {
        mPluginView = inflaterLayout(vid);
        initPluginView();
    }

    protected final void revealUnBindADPlugin() {
        // Captured now because unBindADPlugin nulls mParams.mListener before realJumpAd runs.
        final IOnPluginListener listener = mParams.mListener;
        // Below API 21 there is no circular reveal, so the plugin is unbound at once.
        if (Build.VERSION.SDK_INT < 21) {
            unBindADPlugin();
            realJumpAd(listener);
        } else revealBack(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                unBindADPlugin();
                realJumpAd(listener);
            }
        });
    }

    protected final void jumpAd() {
        mJumpTarget = true;
        revealUnBindADPlugin();
    }

    private void realJumpAd(IOnPluginListener listener) {
        // Only closes flagged by jumpAd reach the listener; skip and completion pass through
        // without a call.
        if (mJumpTarget) {
            if (listener != null)
                listener.jumpTarget(mParams.mJumpPath, mParams.mADName, mParams.mADID);
            mJumpTarget = false;
        }
    }

    protected final boolean isFinish() {
        return mFinish;
    }

    protected final <T> T findViewById(int viewId) {
        // Casts to whatever type the caller assigns; a mismatched type fails there with
        // ClassCastException.
        return (T) mPluginView.findViewById(viewId);
    }

    private <T> T inflaterLayout(int layoutId) {
        // Inflated without a parent; the attach step supplies the layout params.
        return (T) mInflater.inflate(layoutId, null, false);
    }

    private void onActivityToResume() {
        // Once the plugin is finished, a still-registered callback forwards nothing.
        if (!mFinish) onPluginResumed();
    }

    private void onActivityToPause() {
        if (!mFinish) onPluginPaused();
    }

    private void onActivityToDestroy() {
        if (!mFinish) onPluginEnd();
    }

    private void registerADPluginLifecycle(Application application) {
        // The callback object is created once; later calls only register it again.
        if (mTargetLifecycle == null) mTargetLifecycle = new AdTargetLifecycle(this);
        application.registerActivityLifecycleCallbacks(mTargetLifecycle);
        Logger.error(TAG, "registerAdLifecycle");
    }

    /**
     * 圆弧逆向 展示 退出动画
     * */
    @RequiresApi(21)
    private void revealBack(AnimatorListenerAdapter listenerAdapter) {
        int width = mPluginView.getWidth();
        int height = mPluginView.getHeight();
        int cx = width / 2;
        int cy = height / 2;
        // For a 1080x1920 view the center is (540, 960) and the start radius is hypot(540, 960) ≈
        // 1101, shrinking to 0 over 400 ms.
        int fallRadius = (int) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils
                .createCircularReveal(mPluginView, cx, cy, fallRadius, 0);
        anim.setDuration(400);
        anim.addListener(listenerAdapter);
        anim.start();
    }
}
