package com.brabedex.db;

public class AppIdDAO {

	public static String getCurrentAppId(String defValue) {
		return InAppDBSaveManager.fetchString(DBKeys.APP_ID, defValue);
	}

	public static void setCurrentAppId(String appId) {
		InAppDBSaveManager.saveString(DBKeys.APP_ID, appId);
	}
}
