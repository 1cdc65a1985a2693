package com.brabedex.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, kept in SharedPreferences. init() is called when the application
 * starts.
 */
public class InAppDBSaveManager {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("magazine_db", Context.MODE_PRIVATE);
	}

	public static void saveBoolean(String key, Boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public static Boolean fetchBoolean(String key) {
		return fetchBoolean(key, false);
	}

	public static Boolean fetchBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void saveString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public static String fetchString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public static int fetchInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	public static long fetchLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}
}
