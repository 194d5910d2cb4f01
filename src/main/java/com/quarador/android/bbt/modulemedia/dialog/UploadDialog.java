/*
 * Shows an upload dialog whose buttons depend on a layout type: commit only, commit and back, or
 * back only. The type chosen through setType decides both the layout returned by getLayoutId and
 * which buttons initView looks up. initData then attaches onClick only to the buttons that were
 * found. Commit will not close the dialog while there is no network, while back, whether tapped or
 * sent through the back key, closes it and reports onGoBack.
 */
package com.quarador.android.bbt.modulemedia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulemedia.R;

/**
 * 名称：UploadDialog.class
 * 描述：上传对话框
 *
 */

public class UploadDialog extends BaseDialog implements View.OnClickListener {
    // 布局类型：0 仅提交，1 提交与返回，2 仅返回
    private int type = 0;
    private TextView commitText;
    private TextView backText;
    private UploadListener listener;

    public UploadDialog(Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        // The type is read each time the layout is requested, so setType must be called before
        // that; any type outside 0 to 2 falls back to the commit-only layout.
        if (type == 0) {
            return R.layout.modulemedia_dialog_type_one;
        } else if (type == 1) {
            return R.layout.modulemedia_dialog_type_sec;
        } else if (type == 2) {
            return R.layout.modulemedia_dialog_type_thr;
        }
        return R.layout.modulemedia_dialog_type_one;
    }

    @Override
    public void initView() {
        // For a type outside 0 to 2 neither view is looked up, so no button responds to clicks.
        if (type == 0)
            commitText = findViewById(R.id.tv_commit_upload);
        else if (type == 1) {
            commitText = findViewById(R.id.tv_commit_upload);
            backText = findViewById(R.id.tv_back_upload);
        } else if (type == 2) {
            backText = findViewById(R.id.tv_back_upload);
        }

    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
        if (commitText != null) {
            commitText.setOnClickListener(this);
        }
        if (backText != null) {
            backText.setOnClickListener(this);
        }
    }

    public void commit() {
        // With no connection a toast is shown and the dialog stays open so the user can try again;
        // the listener is not called.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showText("当前无任何网络连接");
            return;
        }
        dismiss();
        if (null != listener) {
            listener.onCommit();
        }
    }

    public void back() {
        dismiss();
        if (null != listener) {
            listener.onGoBack();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_commit_upload) {
            commit();
        } else if (i == R.id.tv_back_upload) {
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (null != listener) {
                listener.onGoBack();
            }
            // Returning true consumes the back key, so the default back handling is skipped and
            // the same close-and-notify path as back() is taken instead.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public interface UploadListener {
        void onCommit();

        void onGoBack();

    }
}
