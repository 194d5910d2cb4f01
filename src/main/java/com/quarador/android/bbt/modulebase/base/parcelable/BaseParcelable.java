/*
 * Base for parcelable types that can require caching before they are written: writeToParcel
 * rejects a cacheable, uncached object while JumpGuard.enabled is set.
 */
package com.quarador.android.bbt.modulebase.base.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.quarador.android.bbt.modulebase.base.guard.JumpGuard;

public abstract class BaseParcelable implements Parcelable {

    private boolean cached;

    protected BaseParcelable() {
    }

    public abstract boolean isCacheable();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first, so the check throws before any of their data is written.
        if (JumpGuard.enabled && isCacheable() && !cached) {
            throw new RuntimeException("please use CachePools.getParcelable() or cachePool() return false");
        }
    }

}
