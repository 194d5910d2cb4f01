/*
 * Read-only checked flag; it stays false because nothing here sets it.
 */
package com.quarador.android.splat.download.view;

public class SelectionState {

    private boolean checked;

    public boolean getChecked() {
        return checked;
    }
}
