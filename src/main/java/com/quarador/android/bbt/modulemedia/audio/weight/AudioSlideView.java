/*
 * A FrameLayout that follows finger drags by laying itself out again at the new bounds, kept
 * inside the screen width and the screen height minus the status bar. When the finger lifts after
 * any movement it reports the final bounds through MovePositionListener and consumes the event. A
 * touch with no movement falls through to FrameLayout's handling, so a set click listener still
 * fires.
 */
package com.quarador.android.bbt.modulemedia.audio.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quarador.android.bbt.modulebase.util.ScreenUtils;

public final class AudioSlideView extends FrameLayout {

    /**
     * These limits are read once when the class loads, so later screen-size changes are not
     * reflected.
     */
    private static final int MAX_RIGHT = ScreenUtils.getScreenWidth();
    private static final int MAX_BOTTOM = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight();

    /**
     * Cached from onSizeChanged so clamping keeps the view at its own size.
     */
    private int width, height;
    private int downX, downY;
    private int startLeft;
    private int startRight;
    private int startTop;
    private int startBottom;

    //距离左边位置
    private int left;
    private int top;
    private int right;
    private int bottom;

    private MovePositionListener movePositionListener;

    public AudioSlideView(Context context) {
        this(context, null);
    }

    public AudioSlideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the deltas correct even though the view moves under
                // the finger.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                //距离左边位置
                startLeft = getLeft();
                //距离上面位置
                startTop = getTop();
                //距离右边位置
                startRight = getRight();
                //距离底部位置
                startBottom = getBottom();
                break;
            case MotionEvent.ACTION_MOVE:
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();
                int dx = newX - downX;
                int dy = newY - downY;
                // Example: startLeft 0 and a 30 px drag left give left -30, which is clamped to 0
                // with right set to width. Only one side per axis is clamped, so a view larger
                // than the screen can still overflow.
                left = startLeft + dx;
                top = startTop + dy;
                right = startRight + dx;
                bottom = startBottom + dy;
                if (left < 0) {
                    left = 0;
                    right = left + width;
                } else if (right > MAX_RIGHT) {
                    right = MAX_RIGHT;
                    left = right - width;
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + height;
                } else if (bottom > MAX_BOTTOM) {
                    bottom = MAX_BOTTOM;
                    top = bottom - height;
                }
                //重新设置位置
                layout(left, top, right, bottom);
                // A position set by layout() lasts only until the parent lays out again, which is
                // why the bounds are handed to the listener on release.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int endX = (int) event.getRawX();
                int endY = (int) event.getRawY();
                // Even 1 px of movement counts as a drag and suppresses the click.
                if (Math.abs(endX - downX) > 0 || Math.abs(endY - downY) > 0) {
                    if (movePositionListener != null) {
                        movePositionListener.onPositionChanged(left, top, right, bottom);
                    }
                    return true;
                }
                break;
        }
        // ACTION_DOWN reaches here. Because setting a click listener makes the view clickable,
        // FrameLayout returns true and the later move and up events keep arriving.
        return super.onTouchEvent(event);
    }

    public void setMovePostionListener(MovePositionListener movePositionListener) {
        this.movePositionListener = movePositionListener;
    }

    public interface MovePositionListener {

        void onPositionChanged(int left, int top, int right, int bottom);
    }
}
