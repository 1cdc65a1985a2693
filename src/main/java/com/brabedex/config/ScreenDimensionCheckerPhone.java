package com.brabedex.config;

/**
 * The standard phone screen size nearest the device's display.
 */
public class ScreenDimensionCheckerPhone {

	public enum STANDARD_SCREEN_SIZE {
		DIMEN_480x320(480, 320), DIMEN_800x480(800, 480), DIMEN_1280x720(1280, 720), DIMEN_1920x1080(1920, 1080);

		final int longSide, shortSide;

		STANDARD_SCREEN_SIZE(int longSide, int shortSide) {
			this.longSide = longSide;
			this.shortSide = shortSide;
		}
	}

	public static STANDARD_SCREEN_SIZE getMatchingStandardScreenSize() {
		STANDARD_SCREEN_SIZE nearest = null;
		for (STANDARD_SCREEN_SIZE size : STANDARD_SCREEN_SIZE.values()) {
			if (nearest == null || ScreenDimensionChecker.getDistanceToDisplay(size.longSide, size.shortSide)
					< ScreenDimensionChecker.getDistanceToDisplay(nearest.longSide, nearest.shortSide)) {
				nearest = size;
			}
		}
		return nearest;
	}
}
