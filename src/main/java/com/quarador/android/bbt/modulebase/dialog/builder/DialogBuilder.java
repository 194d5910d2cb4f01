/*
 * A fluent builder that writes each option into a single DialogParams and returns itself for
 * chaining. build hands that same params object to a new ButtonDialog, so setters called after
 * build still change the built dialog. Dialogs built twice from one builder share their params.
 */
package com.quarador.android.bbt.modulebase.dialog.builder;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;

public class DialogBuilder {

    /**
     * The defaults come from the DialogParams field initializers, including a resource title and
     * both button texts.
     */
    private DialogParams params = new DialogParams();

    /**
     * The string is resolved immediately through ResourceUtils, and it replaces any title set
     * earlier with setTitle.
     */
    public DialogBuilder setTitleRes(@StringRes int titleRes) {
        params.title = ResourceUtils.getString(titleRes);
        return this;
    }

    public DialogBuilder setCancelListener(DialogCallbacks.CancelListener cancelListener) {
        params.cancelListener = cancelListener;
        return this;
    }

    public DialogBuilder setButtonListener(DialogCallbacks.ButtonListener buttonListener) {
        params.buttonListener = buttonListener;
        return this;
    }

    public DialogBuilder setConfirmListener(DialogCallbacks.ConfirmListener confirmListener) {
        params.confirmListener = confirmListener;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        params.title = title;
        return this;
    }

    public DialogBuilder setShowRightButton(boolean showRightButton) {
        params.showRightButton = showRightButton;
        return this;
    }

    /**
     * The new dialog holds a reference to this builder's params rather than its own copy.
     */
    public ButtonDialog build(Context context) {
        ButtonDialog dialog = new ButtonDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    public DialogBuilder setMessageRes(@StringRes int messageRes) {
        params.message = ResourceUtils.getString(messageRes);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        params.message = message;
        return this;
    }

    public DialogBuilder setShowLeftButton(boolean showLeftButton) {
        params.showLeftButton = showLeftButton;
        return this;
    }

    public DialogBuilder setRightButtonRes(@StringRes int rightButtonRes) {
        params.rightButtonText = ResourceUtils.getString(rightButtonRes);
        return this;
    }

    public DialogBuilder setRightButtonText(String rightButtonText) {
        params.rightButtonText = rightButtonText;
        return this;
    }

    /**
     * When true, ButtonDialog returns true for the back key and skips the default back handling.
     */
    public DialogBuilder setConsumeBack(boolean consumeBack) {
        params.consumeBack = consumeBack;
        return this;
    }

    public DialogBuilder setLeftButtonRes(@StringRes int leftButtonRes) {
        params.leftButtonText = ResourceUtils.getString(leftButtonRes);
        return this;
    }

    public DialogBuilder setLeftButtonText(String leftButtonText) {
        params.leftButtonText = leftButtonText;
        return this;
    }

    /**
     * ButtonDialog reads this in show, after the dialog is displayed.
     */
    public DialogBuilder setCancelableOutside(boolean cancelableOutside) {
        params.cancelableOutside = cancelableOutside;
        return this;
    }

    /**
     * 标题的图标
     * 标题的内容
     * 分别设置最大的行数
     * 内容显示的控件
     */

    static class DialogParams {
        int iconRes = R.drawable.modulebase_dialog_title_icon;
        /**
         * Text defaults are read from resources when the DialogParams object is constructed, that
         * is, when the builder is created.
         */
        String title = ResourceUtils.getString(R.string.modulebase_dialog_bb_title_text);
        String message;
        /**
         * The message size is in sp, because it is passed to TextView.setTextSize(float).
         */
        int messageSize = 14;
        int messageMaxLines = 10;
        int messageGravity = Gravity.CENTER;
        /**
         * Both buttons are shown by default, which gives the cancel and confirm layout.
         */
        boolean showRightButton = true;
        boolean showLeftButton = true;
        String rightButtonText = ResourceUtils.getString(R.string.modulebase_dialog_bb_rightbtn_text);
        String leftButtonText = ResourceUtils.getString(R.string.modulebase_dialog_bb_leftbtn_text);
        boolean consumeBack;
        boolean cancelableOutside;
        DialogCallbacks.ButtonListener buttonListener;
        DialogCallbacks.LeftListener leftListener;
        DialogCallbacks.ConfirmListener confirmListener;
        DialogCallbacks.CancelListener cancelListener;
        /**
         * contentView replaces only the message area inside the default layout.
         */
        View contentView;
        /**
         * customView replaces the whole layout and turns off the default title, content and button
         * binding.
         */
        View customView;
    }
}
