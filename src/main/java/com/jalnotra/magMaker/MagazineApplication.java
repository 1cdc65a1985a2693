package com.jalnotra.magMaker;

import android.app.Application;
import android.provider.Settings;

import com.brabedex.common.FileSystemUtility;
import com.brabedex.config.CommonStateParams;
import com.brabedex.db.InAppDBSaveManager;

/**
 * Sets up the app's store, its issue folders and the device id before any screen starts.
 */
public class MagazineApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		InAppDBSaveManager.init(this);
		FileSystemUtility.init(this);
		CommonStateParams.macAddr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
