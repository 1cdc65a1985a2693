package com.brabedex.config;

import android.content.res.Configuration;

/**
 * The touch thresholds of the reader on phones; see ConfigurationParams.
 */
public class ConfigurationParamsPhone {

	public static int getHorizontalSwipeFactorForInteractivities(ScreenDimensionCheckerPhone.STANDARD_SCREEN_SIZE size, int orientation) {
		final boolean portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
		switch (size) {
		case DIMEN_480x320:
			return portrait ? 3 : 4;
		case DIMEN_800x480:
			return portrait ? 4 : 5;
		default:
			return portrait ? 5 : 6;
		}
	}

	public static int getHorizontalSwipeThresholdForVerticalScrollView(ScreenDimensionCheckerPhone.STANDARD_SCREEN_SIZE size) {
		switch (size) {
		case DIMEN_480x320:
			return 40;
		case DIMEN_800x480:
			return 60;
		case DIMEN_1280x720:
			return 90;
		default:
			return 130;
		}
	}

	public static int getClickThreshold(ScreenDimensionCheckerPhone.STANDARD_SCREEN_SIZE size) {
		switch (size) {
		case DIMEN_480x320:
			return 8;
		case DIMEN_800x480:
			return 10;
		case DIMEN_1280x720:
			return 15;
		default:
			return 20;
		}
	}

	public static int getVerticalSwipeThresholdForHSV(ScreenDimensionCheckerPhone.STANDARD_SCREEN_SIZE size) {
		switch (size) {
		case DIMEN_480x320:
		case DIMEN_800x480:
			return 3;
		default:
			return 4;
		}
	}
}
