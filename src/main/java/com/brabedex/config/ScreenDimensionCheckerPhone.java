package com.brabedex.config;

/**
 * The standard phone screen size nearest the device's display.
 */
public class ScreenDimensionCheckerPhone {

	/** Named DIMEN_{long side}x{short side}, in pixels. */
	public enum STANDARD_SCREEN_SIZE {
		DIMEN_480x320, DIMEN_800x480, DIMEN_1280x720, DIMEN_1920x1080
	}

	public static STANDARD_SCREEN_SIZE getMatchingStandardScreenSize() {
		return ScreenDimensionChecker.getNearest(STANDARD_SCREEN_SIZE.values());
	}
}
