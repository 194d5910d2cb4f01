/*
 * Shows a two-button confirm/cancel dialog and reports the choice to a ResultListener;
 * WebPayActivity opens it when the back key is pressed during payment. showDialog builds, wires
 * and shows it in one call. initView looks up the buttons from the dialog_wxpay layout.
 */
package com.quarador.android.rf.splatweex.module.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.rf.R;

public class PayDialog extends BaseDialog implements View.OnClickListener {
    private ResultListener listener;
    private TextView confirmButton, cancelButton;

    /**
     * The listener is attached before show, so it is in place before any button can be clicked.
     */
    public static void showDialog(Context context, ResultListener resultListener) {
        PayDialog dialog = new PayDialog(context);
        dialog.setListener(resultListener);
        dialog.show();
    }

    public PayDialog(Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
    }

    @Override
    public int getLayoutId(Bundle arguments) {
        return R.layout.dialog_wxpay;
    }

    @Override
    public void initView() {
        cancelButton = findViewById(R.id.tv_cancle_dialog_wx_pay);
        confirmButton = findViewById(R.id.tv_confirm_dialog_wx_pay);
        // Both buttons route to onClick, which tells them apart by view id.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener that finishes the host
        // activity does so with the dialog already gone.
        dismiss();
        if (v.getId() == R.id.tv_cancle_dialog_wx_pay) {
            // With no listener, either button just closes the dialog.
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == R.id.tv_confirm_dialog_wx_pay) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public interface ResultListener {
        void onConfirm();

        void onCancel();
    }
}
