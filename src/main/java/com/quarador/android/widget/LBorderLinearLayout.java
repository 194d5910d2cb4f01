/*
 * Paints a background fill and a border for a LinearLayout itself, instead of using the view's own
 * background. initView clears the real background to transparent, turns drawing on and reads the
 * screen density. The setters store colors, alphas, per-side visibility, stroke width and corner
 * radii, multiplying sizes by that density. On each pass onDraw reads this state: if any corner
 * radius is above zero it fills and strokes one rounded path, otherwise it fills a rectangle and
 * draws each visible side as a separate line. The per-side flags are read only in the
 * square-corner branch.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quarador.android.ScreenInfo;

/**
 * 带有四边边框样式的的布局
 */
public class LBorderLinearLayout extends LinearLayout {
	
	/**
	 * 上下文对象
	 */
    private Context context = null;
    /**
     * 边框颜色
     */
    private int borderColor = Color.parseColor("#996B1F");
    /**
	 * 背景颜色
	 */
	private int backgroundColor = Color.WHITE;
	/**
	 * 边框透明度
	 */
	private int borderAlpha = 255;
	
	/**
	 * 背景透明度
	 */
	private int alpha = 255;
	
	/**
	 * 左边框显示状态
	 */
	private boolean leftBorderVisible = true;
	/**
	 * 上边框显示状态
	 */
	private boolean topBorderVisible = true;
	/**
	 * 右边框显示状态
	 */
	private boolean rightBorderVisible = true;
	/**
	 * 底边框显示状态
	 */
	private boolean bottomBorderVisible = true;
	
	/***
	 * 画笔
	 */
	private Paint paint = null;
	
	/**
	 * 路径
	 */
	private Path path = null;

	/**
	 * 屏幕密度
	 */
	private float density = 1F;
	/**
	 * 边框宽度
	 */
	private float strokeWidth = 1F;
	/**
	 * 矩形区域
	 */
	private RectF rect = null;
	
	/**
	 * 左上圆角半径
	 */
	private float filletLeftTop = 0F;
	/**
	 * 右上圆角半径
	 */
	private float filletTopRight = 0F;
	/**
	 * 右下圆角半径
	 */
	private float filletRightBottom = 0F;
	/**
	 * 左下圆角半径
	 */
	private float filletLeftBottom = 0F;
	
	
	/**
	 * 构造函数
	 * @param context
	 */
    public LBorderLinearLayout(Context context) {
        // Every constructor stores the context and then runs initView, so the paint, path,
        // rectangle and density are ready before the first onDraw.
        super(context);
		
		this.context = context;
		
		this.initView();
	}
    
    /**
     * 
     * @param context
     * @param attrs
     */
    public LBorderLinearLayout(Context context, AttributeSet attrs) { 
        super(context, attrs);
		
		this.context = context;
		
		this.initView();
    } 
    
    /**
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LBorderLinearLayout(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
		
		this.context = context;
		
		this.initView();
    }
    
    /**
     * 初始化数据
     */
    private void initView(){
    	try{
    		// Calls the superclass directly because the override below only stores a color; with
    		// the real background transparent, the fill painted in onDraw is the only one visible.
    		super.setBackgroundColor(Color.TRANSPARENT);
			
			// Density is read once here and every size setter later multiplies by it; if this call
			// throws, density stays 1 and paint, path and rect are never created, so onDraw draws
			// nothing.
			this.density = ScreenInfo.getInstance().getDensity();
			
			// The default border is one density unit wide, for example 3 px at density 3.
			this.strokeWidth = 1F * density;
			
			this.paint = new Paint();
			if (null != this.paint){
				this.paint.setAntiAlias(true);
				this.paint.setStyle(Paint.Style.STROKE);
			}
			
			this.path = new Path();
			
			this.rect = new RectF();
			
			// ViewGroups skip onDraw by default; without this the fill and border are never
			// painted.
			super.setWillNotDraw(false);
    	}catch (Exception e) {
		}
    }
    
    /**
     * 设置边框是否可见
     * 
     * @param isleft 左边框是否可见
     * @param istop 上边框是否可见
     * @param isright 右边框是否可见
     * @param isbottom 底边框是否可见
     */
    public void setBorderVisibility(boolean isleft, boolean istop,
            boolean isright, boolean isbottom) {
        // Only stores the flags; they are read on the next onDraw, and only while all four corner
        // radii are zero.
        this.leftBorderVisible = isleft;
        this.topBorderVisible = istop;
        this.rightBorderVisible = isright;
        this.bottomBorderVisible = isbottom;
    }
    
    /**
     * 取得背景颜色
     * @return
     */
    public int getBackgroundColor(){
        return this.backgroundColor;
    }
    
    /**
     * 取得边框透明度
     * @return
     */
    public int getBorderAlpha(){
        return this.borderAlpha;
    }
    
    /**
     * 取得边框颜色
     * @return
     */
    public int getBorderColor(){
        return this.borderColor;
    }
    
    /**
     * 边框宽度
     * @return
     */
    public float getStrokeWidth(){
    	return this.strokeWidth;
    }
    
    @Override
	protected void onDraw(Canvas canvas) { 
    	try{
    		// onDraw runs before the children are drawn, so the fill and border sit beneath child
    		// views.
    		super.onDraw(canvas);
    		
    		if (null != canvas && null != this.paint){
    			// Set on every pass because setStrokeWidth only stores the value.
    			this.paint.setStrokeWidth(this.strokeWidth);
    			
    			// Any positive radius selects the rounded path; with all four at zero the
    			// square-corner branch below runs.
    			if(0 < this.filletLeftTop || 0 < this.filletTopRight
    					|| 0 < this.filletRightBottom || 0 < this.filletLeftBottom){
    				if (null != this.rect){
    					// Inset by half the stroke so the stroke, which is centered on the path,
    					// stays inside the view: a 6 px stroke on a 100 x 40 view with no scroll
    					// gives a path from (3,3) to (97,37).
    					this.rect.set(this.strokeWidth / 2, this.strokeWidth / 2,
    							super.getWidth() + super.getScrollX() - this.strokeWidth / 2,
    				    		super.getHeight() + super.getScrollY() - this.strokeWidth / 2);
						
						// Reset so the path holds only this pass's rectangle instead of gaining
						// another one on each draw.
						this.path.reset();
						// Eight radii as x,y pairs in clockwise order starting at the top-left
						// corner, so each corner is circular.
						this.path.addRoundRect(
								this.rect, 
								new float[] { 
										this.filletLeftTop, this.filletLeftTop, 
										this.filletTopRight, this.filletTopRight, 
										this.filletRightBottom, this.filletRightBottom, 
										this.filletLeftBottom, this.filletLeftBottom }, 
								Path.Direction.CW);
    					
    					// A color equal to Color.TRANSPARENT (0) skips the fill; the same test on
    					// borderColor below skips the stroke.
    					if(Color.TRANSPARENT != this.backgroundColor){
    						//背景色
							this.paint.setColor(this.backgroundColor);
                			// Alpha is set after setColor because setColor replaces the paint's
                			// alpha with the color's own.
                			this.paint.setAlpha(this.alpha);
							this.paint.setStyle(Paint.Style.FILL);
							canvas.drawPath(this.path, this.paint); 
    					}
    					
    					if(Color.TRANSPARENT != this.borderColor){
							this.paint.setColor(this.borderColor);
    						this.paint.setAlpha(this.borderAlpha);
							// Switched back to STROKE because the fill step leaves the paint in
							// FILL style.
							this.paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(this.path, this.paint);
    					}
    				}
    			}else{
    				// This rectangle is not inset: the fill covers the whole view and the border
    				// lines are drawn over its edges.
    				if(Color.TRANSPARENT != this.backgroundColor && null != this.rect){
    					this.paint.setColor(this.backgroundColor);
            			this.paint.setAlpha(this.alpha);
    					this.paint.setStyle(Paint.Style.FILL);
    					
    					this.rect.set(0, 0, super.getWidth() + super.getScrollX(), 
    							super.getHeight() + super.getScrollY());
        				
    					canvas.drawRect(this.rect, paint);
            		}
            		
            		// Lines ignore the paint's style, so the FILL style left by the background
            		// step does not matter here.
            		if (Color.TRANSPARENT != this.borderColor) { 
            			this.paint.setColor(this.borderColor);
            			this.paint.setAlpha(this.borderAlpha);
                    	
                    	// Each side is a separate line pulled inward by half the stroke, so a 6 px
                    	// left border is centered at scrollX + 3 and its full width is visible;
                    	// adding the scroll offsets keeps the lines at the visible edges.
                    	if (leftBorderVisible) { 
    						//左
            				canvas.drawLine(super.getScrollX() + this.strokeWidth / 2, 
            						super.getScrollY(), 
            						super.getScrollX() + this.strokeWidth / 2, 
            						super.getHeight() + super.getScrollY(), paint); 
                        } 
                        if (topBorderVisible) { 
    						//上
            				canvas.drawLine(super.getScrollX(), 
            						super.getScrollY() + this.strokeWidth / 2, 
            						super.getWidth() + super.getScrollX(), 
                                    super.getScrollY() + this.strokeWidth / 2, paint); 
                        } 
                        if (rightBorderVisible) { 
    						//右
            				canvas.drawLine(super.getWidth() + super.getScrollX() - this.strokeWidth / 2,
            						super.getScrollY(), 
            						super.getWidth() + super.getScrollX() - this.strokeWidth / 2, 
                                    super.getHeight() + super.getScrollY(), paint); 
                        } 
                        if (bottomBorderVisible) { 
    						//下边
            				canvas.drawLine(
            						super.getScrollX(), 
            						super.getHeight() + super.getScrollY() - this.strokeWidth / 2, 
            						super.getWidth() + super.getScrollX(), 
                                    super.getHeight() + super.getScrollY() - this.strokeWidth / 2, paint); 
                        } 
            		}
    			}
    		}
    	}catch (Exception e) {
		}
        
	}
    
    /**
     * 设置背景透明度
     * @param alpha
     */
    public void setAlpha(int alpha){
		// Sets the alpha of the background fill only (0 to 255, applied after the color); this int
		// overload leaves the View's own float alpha untouched.
		this.alpha = alpha;
	}
    
	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color for onDraw to paint; the real background stays transparent.
		this.backgroundColor = color;
	}
	
	/**
	 * 设置边框透明度
	 */
	public void setBorderAlpha(int alpha){
		this.borderAlpha = alpha;
	}
	
	/**
	 * 底部边框是否可见
	 * @param bottomBorderVisible
	 */
	public void setBorderBottomVisibility(boolean bottomBorderVisible){
		this.bottomBorderVisible = bottomBorderVisible;
	}
	
	/**
	 * 边框颜色
	 * @param borderColor
	 */
	public void setBorderColor(int borderColor){
		this.borderColor = borderColor;
	}
	
	/**
	 * 左边框是否可见
	 * @param leftBorderVisible
	 */
	public void setBorderLeftVisibility(boolean leftBorderVisible){
		this.leftBorderVisible = leftBorderVisible;
	}
	
	/***
	 * 右侧边框是否可见
	 * @param rightBorderVisible
	 */
	public void setBorderRightVisibility(boolean rightBorderVisible){
		this.rightBorderVisible = rightBorderVisible;
	}
	
	/**
	 * 上边边框是否可见
	 * @param topBorderVisible
	 */
	public void setBorderTopVisibility(boolean topBorderVisible){
		this.topBorderVisible = topBorderVisible;
	}
	
	/**
	 * 设置圆角半径
	 * @param filletRadius
	 */
	public void setFilletRadius (float filletRadius){
		// Each radius is the argument times density, so 8 at density 2 gives 16 px on every
		// corner.
		this.filletLeftTop = filletRadius * this.density;
		this.filletTopRight = filletRadius * this.density;
		this.filletRightBottom = filletRadius * this.density;
		this.filletLeftBottom = filletRadius * this.density;
	}
	
	/**
	 * 设置左下圆角半径
	 * @param filletRadius
	 */
	public void setFilletRadiusLeftBottom(float filletRadius){
		this.filletLeftBottom = filletRadius * this.density;
	}
	
	/**
	 * 设置左上圆角半径
	 * @param filletRadius
	 */
	public void setFilletRadiusLeftTop(float filletRadius){
		this.filletLeftTop = filletRadius * this.density;
	}
	
	/**
	 * 设置右下角圆角半径
	 * @param filletRadius
	 */
	public void setFilletRadiusRightBottom(float filletRadius){
		this.filletRightBottom = filletRadius * this.density;
	}
	
	/**
	 * 设置右上角圆角半径
	 * @param filletRadius
	 */
	public void setFilletRadiusTopRight(float filletRadius){
		this.filletTopRight = filletRadius * this.density;
	}
	
	
	/**
	 * 边框宽度
	 * @param strokeWidth
	 */
	public void setStrokeWidth(float strokeWidth){
		// Stored in pixels as the argument times density; getStrokeWidth returns that pixel value,
		// so 2 at density 3 reads back as 6.
		this.strokeWidth = strokeWidth * this.density;
	}
}
