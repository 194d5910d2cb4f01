/*
 * Collects dialog options in one Params object and hands that same object to every dialog built,
 * so a later setListener also changes the listener of dialogs already built.
 */
package com.quarador.android.bbt.modulebase.dialog.dialogcomment;

import android.content.Context;
import android.view.Gravity;

/**
 * 名称：建造者
 */

public final class CommentDialogBuilder {
    private Params params;

    public CommentDialogBuilder() {
        params = new Params();
    }

    public CommentDialog build(Context context) {
        CommentDialog dialog = new CommentDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    public CommentDialogBuilder setListener(CommentDialog.OnCommentSubmitListener listener) {
        params.listener = listener;
        return this;
    }

    protected final static class Params {
        protected CommentDialog.OnCommentSubmitListener listener;
        /**
         * Default placement, applied to the window by CommentDialog.preInit.
         */
        protected int gravity = Gravity.BOTTOM;
    }
}
