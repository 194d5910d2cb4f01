/*
 * Base for video controllers. It holds the bound IjkVideoView only weakly, so the controller never
 * keeps the view alive. It supplies a Context from that view, or from the app-wide holder when no
 * view is bound or it has been cleared.
 */
package com.quarador.android.bbt.modulemedia.video.base;

import android.content.Context;
import android.view.animation.AlphaAnimation;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *  功能：基本的视频控制器
 * </pre>
 */
public abstract class BaseVideoController {
    private WeakReference<IjkVideoView> videoRef;

    /**
     * params[0] is the start alpha and params[1] the end alpha, so at least two values are
     * required; e.g. (300, 1, 0) fades from opaque to transparent over 300 ms.
     */
    protected AlphaAnimation createFadeAnimation(int duration, int... params) {
        AlphaAnimation animation = new AlphaAnimation(params[0], params[1]);
        animation.setDuration(duration);

        return animation;
    }

    public void bindVideoView(IjkVideoView video) {
        this.videoRef = new WeakReference<>(video);
    }

    protected final boolean hasVideoView() {
        return videoRef != null && videoRef.get() != null;
    }

    protected final Context getContext() {
        if (hasVideoView()) {
            return videoRef.get().getContext();
        } else {
            return AppContextHolder.getContext();
        }
    }

    /**
     * Check hasVideoView first: videoRef is null before bindVideoView, and its target can be
     * cleared at any time.
     */
    protected final IjkVideoView getVideoView() {
        return videoRef.get();
    }
}
