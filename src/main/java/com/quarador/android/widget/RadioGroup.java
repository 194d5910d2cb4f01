/*
 * Lays out radio buttons so that in horizontal orientation they wrap onto further lines when a
 * line fills, while vertical orientation is left to the base class. The orientation field mirrors
 * the base setting, and onMeasure and onLayout apply the same line-break rule, so the measured
 * height matches the lines laid out.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RadioGroup extends android.widget.RadioGroup {
	
	private int orientation = 0;

	public RadioGroup(Context context)
	{
		super(context);
		initOrientation();
	}

	public RadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initOrientation();
	}

	private void initOrientation()
	{
		// The field initialiser has overwritten what the super constructor set through
		// setOrientation, so it is read back from the base class.
		orientation=this.getOrientation();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		try
		{
			if (orientation!=HORIZONTAL) {
				
				super.onLayout(changed, l, t, r, b);
				return;
				
			}
			final int width = r - l;
			final int count = getChildCount();
			int xPos = 0;
			int top = 0;
			int yPos = 0;
			int childHeight = 0;
			int childWidth = 0;
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				if (child != null && View.GONE != child.getVisibility()) {
					// Line height is the tallest child on the current line.
					childWidth += child.getMeasuredWidth();
					// xPos > 0 keeps a child wider than the group on its own line instead of
					// leaving an empty line before it.
					if (childWidth > width && xPos > 0) {
						childWidth = child.getMeasuredWidth();
						xPos = 0;
						top += childHeight;
						childHeight = 0;
					}
					if (childHeight < child.getMeasuredHeight()) {
						childHeight = child.getMeasuredHeight();
					}
					yPos = top + child.getMeasuredHeight();
					child.layout(xPos, top, xPos + child.getMeasuredWidth(), yPos);

					xPos += child.getMeasuredWidth();
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			if (orientation!=HORIZONTAL) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
				
			}
			int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
			int childHeight = 0;
			int childWidth = 0;
			int yPos = 0;
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				if (child != null && View.GONE != child.getVisibility()) {
					// measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural
					// size.
					child.measure(0, 0);
					childWidth += child.getMeasuredWidth();
					// Same line breaks as onLayout: a child that would pass the width starts the
					// next line.
					if (childWidth > measureWidth && childWidth > child.getMeasuredWidth()) {
						childWidth = child.getMeasuredWidth();
						yPos += childHeight;
						childHeight = 0;
					}
					if (childHeight < child.getMeasuredHeight()) {
						childHeight = child.getMeasuredHeight();
					}
				}
			}
			this.setMeasuredDimension(measureWidth, yPos + childHeight);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}

	@Override
	public void setOrientation(int orientation)
	{
		this.orientation=orientation;
		super.setOrientation(orientation);
	}
}
