/*
 * A Toast that, on API 25 only, uses reflection to replace the callback of the toast's internal
 * Handler, so exceptions thrown while that handler processes messages are logged instead of
 * propagating. show itself also logs exceptions instead of throwing them. The hook is attempted at
 * most once per successful install. If it fails, hooked stays false and the next show retries it.
 */
package com.quarador.android.bbt.modulebase.ui.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.reflect.Field;

public final class SafeToast extends Toast {

    private boolean hooked = false;

    public SafeToast(Context context) {
        super(context);
    }

    private void hookHandler() {
        try {
            // The reflection walks Toast.mTN, then that object's mHandler, then Handler.mCallback.
            // These are private platform fields, so any lookup failure lands in the catch block.
            Field fieldTN = Toast.class.getDeclaredField("mTN");
            fieldTN.setAccessible(true);
            Object objTN = fieldTN.get(this);
            Field fieldHandler = objTN.getClass().getDeclaredField("mHandler");
            fieldHandler.setAccessible(true);
            Object objHandler = fieldHandler.get(objTN);
            Field fieldCallback = Handler.class.getDeclaredField("mCallback");
            fieldCallback.setAccessible(true);
            // Handler.dispatchMessage consults mCallback before its own handleMessage. Installing
            // this callback therefore routes every toast message through the try block below.
            fieldCallback.set(objHandler, new SafeHandlerCallback((Handler) objHandler));
            this.hooked = true;
        } catch (Exception e) {
            this.hooked = false;
            Logger.logException(e);
        }
    }

    @Override
    public void show() {
        // The hook is installed only on Build.VERSION_CODES.N_MR1, which is API 25. On other
        // versions, show only adds the exception catch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            if (!hooked) {
                hookHandler();
            }
        }
        try {
            super.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static class SafeHandlerCallback implements Handler.Callback {

        private final Handler target;

        SafeHandlerCallback(Handler target) {
            this.target = target;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                target.handleMessage(msg);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Returning true tells dispatchMessage the message was handled, so the handler does
            // not process it a second time.
            return true;
        }
    }
}
