package com.quarador.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * ClassName:LRelativeLayoutView
 * <p>
 * 自定义RelativeLayout继承自RelativeLayout
 * <p>
 */
public class LRelativeLayoutView extends RelativeLayout {

    private Context context = null;
    private Drawable backgroundDrawable = null;
    private StateListDrawable stateBackground = null;

    public LRelativeLayoutView(Context context) {
        super(context);
        this.context = context;
    }

    public LRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * 当组件的背景属性有变化的时候,Drawable
     */
    @Override
    protected void drawableStateChanged() {
        // backgroundDrawable is never assigned here, so d stays null and the state update is
        // skipped unless another path sets it.
        Drawable d = backgroundDrawable;
        if (null != d && d.isStateful())// 是否可依据组件不同的状态改变
            d.setState(getDrawableState());// 取得组件的状态
        super.drawableStateChanged();
        // Reapplies a stored drawable after the state change so the view repaints with its new
        // state; without one the background given in XML or code stays.
        if (null != d)
            setBackgroundDrawable(d);
    }

    /**
     * 传递状态
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        drawableStateChanged();
    }

    /**
     * 供组件的状态保留的一个方法
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims backgroundDrawable as our own so its invalidations and animations are not
        // ignored.
        return who == backgroundDrawable || super.verifyDrawable(who);
    }

}
