package com.brabedex.config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The standard tablet screen size nearest the device's display.
 */
public class ScreenDimensionChecker {

	public enum STANDARD_SCREEN_SIZE {
		DIMEN_1024x600(1024, 600), DIMEN_1280x800(1280, 800), DIMEN_2048x1536(2048, 1536);

		final int longSide, shortSide;

		STANDARD_SCREEN_SIZE(int longSide, int shortSide) {
			this.longSide = longSide;
			this.shortSide = shortSide;
		}
	}

	public static STANDARD_SCREEN_SIZE getMatchingStandardScreenSize() {
		STANDARD_SCREEN_SIZE nearest = null;
		for (STANDARD_SCREEN_SIZE size : STANDARD_SCREEN_SIZE.values()) {
			if (nearest == null || getDistanceToDisplay(size.longSide, size.shortSide) < getDistanceToDisplay(nearest.longSide, nearest.shortSide)) {
				nearest = size;
			}
		}
		return nearest;
	}

	/**
	 * How far a screen size lies from the display, in pixels along both sides.
	 */
	static int getDistanceToDisplay(int longSide, int shortSide) {
		final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return Math.abs(Math.max(metrics.widthPixels, metrics.heightPixels) - longSide)
				+ Math.abs(Math.min(metrics.widthPixels, metrics.heightPixels) - shortSide);
	}
}
