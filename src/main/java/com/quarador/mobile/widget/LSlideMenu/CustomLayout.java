/*
 * Wraps content so that a mostly sideways drag can be taken from its children and passed to a
 * ScrollListener. dispatchTouchEvent feeds every event to a GestureDetector first and stores the
 * GestureHandler's verdict in intercept, which onInterceptTouchEvent then returns. downTouched is
 * set by onDown and cleared whenever this layout's own onTouchEvent runs. Scrolls and the final
 * release therefore reach the listener only once events go to this layout rather than to a child.
 */
package com.quarador.mobile.widget.LSlideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * ClassName:CustomLayout
 * <p>
 * 自定义组件继承RelativeLayout，实现侧滑菜单效果
 * <p>
 */
public class CustomLayout extends RelativeLayout {

    private boolean downTouched = false;
    private boolean intercept = false;
    private CustomLayout.ScrollListener scrollListener = null;
    private GestureDetector gestureDetector = new GestureDetector(new CustomLayout.GestureHandler());

    public CustomLayout(Context context) {
        this(context, null);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            downTouched = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!downTouched) {

                if (null != scrollListener) {
                    scrollListener.onScroll(e1, e2, distanceX, distanceY);
                }

            }
            // True when the drag is at least as wide as it is tall: from (0,0) to (40,10), 10 > 40
            // is false, so the result is true and the layout takes the gesture.
            return !(Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()));
        }

    }

    public void setOnScrollListener(final ScrollListener l) {
        this.scrollListener = l;
    }

    public interface ScrollListener {

        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public void onRelease();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        intercept = gestureDetector.onTouchEvent(ev);

        // Release is reported only for gestures this layout handled itself, which is what lets the
        // listener snap the panels.
        if (MotionEvent.ACTION_UP == ev.getAction() && !downTouched) {
            if (null != scrollListener) {
                scrollListener.onRelease();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        downTouched = false;
        return super.onTouchEvent(event);
    }

}
