/*
 * Package-private interface with a single no-argument cancel operation.
 */
package com.quarador.android.splat.download.internal;

interface Callback {

    void cancel();
}
