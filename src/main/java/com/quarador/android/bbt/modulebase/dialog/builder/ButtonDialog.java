/*
 * A dialog with a title, a content area and up to two buttons, built from a
 * DialogBuilder.DialogParams that must be set before the layout is created, because
 * setContentView, initView, onKeyDown and show all read it. The content is either a caller's view
 * or a TextView built from the message. The two show flags decide which buttons appear and how
 * they are styled. Every button click dismisses the dialog first and then routes to the matching
 * listeners. The back key can notify cancelListener and can be swallowed when consumeBack is set.
 */
package com.quarador.android.bbt.modulebase.dialog.builder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;

/**
 * function: 基础dialog
 */

public final class ButtonDialog extends BaseDialog implements View.OnClickListener {

    /**
     * This is null until setParams runs; DialogBuilder.build sets it right after construction.
     */
    private DialogBuilder.DialogParams params;
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView rightButton;
    private TextView leftButton;
    private View centerDivider;
    /**
     * These paddings are converted from dp once, when the class loads, and are shared by every
     * instance.
     */
    private static final int paddingH = ScreenUtils.dpToPx(8.0F);
    private static final int paddingV = ScreenUtils.dpToPx(4.0F);


    /**
     * Only DialogBuilder in this package creates instances, and it supplies params immediately
     * afterwards.
     */
    protected ButtonDialog(@NonNull Context context) {
        super(context, R.style.ModuleBase_Dialog_VideoList_Style);

    }

    // 使用自定义布局时不初始化默认控件
    private void initViewsUnlessCustom() {
        // A custom view replaces the whole layout in setContentView, so the default view ids
        // cannot be looked up. The view fields stay null, and initData guards against that.
        if (params.customView != null) {
            return;
        }
        initViews();
    }


    /**
     * The views are bound first, because addContent and updateButtons write into them.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_modulebase_dialog_title);
        titleView.setText(params.title);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_view_modulebase_bb_dialog);
        rightButton = (TextView) findViewById(R.id.tv_modulebase_dialog_right);
        leftButton = (TextView) findViewById(R.id.tv_modulebase_dialog_left);
        centerDivider = findViewById(R.id.view_modulebase_dialog_center);
        addContent();
        updateButtons();
    }

    /**
     * A caller-supplied contentView takes priority over the message. With neither a contentView
     * nor a message, the content area is left empty.
     */
    private void addContent() {
        View contentView = params.contentView;

        if (contentView == null) {
            if (TextUtils.isEmpty(params.message)) {
                return;
            }

            // This fallback TextView fills the width and wraps its height. Its text size uses
            // setTextSize(float), which is in sp, so the default messageSize of 14 gives 14sp
            // text. It also shows at most messageMaxLines lines, 10 by default.
            contentView = new TextView(getContext());
            contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentView.setPadding(paddingH, paddingV, paddingH, paddingV);
            ((TextView) contentView).setMaxLines(params.messageMaxLines);
            ((TextView) contentView).setTextSize(params.messageSize);
            ((TextView) contentView).setGravity(params.messageGravity);
            ((TextView) contentView).setTextColor(ResourceUtils.getColor(R.color.modulebase_color_glay_33));
            ((TextView) contentView).setText(params.message);
        }

        contentLayout.addView(contentView);
    }

    //动态更改控件
    private void updateButtons() {
        // When both flags are set, the buttons get the cancel and confirm backgrounds and keep
        // their texts. With only the left flag, the divider and right button are hidden and the
        // left button gets the single-button background. With only the right flag, the same
        // happens the other way round, and the method returns before the left text is set. With
        // neither flag, only the divider is hidden.
        boolean left = params.showLeftButton;
        boolean right = params.showRightButton;
        if (left && right) {
            leftButton.setBackgroundResource(R.drawable.modulebase_selector_dialog_cancle_btn);
            rightButton.setBackgroundResource(R.drawable.modulebase_selector_dialog_confirm_btn);
            rightButton.setText(params.rightButtonText);
        } else {
            centerDivider.setVisibility(View.GONE);
            if (!left) {
                if (right) {
                    rightButton.setBackgroundResource(R.drawable.modulebase_selector_dialog_btn);
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(params.rightButtonText);
                }
                return;
            }
            leftButton.setBackgroundResource(R.drawable.modulebase_selector_dialog_btn);
            rightButton.setVisibility(View.GONE);
        }
        leftButton.setText(params.leftButtonText);
    }

    /**
     * buttonListener.onLeft fires before leftListener.onLeft, and both fire if both are set.
     */
    private void notifyLeftClick() {
        if (params.buttonListener != null) {
            params.buttonListener.onLeft();
        }
        if (params.leftListener != null) {
            params.leftListener.onLeft();
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.modulebase_dialog_bb;
    }

    @Override
    public void initView() {
        initViewsUnlessCustom();
    }

    public void setParams(DialogBuilder.DialogParams params) {
        // A null argument is replaced by default params, so later reads of params never hit null.
        this.params = params == null ? new DialogBuilder.DialogParams() : params;
    }

    @Override
    public void initData() {
        // The buttons are null when a custom view is used, so no click listeners are attached in
        // that case.
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before dispatch, so listeners run after it has closed.
        dismiss();
        int id = v.getId();
        // On the right button, buttonListener.onRight fires before confirmListener.onConfirm, and
        // both fire if both are set.
        if (id == R.id.tv_modulebase_dialog_right) {
            if (params.buttonListener != null) {
                params.buttonListener.onRight();
            }
            if (params.confirmListener != null) {
                params.confirmListener.onConfirm();
            }
        } else if (id == R.id.tv_modulebase_dialog_left) {
            //这里就不在进行判空，在方法里进行判空直接
            notifyLeftClick();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // If a cancelListener is set, back dismisses the dialog and notifies it. If consumeBack is
        // set, the method returns true and skips the default handling. For example, with no
        // cancelListener and consumeBack true, back does nothing at all.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (params.cancelListener != null) {
                dismiss();
                params.cancelListener.onCancel();
            }

            if (params.consumeBack) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // This delegates to the View overload, so the custom view replaces the resource layout
        // entirely.
        if (params.customView != null) {
            setContentView(params.customView);
            return;
        }
        super.setContentView(layoutResID);
    }

    @Override
    public void show() {
        super.show();
        // This is applied after super.show(). It defaults to false, so touching outside the dialog
        // does not close it unless the builder sets the flag.
        setCanceledOnTouchOutside(params.cancelableOutside);
    }

}
