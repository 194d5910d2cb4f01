/*
 * Draws a horizontal two-colour progress bar: a rounded track in the background colour, then a
 * rounded bar in the progress colour whose width is the progress percentage of the view width.
 * init sets default colours and turns a one-dip stroke width into pixels using the screen density,
 * which the fillet-radius setters also use to turn dip into pixels. Only setProgress calls
 * invalidate, so colour and radius changes show at the next redraw. The View's own background is
 * made transparent, and setBackgroundColor is overridden to colour the track instead.
 */
package com.quarador.mobile.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.view.View;

import com.quarador.android.ScreenInfo;

/**
 * 双色进度条
 */
public class LProgressView extends View {

	public LProgressView(Context context) {
		super(context);

		this.init();
	}

	private Context	context			= null;
	private float	density			= 1.0F;

	private Paint	paint			= null;
	private Path	path			= null;
	private float	strokeWidth		= 0.0F;			// 描线宽度

	private int		backgroundColor	= 0;			// 背景色
	private int		progressColor	= 0;			// 前景色

	private RectF	rect			= null;

	private float	radiusLeftTop		= 0.0F;			// 左上角半径
	private float	radiusTopRight		= 0.0F;			// 右上角半径
	private float	radiusRightBottom	= 0.0F;			// 右下角半径
	private float	radiusLeftBottom	= 0.0F;			// 左下角半径

	private int		progress		= 0;			// 进度

	private void init() {
		try {
			// Clears the View's own background through super, because the overridden
			// setBackgroundColor below only records the track colour.
			super.setBackgroundColor(0);

			this.backgroundColor = Color.rgb(248, 248, 248);
			this.progressColor = Color.rgb(107, 207, 83);

			// Density must be read before any setFilletRadius call, since those multiply by it;
			// density 2 gives a strokeWidth of 2px.
			this.density = ScreenInfo.getInstance().getDensity();
			this.strokeWidth = 1.0f * this.density;

			this.paint = new Paint();
			if (this.paint != null) {
				this.paint.setAntiAlias(true);
				this.paint.setStyle(Style.FILL);
			}

			this.rect = new RectF();
			this.path = new Path();
		} catch (Exception e) {

		} finally {

		}
	}

	private void updateStrokeWidth() {
		try {
			if (this.paint != null) {
				// Runs from onMeasure, so the paint holds the pixel stroke width before the first
				// draw.
				this.paint.setStrokeWidth(this.strokeWidth);
			}
		} catch (Exception e) {

		} finally {

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			if (this.rect != null) {
				// Insets the track by half the stroke width on each side; with strokeWidth 2 and a
				// 200×40 view the track spans from 1,1 to 199,39.
				this.rect.set(this.strokeWidth / 2.0f, this.strokeWidth / 2.0f, getWidth() - this.strokeWidth / 2.0f, getHeight() - this.strokeWidth / 2.0f);

				if (this.path != null) {
					this.path.reset();
					// addRoundRect takes x and y radius pairs for top-left, top-right,
					// bottom-right and bottom-left in that order, so each corner value appears
					// twice.
					this.path.addRoundRect(this.rect, new float[] { this.radiusLeftTop, this.radiusLeftTop, this.radiusTopRight, this.radiusTopRight, this.radiusRightBottom, this.radiusRightBottom, this.radiusLeftBottom, this.radiusLeftBottom }, Direction.CW);
					if (this.paint != null) {
						this.paint.setColor(this.backgroundColor);
						canvas.drawPath(this.path, this.paint);
					}
				}

				// Right edge is the progress percent of the full width in integer arithmetic:
				// progress 30 on a 200px view gives 30*200/100 = 60.
				this.rect.set(this.strokeWidth / 2.0f, this.strokeWidth / 2.0f, this.progress * getWidth() / 100, getHeight() - this.strokeWidth / 2.0f);
				if (this.path != null) {
					this.path.reset();
					this.path.addRoundRect(this.rect, new float[] { this.radiusLeftTop, this.radiusLeftTop, this.radiusTopRight, this.radiusTopRight, this.radiusRightBottom, this.radiusRightBottom, this.radiusLeftBottom, this.radiusLeftBottom }, Direction.CW);
					if (this.paint != null) {
						this.paint.setColor(this.progressColor);
						canvas.drawPath(this.path, this.paint);
					}
				}
			}
		} catch (Exception e) {

		} finally {

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		updateStrokeWidth();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setColor(int color) {
		this.progressColor = color;
	}

	/**
	 * 设置倒角圆角半径
	 * @param radius dip
	 */
	public void setFilletRadius(float radius) {
		// Converts dip to pixels with the density read in init.
		this.radiusLeftTop = radius * this.density;
		this.radiusTopRight = radius * this.density;
		this.radiusRightBottom = radius * this.density;
		this.radiusLeftBottom = radius * this.density;
	}

	/**
	 * 设置 左下角倒角圆角半径
	 * @param radius dip
	 */
	public void setFilletRadiusLeftBottom(float radius) {
		this.radiusLeftBottom = radius * this.density;
	}

	public void setFilletRadiusLeftTop(float radius) {
		this.radiusLeftTop = radius * this.density;
	}

	/**
	 * 设置 右下角倒角圆角半径
	 * @param radius dip
	 */
	public void setFilletRadiusRightBottom(float radius) {
		this.radiusRightBottom = radius * this.density;
	}

	/**
	 * 设置 右上角倒角圆角半径
	 * @param radius dip
	 */
	public void setFilletRadiusTopRight(float radius) {
		this.radiusTopRight = radius * this.density;
	}

	public void setProgress(int progress) {
		// Skips the redraw when the value is unchanged; the value is not clamped to 0–100.
		if (this.progress != progress) {
			this.progress = progress;

			invalidate();
		}
	}
}
