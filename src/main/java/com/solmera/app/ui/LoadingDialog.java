/*
 * Shows a progress dialog whose body is swapped for a layout resource, with the window sized to
 * wrap that layout.
 */
package com.solmera.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quarador.longriseweexlibrary.R;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Called from onCreate after the base dialog is set up, so this layout replaces the default
     * progress content. Back may cancel the dialog; a touch outside it does not.
     */
    private void setupDialog(Context context){
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.longriseweexdialog);

        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog(getContext());
    }

    @Override
    public void show(){
        super.show();
    }
}
