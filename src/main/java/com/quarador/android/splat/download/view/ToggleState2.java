/*
 * Immutable holder for one boolean flag, fixed at construction and read through getEnabled.
 */
package com.quarador.android.splat.download.view;

public class ToggleState2 {
    private boolean enabled;

    public ToggleState2(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
