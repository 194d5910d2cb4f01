/*
 * A Button that keeps a stored background drawable in step with the button's drawable state: each
 * state change pushes the current state into that drawable and sets it as the background again,
 * and verifyDrawable lets that drawable's invalidations redraw the button. With no drawable stored
 * it acts as a plain Button.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带有背景的按钮控件
 */
public class LButtonBg extends Button {
	/**
	 * 上下文对象
	 */
    @SuppressWarnings("unused")
	private Context context = null;
    /**
     * drawable对象
     */
    private Drawable background = null;
    /**
     * 状态列表背景
     */
    @SuppressWarnings("unused")
	private StateListDrawable stateBackground = null;

    /**
     * 构造函数
     * @param context
     */
    public LButtonBg(Context context) {
        super(context);
		
		this.context = context;
    }
    
    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public LButtonBg(Context context, AttributeSet attrs) {
        super(context, attrs);
		
		this.context = context;
    }

    @Override
    protected void drawableStateChanged() {
        if (null != this.background) {
            // Only stateful drawables, such as a StateListDrawable, react to setState.
            if (true == this.background.isStateful()) {
                this.background.setState(this.getDrawableState());
            }
        }

        super.drawableStateChanged();
        // Only a stored drawable is set again; without one the background given in XML or code
        // stays.
        if (null != this.background) {
            this.setBackgroundDrawable(this.background);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Runs the state push again after the framework refresh so the stored drawable ends with
        // the latest state.
        this.drawableStateChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the stored drawable lets its own invalidate calls trigger a redraw of the
        // button.
        return who == this.background || super.verifyDrawable(who);
    }

}
