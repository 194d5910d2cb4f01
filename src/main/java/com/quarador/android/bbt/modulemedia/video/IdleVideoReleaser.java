/*
 * Defers releasing IjkVideoView players on the main thread. scheduleRelease releases a view at
 * once unless its current state is 1; in that case it queues the view and registers this singleton
 * as an idle handler on the main looper's queue. On each idle pass, queued views no longer in
 * state 1 are stopped and released, and the handler stays registered only while some remain
 * queued.
 */
package com.quarador.android.bbt.modulemedia.video;

import android.os.Looper;
import android.os.MessageQueue;

import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class IdleVideoReleaser implements MessageQueue.IdleHandler
{
    private final List<IjkVideoView> pendingViews = new LinkedList<>();
    private boolean idlePending;

    private IdleVideoReleaser() {
    }

    public static IdleVideoReleaser getInstance() {
        return InstanceHolder.instance;
    }

    private void registerIdleHandler()
    {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(this);
    }

    private void releaseView(IjkVideoView view)
    {
        view.stopPlayback();
        view.release(true);
        view.releaseResources();
    }

    private boolean releaseIdleViews()
    {
        Iterator<IjkVideoView> iterator = pendingViews.iterator();
        while (iterator.hasNext())
        {
            IjkVideoView view = iterator.next();
            if (view.getCurrentState() == 1) {
                continue;
            }
            iterator.remove();
            releaseView(view);
        }

        // Returning true keeps this idle handler on the queue for the next idle pass, and false
        // removes it. The cleared flag then lets the next scheduleRelease register it again.
        idlePending = pendingViews.size() > 0;
        return idlePending;
    }

    public void scheduleRelease(IjkVideoView view)
    {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Can only be used on the main thread");
        }

        if (view.getCurrentState() == 1)
        {
            pendingViews.add(view);
            if (!idlePending)
            {
                idlePending = true;
                registerIdleHandler();
            }

        } else {
            releaseView(view);
        }
    }

    @Override
    public boolean queueIdle()
    {
        return releaseIdleViews();
    }

    private static final class InstanceHolder
    {
        private static final IdleVideoReleaser instance = new IdleVideoReleaser();
    }
}
