/*
 * Listener types that ButtonDialog calls once it has dismissed itself. ButtonListener covers both
 * buttons, and each of the other types handles a single event.
 */
package com.quarador.android.bbt.modulebase.dialog.builder;

public interface DialogCallbacks {

    interface ButtonListener {
        void onLeft();

        void onRight();
    }

    interface LeftListener {
        void onLeft();
    }

    interface ConfirmListener {
        void onConfirm();
    }

    interface CancelListener {
        void onCancel();
    }
}
