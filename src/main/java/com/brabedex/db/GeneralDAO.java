package com.brabedex.db;

import android.content.res.Resources;

public class GeneralDAO {

	/**
	 * A device whose smallest screen side is 600dp or more is a tablet.
	 */
	public static boolean getIsTablet() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static void saveMctAccessTokenValue(String accessToken) {
		InAppDBSaveManager.saveString(DBKeys.MCT_ACCESS_TOKEN, accessToken);
	}
}
