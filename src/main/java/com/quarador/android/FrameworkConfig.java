/*
 * One eagerly built instance holds mutable public text sizes; a change to a field applies to every
 * later reader.
 */
package com.quarador.android;

/**
 * Text sizes in sp shared by the framework's views and dialogs: the dialogs' title and content,
 * the labels' default size and the camera view's tips, buttons and watermark.
 */
public class FrameworkConfig {
	private static final FrameworkConfig instance = new FrameworkConfig();

	public float titleTextSize = 18F;
	public float contentTextSize = 16F;
	public float defaultTextSize = 16F;
	public float tipsFontSize = 14F;
	public float buttonFontSize = 16F;
	public float watermarkFontSize = 14F;

	public static FrameworkConfig getInstance() {
		return instance;
	}
}
