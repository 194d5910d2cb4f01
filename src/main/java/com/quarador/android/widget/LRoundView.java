/*
 * A LinearLayout that draws a circle centred in itself, in a color kept apart from its real
 * background, which stays transparent. onMeasure works out the radius from the measured size and
 * the density-scaled stroke width, and onDraw draws with that radius when type is 0.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.widget.LinearLayout;

import com.quarador.android.ScreenInfo;

/**
 * @ClassName: LRoundView
 * @Description: 画圆形区域
 */
public class LRoundView extends LinearLayout
{

	private Context context = null;
	private float current = 1.0f;
	private int type = 0;
	private int color = Color.GRAY;
	private Paint paint = null;
	private float radius = 0;
	private float strokeWidth = 1.0f;

	/**
	 * Creates a new instance. <br>
	 */
	public LRoundView(Context context)
	{
		super(context);
		this.context = null;
		initPaint();
	}

	private void initPaint()
	{
		try
		{
			// Stroke widths are multiplied by this density, so with a density of 2 the default
			// width of 1 becomes 2.
			current = ScreenInfo.getInstance().getDensity();
			super.setBackgroundColor(Color.TRANSPARENT);
			strokeWidth *= current;
			paint = new Paint();
			if (paint != null)
			{
				paint.setAntiAlias(true);
				paint.setStyle(Style.FILL);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void updateRadius()
	{
		try
		{
			// Half the stroke is taken off so an outline drawn in stroke style stays inside the
			// view. For a 120x80 view with stroke 2, the radius is 80/2 - 1 = 39. Before the first
			// measure both sizes are 0, so the radius is negative.
			radius = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2 - strokeWidth / 2;
			if (paint != null)
			{
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(color);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
		try
		{
			// type 0 draws a circle centered in the view
			if (paint != null && canvas != null)
			{
				if (type == 0)
				{
					canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius,
							paint);
				}
			}
			super.onDraw(canvas);
		}
		catch (Exception e)
		{
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateRadius();
	}

	// Sets the circle color instead of the view background
	@Override
	public void setBackgroundColor(int color)
	{
		this.color = color;
		updateRadius();
		invalidate();
	}

	public void setColor(int color)
	{
		this.color = color;
		updateRadius();
		invalidate();
	}

	public void setPaintStyle(Style style)
	{
		if (paint != null)
		{
			paint.setStyle(style);
		}
	}

	public void setStrokeWidth(float width)
	{
		// The radius is recomputed from the last measured size, but no redraw is requested here.
		strokeWidth = width * current;
		updateRadius();
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
