package com.brabedex.log;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log. Debug and lower levels are written only while
 * debug logging is enabled.
 */
public class LogHelper {

	public static boolean isDebugLoggingEnabled = true;

	public static void handleLog(int level, String tag, String msg) {
		if (isDebugLoggingEnabled || level > Log.DEBUG) {
			Log.println(Math.max(level, Log.VERBOSE), tag, String.valueOf(msg));
		}
	}
}
