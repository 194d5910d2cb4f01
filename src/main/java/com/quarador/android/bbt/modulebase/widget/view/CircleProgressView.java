/*
 * Custom view that draws a circular progress ring, with optional percentage text, inside a square
 * whose side is the smaller of the view's width and height, anchored at the top-left. A full
 * background ring is drawn while progress is below the maximum. A foreground arc sweeps clockwise
 * from twelve o'clock in proportion to progress over maxProgress. One Paint and one RectF are
 * shared by all three drawing steps, and each step sets the stroke and colour it needs. The two
 * hint strings are only stored and returned; nothing here draws them.
 */
package com.quarador.android.bbt.modulebase.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarador.android.bbt.modulebase.util.ScreenUtils;

public class CircleProgressView extends View {
    /**
     * The static defaults are converted from dp once, when the class loads; instances start from
     * these values.
     */
    private static final int BACK_WIDTH = ScreenUtils.dpToPx(3.0F);
    private static final int FORE_WIDTH = ScreenUtils.dpToPx(6.0F);
    private static final int BACK_COLOR = Color.parseColor("#FFF1E0");
    private static final int FORE_COLOR = Color.parseColor("#FFBA63");
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private int circleBackWidth = BACK_WIDTH;
    private int circleForeWidth = FORE_WIDTH;
    private int circleBackColor = BACK_COLOR;
    private int circleForeColor = FORE_COLOR;
    private int textColor = TEXT_COLOR;
    /**
     * Used as the divisor that finds the centre of the square in drawText (side / 2).
     */
    private final int ringDivider = 2;//圆环的分割数目
    /**
     * Reused for every arc: each ring method overwrites all four edges before drawing, so the
     * order in which they run does not matter.
     */
    private final RectF arcRect;
    private int maxProgress = 100;
    private int progress = 0;
    private final Paint paint;

    /**
     * Cleared and refilled on every draw, so no new builder is created per frame; five characters
     * fit values up to "100%".
     */
    private final StringBuilder textBuilder;
    private boolean showText;

    private String hint1;
    private String hint2;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBuilder = new StringBuilder(5);
        setBackground(null);
        arcRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void drawBackRing(Canvas canvas, int radius) {
        if (paint == null || arcRect == null) return;
        paint.setStrokeWidth(circleBackWidth);
        paint.setColor(circleBackColor);
        //绘制背景色
        int w2 = circleBackWidth / 2;
        // The value passed as radius is the side of the square, not a radius; the rectangle is
        // inset by half the stroke on every edge so the stroke stays inside. With side 200 and
        // stroke 6, the rectangle spans 3 to 197.
        arcRect.top = arcRect.left = w2;
        arcRect.right = arcRect.bottom = radius - w2;
        // Starting at -90 degrees puts the start at the top; a 360-degree sweep with useCenter
        // false draws a closed ring with no wedge.
        canvas.drawArc(arcRect, -90, 360, false, paint);

    }

    private void drawForeRing(Canvas canvas, int radius) {
        if (paint == null || arcRect == null) return;
        paint.setStrokeWidth(circleForeWidth);
        paint.setColor(circleForeColor);
        //绘制前景色
        int w2 = circleForeWidth / 2;
        arcRect.top = arcRect.left = w2;
        arcRect.right = arcRect.bottom = radius - w2;
        // Sweep is the progress fraction of a full turn: progress 25 with max 100 gives 90
        // degrees, a quarter ring from the top going clockwise.
        canvas.drawArc(arcRect, -90f, (progress / (float) maxProgress) * 360, false, paint);
    }

    private void drawText(Canvas canvas, int height) {
        if (paint == null) return;
        // Text is skipped for negative progress and whenever the last updateProgress call passed
        // showText false.
        if (progress < 0) return;
        if (!showText) return;
        //绘制文本
        paint.setStrokeWidth(2);
        paint.setColor(textColor);
        textBuilder.setLength(0);//清空数据
        textBuilder.append(progress).append("%");
        String text = textBuilder.toString();
        // Font size is one fifth of the square side: side 200 gives 40 px text.
        int fontSize = height / 5;
        paint.setTextSize(fontSize);
        //得到文本的宽度
        int textWidth = (int) paint.measureText(text, 0, text.length());
        // This leaves the paint in FILL style, which is why onDraw resets it to STROKE at the
        // start of every frame.
        paint.setStyle(Paint.Style.FILL);//实心
        int mHeight2 = height / ringDivider;
        // Centres the text on the square: with side 200, text width 60 and font 40, it starts at x
        // 70 with the baseline at y 120.
        canvas.drawText(text, mHeight2 - textWidth / 2, mHeight2 + fontSize / 2, paint);
    }

    /**
     * The only method here that calls invalidate; the colour, width and max setters take effect
     * only at the next redraw.
     */
    public void updateProgress(int progress, boolean showText) {
        this.progress = progress;
        this.showText = showText;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public String getFirstHintText() {
        return hint1;
    }

    public String getSecondHintText() {
        return hint2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int logicWidth = getWidth(), logicHeight = getHeight();
        // Forces a square area so the rings stay circular; the extra space on the longer side is
        // left empty below or to the right.
        if (logicWidth != logicHeight) {
            logicWidth = Math.min(logicWidth, logicHeight);
            logicHeight = logicWidth;
        }
        // Must be set before the rings, because the previous frame's drawText left the paint in
        // FILL, which would draw solid discs.
        paint.setStyle(Paint.Style.STROKE);//空心
        canvas.drawColor(Color.TRANSPARENT);//确定底色
        // Below the max, the background ring is drawn, plus the arc when progress is above zero.
        // At or above the max, only the foreground arc is drawn, as a full circle.
        if (progress < maxProgress) {//前景色 背景色 文本
            if (progress <= 0) {
                drawBackRing(canvas, logicWidth);
            } else {
                drawBackRing(canvas, logicWidth);
                drawForeRing(canvas, logicWidth);
            }
        } else {//前景色 文本
            drawForeRing(canvas, logicWidth);
        }
        drawText(canvas, logicHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCircleBackColor(int circleBackColor) {
        this.circleBackColor = circleBackColor;
    }

    /**
     * Stored as pixels unchanged, unlike setCircleForeWidth.
     */
    public void setCircleBackWidth(int circleBackWidth) {
        this.circleBackWidth = circleBackWidth;
    }

    public void setCircleForeColor(int circleForeColor) {
        this.circleForeColor = circleForeColor;
    }

    /**
     * Takes a dp value and converts it to pixels; setCircleBackWidth expects pixels.
     */
    public void setCircleForeWidth(int circleForeWidth) {
        this.circleForeWidth = ScreenUtils.dpToPx(circleForeWidth);
    }

    /**
     * Changes the arc's denominator but not the percentage text; call invalidate or updateProgress
     * to see the change.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Always turns the text on; use updateProgress to change progress without showing it.
     */
    public void setProgress(int progress) {
        updateProgress(progress, true);
    }

    public void setFirstHintText(String txtHint) {
        hint1 = txtHint;
    }

    public void setSecondHintText(String txtHint) {
        hint2 = txtHint;
    }
}
