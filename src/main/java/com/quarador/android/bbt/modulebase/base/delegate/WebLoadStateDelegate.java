/*
 * Supplies an error view for web loading, with a retry image that calls a RetryListener.
 * isErrorShowing counts the view as showing whenever it has a parent. recycle drops the listener,
 * removes the view from its parent and stores a soft reference in a pool of at most three, so the
 * garbage collector may reclaim pooled instances. obtain takes the oldest entry and creates a new
 * delegate when the pool is empty or the reference was cleared. Every pool access synchronizes on
 * the list.
 */
package com.quarador.android.bbt.modulebase.base.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.delegate.core.ViewDelegate;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WebLoadStateDelegate extends ViewDelegate {
    /**
     * Soft references let memory pressure reclaim pooled delegates.
     */
    private static final List<SoftReference<WebLoadStateDelegate>> pool = new ArrayList<>(3);

    private View errorView;
    private RetryListener retryListener;

    static WebLoadStateDelegate obtain() {
        WebLoadStateDelegate delegate = pollFromPool();
        return delegate == null ? new WebLoadStateDelegate() : delegate;
    }

    private WebLoadStateDelegate() {
        Logger.error("WebLoadStateDelegate", "new WebLoadStateDelegate");
    }

    static void recycle(WebLoadStateDelegate delegate) {
        if(delegate != null){
            delegate.release();
            delegate.detachView();
        }

        synchronized (pool) {
            if (pool.size() < 3) {
                pool.add(new SoftReference<>(delegate));
            }
        }
    }

    private static WebLoadStateDelegate pollFromPool() {
        synchronized (pool) {
            if (pool.size() > 0) {
                SoftReference<WebLoadStateDelegate> ref = pool.remove(0);
                // The entry is removed either way; if its referent was cleared, null is returned
                // and obtain builds a new delegate.
                return ref == null ? null : ref.get();
            }
        }
        return null;
    }

    /**
     * Removes entries whose referents were collected, which frees pool slots for later recycle
     * calls.
     */
    private void prunePool() {
        synchronized (pool) {
            Iterator<SoftReference<WebLoadStateDelegate>> iterator = pool.iterator();
            while (iterator.hasNext()) {
                SoftReference<WebLoadStateDelegate> ref = iterator.next();
                if(ref == null || ref.get() == null){
                    iterator.remove();
                }
            }
        }

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Pruning runs while an instance is being finalized, so entries cleared by collection
            // are dropped.
            prunePool();
        } finally {
            super.finalize();
        }
    }

    void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    View getErrorView() {
        return errorView;
    }

    @Override
    protected void initView() {
        if (errorView == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
            //noinspection ConstantConditions
            errorView = inflater.inflate(R.layout.modulebase_activity_base2_load_error, (ViewGroup) errorView, false);

            ImageView pageView = (ImageView) errorView.findViewById(R.id.modulebase_iv_network_error);
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
            // The view is visible from creation; whether it shows depends only on being attached.
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void detachView() {
        if (errorView != null) {
            final ViewParent parent = errorView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(errorView);
            }
        }
    }

    @Override
    protected void release() {
        retryListener = null;
    }

    boolean isErrorShowing() {
        // The view counts as showing whenever it has any parent, whatever its visibility.
        return errorView != null && errorView.getParent() != null;
    }

    interface RetryListener {
        /**
         * called when the 'retry' button clicked
         */
        void onRetry();
    }

}
