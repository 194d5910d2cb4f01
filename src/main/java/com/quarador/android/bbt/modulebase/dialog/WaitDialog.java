/*
 * A wait dialog that shows the modulebase_dialog_wait layout and does no setup of its own in
 * initView or initData. A back key press dismisses it and then calls dismissCallback, but only if
 * that field is non-null.
 */
package com.quarador.android.bbt.modulebase.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.base.BaseDialog;

@Deprecated
public class WaitDialog extends BaseDialog {

    private DismissCallback dismissCallback;

    public WaitDialog(Context context) {
        super(context);
        // The key listener is attached in the constructor, so back handling applies from the first
        // show. Dismissal happens before the callback, so the callback runs with the dialog
        // already closed.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }
                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still runs after this listener.
                return false;
            }
        });
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.modulebase_dialog_wait;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
