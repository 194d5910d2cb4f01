/*
 * A Handler that passes a loaded PDF stream to a PDFWidget, holding the widget only weakly so a
 * pending message does not keep the view alive. Message what 0 carries an InputStream in obj, -1
 * marks a failed load and passes null, and any other code is ignored.
 */
package com.quarador.android.bbt.modulebase.widget.pdf;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.WeakReference;

class LoadHandler extends Handler {
    private final WeakReference<PDFWidget> widgetRef;


    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates it,
     * which for PDFWidget's field is the thread constructing the view.
     */
    LoadHandler(
            final PDFWidget owner) {
        widgetRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(final Message msg) {
        final PDFWidget target = widgetRef.get();
        // Drops the message once the widget has been collected.
        if (null == target)
            return;

        InputStream stream = null;
        switch (msg.what) {
            case 0:
                stream = (InputStream) msg.obj;
                break;
            case -1:
                break;
            default:
                return;
        }

        target.loadFromStream(stream);
    }
}
