/*
 * Extends a TextView with a title area on the left, an end area on the right and optional border
 * lines. The title shows either text laid out in a StaticLayout or a resource image, and the end
 * area likewise shows text or an image; making one of a pair visible hides the other. Before each
 * measure, updateLayout derives any unset title and end widths, sets a minimum height for images,
 * and gives the TextView the stored padding plus those widths, so the TextView's own text sits
 * between the two areas. onDraw then fills those padding zones and draws the lines, and
 * onTouchEvent sends touches in the end area to a separate listener once a click listener is set.
 */
package com.quarador.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.FrameworkConfig;
import com.quarador.android.R;
import com.quarador.android.ScreenInfo;

/**
 * Most setters only store values: widths, layouts and the real padding are rebuilt in updateLayout
 * during onMeasure, and onDraw reads the fields on each pass.
 */
@SuppressWarnings("unused")
public class LLableView extends TextView {
	/**
	 * 上下文对象
	 */
	private Context context = null;
	
	/**
	 * 屏幕密度
	 */
	private float density = 1F;
	/**
	 * 画笔
	 */
	private Paint paint = null;
	
	/**
	 * title文本显示位置
	 */
	private int titleGravity = Gravity.CENTER;
	/**
	 * 默认字号大小
	 */
	private float titleTextSize = FrameworkConfig.getInstance().defaultTextSize;
	/**
	 * 默认字体样式
	 */
	private Typeface titleTypeface = Typeface.DEFAULT;
	/**
	 * 静态布局文本
	 */
	private StaticLayout titleLayout = null;
	
	/**
	 * title文本显示
	 */
	private int titleVisibility = View.VISIBLE;
	/**
	 * title宽度
	 */
	private int titleWidth = 0;
	/**
	 * title文本内容
	 */
	private String titleText = null;
	/**
	 * title字颜色
	 */
	private int titleTextColor = Color.BLACK;
	/**
	 * title文本对齐方式
	 */
	private Alignment titleAlignment = Alignment.ALIGN_OPPOSITE;
	/**
	 * title分隔线显示状态
	 */
	private boolean titleSplitLineVisible = false;
	/**
	 * title 距离文本的宽度
	 */
	private int titleSpaceWidth = 0;
	
	
	/**
	 * titleImage的显示状态
	 */
	private int titleImageVisibility = View.GONE;
	/**
	 * titleImage的资源id
	 */
	private int titleImage = R.drawable.quarador_filetype_word;
	/**
	 * titleImage的宽度
	 */
	private float titleImageWidth = 0F;
	/**
	 * titleImage的高度
	 */
	private float titleImageHeight = 0F;
	/**
	 * titleImage的透明度
	 */
	private int titleImgAlpha = 255;
	
	/**
	 * 默认的endStaticLayout
	 */
	private StaticLayout endLayout = null;
	/**
	 * 默认的endGravity
	 */
	private int endGravity = Gravity.CENTER;
	/**
	 * 默认的textEnd的可见状态
	 */
	private int endTextVisibility = View.GONE;
	/**
	 * endText的最小宽度
	 */
	private int endWidth = 0;
	/**
	 * endText的内容
	 */
	private String endText = null;
	/**
	 * endText的字体样式
	 */
	private Typeface endTypeface = Typeface.DEFAULT;
	/**
	 * endText的字体颜色
	 */
	private int endTextColor = Color.BLACK;
	/**
	 * endText的对齐方式
	 */
	private Alignment endAlignment = Alignment.ALIGN_OPPOSITE;
	
	/**
	 * endImage的可见状态
	 */
	private int endImageVisibility = View.GONE;
	/**
	 * endImage的资源id
	 */
	private int endImage = R.drawable.quarador_add;
	/**
	 * endImage宽度
	 */
	private float endImageWidth = 0F;
	/**
	 * endImage的高度
	 */
	private float endImageHeight = 0F;
	
	/**
	 * 控件的左边内边距
	 */
	private int paddingLeft = 0;
	/**
	 * 控件的上边内边距
	 */
	private int paddingTop = 0;
	/**
	 * 控件的右边内边距
	 */
	private int paddingRight = 0;
	/**
	 * 控件的下边内边距
	 */
	private int paddingBottom = 0;
	
	/**
	 * 左边线条是否可见
	 */
	private boolean leftLineVisible = false;
	/**
	 * 上边线条是否可见
	 */
	private boolean topLineVisible = false;
	/**
	 * 右边线条是否可见
	 */
	private boolean rightLineVisible = false;
	/**
	 * 底部线条是否可见
	 */
	private boolean bottomLineVisible = false;
	/**
	 * 边框的颜色 默认的灰色
	 */
	private int borderColor = Color.parseColor("#c7c7c7");
	/**
	 * 边框的透明度
	 */
	private int borderAlpha = 255;
	
	/**
	 * 线条的粗细
	 */
	private float strokeWidth = 0F;
	
	/**
	 * 默认的触摸响应
	 */
	private boolean defaultTouchEnabled = true;
	
	/**
	 * 监听控件的end区域的点击事件
	 */
    public static interface OnButtonClickListener {
        /**
         * Called with this view on ACTION_UP of a touch that falls inside the end area.
         */
        void onClick(View v);
    }
	
	/**
     * 按钮监听事件
     */
    private OnButtonClickListener buttonClickListener = null;
	
	/**
	 * 构造函数
	 * @param context
	 */
    public LLableView(Context context) {
        super(context);
		
		this.context = context;
		
		// initView sets the density-based stroke and spacing and the TextView's default size and
		// color.
		this.initView();
	}
    
    /**
     * 按字体缩放密度把字号转换成像素点
     * @param dip
     * @return
     */
    private float toPixels(float dip) {
        try {
            if (null != this.context) {
                // Scales by the font scale density and adds 0.5 for rounding, keeping a float: 14
                // at scaledDensity 2 gives 28.5. Without a context, or if the lookup throws, the
                // value comes back unscaled.
                return (dip * this.context.getResources().getDisplayMetrics().scaledDensity) + 0.5f;
            }
        } catch (Exception ex) {
        }
        return dip;
    }
    
    /**
     * 把drawable转换成Bitmap
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            if (null != drawable) {
                Bitmap.Config config = null;
                // 不透明的图片使用RGB_565，否则使用ARGB_8888
                if (PixelFormat.OPAQUE != drawable.getOpacity()) {
                    config = Bitmap.Config.ARGB_8888;
                } else {
                    config = Bitmap.Config.RGB_565;
                }
                if (null != config) {
                    // The bitmap takes the drawable's intrinsic size; a drawable without one
                    // reports -1, createBitmap throws, and the catch returns null.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), config);
                    if (null != bitmap) {
                        Canvas canvas = new Canvas(bitmap);
                        // Bounds must be set before draw, since a drawable paints into its bounds.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        drawable.draw(canvas);
                    }
                }
            }

        } catch (Exception ex) {
            bitmap = null;
        }

        return bitmap;
    }
    
    /**
     * 载入资源drawable
     * 
     * @param image
     * @param imageWidth
     * @param imageHeight
     * @return
     */
    private Drawable loadDrawable(int image, float imageWidth, float imageHeight) {
        Drawable drawable = null;
        try {
            // Scaling happens only when both target sizes are positive; otherwise the resource is
            // used at its own size. A failed lookup or scale yields null, which every caller
            // treats as nothing to draw.
            if (0 < imageWidth && 0 < imageHeight) {
                drawable = this.getResources().getDrawable(image);

                drawable = this.scaleDrawable(drawable, (int) imageWidth,
                        (int) imageHeight);
            } else {
                drawable = this.getResources().getDrawable(image);
            }
        } catch (Exception ex) {
            drawable = null;
        }

        return drawable;
    }
    
    /**
     * 缩放drawable
     * 
     * @param drawable
     * @param newWidth
     * @param newHeight
     * @return
     */
    private Drawable scaleDrawable(Drawable drawable, int newWidth,
            int newHeight) {
        Drawable value = null;
        Bitmap newbmp = null;
        Matrix matrix = null;
        try {
            Bitmap bitmap = this.drawableToBitmap(drawable);
            // The matrix maps the intrinsic size onto the target, with filtering on: 48 x 48
            // scaled to 24 x 36 uses factors 0.5 and 0.75.
            if (null != bitmap) {
                // create a matrix for the manipulation
                matrix = new Matrix();
                // scale the bitmap
                matrix.postScale((float) newWidth / drawable.getIntrinsicWidth(),
                        (float) newHeight / drawable.getIntrinsicHeight());
                // recreate the new Bitmap
                newbmp = Bitmap.createBitmap(bitmap, 0, 0,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), matrix, true);
                if (null != newbmp) {
                    value = new BitmapDrawable(this.context.getResources(), newbmp);
                }
            }
        } catch (Exception ex) {
        }

        // Returns null when conversion or scaling fails.
        return value;
    }
    
    /**
     * 创建布局
     */
    private void updateLayout(){
    	try{
			// Stays 0 unless an image is shown, and 0 leaves any earlier minimum height in place.
			int minHeight = 0;
			// Title text takes precedence; the title image is considered only when the title text
			// is not VISIBLE.
			if (View.VISIBLE == this.titleVisibility){
				//绘制文本
				if (null != this.titleText){
					TextPaint textPaint = new TextPaint();
	        		textPaint.setColor(this.titleTextColor);
	        		// The title size comes from titleTextSize through toPixels, not from the
	        		// TextView's own paint.
	        		textPaint.setTextSize(this.toPixels(this.titleTextSize));
	        		textPaint.setTypeface(this.titleTypeface);
	        		textPaint.setAntiAlias(true);
		        	
		        	int desiredWidth = (int) Layout.getDesiredWidth(this.titleText, 0, this.titleText.length(),
		        			textPaint);
		        	
		        	// A width of 0 or less means unset: it is derived once and then kept, so later
		        	// title changes do not resize it unless setTitleWidth resets it. Example:
		        	// desired width 60, stroke 2 and spacing 4 give 60 + 4 + 4 = 68.
		        	if (0 >= this.titleWidth){
		        		this.titleWidth = (int) (desiredWidth + 
		        				2 * this.strokeWidth + 
        						this.titleSpaceWidth);
		        	}
		        	
		        	// The layout width subtracts the strokes and spacing again, so text wraps
		        	// inside the area: 68 - (2 * 2 + 4) = 60. If titleWidth is too small this
		        	// width is negative, StaticLayout throws, and the catch skips the rest of the
		        	// method, padding included.
		        	this.titleLayout = new StaticLayout(
        					this.titleText,
        					textPaint,
        					(int) (this.titleWidth - (2 * this.strokeWidth + 
    								this.titleSpaceWidth)),
        					this.titleAlignment, 
    						1F, 
    						0F,
    						true);
				}
			}else if (View.VISIBLE == this.titleImageVisibility){
				Drawable drawable = this.loadDrawable(this.titleImage, this.titleImageWidth, this.titleImageHeight);
				
				if (null != drawable){
					//titleImage的宽度
					if (0 >= this.titleWidth){
						// For a title image the width is its intrinsic width plus both strokes and
						// the spacing, for example 24 + 4 + 4 = 32.
						this.titleWidth = (int) (drawable.getIntrinsicWidth() + 
								2 * this.strokeWidth + 
								this.titleSpaceWidth);
	        		}
					
					//计算出控件的最小高度
					minHeight = (int) (2 * this.strokeWidth + 
							this.paddingTop + 
							this.paddingBottom + 
							drawable.getIntrinsicHeight());
				}
			}
			
			//end文本对齐布局
			if (View.VISIBLE == this.endTextVisibility){
				// End text uses the title's size and typeface; only its color is its own.
				if (null != this.endText){
					TextPaint textPaint = new TextPaint();
	        		textPaint.setColor(this.endTextColor);
	        		textPaint.setTextSize(this.toPixels(this.titleTextSize));
	        		textPaint.setTypeface(this.titleTypeface);
	        		textPaint.setAntiAlias(true);
		        	
		        	// Derived once like titleWidth but without stroke or spacing, so it is just
		        	// the text's desired width.
		        	if (0 >= this.endWidth){
		        		this.endWidth = (int) Layout.getDesiredWidth(this.endText, 0, this.endText.length(),
		        				textPaint);
		        	}
		        	
		        	this.endLayout = new StaticLayout(this.endText, 
		        			textPaint, 
		        			this.endWidth, 
							this.endAlignment, 
							1F, 
							0F,
							true);
				}
			}else if (View.VISIBLE == this.endImageVisibility){
				Drawable drawable = this.loadDrawable(this.endImage, this.endImageWidth, this.endImageHeight);
	    		
	    		if (null != drawable){
	    			if (0 >= this.endWidth){
	    				// For an end image an unset width becomes the image's intrinsic width.
	    				this.endWidth = drawable.getIntrinsicWidth();
	    			}
	    			
					// Keeps the larger of the title-image and end-image heights, each with both
					// strokes and the vertical padding: title 24 and end 32 with stroke 2 and
					// padding 10 give 2 * 2 + 10 + 10 + 32 = 56.
					if (minHeight < (2 * this.strokeWidth + 
							this.paddingTop + 
							this.paddingBottom + 
							drawable.getIntrinsicHeight())){
						minHeight = (int) (2 * this.strokeWidth + 
								this.paddingTop + 
								this.paddingBottom + 
								drawable.getIntrinsicHeight());
					}
	    		}
			}
			
			// After this the TextView's real padding is set: left = paddingLeft + titleWidth +
			// titleSpaceWidth, for example 10 + 68 + 4 = 82, and right = paddingRight + endWidth,
			// so the TextView's text starts after the title area and stops before the end area.
			if (0 < minHeight){
				//设置控件的最小高度
				super.setMinHeight(minHeight);
			}
			
			//设置内边距
			super.setPadding(this.paddingLeft + this.titleWidth + this.titleSpaceWidth,
					this.paddingTop, this.paddingRight + this.endWidth, this.paddingBottom);
    	}catch(Exception ex){
    		
    	}
    }
    
    /**
     * 画笔初始化
     */
    private void ensurePaint(){
    	// This method is called only from setTitleSplitLineVisibility(true); until then paint is
    	// null and onDraw draws no split or border lines.
    	if (null == this.paint){
    		this.paint = new Paint();
    	}
    	
    	if (null != this.paint){
    		this.paint.setAntiAlias(true);
    	}
    }
    
	/**
	 * 初始化数据
	 */
    private void initView(){
		try{
			// If anything here throws, density stays 1, stroke and spacing stay 0, and the
			// TextView keeps its own size and color.
			this.density = ScreenInfo.getInstance().getDensity();
			
			//边框的粗细
			this.strokeWidth = 1F * this.density;
			// The default gap between title and text is 2 density units, truncated: density 1.75
			// gives 3.
			this.titleSpaceWidth = (int) (2 * this.density);
			
			// The TextView's own text starts at the same size the title uses.
			super.setTextSize(this.titleTextSize);
			super.setTextColor(Color.BLACK);
		}catch(Exception ex){
			
		}
	}
    
    /**
	 * 获取边框透明度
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
     * 取得endText的内容
     * @return
     */
    public String getEndText(){
    	return this.endText;
    }
    
    /**
     * 线条的粗细
     * @return
     */
    public float getStrokeWidth(){
    	// Returns density units, the inverse of setStrokeWidth: 3 px at density 1.5 reads back as
    	// 2.
    	return this.strokeWidth / this.density;
    }
    
    /**
     * 取得标题文本
     * @return
     */
    public String getTitleText(){
    	return this.titleText;
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
			
			if (null != canvas){
				// The title image takes precedence over the title layout; the resource is loaded,
				// and scaled if sizes are set, on every draw pass.
				if (View.VISIBLE == this.titleImageVisibility){
					Drawable drawable = this.loadDrawable(this.titleImage, 
							this.titleImageWidth, 
							this.titleImageHeight);
					
					if (null != drawable){
						canvas.save();
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						
						int top = 0;
						// Vertical gravity is tested by masking: TOP (0x30) and BOTTOM (0x50) each
						// need both of their bits, so CENTER (0x11) matches neither and is
						// centered, while FILL_VERTICAL (0x70) matches TOP first.
						if (Gravity.TOP == (this.titleGravity & Gravity.TOP)){
							top = (int) this.strokeWidth + this.paddingTop;
			    		}else if (Gravity.BOTTOM == (this.titleGravity & Gravity.BOTTOM)){
			    			top = this.getHeight() + this.getScrollY() - 
			    					drawable.getIntrinsicHeight() - this.paddingBottom - (int) this.strokeWidth;
			    		}else{
			    			// Centers the image in the band between the vertical paddings: height
			    			// 100, paddings 10 and 10 and a 24 px image give 40 - 12 + 10 = 38, so
			    			// it spans 38 to 62.
			    			top = (this.getHeight() - this.paddingTop - this.paddingBottom + 
			    					this.getScrollY()) / 2 - (drawable.getIntrinsicHeight() / 2) + this.paddingTop;
			    		}
						
						// A non-positive result, such as on a view shorter than the image, falls
						// back to the top edge inside stroke and padding.
						if (0 >= top){
							top = (int) this.strokeWidth + this.paddingTop;
						}
						
						int left = 0;
						// Horizontal placement stays within the title area, from paddingLeft to
						// paddingLeft + titleWidth; CENTER masked with LEFT is 0x01, not 0x03, so
						// centered gravity takes the last branch.
						if (Gravity.LEFT == (this.titleGravity & Gravity.LEFT) ||
								Gravity.START == (this.titleGravity & Gravity.START)){
							left = (int) this.strokeWidth + this.paddingLeft;
			    		}else if (Gravity.RIGHT == (this.titleGravity & Gravity.RIGHT) ||
			    				Gravity.END == (this.titleGravity & Gravity.END)){
			    			// Right-aligned inside the title area, leaving the spacing and stroke
			    			// at its right: 10 + 68 - 24 - 4 - 2 = 48.
			    			left = (int) (this.paddingLeft + this.titleWidth - 
			    					drawable.getIntrinsicWidth() - this.titleSpaceWidth - this.strokeWidth);
			    		}else{
			    			left = this.paddingLeft + this.titleWidth / 2 - drawable.getIntrinsicWidth() / 2;
			    		}
						
						if (0 >= left){
							left = (int) this.strokeWidth + this.paddingLeft;
						}
						
						canvas.translate(left, top);
						drawable.setAlpha(this.titleImgAlpha);
						drawable.draw(canvas);
						
						canvas.restore();	
					}
				}else if (null != this.titleLayout && null != canvas){
					canvas.save();
					
					// Gravity 0 is placed like TOP; the text starts at the title area's left edge,
					// and its horizontal alignment comes from the layout's Alignment.
					if (0 == this.titleGravity){
						canvas.translate(this.getScrollX() + this.paddingLeft, this.paddingTop - this.strokeWidth / 2);
					}else if (Gravity.TOP == (this.titleGravity & Gravity.TOP)){
						canvas.translate(this.getScrollX() + this.paddingLeft, this.paddingTop - this.strokeWidth / 2);
					}else if (Gravity.BOTTOM == (this.titleGravity & Gravity.BOTTOM)){
						canvas.translate(this.getScrollX() + this.paddingLeft, 
								this.getHeight() + this.getScrollY() + this.strokeWidth / 2 - this.titleLayout.getHeight());
					}else{
						// The same centering as for the title image, raised by half the stroke.
						canvas.translate(this.getScrollX() + this.paddingLeft, 
								(this.getHeight() - this.paddingTop - this.paddingBottom + this.getScrollY()) / 2 - 
								(this.titleLayout.getHeight() / 2) + this.paddingTop - this.strokeWidth / 2);
					}
				
					this.titleLayout.draw(canvas);
					canvas.restore();
				}
				
				// The end image takes precedence over the end layout and is placed from the right
				// edge of the view.
				if (View.VISIBLE == this.endImageVisibility){
					Drawable drawable = this.loadDrawable(this.endImage, 
							this.endImageWidth, 
							this.endImageHeight);
	    			
	    			if (null != drawable){
	    				canvas.save();
	    				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					
						int top = 0;
						if (Gravity.TOP == (this.endGravity & Gravity.TOP)){
							top = (int) this.strokeWidth + this.paddingTop;
			    		}else if (Gravity.BOTTOM == (this.endGravity & Gravity.BOTTOM)){
			    			top = this.getHeight() + this.getScrollY() - 
			    					drawable.getIntrinsicHeight() - (this.paddingBottom + (int) this.strokeWidth);
			    		}else{
			    			top = (this.getHeight() - this.paddingTop - this.paddingBottom + 
			    					this.getScrollY()) / 2 - (drawable.getIntrinsicHeight() / 2) + this.paddingTop;
			    		}
						
						if (0 >= top){
							top = (int) this.strokeWidth + this.paddingTop;
						}
						
						int left = 0;
						if (Gravity.LEFT == (this.endGravity & Gravity.LEFT) ||
								Gravity.START == (this.endGravity & Gravity.START)){
							// LEFT puts the image at the start of the end area: width 300, right
							// padding 10, endWidth 40 and stroke 2 give 248.
							left = this.getWidth() - this.paddingRight - this.endWidth - (int) this.strokeWidth;
			    		}else if (Gravity.RIGHT == (this.endGravity & Gravity.RIGHT) ||
			    				Gravity.END == (this.endGravity & Gravity.END)){
			    			left = this.getWidth() - drawable.getIntrinsicWidth();
			    			left = left - (this.paddingRight + (int) this.strokeWidth);
			    		}else{
			    			// Centers on the end area's midpoint, less the stroke: 300 - 2 - 10 -
			    			// 20 - 12 = 256 for a 24 px image.
			    			left = this.getWidth() - (int) this.strokeWidth - this.paddingRight - (this.endWidth / 2);
			    			left = left - (drawable.getIntrinsicWidth() / 2);
			    		}
						
						// A non-positive x, such as on a view narrower than the end area, falls
						// back to the end area's start.
						if (0 >= left){
							left = this.getWidth() - this.paddingRight - 
									this.endWidth - (int) this.strokeWidth;
						}
						
						canvas.translate(left, top);
						drawable.draw(canvas);
						
						canvas.restore();
	    			}
				}else if (null != this.endLayout && null != canvas){
					canvas.save();
					
					// End text always starts at the end area's left edge; gravity chooses only its
					// vertical position, and endAlignment places it within endWidth.
					if (0 == this.endGravity){
						canvas.translate(
								this.getScrollX() + this.getWidth() - this.paddingRight - this.endWidth, 
								(int) this.strokeWidth + this.paddingTop);
					}else if (Gravity.TOP == (this.endGravity & Gravity.TOP)){
						canvas.translate(
								this.getScrollX() + this.getWidth() - this.paddingRight - this.endWidth, 
								(int) this.strokeWidth + this.paddingTop);
					}else if (Gravity.BOTTOM == (this.endGravity & Gravity.BOTTOM)){
						canvas.translate(
								this.getScrollX() + this.getWidth() - this.paddingRight - this.endWidth, 
								this.getHeight() + this.getScrollY() - this.endLayout.getHeight() - 
								this.paddingBottom - (int) this.strokeWidth);
					}else{
						canvas.translate(
								this.getScrollX() + this.getWidth() - this.paddingRight - this.endWidth, 
								(this.getHeight() - this.paddingTop - this.paddingBottom + this.getScrollY()) / 2 - 
								(this.endLayout.getHeight() / 2) + this.paddingTop);
					}
				
					this.endLayout.draw(canvas);
					canvas.restore();
				}
				
				// Lines are drawn last so they lie over the title and end content.
				if (null != this.paint){
	    			this.paint.setColor(this.borderColor);
	    			this.paint.setStrokeWidth(this.strokeWidth);
	    			this.paint.setAlpha(this.borderAlpha);
	    			// The split line sits at the title area's right edge, pulled in by half the
	    			// stroke so its full width falls inside the area.
	    			if (this.titleSplitLineVisible && 0 < this.titleWidth){
	    				//分割线
	    				canvas.drawLine(this.paddingLeft + this.titleWidth - this.strokeWidth / 2, this.getScrollY(),
		    					this.paddingLeft + this.titleWidth - this.strokeWidth / 2, 
		    						this.getHeight() + this.getScrollY(), paint);
	    			}
	    			
	    			// Each side is pulled inward by half the stroke and shifted by the scroll
	    			// offset so it stays at the visible edge.
	    			if (this.leftLineVisible){
	    				//左
	    				canvas.drawLine(this.getScrollX() + this.strokeWidth / 2, this.getScrollY(),
	    					this.getScrollX() + this.strokeWidth / 2, 
	    						this.getHeight() + this.getScrollY(), paint);
		    		}
	    			
	    			if (this.topLineVisible){
	    				//上
	    				canvas.drawLine(this.getScrollX(), this.getScrollY() + this.strokeWidth / 2, 
	    					this.getWidth() + this.getScrollX(), this.getScrollY() + this.strokeWidth / 2, paint);
		    		}
	    			
	    			if (this.rightLineVisible){
	    				//右
	    				canvas.drawLine(this.getWidth() + this.getScrollX() - this.strokeWidth / 2, this.getScrollY(), 
	    					this.getWidth() + this.getScrollX() - this.strokeWidth / 2, 
	    						this.getHeight() + this.getScrollY(), paint);
		    		}
	    			
	    			if (this.bottomLineVisible){
	    				//下边
	    				canvas.drawLine(this.getScrollX(), this.getHeight() + this.getScrollY() - 
	    						this.strokeWidth / 2, 
		    					this.getWidth() + this.getScrollX(), this.getHeight() + this.getScrollY() - 
		    					this.strokeWidth / 2, paint);
		    		}
	    		}
			}
		}catch(Exception ex){
			
		}
	}
    
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量前重新计算布局
		this.updateLayout();
		
		// -2 is the WRAP_CONTENT value of layout params.
		if (-2 == this.getLayoutParams().width){
			this.setMeasuredDimension(this.getMeasuredWidth(), 
					this.getMeasuredHeight());
		}
		
		// super.onMeasure then measures with the padding and minimum height that updateLayout has
		// just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			// The TextView sees every event even when default handling is off, after clickable
			// has been set for this touch.
			if (null != event){
				// Until a click or button listener is set, touches get plain TextView handling.
				if (this.defaultTouchEnabled){
					return super.onTouchEvent(event);
				}
				
				boolean touchResult = false;
				if ((View.VISIBLE == this.endImageVisibility || 
						View.VISIBLE == this.endTextVisibility) && 
						0 < this.endWidth){
					// The end area is tested on x alone as the rightmost endWidth pixels, with
					// both ends excluded: with width 300 and endWidth 40, x must lie between 260
					// and 300.
					if (event.getX() > this.getWidth() - this.endWidth &&
							event.getX() < this.getWidth()){
						//触摸点在end区域内
						touchResult = true;
					}
				}
				
				if (touchResult){
					//在end区域里响应按钮点击事件
					this.setClickable(false);
					super.onTouchEvent(event);
					
					// The button listener fires on ACTION_UP inside the end area; when the end
					// image is the delete resource, the text is cleared as well.
					if (event.getAction() == MotionEvent.ACTION_UP){
						if (null != this.buttonClickListener){
							this.buttonClickListener.onClick(this);
        				}
						
						if (R.drawable.quarador_delete == this.endImage){
							this.setText("");
						}
					}
				}else{
					// Outside the end area the view is clickable again, so the TextView handling
					// can perform the regular click.
					this.setClickable(true);
					super.onTouchEvent(event);
				}
			}
		}catch(Exception ex){
			
		}
		
		// Every event is reported as consumed, ACTION_DOWN included, so the view keeps receiving
		// the rest of the gesture.
		return true;
	}

	/**
	 * 设置边框透明度
	 * @param alpha
	 */
	public void setBorderAlpha(int alpha){
		this.borderAlpha = alpha;
	}
	
	/**
     * 设置边框的颜色
     * @param borderColor
     */
    public void setBorderColor(int borderColor){
        this.borderColor = borderColor;
    }
    
    /**
	 * 设置endGravity的值
	 * @param gravity
	 */
	public void setEndGravity(int gravity){
		try{
			if (null != this.context && null != this.context.getResources().getConfiguration()){
				// Converts START and END to LEFT or RIGHT for the current layout direction, then
				// maps LEFT to ALIGN_NORMAL, RIGHT to ALIGN_OPPOSITE and anything else to
				// ALIGN_CENTER; END in a left-to-right layout becomes RIGHT and ALIGN_OPPOSITE.
				// Without a context nothing changes.
				this.endGravity = GravityCompat.getAbsoluteGravity(gravity, 
						ViewCompat.getLayoutDirection(this));
				
				this.endAlignment = Gravity.LEFT == (this.endGravity & Gravity.LEFT) ? Alignment.ALIGN_NORMAL : 
    				(Gravity.RIGHT == (this.endGravity & Gravity.RIGHT) ? Alignment.ALIGN_OPPOSITE 
    						: Alignment.ALIGN_CENTER);
			}
		}catch(Exception ex){
			
		}
	}
    
    /**
     * 设置endImage的图片资源id
     * @param endImage
     */
    public void setEndImage(int endImage){
    	this.endImage = endImage;
    }
    
    /**
     * 设置endImage的显示状态
     * @param endImageVisibility
     */
    public void setEndImageVisibility(int endImageVisibility){
    	this.endImageVisibility = endImageVisibility;
    	
    	if (View.VISIBLE == this.endImageVisibility){
    		// Showing the image hides the end text; setting the image to GONE does not bring the
    		// text back.
    		this.endTextVisibility = View.GONE;
        }
    }
    
    /**
     * 设置设置endText的值
     * @param endText
     */
    public void setEndText(String endText){
    	this.endText = endText;
    }
    
    /**
	 * 设置endText的字体颜色
	 * @param endTextColor
	 */
	public void setEndTextColor(int endTextColor){
		this.endTextColor = endTextColor;
	}
    
    /**
     * 设置endText的显示状态
     * @param endTextVisibility
     */
    public void setEndTextVisibility(int endTextVisibility){
    	this.endTextVisibility = endTextVisibility;
    	
    	if (View.VISIBLE == this.endTextVisibility){
    		this.endImageVisibility = View.GONE;
        }
    }
    
    /**
	 * 设置endText的最小宽度
	 * @param width
	 */
	public void setEndWidth(int width){
		// Converted to pixels and truncated: 20 at density 1.5 gives 30. A positive value stops
		// updateLayout from deriving the width, and 0 lets it derive the width again.
		this.endWidth = (int) (width * this.density);
	}
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
    	if (null != listener){
    		// A non-null listener switches onTouchEvent to end-area routing; passing null later
    		// does not switch it back.
    		this.defaultTouchEnabled = false;
    	}
    	super.setOnClickListener(listener);
    }
    
    /**
     * 监听控件的点击事件
     * @param listener
     */
    public void setOnLLableViewButtonClickListener (OnButtonClickListener listener){
    	this.buttonClickListener = listener;
    	
    	// Default touch handling is turned off even when no regular click listener is set.
    	if (null != this.buttonClickListener){
    		this.defaultTouchEnabled = false;
    	}
    }
    
    /**
     * 设置内边距
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom){
    	// Only stores the values; the TextView's real padding is set in updateLayout at the next
    	// measure, with the title and end widths added.
    	this.paddingLeft = left;
    	this.paddingRight = right;
    	this.paddingTop = top;
    	this.paddingBottom = bottom;
    }
    
    /**
	 * 设置线条的粗细
	 * @param strokeWidth
	 */
	public void setStrokeWidth(float strokeWidth){
		this.strokeWidth = strokeWidth * this.density;
	}
	
	@Override
	public void setTextSize(float size) {
		// Keeps the title and end text size in step with the TextView's text; the value is in the
		// TextView's default unit, sp, and toPixels converts it for the title paint.
		this.titleTextSize = size;
		super.setTextSize(size);
	}

	/**
	 * 设置字体样式
	 * @param typeface
	 */
	public void setTextTypeface(Typeface typeface){
		this.titleTypeface = typeface;
	}
	
	/**
	 * 设置文本对齐方式
	 * @param gravity
	 */
	@SuppressLint("NewApi")
	public void setTitleGravity(int gravity) {
		try{
			if (null != this.context && null != this.context.getResources().getConfiguration()){
				// The same conversion as in setEndGravity; the resulting Alignment places title
				// text within the title layout's width.
				this.titleGravity = GravityCompat.getAbsoluteGravity(gravity, 
						ViewCompat.getLayoutDirection(this));
				
				this.titleAlignment = Gravity.LEFT == (this.titleGravity & Gravity.LEFT) ? Alignment.ALIGN_NORMAL : 
    				(Gravity.RIGHT == (this.titleGravity & Gravity.RIGHT) ? Alignment.ALIGN_OPPOSITE 
    						: Alignment.ALIGN_CENTER);
			}
		}catch(Exception ex){
			
		}
	}
	
    /**
     * 设置titleImage资源id
     * @param image
     */
    public void setTitleImage(int image){
    	this.titleImage = image;
    }
    
    /**
     * 设置titleImage的显示状态
     * @param titleImageVisibility
     */
    public void setTitleImageVisibility(int titleImageVisibility){
    	this.titleImageVisibility = titleImageVisibility;
    	
    	if (View.VISIBLE == this.titleImageVisibility){
    		// Showing the image hides the title text, because updateLayout and onDraw use only one
    		// of the two.
    		this.titleVisibility = View.GONE;
        }
    }
    
    /**
     * 设置titleImage的透明度
     * @param imgAlpha
     */
    public void setTitleImgAlpha(int imgAlpha){
    	this.titleImgAlpha = imgAlpha;
    }
    
    /**
	 * 设置title 距离文本的宽度
	 * @param width
	 */
	public void setTitleSpaceWidth(int width){
		// Converted to pixels and truncated; it is added inside a derived titleWidth and again in
		// the TextView's left padding.
		this.titleSpaceWidth = (int) (width * this.density);
	}
	
	/**
	 * 设置分隔线的显示状态
	 * @param titleSplitLineVisible
	 */
	public void setTitleSplitLineVisibility(boolean titleSplitLineVisible){
		this.titleSplitLineVisible = titleSplitLineVisible;
		
		if (this.titleSplitLineVisible){
			// The paint must exist before onDraw can draw this line or any border line.
			this.ensurePaint();
		}
	}
    
    /**
     * 设置title值
     * @param text
     */
    public void setTitleText(String text){
    	this.titleText = text;
    }
    
    /**
	 * 设置title的字体颜色
	 * @param titleTextColor
	 */
	public void setTitleTextColor(int titleTextColor){
		this.titleTextColor = titleTextColor;
	}
    
    /**
     * 设置titleText的显示状态
     * @param titleTextVisibility
     */
    public void setTitleTextVisibility(int titleTextVisibility){
    	this.titleVisibility = titleTextVisibility;
    	
    	if (View.VISIBLE == this.titleVisibility){
    		this.titleImageVisibility = View.GONE;
        }
    }
    
    /**
	 * 设置标题最小宽度
	 * @param width
	 */
	public void setTitleWidth(int width){
		// Converted to pixels; a positive value stops updateLayout from deriving the width from
		// the title content.
		this.titleWidth = (int) (width * this.density);
	}
}
