/*
 * Shows a fixed notice that the courseware has been passed, with one acknowledge button that
 * closes it. It reuses the back-only upload layout, so its confirm button is the tv_back_upload
 * view. initView fills in the default texts and initData wires that button.
 */
package com.quarador.android.bbt.modulemedia.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulemedia.R;

/**
 * 名称：WarningDialog.class
 * 描述：警告对话框
 *
 */
public class WarningDialog extends BaseDialog implements View.OnClickListener {


    private TextView titleText;
    private TextView messageText;
    private TextView confirmText;

    public WarningDialog(Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.modulemedia_dialog_type_thr;
    }

    @Override
    public void initView() {
        titleText = findViewById(R.id.dialog_hint);
        messageText = findViewById(R.id.tv_dg_msg);
        confirmText = findViewById(R.id.tv_back_upload);
        setTitle("温馨提示");
        setMessage("该课件已通过\n继续学习，后面内容更精彩哟");
        setConfirmText("我知道了");
    }

    @Override
    public void initData() {
        if (confirmText != null) {
            confirmText.setOnClickListener(this);
        }
    }

    /**
     * Each setter ignores the call while its view is still null, so a text set before initView is
     * lost and then replaced by initView's defaults.
     */
    public void setTitle(String title) {
        if (null != titleText) {
            titleText.setText(title);
        }
    }

    public void setMessage(String msg) {
        if (null != messageText) {
            messageText.setText(msg);
            // Every message set this way is also given the fixed #FF9900 colour, overriding any
            // colour from the layout.
            messageText.setTextColor(Color.parseColor("#FF9900"));
        }
    }

    public void setConfirmText(String text) {
        if (null != confirmText) {
            confirmText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_back_upload) {
            dismiss();
        }
    }
}
