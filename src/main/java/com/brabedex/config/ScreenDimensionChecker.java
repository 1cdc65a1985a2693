package com.brabedex.config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The standard tablet screen size nearest the device's display.
 */
public class ScreenDimensionChecker {

	/** Named DIMEN_{long side}x{short side}, in pixels. */
	public enum STANDARD_SCREEN_SIZE {
		DIMEN_1024x600, DIMEN_1280x800, DIMEN_2048x1536
	}

	public static STANDARD_SCREEN_SIZE getMatchingStandardScreenSize() {
		return getNearest(STANDARD_SCREEN_SIZE.values());
	}

	/**
	 * The size nearest the display, in pixels along both sides, of sizes named DIMEN_{long}x{short}.
	 */
	static <T extends Enum<T>> T getNearest(T[] sizes) {
		final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		final int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		final int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		T nearest = null;
		int nearestDistance = Integer.MAX_VALUE;
		for (T size : sizes) {
			final String[] sides = size.name().substring("DIMEN_".length()).split("x");
			final int distance = Math.abs(longSide - Integer.parseInt(sides[0])) + Math.abs(shortSide - Integer.parseInt(sides[1]));
			if (distance < nearestDistance) {
				nearest = size;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
}
