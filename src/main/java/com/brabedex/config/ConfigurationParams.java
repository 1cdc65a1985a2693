package com.brabedex.config;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.brabedex.manager.IssueManager;

/**
 * Settings of the app, and the touch thresholds of the reader on tablets.
 */
public class ConfigurationParams {

	public enum MARKET {
		GOOGLE, AMAZON
	}

	/** The store the app sells through, set at start from the device's maker. */
	public static MARKET MARKET_TARGETTED = MARKET.GOOGLE;

	/**
	 * The item width is divided by this to give the drag distance that changes a slideshow item.
	 */
	public static int getHorizontalSwipeFactorForInteractivities(ScreenDimensionChecker.STANDARD_SCREEN_SIZE size, int orientation) {
		final boolean portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
		switch (size) {
		case DIMEN_1024x600:
			return portrait ? 4 : 5;
		case DIMEN_1280x800:
			return portrait ? 5 : 6;
		default:
			return portrait ? 6 : 8;
		}
	}

	/** Horizontal movement, in pixels, that a vertical scroll view takes as a horizontal swipe. */
	public static int getHorizontalSwipeThresholdForVerticalScrollView(ScreenDimensionChecker.STANDARD_SCREEN_SIZE size) {
		switch (size) {
		case DIMEN_1024x600:
			return 100;
		case DIMEN_1280x800:
			return 130;
		default:
			return 200;
		}
	}

	/** Movement, in pixels, below which a gesture is a click. */
	public static int getClickThreshold(ScreenDimensionChecker.STANDARD_SCREEN_SIZE size) {
		switch (size) {
		case DIMEN_1024x600:
			return 15;
		case DIMEN_1280x800:
			return 20;
		default:
			return 30;
		}
	}

	/** The item height is divided by this to give the drag distance that changes a vertical item. */
	public static int getVerticalSwipeThresholdForHSV(ScreenDimensionChecker.STANDARD_SCREEN_SIZE size) {
		switch (size) {
		case DIMEN_1024x600:
			return 3;
		case DIMEN_1280x800:
			return 4;
		default:
			return 5;
		}
	}

	/** The initial scale, in percent, of a web view on the page. */
	public static int getWebViewScalingFactor(int orientation) {
		return (int) (100 * getScaleFactorWrtBasePage(orientation != Configuration.ORIENTATION_LANDSCAPE));
	}

	/**
	 * The scale at which the open issue's base page fits the screen in that orientation.
	 */
	public static float getScaleFactorWrtBasePage(boolean forPortrait) {
		final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		final int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		final int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		final float width = forPortrait ? shortSide : longSide;
		final float height = forPortrait ? longSide : shortSide;
		return Math.min(width / IssueManager.getBasePageWidth(), height / IssueManager.getBasePageHeight());
	}
}
