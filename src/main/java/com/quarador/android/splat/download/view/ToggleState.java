/*
 * Enabled flag fixed at construction and exposed through a getter.
 */
package com.quarador.android.splat.download.view;

public class ToggleState {

    private boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

}
