/*
 * A horizontal row of bars standing on a common bottom edge that bounce to random heights. Bar
 * count, width, maximum height, spacing, animation time, and shape or color come from the
 * BarChartView attributes in every constructor. start() animates each bar toward a random height
 * with ObjectAnimator and posts itself again after one animation period. While running is set,
 * run() calls start() again, so the bars keep moving round after round.
 */
package com.quarador.android.bbt.modulemedia.audio.weight;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarador.android.bbt.modulemedia.R;

import java.util.Random;

public final class SoundChartView extends LinearLayout implements Runnable {

    /**
     * These starting values are always replaced by readAttributes, whose own fallbacks apply when
     * an attribute is absent: count 0, sizes 0, duration 500, color white.
     */
    private int barCount = 1;
    private int barWidth = 20;
    private int barHeight = 0;
    private int barMarginLeft = 5;
    private int duration = 300;
    private int backColor;
    @DrawableRes
    private int barShape;

    private BarHolder[] bars;
    private Random random;
    private boolean running = false;

    public SoundChartView(Context context) {
        this(context, null);
    }

    public SoundChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        createBars();
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // Bottom gravity makes the bars grow upward from the same baseline.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarChartView);
        //bar的数量
        barCount = typedArray.getInt(R.styleable.BarChartView_barchartCount, 0);
        //bar的宽度
        barWidth = typedArray.getDimensionPixelSize(R.styleable.BarChartView_barchartWidth, 0);
        //bar的最大高度
        barHeight = typedArray.getDimensionPixelSize(R.styleable.BarChartView_barchartHeight, 0);
        //bar的左边距
        barMarginLeft = typedArray.getDimensionPixelSize(R.styleable.BarChartView_barcharMarginLeft, 0);
        //bar的动画时间
        duration = typedArray.getInt(R.styleable.BarChartView_barchartDuration, 500);
        //bar的形状
        barShape = typedArray.getResourceId(R.styleable.BarChartView_barchartShape, 0);
        //bar的背景颜色
        backColor = typedArray.getColor(R.styleable.BarChartView_barcharBackColor, Color.WHITE);

        // Recycling returns the TypedArray to the framework; it must not be read afterwards.
        typedArray.recycle();
    }

    private void animateBar(BarHolder barHolder, int height) {
        barHolder.barView.clearAnimation();

        // The "height" property is resolved by reflection to BarHolder.setHeight, and with a
        // single target value the start is read from getHeight. Renaming those methods stops the
        // animation.
        ObjectAnimator.ofInt(barHolder, "height", height)
                .setDuration(duration)
                .start();
    }

    private void createBars() {
        // With no bars, the bars array stays null and start() returns at once.
        if (barCount <= 0) {
            return;
        }
        bars = new BarHolder[barCount];
        for (int i = 0; i < barCount; i++) {
            ImageView barView = new ImageView(getContext());
            // A shape drawable takes priority, and the plain color is used only when no shape is
            // given.
            if (barShape != 0) {
                barView.setBackgroundResource(barShape);
            } else {
                barView.setBackgroundColor(backColor);
            }
            // Each bar is 100 px high until its first animation.
            LinearLayout.LayoutParams params = new LayoutParams(barWidth, 100);
            // Only bars after the first get a left margin, so spacing appears between bars and not
            // before the row.
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(barMarginLeft, 0, 0, 0);
            }
            barView.setLayoutParams(params);
            addView(barView);

            BarHolder barHolder = new BarHolder(barView);
            bars[i] = barHolder;
        }
    }

    public void start() {
        if (bars == null || bars.length <= 0) {
            return;
        }
        running = true;

        if (random == null) {
            random = new Random();
        }
        for (int i = 0; i < bars.length; i++) {
            // Heights are drawn from 0 to barHeight - 1, so barHeight must be positive here.
            animateBar(bars[i], random.nextInt(barHeight));
        }
        // Removing first keeps a single pending repost when start() is called repeatedly.
        removeCallbacks(this);
        // Reposting after one duration starts the next round just as the current animations end.
        postDelayed(this, duration);
    }

    @Override
    public void run() {
        if (running) {
            start();
        }
    }

    /**
     * Animation target that exposes a bar view's layout height as the int property "height".
     */
    private static class BarHolder {

        public View barView;

        public BarHolder(View barView) {
            this.barView = barView;
        }

        public int getHeight() {
            return barView.getLayoutParams().height;
        }

        public void setHeight(int height) {
            android.view.ViewGroup.LayoutParams params = barView.getLayoutParams();
            // Setting the params again makes the bar lay out at its new height.
            params.height = height;
            barView.setLayoutParams(params);
        }
    }
}
