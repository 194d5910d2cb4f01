/*
 * Swipe-refresh layout that sets its four spinner colours from app colour resources when it is
 * built, and delays hiding the spinner. A request to start refreshing takes effect at once. A
 * request to stop is posted to run 500 ms later on the view's message queue.
 */
package com.quarador.android.bbt.modulebase.widget.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;

/**
 * 修改系统默认颜色
 * 默认延时500ms后隐藏刷新动画
 */
public class BBswipeRefreshLayout extends SwipeRefreshLayout {

    public BBswipeRefreshLayout(Context context) {
        this(context, null);
    }

    public BBswipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setColorSchemeColors(
                ResourceUtils.getColor(R.color.swipe_refresh_color1),
                ResourceUtils.getColor(R.color.swipe_refresh_color2),
                ResourceUtils.getColor(R.color.swipe_refresh_color3),
                ResourceUtils.getColor(R.color.swipe_refresh_color4));
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            super.setRefreshing(true);
            return;
        }
        // Each stop request posts its own runnable and none is removed, so several stop calls in a
        // row each end up calling the parent after 500 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls the parent implementation directly and skips this override; going through
                // the override would post yet another delayed stop and the spinner would never
                // hide.
                BBswipeRefreshLayout.super.setRefreshing(false);
            }
        }, 500);
    }
}
