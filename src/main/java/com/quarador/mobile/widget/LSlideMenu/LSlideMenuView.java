/*
 * Slides a content panel sideways to uncover a left or right menu, by shifting the left margins of
 * the content and both menus together. The content's leftMargin carries the whole state: positive
 * means the left menu shows, negative the right, zero closed. Drags reach scrollContent either
 * from this view's own GestureDetector, fed by onTouch on the content, menus and buttons, or from
 * the inner CustomLayout's listener. Each scroll moves the panels at once, clamped to the menu
 * widths. On release, snapToEdge starts a SlideTask that moves the rest of the way in 30-pixel
 * steps, and taps on the menu buttons or the back key do the same.
 */
package com.quarador.mobile.widget.LSlideMenu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * ClassName:LSlideMenuView
 * <p>
 * 自定义组件继承RelativeLayout，实现左右侧滑菜单效果
 * <p>
 */
public class LSlideMenuView extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private GestureDetector gestureDetector;
    private CustomLayout scrollLayout;
    private RelativeLayout contentLayout;
    private LinearLayout leftMenu;
    private LinearLayout rightMenu;
    /**
     * Set by any scroll and cleared in onDown; onTouch snaps on release only when it is set.
     */
    private boolean moved = false;
    /**
     * Which menu was open when the gesture began: 1 left, -1 right, 0 none. scrollContent uses it
     * so one drag cannot carry an open menu past closed into the other menu.
     */
    private int direction = 0;
    /**
     * distanceX of the latest scroll, clamped to the room the menus leave; reset in onDown.
     */
    private int offset = 0;
    /**
     * Last view whose touch listener fired; onSingleTapUp compares it with the two buttons.
     */
    private View touchedView = null;
    private Context context = null;
    private boolean flagM = false;
    private boolean flagN = false;

    /**
     * Stays -1 until setViewWidth is given a positive width.
     */
    private int viewWidth = -1;

    /**
     * Buttons whose taps open or close a menu; unset until setLeftBtn or setRightBtn is called.
     */
    private View leftBtn;
    private View rightBtn;

    public LSlideMenuView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LSlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Builds the tree: this view holds contentLayout and the two menus, and contentLayout holds
     * the CustomLayout that receives the view from setContentView. The content starts as wide as
     * the screen.
     */
    private void initViews() {
        contentLayout = new RelativeLayout(context);
        addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The inner layout takes sideways drags over child views of the content and feeds them to
        // the same scroll and snap logic.
        scrollLayout = new CustomLayout(context, null);
        scrollLayout.setOnScrollListener(new CustomLayout.ScrollListener() {

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollContent(distanceX);
            }

            @Override
            public void onRelease() {
                snapToEdge();
            }
        });
        contentLayout.addView(scrollLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftMenu = new LinearLayout(context);
        // Menus start at zero width and are pushed off screen by applyWidth; setLeftMenu and
        // setRightMenu give them their content and width.
        addView(leftMenu, 0, LayoutParams.MATCH_PARENT);
        rightMenu = new LinearLayout(context);
        addView(rightMenu, 0, LayoutParams.MATCH_PARENT);
        // Touches on the content and on the menus go to onTouch and from there into this view's
        // detector.
        contentLayout.setOnTouchListener(this);
        leftMenu.setOnTouchListener(this);
        rightMenu.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this);
        // With long-press on, a finger held still before dragging would stop the detector's later
        // scroll callbacks.
        gestureDetector.setIsLongpressEnabled(false);
        applyWidth(getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Animates a slide of params[0] pixels in steps of params[1], whose sign gives the direction;
     * negative moves the panels left. The background thread only paces the steps. Each step is
     * applied on the UI thread through publishProgress and onProgressUpdate, so layout params
     * change only there.
     */
    public class SlideTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return computeSteps((Integer[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            applyStep((Integer[]) values);
        }

        protected Void computeSteps(Integer... params) {
            // Step count is the distance divided by the step size, rounded up: 100 with 30 gives
            // 3, plus 1 for the remainder, so 4.
            int steps = params[0] / Math.abs(params[1]);
            if (params[0] % Math.abs(params[1]) != 0) steps++;
            for (int i = 0; i < steps; i++) {
                // Sends the distance, the signed step and the 1-based step number.
                publishProgress(new Integer[]{params[0], params[1], i + 1});
                // One step a frame, so the slide is seen.
                SystemClock.sleep(16);
            }
            return null;
        }

        /**
         * Moves one full step unless that would pass the distance, and then moves only the
         * remainder. For distance 100 and step 30, step 4 gives shift 120 and onStart -20, so tmp
         * is 30 - 20 = 10 and the total is exactly 30+30+30+10. A negative step gets the same
         * amount with a minus sign.
         */
        protected void applyStep(Integer... params) {
            int shift = Math.abs(params[1]) * params[2];
            int onStart = params[0] - shift;
            int tmp = params[1];
            if (params[1] < 0) {
                if (onStart <= 0) tmp = -(Math.abs(params[1]) - Math.abs(onStart));
            } else {
                if (onStart <= 0) tmp = Math.abs(params[1]) - Math.abs(onStart);
            }
            shiftLayouts(tmp);
        }

    }

    /**
     * The GestureDetector's distanceX is the previous x minus the current x, so a positive value
     * is a finger moving left, and the panels shift left by it.
     */
    private void scrollContent(float distanceX) {
        moved = true;
        // Each call moves by this distanceX alone, clamped below against the current margins.
        offset = Math.round(distanceX);
        LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();
        LayoutParams lLeftMenu = (LayoutParams) leftMenu.getLayoutParams();
        LayoutParams lRightMenu = (LayoutParams) rightMenu.getLayoutParams();
        int max = 0;
        // Moving left either opens the right menu further or closes the left one; max is the room
        // left for that.
        if (offset > 0) {
            if (lContentLayout.leftMargin <= 0) {
                // A drag that began with the left menu open stops once that menu is closed,
                // instead of going on into the right menu.
                if (direction > 0) return;
                // With a right menu 200 wide and leftMargin -150, max is 50, so a distanceX of 80
                // is cut to 50 and the content ends at -200, with the right menu fully shown.
                max = lRightMenu.width - Math.abs(lContentLayout.leftMargin);
            } else if (lContentLayout.leftMargin > 0) {
                max = lContentLayout.leftMargin;
            }
            if (offset >= max) {
                offset = max;
            }
        } else if (offset < 0) {
            // Mirror of the case above for a finger moving right: open the left menu further or
            // close the right one.
            if (lContentLayout.leftMargin >= 0) {
                if (direction < 0) return;
                max = lLeftMenu.width - Math.abs(lContentLayout.leftMargin);
            } else if (lContentLayout.leftMargin < 0) {
                max = Math.abs(lContentLayout.leftMargin);
            }
            if (offset <= -max) {
                offset = -max;
            }
        }

        if (offset != 0) {
            shiftLayouts(-offset);
        }

    }

    /**
     * Places the menus for content of the given width sitting at margin zero: the left menu just
     * past the left edge and the right menu just past the right edge, each hidden by its own
     * width.
     */
    private void applyWidth(int width) {
        // The width is kept to this view; the shared DisplayMetrics stay as the screen gives them.
        LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();
        lContentLayout.width = width;
        contentLayout.setLayoutParams(lContentLayout);

        LayoutParams lLeftMenu = (LayoutParams) leftMenu.getLayoutParams();
        lLeftMenu.leftMargin = -lLeftMenu.width;
        leftMenu.setLayoutParams(lLeftMenu);

        LayoutParams lRightMenu = (LayoutParams) rightMenu.getLayoutParams();
        lRightMenu.leftMargin = width;
        lRightMenu.rightMargin = -lRightMenu.width;
        rightMenu.setLayoutParams(lRightMenu);
    }

    /**
     * Finishes a drag. A menu shown by more than half its width is slid fully open; otherwise the
     * content slides back to zero. With the content at zero, nothing starts.
     */
    private void snapToEdge() {
        LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();
        if (lContentLayout.leftMargin < 0) { // right
            if (Math.abs(lContentLayout.leftMargin) > (rightMenu.getLayoutParams().width / 2)) {
                // Right menu 200 wide, leftMargin -120: 120 > 100, so the last 80 pixels are slid
                // in steps of -30.
                new SlideTask().execute(new Integer[]{rightMenu.getLayoutParams().width - Math.abs(lContentLayout.leftMargin), -30});
            } else {
                new SlideTask().execute(new Integer[]{Math.abs(lContentLayout.leftMargin), 30});
            }
        } else if (lContentLayout.leftMargin > 0) { // left
            if (Math.abs(lContentLayout.leftMargin) > (leftMenu.getLayoutParams().width / 2)) {
                new SlideTask().execute(new Integer[]{leftMenu.getLayoutParams().width - Math.abs(lContentLayout.leftMargin), 30});
            } else {
                new SlideTask().execute(new Integer[]{Math.abs(lContentLayout.leftMargin), -30});
            }
        }
    }

    /**
     * Moves all three panels by the same signed amount, positive to the right, so the menus stay
     * against the content's edges.
     */
    private void shiftLayouts(int width) {

        LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();
        lContentLayout.leftMargin += width;
        lContentLayout.rightMargin -= width;
        contentLayout.setLayoutParams(lContentLayout);

        LayoutParams lLeftMenu = (LayoutParams) leftMenu.getLayoutParams();
        lLeftMenu.leftMargin += width;
        leftMenu.setLayoutParams(lLeftMenu);

        LayoutParams lRightMenu = (LayoutParams) rightMenu.getLayoutParams();
        lRightMenu.leftMargin += width;
        lRightMenu.rightMargin -= width;
        rightMenu.setLayoutParams(lRightMenu);
    }

    /**
     * Starts each gesture by clearing the scroll state and recording which menu is open. Its true
     * is what onTouch returns for the down, so the touched view keeps getting the rest of the
     * gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        moved = false;
        offset = 0;
        direction = 0;
        LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();
        if (lContentLayout.leftMargin > 0) {
            direction = 1;
        } else if (lContentLayout.leftMargin < 0) {
            direction = -1;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Back with a menu open slides the content back by that menu's full width and consumes the
     * key; repeats from a held key are ignored. Any other key goes on as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();
            if (lContentLayout.leftMargin != 0) {
                if (lContentLayout.leftMargin > 0) {
                    new SlideTask().execute(new Integer[]{leftMenu.getLayoutParams().width, -30});
                } else if (lContentLayout.leftMargin < 0) {
                    new SlideTask().execute(new Integer[]{rightMenu.getLayoutParams().width, 30});
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Returns false, so a scroll is never reported as consumed through onTouch.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollContent(distanceX);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * A tap on a button toggles its menu. With the content at zero, the menu's full width is slid
     * open (left with +30, right with -30); otherwise the same width is slid the other way.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {


        if (null != touchedView) {
            LayoutParams lContentLayout = (LayoutParams) contentLayout.getLayoutParams();

            if (touchedView == leftBtn) {

                if (0 == lContentLayout.leftMargin) {
                    new SlideTask().execute(new Integer[]{leftMenu.getLayoutParams().width, 30});
                } else {
                    new SlideTask().execute(new Integer[]{leftMenu.getLayoutParams().width, -30});
                }

            } else if (touchedView == rightBtn) {

                if (0 == lContentLayout.leftMargin) {
                    new SlideTask().execute(new Integer[]{rightMenu.getLayoutParams().width, -30});
                } else {
                    new SlideTask().execute(new Integer[]{rightMenu.getLayoutParams().width, 30});
                }

            } else if (touchedView == contentLayout) {


            }

        }

        return true;
    }


    /**
     * Shared listener for the content, the menus and the buttons: it records which view was
     * touched, snaps a dragged panel on release and hands the event to the detector.
     */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        touchedView = v;

        // Only after a drag; a plain tap is left to onSingleTapUp.
        if (MotionEvent.ACTION_UP == event.getAction() && moved) { snapToEdge(); }

        return gestureDetector.onTouchEvent(event);
    }


    /**
     * 设置内容
     *
     * @param content
     */
    public void setContentView(View content) {
        // Content goes into the inner CustomLayout, so drags that start over it are seen by that
        // layout.
        scrollLayout.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置左侧菜单及其宽度
     *
     * @param menu
     * @param width
     */
    public void setLeftMenu(View menu, int width) {
        setMenu(leftMenu, menu, width);
    }

    /**
     * 设置右侧菜单及其宽度
     *
     * @param menu
     * @param width
     */
    public void setRightMenu(View menu, int width) {
        setMenu(rightMenu, menu, width);
    }

    /**
     * The width is written into the menu's existing layout params, and the applyWidth call then
     * sets them on the menus again. Each call adds another child to the same menu.
     */
    private void setMenu(LinearLayout menuLayout, View menu, int width) {
        menuLayout.addView(menu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuLayout.getLayoutParams().width = width;
        // Puts the menus off screen again by their widths, beside the content as wide as it is.
        applyWidth(contentLayout.getLayoutParams().width);
    }

    /**
     * 设置左侧按钮
     *
     * @param leftBtn
     */
    public void setLeftBtn(View leftBtn) {
        // A null button is ignored and any earlier one is kept; the button's touch listener is
        // replaced by this view.
        if (null != leftBtn) {
            this.leftBtn = leftBtn;
            this.leftBtn.setOnTouchListener(this);
        }
    }

    /**
     * 设置右侧按钮
     *
     * @param rightBtn
     */
    public void setRightBtn(View rightBtn) {
        if (null != rightBtn) {
            this.rightBtn = rightBtn;
            this.rightBtn.setOnTouchListener(this);
        }
    }


    /**
     * Non-positive widths are ignored; a positive one becomes the content width and the menus are
     * placed again around it.
     */
    public void setViewWidth(int viewWidth) {


        if (viewWidth > 0) {
            this.viewWidth = viewWidth;
            applyWidth(this.viewWidth);
        }


    }

}
