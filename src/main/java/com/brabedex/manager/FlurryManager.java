package com.brabedex.manager;

import android.util.Log;

import com.brabedex.log.LogHelper;

/**
 * Analytics events of the reader. The analytics service can't be reached from here, so the events
 * go to the log.
 */
public class FlurryManager {

	private static final String TAG = "Analytics";

	public enum FLURRY_LOG_TYPE {
		JUMP_PAGE, WEB_LINKS, SLIDESHOW, TWITTER, FACEBOOK
	}

	public static void logEvent(FLURRY_LOG_TYPE type, String value) {
		LogHelper.handleLog(Log.INFO, TAG, "event " + type + ":" + value);
	}

	/** An event that lasts, such as the time spent on a web link. */
	public static void logTimedEvent(FLURRY_LOG_TYPE type, String value) {
		LogHelper.handleLog(Log.INFO, TAG, "timed event " + type + ":" + value);
	}
}
