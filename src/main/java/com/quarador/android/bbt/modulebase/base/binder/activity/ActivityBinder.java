/*
 * Base class for objects tied to one activity that also handle its clicks. The constructor runs
 * the subclass's bind and then records this binder in ActivityRegistry, keyed by the activity, so
 * lookup can later fetch it.
 */
package com.quarador.android.bbt.modulebase.base.binder.activity;

import android.app.Activity;
import android.view.View;

public abstract class ActivityBinder implements View.OnClickListener, ActivityCallbacks {

    protected ActivityBinder(Activity activity) {
        // bind runs before the subclass constructor body and its field initializers, so it must
        // not rely on subclass fields.
        bind(activity);
        ActivityRegistry.register(activity, this);
    }

    protected static ActivityBinder lookup(Activity activity) {
        return ActivityRegistry.find(activity);
    }

    public abstract void bind(Activity activity);

    @Override
    protected void finalize() throws Throwable {
        try {
            // Drops registry entries whose binders have already been collected.
            ActivityRegistry.cleanup();
        } finally {
            super.finalize();
        }
    }
}
