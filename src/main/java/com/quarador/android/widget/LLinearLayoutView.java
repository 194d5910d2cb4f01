/*
 * A LinearLayout whose background is a state list of rounded, stroked color shapes, one shape per
 * view state. Either setter replaces the background with a new StateListDrawable, keeps it in
 * backgroundDrawable and registers the view as its callback. drawableStateChanged then pushes the
 * view's current state into that drawable, and verifyDrawable accepts it so its invalidations
 * redraw the view. The two setters differ only in corner shape: one radius for all corners, or a
 * per-corner array.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**   
 * @ClassName: LLinearLayoutView 
 * @Description: 可按状态(按下、聚焦、禁用、选中)设置背景的LinearLayout
 */
public class LLinearLayoutView extends LinearLayout
{
	private Context context = null;
	
	public LLinearLayoutView(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public LLinearLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Once a setter has run, this is the same object as stateDrawable. drawableStateChanged and
	 * verifyDrawable read it, and while it is null they leave the background alone.
	 */
	private Drawable backgroundDrawable  = null;
	private StateListDrawable stateDrawable = null;
	
	// A color of -10 leaves that state without a drawable
	public void setStateBackground(int colorNormal, int colorPressed, int colorFocused, int colorDisabled, int colorSelected, float radii, int strokeWidth, int strokeColor){
		// Each call creates a new state list, so entries from earlier calls are not kept.
		stateDrawable = new StateListDrawable();
		setBackgroundDrawable(stateDrawable);
		backgroundDrawable = stateDrawable;
		// Without the view as callback, state changes inside the drawable would not trigger a
		// redraw.
		backgroundDrawable.setCallback(this);
		
		GradientDrawable d1 = null;
		GradientDrawable d2 = null;
		GradientDrawable d3 = null;
		GradientDrawable d4 = null;
		GradientDrawable d6 = null;
		// Every shape shares the radius and stroke; only the fill color differs by state.
		if(colorNormal != -10){
			d6 = new GradientDrawable();
			d6.setColor(colorNormal);
			d6.setCornerRadius(radii);
			d6.setStroke(strokeWidth, strokeColor);
		}
		if(colorPressed != -10){
			d1 = new GradientDrawable();
			d1.setColor(colorPressed);
			d1.setCornerRadius(radii);
			d1.setStroke(strokeWidth, strokeColor);
		}
		if(colorFocused != -10){
			d2 = new GradientDrawable();
			d2.setColor(colorFocused);
			d2.setCornerRadius(radii);
			d2.setStroke(strokeWidth, strokeColor);
		}
		if(colorDisabled != -10){
			d3 = new GradientDrawable();
			d3.setColor(colorDisabled);
			d3.setCornerRadius(radii);
			d3.setStroke(strokeWidth, strokeColor);
		}
		if(colorSelected != -10){
			d4 = new GradientDrawable();
			d4.setColor(colorSelected);
			d4.setCornerRadius(radii);
			d4.setStroke(strokeWidth, strokeColor);
		}
		// A StateListDrawable uses the first entry whose states all match, so the order of these
		// calls sets priority. For example, an enabled view that is both focused and pressed
		// matches this focused entry first and shows the focused color.
		if (d2 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_focused }, d2);
		}
		if (d1 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled }, d1);
		}
		if (d2 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_focused }, d2);
		}
		if (d1 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					d1);
		}
		if (d4 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_selected },
					d4);
		}
		// This comes after the plain focused, pressed and selected entries, so a disabled view
		// that is also selected still shows the selected color.
		if (d3 != null) {
			stateDrawable.addState(
					new int[] { -android.R.attr.state_enabled }, d3);
		}
		// An empty state set matches every state, so this entry must stay last as the fallback;
		// added earlier it would hide every entry after it.
		if (d6 != null) {
			stateDrawable.addState(
					new int[] { }, d6);
		}
	}
	
	// A color of -10 leaves that state without a drawable
	public void setStateBackgroundRadii(int colorNormal, int colorPressed, int colorFocused, int colorDisabled, int colorSelected, float[] radii, int strokeWidth, int strokeColor){
		stateDrawable = new StateListDrawable();
		setBackgroundDrawable(stateDrawable);
		backgroundDrawable = stateDrawable;
		backgroundDrawable.setCallback(this);
		
		GradientDrawable d1 = null;
		GradientDrawable d2 = null;
		GradientDrawable d3 = null;
		GradientDrawable d4 = null;
		GradientDrawable d6 = null;
		if(colorNormal != -10){
			d6 = new GradientDrawable();
			d6.setColor(colorNormal);
			// GradientDrawable reads radii as four x/y pairs (top-left, top-right, bottom-right,
			// bottom-left), so the array needs eight values.
			d6.setCornerRadii(radii);
			d6.setStroke(strokeWidth, strokeColor);
		}
		if(colorPressed != -10){
			d1 = new GradientDrawable();
			d1.setColor(colorPressed);
			d1.setCornerRadii(radii);
			d1.setStroke(strokeWidth, strokeColor);
		}
		if(colorFocused != -10){
			d2 = new GradientDrawable();
			d2.setColor(colorFocused);
			d2.setCornerRadii(radii);
			d2.setStroke(strokeWidth, strokeColor);
		}
		if(colorDisabled != -10){
			d3 = new GradientDrawable();
			d3.setColor(colorDisabled);
			d3.setCornerRadii(radii);
			d3.setStroke(strokeWidth, strokeColor);
		}
		if(colorSelected != -10){
			d4 = new GradientDrawable();
			d4.setColor(colorSelected);
			d4.setCornerRadii(radii);
			d4.setStroke(strokeWidth, strokeColor);
		}
		if (d2 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_enabled,android.R.attr.state_focused }, d2);
		}
		if (d1 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled }, d1);
		}
		if (d2 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_focused }, d2);
		}
		if (d1 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					d1);
		}
		if (d4 != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_selected },
					d4);
		}
		if (d3 != null) {
			stateDrawable.addState(
					new int[] { -android.R.attr.state_enabled }, d3);
		}
		if (d6 != null) {
			stateDrawable.addState(
					new int[] { }, d6);
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		// The stored drawable gets the current state first, and after super has run it is set as
		// the background again.
		Drawable d = backgroundDrawable;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
		super.drawableStateChanged();
		if (d != null) setBackgroundDrawable(d);
	}
	
	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// super.refreshDrawableState already calls drawableStateChanged, so this call applies the
		// state and background a second time.
		drawableStateChanged();
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Returning true for the stored background lets invalidations it sends through its
		// callback redraw this view.
		return who ==backgroundDrawable || super.verifyDrawable(who);
	}
}
