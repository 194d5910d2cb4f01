/*
 * Custom view that draws a rounded background filling the whole view and, over it, a rounded bar
 * whose width is the current percentage of the view's width. setProgress turns a value and a
 * maximum into that integer percentage and schedules a redraw. setFillColor and setStatus only
 * store their value, so it shows on the next draw. Colours and corner radius come from the
 * MyProgressBar styled attributes, with theme colours and 6 as defaults.
 */
package com.quarador.android.splat.download.view.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quarador.android.splat.download.R;

/**
 * 显示下载进度的进度条
 */
public class MyProgressBar extends View {


    //进度条填充色
    private int fillColor;
    //进度条圆角半径
    private float cornerRadius;
    //0-100之间
    private int progress = 0;

    //进度条背景色
    private int defaultColor;

    /**
     * Reused for both rectangles in every onDraw.
     */
    private RectF rectF;
    //进度条宽度
    private int barWidth;
    //进度条高度
    private  int barHeight;
    //背景画笔
    private Paint backgroundPaint;
    //进度画笔
    private Paint progressPaint;
    //true时用纯色填充，否则用渐变色
    private boolean solidFill;

    public MyProgressBar(Context context) {

        this(context, null);
    }

    public MyProgressBar(Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public MyProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        //获取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyProgressBar);
        defaultColor = typedArray.getColor(R.styleable.MyProgressBar_default_color, ContextCompat.getColor(context, R.color.colorPrimary));
        fillColor = typedArray.getColor(R.styleable.MyProgressBar_fill_color, ContextCompat.getColor(context, R.color.colorAccent));

        cornerRadius = typedArray.getDimension(R.styleable.MyProgressBar_progressbar_radius, 6f);
        barWidth=(int)typedArray.getDimension(R.styleable.MyProgressBar_progressbar_width,100f);
        barHeight=(int)typedArray.getDimension(R.styleable.MyProgressBar_progressbar_height,10f);
        typedArray.recycle();
        //实例化画笔类
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        rectF = new RectF();
    }

    /**
     * 设置进度条进度
     * @param progress 当前值
     * @param max 最大值
     */
    public void setProgress(int progress ,int max){
        // Uses float division, so 30 of 120 gives 25, and out-of-range results are clamped. A zero
        // max gives infinity, which casts to an int extreme and is clamped to 100 or 0; 0 of 0
        // gives NaN, which casts to 0.
        this.progress=(int)(((progress*1.0f)/max)*100);
        if(this.progress<0){
            this.progress=0;
        }
        if(this.progress>100){
            this.progress=100;
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundPaint.setColor(defaultColor);
        rectF.set(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(rectF,cornerRadius,cornerRadius,backgroundPaint);

        progressPaint.setPathEffect(null);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        // Fraction of the width to fill: 40 percent of a 200 pixel view gives 80 pixels.
        float curve = (float)progress / (float)100;
        // The solid branch clears the shader a gradient may have left, so the colour shows.
        if(solidFill) {
            progressPaint.setShader(null);
            progressPaint.setColor(fillColor);

        }else {
            // The gradient spans only the filled width, so its two end colours sit at the two ends
            // of the filled part.
            Shader mShader=new LinearGradient(0,0,getWidth()*curve,getHeight(),Color.parseColor("#FF9303"), Color.parseColor("#FF6039"),Shader.TileMode.REPEAT);
            progressPaint.setShader(mShader);
        }
        // Set after the colour or shader, because setColor also replaces the alpha. A value of 191
        // out of 255 leaves the bar partly transparent over the background.
        progressPaint.setAlpha(191);
        rectF.set(0,0,getWidth()*curve,getHeight());
        canvas.drawRoundRect(rectF,cornerRadius,cornerRadius,progressPaint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStatus(boolean solidFill) {
        this.solidFill = solidFill;
    }
}
