/*
 * Common screen base that adds a network check, which toasts when offline, and a guard for
 * callbacks that arrive after the screen has gone.
 */
package com.quarador.android.bbt.modulebase.base;

import android.support.v7.app.AppCompatActivity;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;

/**
 * Base of every screen of the app.
 */
public abstract class CoreActivity extends AppCompatActivity {

    /**
     * @return true when a network is available; otherwise tells the user and returns false
     */
    protected boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        }
        ToastUtils.showText(getString(R.string.modulebase_string_network_error_text));
        return false;
    }

    protected boolean isFinishingOrDestroyed() {
        // isDestroyed exists only from API level 17.
        return isFinishing() || isDestroyed();
    }
}
