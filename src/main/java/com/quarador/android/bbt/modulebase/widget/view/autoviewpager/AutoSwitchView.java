/*
 * Custom view that hosts an AutoViewPager and a row of indicator dots, both inflated from a merge
 * layout. setData hands the banners to the pager and then rebuilds the dots when the banner count
 * changes, moving the pager to a position that shows the first banner. Each page selection maps
 * the pager's virtual position to a dot index and restyles the dots. Attaching to a window starts
 * auto-switching through the pager, and detaching stops it.
 */
package com.quarador.android.bbt.modulebase.widget.view.autoviewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * desc : 自动轮播Banner及其页面指示器的自定义View
 */
public final class AutoSwitchView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Each unselected dot is a pointMargin square with a pointMargin left gap; only the selected
     * dot stretches to pointSelectedWidth.
     */
    private static final int pointMargin        = ScreenUtils.dpToPx(6.0F);
    private static final int pointSelectedWidth = ScreenUtils.dpToPx(18.0F);

    private       AutoViewPager                     viewPager;
    private       LinearLayout                      indicatorLayout;
    /**
     * pageCount is the banner count from the last setData; lastPageCount is the count the current
     * dots were built for, so the dots are rebuilt only when the two differ.
     */
    private       int                               pageCount, lastPageCount;
    private       boolean                           attached;
    /**
     * Set to 250 % pageCount, so that 250 - currentOffset is a multiple of pageCount and therefore
     * a position showing banner 0.
     */
    private       int                               currentOffset;
    /**
     * Dot views keyed by their index and reused across rebuilds instead of being created again.
     */
    private final ArrayMap<Integer, View>           viewCache = new ArrayMap<>();

    public AutoSwitchView(@NonNull Context context) {
        this(context, null);
    }

    public AutoSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.modulebase_merge_autoview, this, true);
        viewPager = ((AutoViewPager) findViewById(R.id.modulebase_autoview));
        viewPager.enableLayoutReset();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAnimationSpace(1);
        indicatorLayout = ((LinearLayout) findViewById(R.id.modulebase_ll_autoview));
    }


    private void updateIndicator() {
        if (indicatorLayout == null || viewPager == null) {
            return;
        }
        // Zero or one banner shows no dots.
        if (pageCount <= 1) {
            clearIndicators();
            // 指示器已清空，下次数据变化时需重新建立
            lastPageCount = 0;
            return;
        }
        if (lastPageCount != pageCount) {
            // 建立新的指示器
            buildIndicators();
            // Example with 3 pages: 250 % 3 = 1, so the target position is 249, which is 83 * 3
            // and maps to banner 0.
            currentOffset = 250 % pageCount;
            lastPageCount = pageCount;
        }
        final int currentItem = viewPager.getCurrentItem() % pageCount;
        // The pager jumps only when its current item does not already map to banner 0, so the page
        // matches the first dot, which buildIndicators draws as selected.
        if (currentItem != 0) {
            viewPager.setCurrentItem(250 - currentOffset);
        }
    }

    private void buildIndicators() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View view = viewCache.get(i);
            LinearLayout.LayoutParams params;
            if (view == null) {
                view = new View(getContext());
                // New dots start as pointMargin squares; onPageSelected later resizes this same
                // params object.
                params = new LinearLayout.LayoutParams(pointMargin, pointMargin);
                viewCache.put(i, view);
            } else {
                // 将该View从之前父容器中移除
                ViewParent parent = view.getParent();
                // A View can have only one parent, and addView throws if the cached dot is still
                // attached somewhere.
                if (parent != null) {
                    ((ViewGroup)parent).removeView(view);
                }
                params = ((LinearLayout.LayoutParams) view.getLayoutParams());
            }

            int drawable;
            // Dot 0 is drawn as selected because updateIndicator leaves the pager on a position
            // that maps to banner 0.
            if (i == 0) {
                // 默认第一页有效果
                params.width = pointSelectedWidth;
                drawable = R.drawable.modulebase_point_selected;
            } else {
                params.leftMargin = pointMargin;
                drawable = R.drawable.modulebase_point_normal;
            }
            view.setBackgroundResource(drawable);
            indicatorLayout.addView(view, params);
        }
    }

    private void clearIndicators() {
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
        }
    }

    /**
     * 停止自动切换任务，在失去焦点时可调用，防止内存泄漏
     */
    public void stopAutoSwitch() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * 开始自动切换，在该view attached时自启动
     */
    public void startAutoSwitch() {
        if (viewPager != null) {
            // Starts only while attached; the pager then starts its handler only if it holds more
            // than one banner.
            if (attached) {
                viewPager.resetFirstLayout();
            } else {
                Logger.info("AutoSwitchView", "failed to start,because this view onDetachedFromWindow");
            }
        }
    }

    /**
     * 获得{@link ViewPager}
     *
     * @return viewPager
     */
    public ViewPager getSwitchView() {
        return viewPager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startAutoSwitch(); // 开启自动切换任务
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Stops the handler so that it no longer posts page changes once the view is off screen.
        stopAutoSwitch();
    }

    // ---------------------------实现ViewPager.OnPageChangeListener接口-----

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        if (pageCount <= 0 || indicatorLayout == null) {
            return;
        }

        // Maps the virtual pager position to a dot index; for example, position 251 with 3 pages
        // gives dot 2.
        position %= pageCount;  // 定位指示器
        int childCount = indicatorLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = indicatorLayout.getChildAt(i);
            ViewGroup.LayoutParams params = childAt.getLayoutParams();
            int drawable;
            boolean now = i == position;
            if (now) {
                drawable = R.drawable.modulebase_point_selected;
                // The selected dot is widened and every other dot is reset to a square;
                // setLayoutParams below makes the new widths take effect in layout.
                params.width = pointSelectedWidth;
            } else {
                params.width = pointMargin;
                drawable = R.drawable.modulebase_point_normal;
            }
            childAt.setBackgroundResource(drawable);
            childAt.setLayoutParams(params);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}


    /**
     * 对外设置ViewPager Item被点击的监听
     *
     * @param listener {@link BannerPagerAdapter.BannerClickListener}
     */
    public void setBannerClickListener(BannerPagerAdapter.BannerClickListener listener) {
        if (viewPager != null) {
            viewPager.setBannerClickListener(listener);
        }
    }

    /**
     * 设置广告Banner的数据
     *
     * @param banners {@link EntityBean}
     */
    public void setData(EntityBean[] banners) {
        if (banners == null) {
            return;
        }
        // An empty array still sets pageCount to 0 but returns before touching the pager or the
        // dots.
        pageCount = banners.length;
        if (pageCount <= 0) {
            return;
        }
        if (viewPager != null) {
            // Pager data is set first, so the adapter count and current item are up to date when
            // updateIndicator reads them.
            viewPager.setData(banners);
        }
        updateIndicator(); // 更新指示器
    }

    /**
     * 对外公开设置Pager之间的{@link ViewPager#setPageMargin(int)}
     *
     * @param margin margin
     */
    public void setPageMargin(int margin) {
        if (viewPager != null) {
            // margin is taken in dp and converted to pixels here.
            viewPager.setPageMargin(ScreenUtils.dpToPx(margin));
        }
    }

    /**
     * 对外公开设置ViewPager对子View的偏移控制{@link ViewPager#setClipChildren(boolean)}
     *
     * @param clipChildren clipChildren
     */
    public void setViewPagerClipChildren(boolean clipChildren) {
        if (viewPager != null) {
            viewPager.setClipChildren(clipChildren);
        }
    }
}
