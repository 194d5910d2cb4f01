/*
 * Converts dp to pixels and reads screen size from the default display of the window service.
 * Overloads without a context use the holder's application context. The longest-side lookup
 * prefers real metrics, which cover the full panel including system decorations, and on older
 * releases falls back to reflection and then to ordinary metrics. Status-bar height comes from the
 * platform's "status_bar_height" dimension.
 */
package com.quarador.android.bbt.modulebase.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

import java.lang.reflect.Method;

/**
 * 屏幕操作相关类<br>
 * 1.获取屏幕像素尺寸, 原始设备尺寸(修正显示比例)的最大边<br>
 * 2.换算dp和px, 获取状态栏高度
 */
public class ScreenUtils {
    public static int dpToPx(float dpValue) {
        return dpToPx(AppContextHolder.getContext(), dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private static int getRealHeight(Display display, DisplayMetrics displayMetric) {
        try {
            final Class<?> cls = Class.forName("android.view.Display");
            // Looked up by reflection because the method is not available on every release. Any
            // failure returns -1 so the caller falls back to getMetrics.
            final Method method = cls.getMethod("getRealMetrics", DisplayMetrics.class);
            // Fills the caller's metrics object in place, which is what getMaxScreenSide then
            // reads.
            method.invoke(display, displayMetric);
            return displayMetric.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取屏幕宽度(像素)
     */
    public static int getScreenWidth() {
        return getScreenWidth(AppContextHolder.getContext().getApplicationContext());
    }

    /**
     * 根据Activity获取屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the app's usable area, which can be smaller than the physical panel
        // when system bars are excluded.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度(像素)
     */
    public static int getScreenHeight() {
        return getScreenHeight(AppContextHolder.getContext().getApplicationContext());
    }

    /**
     * 根据Activity获取屏幕高度(像素)
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取较大的设备物理分辨率相关联的边
     */
    public static int getMaxScreenSide() {
        return getMaxScreenSide(AppContextHolder.getContext());
    }

    public static int getMaxScreenSide(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (windowManager != null) {
                // If the window manager is null, dm keeps its freshly constructed values.
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            }
        } else {
            if (windowManager != null) {
                final Display display = windowManager.getDefaultDisplay();
                final int realHeight = getRealHeight(display, dm);
                if (realHeight <= 0) {
                    display.getMetrics(dm);
                }
            }
        }
        // The result does not depend on orientation: 1080 by 2340 gives 2340 in portrait or
        // landscape.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        return getStatusBarHeight(AppContextHolder.getContext());
    }

    /**
     * 根据Activity获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Context ctx = context.getApplicationContext();
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns -1 when the platform defines no such dimension.
        return (resourceId > 0) ? AppContextHolder.getContext().getResources().getDimensionPixelSize(resourceId) : -1;
    }
}
