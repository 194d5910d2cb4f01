/*
 * Edit text that reports the back key to a listener from onKeyPreIme, which sees keys before the
 * input method uses back to hide the keyboard; CommentDialog dismisses itself when told.
 */
package com.quarador.android.bbt.modulebase.dialog.dialogcomment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 名称：自定义EditText
 */

public class CommentEditText extends android.support.v7.widget.AppCompatEditText {
    private OnInputBackListener listener;

    public CommentEditText(Context context) {
        super(context);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key code is checked, so both the down and the up event of one press call the
        // listener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != listener) {
                listener.onBack(this);
            }
        }
        // False lets the key continue to the input method and normal handling.
        return false;
    }

    public void setInputBackListener(OnInputBackListener listener) {
        this.listener = listener;
    }

    /** BACK键监听 */
    public interface OnInputBackListener {
        void onBack(TextView view);
    }

}
