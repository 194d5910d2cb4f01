/*
 * Gives a TextView a background whose fill color follows its pressed, focused, selected and
 * enabled state. Both setters build the same StateListDrawable of GradientDrawables. One uses a
 * single corner radius and the other per-corner radii, and each shares one stroke across all
 * states. The overrides keep that drawable's state and invalidation tied to this view.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class LTextViewBg extends TextView {
	private Context context = null;
	/**
	 * Stays null until a setter runs, so the overrides below only add behaviour after that.
	 */
	private Drawable backgroundDrawable = null;
	private StateListDrawable stateDrawable = null;

	public LTextViewBg(Context context) {
		super(context);
		this.context = context;
	}

	public LTextViewBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// 颜色为 -10 时不设置该状态
	public void setStateBackground(int normalColor, int pressedColor, int focusedColor, int disableColor, int selectedColor, float radius, int strokeWidth, int strokeColor) {
		// The new drawable is installed at once; drawableStateChanged keeps its state current.
		stateDrawable = new StateListDrawable();
		setBackgroundDrawable(stateDrawable);
		backgroundDrawable = stateDrawable;
		backgroundDrawable.setCallback(this);
		
		GradientDrawable gd_normal = null;
		GradientDrawable gd_pressed = null;
		GradientDrawable gd_focused = null;
		GradientDrawable gd_disable = null;
		GradientDrawable gd_selected = null;
		if(normalColor != -10){
			gd_normal = new GradientDrawable();
			gd_normal.setColor(normalColor);
			gd_normal.setCornerRadius(radius);
			gd_normal.setStroke(strokeWidth, strokeColor);
		}

		if(pressedColor != -10){
			gd_pressed = new GradientDrawable();
			gd_pressed.setColor(pressedColor);
			gd_pressed.setCornerRadius(radius);
			gd_pressed.setStroke(strokeWidth, strokeColor);
		}

		if(focusedColor != -10){
			gd_focused = new GradientDrawable();
			gd_focused.setColor(focusedColor);
			gd_focused.setCornerRadius(radius);
			gd_focused.setStroke(strokeWidth, strokeColor);
		}

		if(disableColor != -10){
			gd_disable = new GradientDrawable();
			gd_disable.setColor(disableColor);
			gd_disable.setCornerRadius(radius);
			gd_disable.setStroke(strokeWidth, strokeColor);
		}
		
		if(selectedColor != -10){
			gd_selected = new GradientDrawable();
			gd_selected.setColor(selectedColor);
			gd_selected.setCornerRadius(radius);
			gd_selected.setStroke(strokeWidth, strokeColor);
		}

		// A StateListDrawable uses the first entry that matches, so the order of these addState
		// calls decides the color. A disabled, focused view skips the first entry, which needs
		// enabled, but matches the focused-only entry before the disabled one.
		if (gd_focused != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, gd_focused);
		}

		if (gd_pressed != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, gd_pressed);
		}

		if (gd_focused != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_focused }, gd_focused);
		}

		if (gd_pressed != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, gd_pressed);
		}
		
		if (gd_selected != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_selected }, gd_selected);
		}
		
		if (gd_disable != null) {
			stateDrawable.addState(new int[] { -android.R.attr.state_enabled }, gd_disable);
		}
		// The empty set matches every state, so it must stay last. Any entry added after it could
		// never be chosen.
		if (gd_normal != null) {
			stateDrawable.addState(new int[] {}, gd_normal);
		}

	}

	/**
	 * Same as setStateBackground but uses setCornerRadii. GradientDrawable expects eight values,
	 * an x and y radius for each corner, starting top-left and going clockwise.
	 */
	public void setStateBackgroundRadii(int normalColor, int pressedColor, int focusedColor, int disableColor, int selectedColor, float[] radii, int strokeWidth, int strokeColor) {
		stateDrawable = new StateListDrawable();
		setBackgroundDrawable(stateDrawable);
		backgroundDrawable = stateDrawable;
		backgroundDrawable.setCallback(this);
		GradientDrawable gd_normal = null;
		GradientDrawable gd_pressed = null;
		GradientDrawable gd_focused = null;
		GradientDrawable gd_disable = null;
		GradientDrawable gd_selected = null;

		if(normalColor != -10){
			gd_normal = new GradientDrawable();
			gd_normal.setColor(normalColor);
			gd_normal.setCornerRadii(radii);
			gd_normal.setStroke(strokeWidth, strokeColor);
		}

		if(pressedColor != -10){
			gd_pressed = new GradientDrawable();
			gd_pressed.setColor(pressedColor);
			gd_pressed.setCornerRadii(radii);
			gd_pressed.setStroke(strokeWidth, strokeColor);
		}

		if(focusedColor != -10){
			gd_focused = new GradientDrawable();
			gd_focused.setColor(focusedColor);
			gd_focused.setCornerRadii(radii);
			gd_focused.setStroke(strokeWidth, strokeColor);
		}

		if(disableColor != -10){
			gd_disable = new GradientDrawable();
			gd_disable.setColor(disableColor);
			gd_disable.setCornerRadii(radii);
			gd_disable.setStroke(strokeWidth, strokeColor);
		}

		if(selectedColor != -10){
			gd_selected = new GradientDrawable();
			gd_selected.setColor(selectedColor);
			gd_selected.setCornerRadii(radii);
			gd_selected.setStroke(strokeWidth, strokeColor);
		}

		// Uses the same first-match order as setStateBackground.
		if (gd_focused != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, gd_focused);
		}

		if (gd_pressed != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, gd_pressed);
		}

		if (gd_focused != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_focused }, gd_focused);
		}

		if (gd_pressed != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, gd_pressed);
		}

		if (gd_selected != null) {
			stateDrawable.addState(new int[] { android.R.attr.state_selected }, gd_selected);
		}

		if (gd_disable != null) {
			stateDrawable.addState(new int[] { -android.R.attr.state_enabled }, gd_disable);
		}
		if (gd_normal != null) {
			stateDrawable.addState(new int[] {}, gd_normal);
		}
	}

	@Override
	protected void drawableStateChanged() {
		// The current state is pushed into the drawable before super runs. Afterwards it is set as
		// the background again, so it stays the one drawn.
		final Drawable background = backgroundDrawable;
		if (background != null && background.isStateful()) {
			background.setState(getDrawableState());
		}
		super.drawableStateChanged();
		if (background != null) {
			setBackgroundDrawable(background);
		}
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// super.refreshDrawableState already triggers drawableStateChanged. This call runs it a
		// second time.
		drawableStateChanged();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// setCallback(this) routes the drawable's invalidations here. Accepting backgroundDrawable
		// lets those invalidations redraw the view.
		return who == backgroundDrawable || super.verifyDrawable(who);
	}

}
