/*
 * Shows a comment input window: a CommentEditText plus a submit TextView whose enabled state and
 * background follow whether the trimmed text is non-empty. Tapping submit passes the trimmed text
 * to the listener in the Params object set by CommentDialogBuilder and dismisses; empty text or a
 * failed checkNetwork keeps the dialog open. A back key reported by the edit text, caught before
 * the keyboard handles it, dismisses the dialog. Gravity, soft-input mode and background come from
 * preInit, and full-width sizing from adjustWindow in initView.
 */
package com.quarador.android.bbt.modulebase.dialog.dialogcomment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;

/**
 * 名称：评论dialog
 */

public final class CommentDialog extends BaseDialog implements TextWatcher, View.OnClickListener, CommentEditText.OnInputBackListener {
    private CommentEditText commentEditText;
    private TextView submitView;
    /**
     * Shared with the builder that created this dialog; null until setParams is called, in which
     * case preInit configures nothing and submit has no listener.
     */
    private CommentDialogBuilder.Params params;

    public interface OnCommentSubmitListener {
        void onSubmit(String content);
    }

    /**
     * Protected in a final class, so only code in this package, such as CommentDialogBuilder, can
     * construct it.
     */
    protected CommentDialog(Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.modulebase_dialog_comment;
    }

    @Override
    public void initView() {
        adjustWindow();
        commentEditText = (CommentEditText) findViewById(R.id.modulebase_dialog_comment_et);
        // The id spelled coment must match the layout and the id checked in onClick.
        submitView = (TextView) findViewById(R.id.modulebase_dialog_coment_tv_up);
    }

    @Override
    public void initData() {
        // findViewById returns null when the layout lacks the id, hence each guard.
        if (null != commentEditText) {
            commentEditText.setInputBackListener(this);
        }
        if (null != commentEditText) {
            commentEditText.addTextChangedListener(this);
        }
        if (null != submitView) {
            submitView.setOnClickListener(this);
        }
    }

    @Override
    public void preInit() {
        Window window = getWindow();
        if (null != window && null != params) {
            window.setGravity(params.gravity);
            // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the input visible
            // above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void adjustWindow() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onBack(TextView view) {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.modulebase_dialog_coment_tv_up) {
            // Trimmed, so a whitespace-only entry such as three spaces counts as empty and the tap
            // does nothing.
            String etStr = commentEditText.getText().toString().trim();
            if (TextUtils.isEmpty(etStr)) {
                return;
            }

            // When checkNetwork returns false the dialog stays open with the text kept.
            if (!checkNetwork()) {
                return;
            }

            if (null != params && null != params.listener) {
                params.listener.onSubmit(etStr);
            }

            // Without a listener the tap still dismisses, dropping the text.
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the widget rather than s; trimming means typing only spaces leaves the button
        // disabled with the plain background.
        String text = commentEditText.getText().toString().trim();
        int length = text.length();
        if (length > 0) {
            updateSubmitButton(true, R.drawable.modulebase_shape_dialog_comment_btn);
        } else {
            updateSubmitButton(false, R.drawable.modulebase_shape_dialog_comment_background);
        }
    }

    /**
     * Clickable follows enabled, and the background resource shows which state is active.
     */
    private void updateSubmitButton(boolean enable, int backgroundRes) {
        submitView.setEnabled(enable);
        submitView.setClickable(enable);
        submitView.setBackgroundResource(backgroundRes);
    }

    public void setParams(CommentDialogBuilder.Params params) {
        this.params = params;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
