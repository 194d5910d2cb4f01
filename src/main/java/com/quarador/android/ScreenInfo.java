/*
 * Stateless singleton whose getters read the system Resources on each call instead of caching.
 */
package com.quarador.android;

import android.content.res.Resources;

/**
 * Screen figures the widgets read: the density (px per dp), the user's font scale and the app's
 * folder under external storage. They are read from the system's display metrics at each call, so
 * the instance is ready before any view asks and follows a change of configuration.
 */
public class ScreenInfo {
	private static final ScreenInfo instance = new ScreenInfo();

	public static ScreenInfo getInstance() {
		return instance;
	}

	public float getDensity() {
		// Pixels per dp: at density 3.0, a 48 dp view is 144 px.
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public float getScale() {
		return Resources.getSystem().getConfiguration().fontScale;
	}

	/**
	 * The app's folder under external storage, the one the launcher keeps its update in.
	 */
	public String getStoragePath() {
		// A bare folder name, not a full path.
		return "splat";
	}
}
